/*
 * Records one driving trip on an Android device and uploads it as JSON messages. startGainData
 * starts AMap location updates, a linear-acceleration sensor listener, a background loop that
 * feeds both data streams to the DriveBh behaviour library, and a one-second timer that posts the
 * latest accepted fix; stopGainData halts them and posts the trip totals plus a closing action.
 * Data moves through shared fields: the location callback filters fixes into mGPSDataList and
 * sentLocation, the sensor callback fills mLineAcceList, the loop drains both lists and writes
 * endDistance, and the behaviour listener raises event counters and tags the next position packet.
 * Callers may register optional listeners for accepted positions, behaviour events and the result
 * of the summary upload.
 */
package com.dorvotro.drive_dna.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dorvotro.drive_dna.libDriveBh.DriveBh;
import com.dorvotro.drive_dna.libDriveBh.DriveBhHandler;
import com.dorvotro.drive_dna.libDriveBh.DriveBhlibParameter;
import com.dorvotro.drive_dna.libDriveBh.GPSData;
import com.dorvotro.drive_dna.libDriveBh.MotionData;
import com.dorvotro.drive_dna.libDriveBh.SensorData;
import com.dorvotro.drive_dna.utils.Coordinate;
import com.dorvotro.drive_dna.utils.HttpUtil;
import com.dorvotro.drive_dna.utils.LocationFilter;
import com.dorvotro.drive_dna.utils.TimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GainDriveData {
	/**
	 * Variable
	 */
	private static final String TAG = "GainDriveData";
	/**
	 * Used to create the AMap client and to look up the sensor service.
	 */
	private Context mContext;
	/**
	 * A new timer is made by each sendLocationDataToServer call and cancelled in stopGainData; its
	 * thread runs the position upload task.
	 */
	private Timer mSendLocationDataTimer;// 用于定时上传位置信息的定时器

	private AMapLocationClient mAMapLocClit;

	private SensorManager mSensorManager;
	/**
	 * The only sensor this class registers, and the one whose delay adjustRate retunes through
	 * slot 1 of mSensorsRateArray.
	 */
	private Sensor mLineAccSensor;
	private GainSensorListener mGainSensorListener;
	// 是否需要调度传感器速率
	private boolean ifNeedAdjustSensor = true;
	// 传感器速率缓存数组
	private byte[] mSensorsRateArray;

	/**
	 * Registered with DriveBhHandler in handleDriveBh and removed in stopGainData.
	 */
	private GainDriveBhListener mGainDriveBhListener;

	/**
	 * Snapshot array passed to DriveBh on each loop pass; it is null between passes.
	 */
	private MotionData[] mLineAcce;
	/**
	 * Filled by the sensor callback and drained by the behaviour loop, which run on different
	 * threads, hence the synchronized list.
	 */
	private List<MotionData> mLineAcceList;// 线性加速度

	private GPSData[] mGPSData;
	/**
	 * Each fix that passes stage-one filtering is added here, whether or not it is accepted later;
	 * the behaviour loop drains it.
	 */
	private List<GPSData> mGPSDataList;

	/**
	 * Reused across timer ticks: the per-trip fields are set once, and the per-fix fields are
	 * overwritten or reset on each tick.
	 */
	private SendLocationData mSendLocData;// 当前发送包
	/**
	 * Created in startGainData so the first accepted fix can store the start point; stopGainData
	 * fills in the totals, and it is set to null after the upload.
	 */
	private SendStrokeData mSendStrokeData;

	// 用于行程起始时间
	private long startTimeGain;
	// 行程
	private String strokeID;
	// 是否停止接收信息
	private volatile boolean gainStop = false;

	/**
	 * Latest accepted fix waiting to be uploaded; the location callback sets it, and the timer
	 * task consumes it and nulls it, so each accepted fix is posted at most once.
	 */
	private AMapLocation sentLocation;
	/**
	 * The previous fix that got past the warm-up and the distance gate; the next fix is measured
	 * against it.
	 */
	private AMapLocation preLocation;
	/**
	 * Stays true until a fix passes LocationFilter.checkSpeed; while it is true, fixes are judged
	 * on their own rather than against preAvailMapLocation.
	 */
	private boolean isFirstLoc;// 说明是否是第一次启动定位
	/**
	 * Recomputed for each fix; only when it is true does the fix become sentLocation and
	 * preAvailMapLocation.
	 */
	private boolean isAvalableLoc;// 说明当前是否是可用定位
	/**
	 * Counts the successful fixes dropped at the start; it is reset to zero when location starts
	 * and again when it stops.
	 */
	private int ignoreLocCount;// 记录前三次定位，以保证定位准确性
	// 存储没有用定位数据的list，过滤时候会用到
	private ArrayList<AMapLocation> unAvalableLocList;// 用于存储前三个不可用定位点
	// 上一个最新可用定位
	private AMapLocation preAvailMapLocation;

	/**
	 * The last fix the timer uploaded; stopGainData takes the end coordinates from it, and
	 * SendStrokeRunnable sends the closing position only when it is set.
	 */
	private AMapLocation lastSentLocation;
	// ************需要上传的数据，将数据在相应的地方赋值
	// make analyse
	private double maxSpeed = 0;// km/h
	/**
	 * Behaviour event counters raised by GainDriveBhListener, copied into the summary and zeroed
	 * by stopGainData.
	 */
	private int mAccCount = 0;
	private int mDecCount = 0;
	private int mTurnCount = 0;
	private int mTiredCount = 0;
	private int mBrakeCount = 0;
	private int mOverspeedCount = 0;
	/**
	 * Written by the behaviour loop from DriveBh.getDistance after each pass; it is passed to the
	 * location listener and copied into the summary's miles.
	 */
	private long endDistance = 0;// 当前位置下的最终行驶里程

	// The variable of license verification
	private String appKey;
	/**
	 * Sent as user_id in every message body, while appKey goes into every head as "key".
	 */
	private String user_id;

	/**
	 * Only stores the arguments; nothing runs until startGainData is called.
	 */
	public GainDriveData(Context context, String appKey, String user_id) {
		mContext = context;
		this.appKey = appKey;
		this.user_id = user_id;
	}

	/**
	 * The order matters: the stroke id and the summary object exist before location starts, and
	 * the location and sensor setup create mGPSDataList, mLineAcceList and mSensorManager, which
	 * the thread started by handleDriveBh reads.
	 */
	public void startGainData() {

		// Cleared so the new behaviour loop keeps running and a later stopGainData is not skipped.
		gainStop = false;
		startTimeGain = System.currentTimeMillis();
		// A fresh random UUID ties together all position, summary and action messages of this
		// trip.
		strokeID = getMyUUID();
		mSendStrokeData = new SendStrokeData();
		// 开始进行行程处理
		handleAMapLocation();
		handleSensor();
		handleDriveBh();
		sendLocationDataToServer();
	}

	public void stopGainData() {
		// Runs once per startGainData. gainStop also ends the behaviour loop, which then
		// uninitialises the library on its own thread.
		if (!gainStop) {
			// Set first, so the behaviour loop exits at its next check and a repeated call does
			// nothing.
			gainStop = true;
			// 停止定时器
			if (mSendLocationDataTimer != null)
				mSendLocationDataTimer.cancel();
			// 停止高德定位服务
			if (mAMapLocClit != null) {
				// Updates are stopped before the client is destroyed.
				mAMapLocClit.stopLocation();
				mAMapLocClit.onDestroy();
				ignoreLocCount = 0;// 计数清0
			}

			// send stroke data
			mSendStrokeData.user_id = user_id;
			mSendStrokeData.stroke = strokeID;
			mSendStrokeData.source = 1;
			// Here is the start time and end time in UTC.
			mSendStrokeData.begin = TimeUtil.parseToUTC(TimeUtil
					.dateLongFormatString(startTimeGain, TimeUtil.format1));
			mSendStrokeData.end = TimeUtil.parseToUTC(TimeUtil
					.dateLongFormatString(System.currentTimeMillis(),
							TimeUtil.format1));
			// 最终马踏驾到的位置应该使用最后一个的位置，而不是当前位置
			if (lastSentLocation != null) {
				// chinatowg takes longitude then latitude and returns [longitude, latitude], as
				// each use in this class reads it.
				double[] gg_cd = Coordinate.chinatowg(
						lastSentLocation.getLongitude(),
						lastSentLocation.getLatitude());
				mSendStrokeData.endlon = gg_cd[0];
				mSendStrokeData.endlat = gg_cd[1];
			}

			// Copied and then zeroed, so a later trip reports zero distance until its own loop
			// writes the value again.
			mSendStrokeData.miles = endDistance;
			endDistance = 0;
			// Milliseconds become whole seconds by integer division: 125,900 ms gives 125.
			mSendStrokeData.times = (System.currentTimeMillis() - startTimeGain) / 1000;
			// miles is in metres and times in seconds, so × 3.6 gives km/h: 5000 m over 600 s → 30
			// km/h. A stop within the first second gives times = 0 and vspeed 0.
			mSendStrokeData.vspeed = mSendStrokeData.times == 0 ? 0 : mSendStrokeData.miles * 3.6
					/ mSendStrokeData.times;
			// maxSpeed 已经是 km/h
			mSendStrokeData.max = maxSpeed;
			// Event counts gathered since the trip started.
			mSendStrokeData.acc = mAccCount;
			mSendStrokeData.dec = mDecCount;
			mSendStrokeData.turn = mTurnCount;
			mSendStrokeData.tired = mTiredCount;
			mSendStrokeData.brake = mBrakeCount;
			mSendStrokeData.overspeed = mOverspeedCount;
			// 临时变量归零 for use greater later
			maxSpeed = 0;
			mAccCount = 0;
			mDecCount = 0;
			mTurnCount = 0;
			mTiredCount = 0;
			mBrakeCount = 0;
			mOverspeedCount = 0;
			// Marks this summary as the last message of the stroke.
			mSendStrokeData.end_flag = 1;
			// Each upload runs on its own thread so the caller is not held up by network calls;
			// the two posts have no set order between them.
			new Thread(new SendStrokeRunnable()).start();
			new Thread(new SendStrokeActionRunnable()).start();
			// Removes the registration made in handleDriveBh.
			if (mGainDriveBhListener != null)
				DriveBhHandler.removeNotifyDriveBhListener(mGainDriveBhListener);

			// 解绑传感器
			if (mSensorManager != null && mGainSensorListener != null
					&& mLineAccSensor != null) {
				// Only the linear-acceleration sensor is unregistered, because it is the only one
				// this class registers.
				mSensorManager.unregisterListener(mGainSensorListener,
						mLineAccSensor);
			}
		}
	}

	/*************************** 高德定位服务 *********************************/
	/* *********************************************************************** */
	private void handleAMapLocation() {
		// A new client is made for each trip, and stopGainData destroys it.
		mAMapLocClit = new AMapLocationClient(mContext);
		AMapLocationClientOption option = new AMapLocationClientOption();

		// High-accuracy mode with a 1000 ms request interval, which matches the one-second upload
		// timer.
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setInterval(1000);
		// 设置定位参数
		mAMapLocClit.setLocationOption(option);
		// 设置定位监听
		GainLocationListener listener = new GainLocationListener();
		mAMapLocClit.setLocationListener(listener);
		// Resets the filtering state so a new trip does not judge its fixes against the previous
		// trip.
		ignoreLocCount = 0;
		sentLocation = null;
		isFirstLoc = true;
		isAvalableLoc = false;
		unAvalableLocList = new ArrayList<AMapLocation>();
		preLocation = null;
		preAvailMapLocation = null;
		// Recreated for each trip; the behaviour loop drains it from another thread.
		mGPSDataList = Collections.synchronizedList(new ArrayList<GPSData>());

		// 启动定位
		mAMapLocClit.startLocation();
	}

	/**
	 * Each successful fix passes through a warm-up discard, a distance gate, LocationFilter stage
	 * one, and then either first-fix or continuous validation. Fixes that pass stage one go to the
	 * behaviour library, and accepted fixes become the next upload.
	 */
	class GainLocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Null fixes and fixes with errors are ignored entirely and do not count toward the
			// warm-up.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				// The first three successful fixes are dropped, so the fourth is the first one
				// examined.
				if (ignoreLocCount < 3) {
					ignoreLocCount++;
					// 丢弃3个点
				} else {
					// 添加分流判断，if直线距离小于accuracy，则忽略
					if (preLocation != null) {
						// Straight-line distance in metres between this fix and the previous
						// examined fix.
						float dis = AMapUtils.calculateLineDistance(new LatLng(
								amapLocation.getLatitude(), amapLocation
										.getLongitude()), new LatLng(
								preLocation.getLatitude(), preLocation
										.getLongitude()));
						// A move smaller than the reported accuracy radius counts as noise. For
						// example, 8 m with an accuracy of 10 m returns here, and because the
						// return skips the preLocation update, the next fix is still measured from
						// the same older point.
						if (dis < amapLocation.getAccuracy()) {
							return;
						}
					}
					// Stage one decides whether the fix is used at all; a failing fix is neither
					// recorded nor uploaded, but it still becomes preLocation.
					if (LocationFilter.checkStageOne(
							amapLocation.getLatitude(),
							amapLocation.getLongitude(),
							amapLocation.getAccuracy(),
							amapLocation.getBearing())) {
						double[] gg_cd = Coordinate.chinatowg(
								amapLocation.getLongitude(),
								amapLocation.getLatitude());
						// The fix time is formatted and then converted to a UTC string, which is
						// parsed back further down for the behaviour library.
						String UTCtimeStr = TimeUtil
								.parseToUTC(TimeUtil.dateLongFormatString(
										amapLocation.getTime(),
										TimeUtil.format1));
						// First-fix mode: there is no earlier accepted fix yet, so only this fix's
						// own speed is checked.
						if (isFirstLoc) {
							if (LocationFilter.checkSpeed(amapLocation
									.getSpeed())) {
								// Leaving first-fix mode cannot be undone during this trip; the
								// fix is accepted and its converted coordinates become the trip
								// start.
								isFirstLoc = false;
								isAvalableLoc = true;
								// Here is the statistical data in motion
								// Currently recorded is the starting position of
								// the stroke
								if (mSendStrokeData != null) {
									mSendStrokeData.startlon = gg_cd[0];
									mSendStrokeData.startlat = gg_cd[1];
								}
							} else {
								// Stays in first-fix mode and keeps the rejected fix in the
								// pending list.
								isFirstLoc = true;
								isAvalableLoc = false;
								unAvalableLocList.add(amapLocation);
							}
						} else {
							// A fix with speed above 2 is accepted if checkStageTwo passes between
							// the last accepted fix and this one, given their speeds and formatted
							// times.
							if (amapLocation.getSpeed() > 2
									&& LocationFilter.checkStageTwo(
											preAvailMapLocation.getSpeed(),
											amapLocation.getSpeed(),
											TimeUtil.dateLongFormatString(
													preAvailMapLocation
															.getTime(),
													TimeUtil.format1),
											TimeUtil.dateLongFormatString(
													amapLocation.getTime(),
													TimeUtil.format1))) {
								isAvalableLoc = true;
								unAvalableLocList.clear();
							} else if (amapLocation.getSpeed() >= 0
									&& amapLocation.getSpeed() <= 2
									&& LocationFilter.checkStageTwo(
											preAvailMapLocation.getSpeed(),
											amapLocation.getSpeed(),
											TimeUtil.dateLongFormatString(
													preAvailMapLocation
															.getTime(),
													TimeUtil.format1),
											TimeUtil.dateLongFormatString(
													amapLocation.getTime(),
													TimeUtil.format1))
									&& LocationFilter.checkSpeedDValue(
											preAvailMapLocation.getSpeed(),
											amapLocation.getSpeed(),
											TimeUtil.dateLongFormatString(
													preAvailMapLocation
															.getTime(),
													TimeUtil.format1),
											TimeUtil.dateLongFormatString(
													amapLocation.getTime(),
													TimeUtil.format1),
											preAvailMapLocation.getLatitude(),
											preAvailMapLocation.getLongitude(),
											amapLocation.getLatitude(),
											amapLocation.getLongitude())) {
								// A fix with speed from 0 to 2 inclusive needs both checkStageTwo
								// and checkSpeedDValue, and the latter is also given both
								// positions.
								isAvalableLoc = true;
								unAvalableLocList.clear();
							} else {
								// Rejected fixes are queued, and three in a row are tested as a
								// chain of their own.
								isAvalableLoc = false;
								unAvalableLocList.add(amapLocation);
								// 判断是否已经存储了3个
								if (unAvalableLocList.size() == 3) {
									// Checks pending fix 0 against fix 1 and then fix 1 against
									// fix 2; if both pairs pass, the run is accepted even though
									// none of the three passed against the last accepted fix.
									if (LocationFilter
											.checkStageTwo(
													unAvalableLocList.get(0)
															.getSpeed(),
													unAvalableLocList.get(1)
															.getSpeed(),
													TimeUtil.dateLongFormatString(
															unAvalableLocList
																	.get(0)
																	.getTime(),
															TimeUtil.format1),
													TimeUtil.dateLongFormatString(
															unAvalableLocList
																	.get(1)
																	.getTime(),
															TimeUtil.format1))) {
										if (LocationFilter
												.checkStageTwo(
														unAvalableLocList.get(1)
																.getSpeed(),
														unAvalableLocList.get(2)
																.getSpeed(),
														TimeUtil.dateLongFormatString(
																unAvalableLocList
																		.get(1)
																		.getTime(),
																TimeUtil.format1),
														TimeUtil.dateLongFormatString(
																unAvalableLocList
																		.get(2)
																		.getTime(),
																TimeUtil.format1))) {
											isAvalableLoc = true;
											// Index 2 is the fix just appended, so amapLocation
											// still refers to the current fix.
											amapLocation = unAvalableLocList
													.get(2);// 最新的一条数据
										} else {
											// A broken chain discards all three fixes so the next
											// run starts fresh.
											unAvalableLocList.clear();
										}
									} else {
										unAvalableLocList.clear();
									}
								}
							}
						}
						// 把数据添加到GPSDataList中
						long UTCtime = TimeUtil.stringTolong(UTCtimeStr) / 1000l;
						GPSData gpsData = new GPSData();
						gpsData.time = UTCtime;
						gpsData.direction = amapLocation.getBearing();// 方向
						gpsData.speed = amapLocation.getSpeed();
						gpsData.radius = amapLocation.getAccuracy();
						// The library gets the converted coordinates, while the listener below
						// gets the raw AMap ones.
						gpsData.longitude = gg_cd[0];
						gpsData.latitude = gg_cd[1];
						gpsData.altitude = amapLocation.getAltitude();
						mGPSDataList.add(gpsData);
						if (isAvalableLoc) {
							// The handover uses a single field, so if two fixes are accepted
							// between timer ticks, only the later one is uploaded.
							sentLocation = amapLocation;
							// Called with the raw AMap coordinates and the distance from the
							// loop's last pass.
							if (mOnGainLoctionListener != null)
								mOnGainLoctionListener.getLocationData(
										amapLocation.getLongitude(),
										amapLocation.getLatitude(),
										endDistance);
							Log.e(TAG, "LHRLHR   sentLocation sentLocation");
							unAvalableLocList.clear();
							// Becomes the reference point for the stage-two checks of later fixes.
							preAvailMapLocation = amapLocation;
						}
					}

					// Updated for every fix past the warm-up and the distance gate, whether stage
					// one passed or not.
					preLocation = amapLocation;
				}
			}
		}
	}

	/*************************** 高德定位服务结束 *********************************/
	/* *********************************************************************** */

	/**************************** 传感器与驾驶行为 **************************************/
	private void handleSensor() {
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		// 线性加速度
		mLineAccSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

		// Drops any old snapshot and starts an empty buffer for this trip.
		mLineAcce = null;
		mLineAcceList = Collections
				.synchronizedList(new ArrayList<MotionData>());

		// SENSOR_DELAY_UI is the starting rate; adjustRate may re-register the sensor faster or
		// slower once the library's rate table is known.
		mGainSensorListener = new GainSensorListener();
		// 注册线性加速度传感器监听
		mSensorManager.registerListener(mGainSensorListener, mLineAccSensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * The thread runs HandleDriveBhRunnable, which stopGainData ends through gainStop.
	 */
	private void handleDriveBh() {
		mGainDriveBhListener = new GainDriveBhListener();
		DriveBhHandler.addNotifyDriveBhListener(mGainDriveBhListener);
		new Thread(new HandleDriveBhRunnable()).start();
	}

	// 每1秒发送一次定位数据给服务器
	private void sendLocationDataToServer() {
		// A new packet is made for each trip and carries this trip's user and stroke id.
		mSendLocData = new SendLocationData();
		// Here packaged user ID and stroke.Other fixed here.
		mSendLocData.user_id = user_id;
		mSendLocData.stroke = strokeID;
		mSendLocData.end_flag = 0;// flag End indicates whether
									// this article is the last upload location
									// packets this trip
		// begin to use the timer to package and send
		mSendLocationDataTimer = new Timer();
		// Runs on the Timer thread every second after a one-second delay, and does nothing on
		// ticks where no new fix was accepted.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (sentLocation != null && mSendLocData != null) {
					Log.e(TAG, "LHRLHR   sendLocationDataTOServer sendLocationDataTOServer");
					// Saved before sentLocation is cleared, so stopGainData can use the last
					// uploaded position.
					lastSentLocation = sentLocation;
					mSendLocData.times = TimeUtil.parseToUTC(TimeUtil
							.dateLongFormatString(sentLocation.getTime(),
									TimeUtil.format1));
					double[] gg_cd = Coordinate.chinatowg(
							sentLocation.getLongitude(),
							sentLocation.getLatitude());
					// Converted coordinates are rounded to seven decimal places.
					mSendLocData.lon = formatData(gg_cd[0], 7);
					mSendLocData.lat = formatData(gg_cd[1], 7);
					// Direction, height and speed are filled only for GPS-provider fixes;
					// otherwise they stay 0 from the reset after the previous send.
					if (LocationManager.GPS_PROVIDER.equals(sentLocation
							.getProvider())) {
						mSendLocData.direction = (long) sentLocation
								.getBearing();
					}
					if (LocationManager.GPS_PROVIDER.equals(sentLocation
							.getProvider())) {
						mSendLocData.height = (long) sentLocation.getAltitude();
					}
					if (LocationManager.GPS_PROVIDER.equals(sentLocation
							.getProvider())) {
						// Converts m/s to km/h: 10 m/s becomes 36.
						mSendLocData.speed = sentLocation.getSpeed() * 3.6f;
					}

					mSendLocData.state = 1;// 1：当前位置有效 0：无效
					// Raw AMap coordinates are kept for the event listener and are not sent in the
					// body.
					mSendLocData.gaodeLon = formatData(sentLocation
							.getLongitude(), 7);
					mSendLocData.gaodeLat = formatData(
							sentLocation.getLatitude(), 7);

					// Consumes the fix, so the next tick sends only if the location callback has
					// accepted a newer one.
					sentLocation = null;

					// The trip maximum in km/h comes from uploaded speeds only.
					if (maxSpeed < mSendLocData.speed) {
						maxSpeed = mSendLocData.speed;
					}

					// 封装数据进行发送
					JSONObject sendMsgJson = new JSONObject();
					JSONObject head = new JSONObject();
					JSONObject body = new JSONObject();

					try {
						head.put("version", 1);
						head.put("mill", System.currentTimeMillis());
						head.put("order", "SDK_POS_REQ");
						head.put("zip", false);
						head.put("encrypt", false);
						head.put("key", appKey);

						body.put("user_id", mSendLocData.user_id);
						// type holds the last behaviour event code set since the previous send, or
						// 0 if there was none.
						body.put("type", mSendLocData.type);
						body.put("times", mSendLocData.times);
						body.put("lon", mSendLocData.lon);
						body.put("lat", mSendLocData.lat);
						body.put("direction", mSendLocData.direction);
						body.put("height", mSendLocData.height);
						body.put("speed", mSendLocData.speed);
						body.put("state", mSendLocData.state);
						body.put("stroke", mSendLocData.stroke);
						body.put("vtime", mSendLocData.vtime);
						body.put("mileage", mSendLocData.mileage);
						body.put("end_flag", mSendLocData.end_flag);

						// 将数据置为默认值，供下一条数据使用
						mSendLocData.type = 0;
						// The reset means an event code rides on the next packet and is not
						// repeated in later ones.
						mSendLocData.direction = 0;
						mSendLocData.height = 0;
						mSendLocData.speed = 0;

						sendMsgJson.put("head", head);
						sendMsgJson.put("body", body);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String msgJson = sendMsgJson.toString();

					// 只记录消息体，不记录含appKey的消息头
					Log.e(TAG, "LHR: " + body);
					HttpUtil.HttpResult httpResult = new HttpUtil.HttpResult();
					HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, msgJson, httpResult);
					Log.e(TAG, "LHR: " + httpResult.result);

				}
			}
		};
		// 启动定时器，设置延时和间隔时间
		mSendLocationDataTimer.schedule(task, 1000, 1000);

	}

	/**
	 * Builds the presence table for initDriveBhLib: a 16-byte array in which each recognised
	 * sensor type found on the device sets its slot to SENSOR_EXIST, and all other slots stay 0.
	 * Returns null when the device lists no sensors. Slot 1 is the linear-acceleration slot, the
	 * same index adjustRate tunes.
	 */
	private byte[] getSensorArray() {

		byte[] sensorEnableArray = null;

		// 根据获取的手机硬件，设置需要在LIB中初始化的传感器数组
		List<Sensor> allSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);

		if (allSensors == null || allSensors.size() == 0)
			return sensorEnableArray;

		sensorEnableArray = new byte[16];
		for (int i = 0; i < allSensors.size(); i++) {
			Sensor sensor = allSensors.get(i);
			switch (sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				Log.d(TAG, "加速度感应器");
				sensorEnableArray[10] = DriveBh.SENSOR_EXIST;
				Log.e(TAG, "getSensorArray 加速度感应器");
				break;
			case Sensor.TYPE_GYROSCOPE:
				Log.d(TAG, "陀螺仪感应器");
				sensorEnableArray[0] = DriveBh.SENSOR_EXIST;
				Log.e(TAG, "getSensorArray 陀螺仪感应器");
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				Log.d(TAG, "磁力感应器");
				sensorEnableArray[5] = DriveBh.SENSOR_EXIST;
				Log.e(TAG, "getSensorArray 磁力感应器");
				break;
			case Sensor.TYPE_ROTATION_VECTOR:
				Log.d(TAG, "旋转矢量感应器");
				sensorEnableArray[8] = DriveBh.SENSOR_EXIST;
				Log.e(TAG, "getSensorArray 旋转矢量感应器");
				break;
			case Sensor.TYPE_GRAVITY:
				Log.d(TAG, "重力感应器");
				sensorEnableArray[2] = DriveBh.SENSOR_EXIST;
				Log.e(TAG, "getSensorArray 重力感应器");
				break;
			case Sensor.TYPE_LINEAR_ACCELERATION:
				Log.d(TAG, "线性加速度感应器");
				sensorEnableArray[1] = DriveBh.SENSOR_EXIST;
				Log.e(TAG, "getSensorArray 线性加速度感应器");
				break;
			case Sensor.TYPE_PRESSURE:
				Log.d(TAG, "压力感应器");
				sensorEnableArray[6] = DriveBh.SENSOR_EXIST;
				Log.e(TAG, "getSensorArray 压力感应器");
				break;
			case Sensor.TYPE_PROXIMITY:
				Log.d(TAG, "接近感应器");
				sensorEnableArray[9] = DriveBh.SENSOR_EXIST;
				Log.e(TAG, "getSensorArray 接近感应器");
				break;
			case Sensor.TYPE_LIGHT:
				Log.d(TAG, "光线感应器");
				sensorEnableArray[4] = DriveBh.SENSOR_EXIST;
				Log.e(TAG, "getSensorArray 光线感应器");
				break;
			}
		}
		return sensorEnableArray;
	}

	/**
	 * 
	 * 在线调整函数
	 * 
	 * @param dataLength
	 *            在B队列中的数据量
	 * @param position
	 *            需要调整的传感器频率在数组中的位置
	 * @param sensor
	 *            需要调整的传感器
	 * @return 是否做了调整
	 */
	private boolean adjustRate(int dataLength, int position, Sensor sensor) {
		// Compares the number of samples gathered in one pass with the range expected at the
		// current level. Too many samples steps the level down by one and too few steps it up,
		// stopping at SENSOR_SLOW or SENSOR_FASTEST, and the sensor is then re-registered at the
		// new delay. Returns true only when the level changed.
		boolean isAdjusted = false;
		if (sensor != null) {
			if (DriveBh.FASTER_THEN_DEFINE == getRateCompareToDefine(dataLength,
					mSensorsRateArray[position])) {
				if (mSensorsRateArray[position] != DriveBh.SENSOR_SLOW) {
					// The changed level is written back into the shared rate table that later
					// passes read.
					mSensorsRateArray[position]--;// 调低频率

					resetRegisterListener(sensor, mSensorsRateArray[position]);
					isAdjusted = true;
				}
			} else if (DriveBh.SLOWER_THEN_DEFINE == getRateCompareToDefine(dataLength,
					mSensorsRateArray[position])) {
				if (mSensorsRateArray[position] != DriveBh.SENSOR_FASTEST) {
					mSensorsRateArray[position]++;// 调高频率

					resetRegisterListener(sensor, mSensorsRateArray[position]);
					isAdjusted = true;
				}
			}
		}
		return isAdjusted;
	}

	/**
	 * 
	 * 通过队列数据量对照调整前的频率，判断出需要做那种调整。
	 * 
	 * @param num
	 * 
	 *            队列数量
	 * @param rate
	 *            当前频率(位置相关)
	 * @return 1：频率太高 2：频率太低 0：无需调整
	 */
	private int getRateCompareToDefine(int num, int rate) {
		// Bounds for each level, where num is the samples in one pass: SLOW is too fast above 22;
		// NORMAL is too slow below 20 and too fast above 44; FASTER is too slow below 40 and too
		// fast above 66; FASTEST is too slow below 54. For example, NORMAL with 50 samples gives
		// FASTER_THEN_DEFINE, and with 30 gives EQUIVALENT_TO_DEFINE. Unlisted levels never ask
		// for a change.
		switch (rate) {
		case DriveBh.SENSOR_SLOW:
			if (num > 11 * 2) {
				return DriveBh.FASTER_THEN_DEFINE;
			}
			break;
		case DriveBh.SENSOR_NORMAL:
			if (num <= 11 * 4) {
				if (num < 10 * 2) {
					return DriveBh.SLOWER_THEN_DEFINE;
				}
			} else {
				return DriveBh.FASTER_THEN_DEFINE;
			}
			break;
		case DriveBh.SENSOR_FASTER:
			if (num <= 11 * 6) {
				if (num < 10 * 4) {
					return DriveBh.SLOWER_THEN_DEFINE;
				}
			} else {
				return DriveBh.FASTER_THEN_DEFINE;
			}
			break;
		case DriveBh.SENSOR_FASTEST:
			if (num < 10 * 6 - 6) {// 小于54
				return DriveBh.SLOWER_THEN_DEFINE;
			}
			break;
		default:
			break;
		}
		return DriveBh.EQUIVALENT_TO_DEFINE;
	}

	private boolean resetRegisterListener(Sensor sensor, int sensorRate) {
		// Unregistering first makes the new delay replace the old registration rather than add a
		// second one; the result is whether the new registration succeeded.
		mSensorManager.unregisterListener(mGainSensorListener, sensor);
		return mSensorManager.registerListener(mGainSensorListener, sensor,
				getRateByLevel(sensorRate));
	}

	/**
	 * 
	 * 通过速率码获取得实际频率
	 * 
	 * @param level
	 * @return
	 */
	private int getRateByLevel(int level) {
		// Maps library rate levels to Android delay constants from slowest to fastest: NORMAL, UI,
		// GAME, FASTEST. Unlisted levels return 0.
		int ret = 0;
		switch (level) {
		case DriveBh.SENSOR_SLOW:
			ret = SensorManager.SENSOR_DELAY_NORMAL;
			break;
		case DriveBh.SENSOR_NORMAL:
			ret = SensorManager.SENSOR_DELAY_UI;
			break;
		case DriveBh.SENSOR_FASTER:
			ret = SensorManager.SENSOR_DELAY_GAME;
			break;
		case DriveBh.SENSOR_FASTEST:
			ret = SensorManager.SENSOR_DELAY_FASTEST;
			break;
		}
		return ret;
	}

	/*
	 * 格式化坐标数值
	 */
	private double formatData(double num, int d) {
		// The pattern is "#0" followed by "." and d zeros, so d=7 gives "#0.0000000" and
		// 116.123456789 formats as "116.1234568" before being parsed back, while d=0 gives "#0"
		// and a whole number. Locale.US keeps '.' as the decimal separator so that Double.valueOf
		// can parse the text.
		String format = "#0";
		for (int i = 0; i < d; i++) {
			if (i == 0)
				format += ".0";
			else
				format += "0";
		}
		DecimalFormat df1 = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(df1.format(num));
	}

	/**
	 * 获取唯一的uuid
	 */
	private String getMyUUID() {
		return UUID.randomUUID().toString();
	}

	/**************************** Internal Class **************************************/
	/*********************************************************************************/

	// 发送定位数据包
	class SendLocationData {
		/**
		 * These fields mirror the "body" keys of a position upload.
		 */
		public String user_id;
		public long type = 0;// type 驾驶事件
		public String times;// 标准时间戳(UTC)
		public double lon;
		public double lat;
		public long direction = 0;// direction 方向 正北顺时针
		public long height = 0;
		public float speed = 0;
		public long state;// state 可用状态 0:不可用 1:可用
		public String stroke;// stroke 行程流水号
		public long vtime = 0;
		public long mileage = 0;
		public long end_flag = 0;// end_flag 行程结束标志 0:未结束 1:结束

		/**
		 * Raw AMap coordinates of the last upload, read by the behaviour listener.
		 */
		public double gaodeLon;
		public double gaodeLat;

	}

	// 发送行程整合数据
	class SendStrokeData {
		/**
		 * These fields mirror the "body" keys of the summary upload.
		 */
		public String user_id;
		public String stroke;// 行程流水号
		public long source;
		public String begin;// 开始时间
		public String end;// 结束时间
		public double startlon;

		/**
		 * Copied from endDistance, with times in whole seconds.
		 */
		public long miles;// 行程里程
		public long times;// 行程时长

		public double startlat;
		public double endlon;
		public double endlat;

		/**
		 * Average and maximum speed, both in km/h.
		 */
		public double vspeed;
		public double max;

		public long acc;
		public long dec;
		public long turn;
		public long tired;
		public long brake;
		public long overspeed;
		public long end_flag;// 行程结束标志 0:未结束 1:结束
	}

	// The Handler of gain data
	class GainDriveBhListener implements
			DriveBhHandler.INotifyDriveBhListener {
		/**
		 * Translates the library's event code into the upload type code and counts it; code 9 and
		 * unlisted codes leave type at 0 and count nothing. The type is parked in mSendLocData for
		 * the next position upload, and the event listener gets it along with the raw coordinates
		 * of the last upload.
		 */
		public void onDriveBhHappened(int eventType, GPSData gpsData,
				SensorData sensorData) {
			long type = 0;
			switch (eventType) {
			case 5:// 加速
				type = 6;
				mAccCount++;
				break;
			case 4:// 减速
				type = 8;
				mDecCount++;
				break;
			case 6:// 转弯
				type = 7;
				mTurnCount++;
				break;
			case 29:// 刹车
				type = 29;
				mBrakeCount++;
				break;
			case 8:// 疲劳
				type = 21;
				mTiredCount++;
				break;
			case 9:
				break;
			case 7:// 超速
				type = 22;
				mOverspeedCount++;
				break;
			}

			// mSendLocData is null until the upload timer is set up, so earlier events are counted
			// but neither tagged nor reported.
			if (mSendLocData != null) {
				mSendLocData.type = type;
				Log.e(TAG, "onDriveBhHappened type=" + type);
				if (mOnGainDriveEventListener != null)
					mOnGainDriveEventListener.getEventType((int) type,
							mSendLocData.gaodeLon, mSendLocData.gaodeLat);
			}
		}
	}

	// The Handler For Sensor
	class GainSensorListener implements SensorEventListener {
		/**
		 * Accuracy changes are ignored.
		 */
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		/**
		 * Only linear-acceleration events are handled; events of any other type are dropped.
		 */
		public void onSensorChanged(SensorEvent event) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_LINEAR_ACCELERATION:
				MotionData dataLA = new MotionData();
				dataLA.mx = event.values[0];
				dataLA.my = event.values[1];
				dataLA.mz = event.values[2];
				// Milliseconds since the trip started, truncated to int.
				dataLA.time = (int) (System.currentTimeMillis() - startTimeGain);
				if (mLineAcceList != null && dataLA != null) {
					// 判断数据是否可用
					if (isLineAccDataAvailable(dataLA.mx)
							&& isLineAccDataAvailable(dataLA.my)
							&& isLineAccDataAvailable(dataLA.mz)) {
						// A sample with any axis outside the range is dropped whole.
						mLineAcceList.add(dataLA);
					}
				}
				break;
			}
		}

		/**
		 * 说明：判断线性加速度数据是否可用
		 * 
		 */
		private boolean isLineAccDataAvailable(float value) {
			// The interval is open, so exactly -50 or 50 is rejected.
			if (value > -50f && value < 50f) {
				return true;
			}
			return false;
		}
	}

	// 传感器数据相关
	private class HandleDriveBhRunnable implements Runnable {
		/**
		 * Initialises the library with the device's sensor table and reads its parameters, then
		 * loops until gainStop is set. Each pass trims, snapshots and drains both buffers, feeds
		 * the library, may retune the sensor, reads the distance and then sleeps. A failure during
		 * init or the parameter fetch ends the thread before the loop starts.
		 */
		@Override
		public void run() {
			// 初始化算法库
			int result = DriveBh.initDriveBhLib(getSensorArray());
			if (result != DriveBh.RESULT_SUCCEED) {
				Log.e(TAG, "DriveBh.initDriveBhLib initialize is failed!");
				return;
			} else {
				DriveBhlibParameter parameter = new DriveBhlibParameter();
				if (DriveBh.getDriveBhParameter(parameter) != DriveBh.RESULT_SUCCEED) {
					// The library is released when its parameters cannot be read.
					DriveBh.uninitDriveBhLib();
					return;
				}

				// adjustRate reads and writes this table; it is set here so it exists before the
				// first adjustment.
				mSensorsRateArray = parameter.sensorRateArray;

				// A non-positive interval falls back to 1000 ms, and anything over an hour is cut
				// to 3,600,000 ms.
				int delayTime = parameter.intervalForHandler <= 0 ? 1000
						: parameter.intervalForHandler;

				if (delayTime > (60 * 60 * 1000))
					delayTime = 60 * 60 * 1000;

				while (true) {
					if (gainStop)
						break;
					// 将传感器数据传进去
					if (mLineAcceList.size() > 500) {
						// Keeps the first 499 entries (indices 0..498), so the newest samples are
						// dropped, not the oldest.
						synchronized (mLineAcceList) { mLineAcceList.subList(499, mLineAcceList.size()).clear(); }
					}
					// The snapshot is taken from the synchronized list, and samples added after it
					// wait for the next pass.
					mLineAcce = mLineAcceList.toArray(new MotionData[mLineAcceList
							.size()]);

					if (mGPSDataList != null)
						mGPSData = mGPSDataList
								.toArray(new GPSData[mGPSDataList.size()]);

					// Only what was copied is removed; later samples wait for the next pass.
					synchronized (mLineAcceList) { mLineAcceList.subList(0, mLineAcce.length).clear(); }
					synchronized (mGPSDataList) { mGPSDataList.subList(0, mGPSData.length).clear(); }

					DriveBh.accDataHandler(mLineAcce);
					DriveBh.gpsDataHandler(mGPSData);

					// 进行调整
					if (ifNeedAdjustSensor) {
						// Retuning continues only while every pass makes a change. The first pass
						// with no change clears ifNeedAdjustSensor, and nothing in this class sets
						// it again, so later trips on the same object skip adjustment.
						boolean isAdjusted = false;
						isAdjusted |= adjustRate(mLineAcce.length, 1,
								mLineAccSensor);

						ifNeedAdjustSensor &= isAdjusted;
					}

					// The snapshots are released until the next pass.
					mLineAcce = null;
					mGPSData = null;

					// Cumulative distance reported by the library, truncated to a long.
					endDistance = (long) DriveBh.getDistance();
					try {
						// An interrupt only cuts the sleep short; the loop keeps running until
						// gainStop is set.
						Thread.sleep(delayTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.e(TAG, "handleDriveBhRunnable is stop.");
				DriveBh.uninitDriveBhLib();
			}
		}
	}

	// 发送行程整合数据Runnable
	private class SendStrokeRunnable implements Runnable {

		@Override
		public void run() {
			// The closing position packet is sent only if the timer uploaded at least one
			// position; it carries the current UTC time, zeroed coordinates and end_flag 1 for
			// this stroke.
			if (lastSentLocation != null) {
				JSONObject sendLastPosJson = new JSONObject();
				JSONObject json0 = new JSONObject();
				JSONObject bodyJson0 = new JSONObject();

				try {
					json0.put("version", 1);
					json0.put("mill", System.currentTimeMillis());
					json0.put("order", "SDK_POS_REQ");
					json0.put("zip", false);
					json0.put("encrypt", false);
					json0.put("key", appKey);

					bodyJson0.put("user_id", user_id);
					bodyJson0.put("type", 0);
					bodyJson0.put("times", TimeUtil
							.parseToUTC(TimeUtil.dateLongFormatString(
									System.currentTimeMillis(), TimeUtil.format1)));
					bodyJson0.put("lon", 0);
					bodyJson0.put("lat", 0);
					bodyJson0.put("direction", 0);
					bodyJson0.put("height", 0);
					bodyJson0.put("speed", 0);
					bodyJson0.put("state", 1);// 1：当前位置有效 0：无效
					bodyJson0.put("stroke", strokeID);
					bodyJson0.put("vtime", 0);
					bodyJson0.put("mileage", 0);
					bodyJson0.put("end_flag", 1);

					sendLastPosJson.put("head", json0);
					sendLastPosJson.put("body", bodyJson0);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String msgLastPosJson = sendLastPosJson.toString();

				// 只记录消息体，不记录含appKey的消息头
				Log.e(TAG, "LHR msgLastPosJson: " + bodyJson0);
				HttpUtil.HttpResult httpResult1 = new HttpUtil.HttpResult();
				HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, msgLastPosJson, httpResult1);
				Log.e(TAG, "LHR msgLastPosJson: " + httpResult1.result);
			}

			// The summary is posted with order SDK_STATS_REQ, built from the totals stopGainData
			// filled in.
			if (mSendStrokeData != null) {
				JSONObject sendMsgJson = new JSONObject();
				JSONObject json = new JSONObject();
				JSONObject bodyJson = new JSONObject();

				try {
					json.put("version", 1);
					json.put("mill", System.currentTimeMillis());
					json.put("order", "SDK_STATS_REQ");
					json.put("zip", false);
					json.put("encrypt", false);
					json.put("key", appKey);

					bodyJson.put("user_id", mSendStrokeData.user_id);
					bodyJson.put("stroke", mSendStrokeData.stroke);
					bodyJson.put("source", mSendStrokeData.source);
					bodyJson.put("begin", mSendStrokeData.begin);
					bodyJson.put("end", mSendStrokeData.end);
					bodyJson.put("startlon", mSendStrokeData.startlon);
					bodyJson.put("startlat", mSendStrokeData.startlat);
					bodyJson.put("endlon", mSendStrokeData.endlon);
					bodyJson.put("endlat", mSendStrokeData.endlat);
					bodyJson.put("miles", mSendStrokeData.miles);
					bodyJson.put("times", mSendStrokeData.times);
					bodyJson.put("vspeed", mSendStrokeData.vspeed);
					bodyJson.put("max", mSendStrokeData.max);
					bodyJson.put("acc", mSendStrokeData.acc);
					bodyJson.put("dec", mSendStrokeData.dec);
					bodyJson.put("turn", mSendStrokeData.turn);
					bodyJson.put("tired", mSendStrokeData.tired);
					bodyJson.put("brake", mSendStrokeData.brake);
					bodyJson.put("overspeed", mSendStrokeData.overspeed);
					bodyJson.put("end_flag", mSendStrokeData.end_flag);

					sendMsgJson.put("head", json);
					sendMsgJson.put("body", bodyJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String msgJson = sendMsgJson.toString();

				// 只记录消息体，不记录含appKey的消息头
				Log.e(TAG, "LHR: " + bodyJson);
				HttpUtil.HttpResult httpResult = new HttpUtil.HttpResult();
				HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, msgJson, httpResult);
				Log.e(TAG, "LHR: " + httpResult.result);

				if (mOnGainDriveFinishListener != null) {
					// Starts at 1, so an unreadable reply still reports a non-zero result.
					int result = 1;
					try {
						// Any parse failure, including a null or non-JSON reply, gives gainFinish(1, 0, 0).
						JSONObject resultJsonObj = new JSONObject(
								httpResult.result);
						JSONObject body = resultJsonObj.getJSONObject("body");
						result = body.getInt("result");
						// Only result 0 passes the trip's miles and seconds; every other case
						// passes zeros.
						if (result == 0) {// 处理完成
							mOnGainDriveFinishListener.gainFinish(result,
									mSendStrokeData.miles, mSendStrokeData.times);
						} else {
							mOnGainDriveFinishListener.gainFinish(result, 0, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mOnGainDriveFinishListener.gainFinish(result, 0, 0);
					}
				}
				// 将数据在发送完以后置空-----------for use next data
				mSendStrokeData = null;
			}
		}

	}

	// 发送行程动作数据Runnable
	private class SendStrokeActionRunnable implements Runnable {

		@Override
		public void run() {
			// Posts an SDK_ACT_REQ message naming this stroke, with a fixed action code and an
			// info type of 0; the reply is only logged.
			JSONObject sendMsgJson = new JSONObject();
			JSONObject json = new JSONObject();
			JSONObject bodyJson = new JSONObject();

			try {
				json.put("version", 1);
				json.put("mill", System.currentTimeMillis());
				json.put("order", "SDK_ACT_REQ");
				json.put("zip", false);
				json.put("encrypt", false);
				json.put("key", appKey);

				bodyJson.put("user_id", user_id);
				bodyJson.put("times", TimeUtil.parseToUTC(TimeUtil
						.dateLongFormatString(System.currentTimeMillis(),
								TimeUtil.format1)));
				bodyJson.put("action", "00001");
				bodyJson.put("object", strokeID);

				JSONObject infoJson = new JSONObject();
				infoJson.put("type", 0);
				bodyJson.put("info", infoJson);

				sendMsgJson.put("head", json);
				sendMsgJson.put("body", bodyJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String msgJson = sendMsgJson.toString();

			// 只记录消息体，不记录含appKey的消息头
			Log.e(TAG, "LHR: " + bodyJson);
			HttpUtil.HttpResult httpResult = new HttpUtil.HttpResult();
			HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, msgJson, httpResult);
			Log.e(TAG, "LHR: " + httpResult.result);

		}
	}

	/*************************** A Collection of Interface ********************************/
	/************************************************************************************/

	/**
	 * 
	 * 说明：实时上传的经纬度
	 * 
	 */
	public interface OnGainLoctionListener {
		/**
		 * Called on the location callback thread for each accepted fix, with raw AMap coordinates
		 * and the latest loop distance.
		 */
		public void getLocationData(double longitude, double latitude,
				long endDistance);
	}

	/**
	 * Optional; when it is null no callback is made, because its call site checks for null.
	 */
	private OnGainLoctionListener mOnGainLoctionListener;

	public void setOnGainLoctionListener(OnGainLoctionListener listener) {
		this.mOnGainLoctionListener = listener;
	}

	/**
	 * 
	 * 说明：实时上传的驾驶事件
	 * 
	 * 
	 */
	public interface OnGainDriveEventListener {
		// 驾驶事件类型
		public void getEventType(int actionType, double gaodeLon,
				double gaodeLat);
	}

	/**
	 * Optional; read by the behaviour listener, which checks it for null.
	 */
	private OnGainDriveEventListener mOnGainDriveEventListener;

	public void setOnGainDriveEventListener(OnGainDriveEventListener listener) {
		this.mOnGainDriveEventListener = listener;
	}

	/**
	 * 
	 * 说明：上传行程监听
	 * 
	 * 
	 */
	public interface OnGainDriveFinishListener {
		/**
		 * result is the "result" field of the server's body, or 1 when the reply cannot be parsed;
		 * miles and times are non-zero only when result is 0.
		 */
		public void gainFinish(int result, long miles, long times);
	}

	/**
	 * Called on the summary upload thread after the reply has been read.
	 */
	private OnGainDriveFinishListener mOnGainDriveFinishListener;

	public void setOnGainDriveFinishListener(
			OnGainDriveFinishListener listener) {
		this.mOnGainDriveFinishListener = listener;
	}

}
