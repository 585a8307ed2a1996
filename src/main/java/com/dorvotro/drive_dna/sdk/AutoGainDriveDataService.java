/*
 * Records one drive as a "stroke" and uploads it while the service runs. onCreate gives the stroke
 * a random UUID and then starts four things: AMap location updates every 1 s, the linear
 * acceleration sensor, a worker thread that feeds the DriveBh library, and a 1 s timer that
 * uploads the latest accepted fix. The location listener filters each fix. It queues fixes for
 * DriveBh in mGPSDataList and hands accepted ones to the timer through sentLocation. The sensor
 * listener queues samples in mLineAcceList, and the worker drains both lists into DriveBh each
 * interval. DriveBh events come back through GainDriveBhListener, which counts them and tags the
 * next location upload. onDestroy stops everything, builds a summary of the counters and distance,
 * and posts it on new threads.
 */
package com.dorvotro.drive_dna.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.IBinder;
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

/**
 * onBind returns null, so the service is only started and stopped. The appKey placed in each
 * message head is whatever onStartCommand last stored when that message is built.
 */
public class AutoGainDriveDataService extends Service {
    private static final String TAG = "AutoGainDriveDataService";

    /**
     * Random UUID made once in onCreate. It is sent as "stroke" in every location upload and in
     * the summary, and as "object" in the action message.
     */
    private String strokeID;
    private String user_id;
    private String appKey;
    /**
     * Wall-clock milliseconds at onCreate. It is the summary's begin time, the base of its
     * duration, and the zero point for sensor sample timestamps.
     */
    private long startTimeGain;

    /**
     * Single record reused for every location upload and written on the timer thread. Its type
     * field is also set by GainDriveBhListener and reset to 0 after each body is built.
     */
    private SendLocationData mSendLocData;
    private Timer mSendLocationDataTimer;
    private SendStrokeData mSendStrokeData;
    /**
     * Written by onDestroy and read by the worker loop on another thread. volatile makes the
     * worker see the change at its next check.
     */
    private volatile boolean gainStop = false;


    private AMapLocationClient mAMapLocClit;
    /**
     * Counts the successful fixes skipped after start; the listener drops the first three.
     */
    private int ignoreLocCount;
    /**
     * Latest accepted fix, handed from the location listener to the timer. The timer clears it
     * after use, so each accepted fix is sent at most once, and if two are accepted within one
     * tick only the later is sent.
     */
    private AMapLocation sentLocation;
    private AMapLocation lastSentLocation; // 最近一次发送的位置
    /**
     * Last fix that got past the duplicate distance check, whether or not it was later accepted.
     * The next fix is measured against it.
     */
    private AMapLocation preLocation;
    /**
     * Last accepted fix. Speed and time checks for later fixes compare against it.
     */
    private AMapLocation preAvailMapLocation;
    /**
     * Fixes rejected since the last accepted one. When it reaches three entries the listener tests
     * them for mutual consistency.
     */
    private ArrayList<AMapLocation> unAvalableLocList;
    /**
     * Stays true until some fix passes the first-fix speed check.
     */
    private boolean isFirstLoc;
    /**
     * Result of filtering the current fix; when true the fix becomes sentLocation and
     * preAvailMapLocation.
     */
    private boolean isAvalableLoc;
    /**
     * Synchronized list filled by the location listener and drained by the worker thread each
     * round.
     */
    private List<GPSData> mGPSDataList;
    /**
     * Snapshot of mGPSDataList taken by the worker for one round, then set back to null.
     */
    private GPSData[] mGPSData;

    private SensorManager mSensorManager;
    private Sensor mLineAccSensor;

    /**
     * Snapshot of mLineAcceList for one worker round; its length also drives rate tuning.
     */
    private MotionData[] mLineAcce;
    /**
     * Synchronized list filled by the sensor listener and drained by the worker thread.
     */
    private List<MotionData> mLineAcceList;

    /**
     * Per-sensor rate levels received from DriveBh once it is initialised; adjustRate changes
     * entry 1 in place.
     */
    private byte[] mSensorsRateArray;
    /**
     * Cleared for good after the first worker round in which adjustRate changes nothing, so rate
     * tuning ends once the sample count fits.
     */
    private boolean ifNeedAdjustSensor = true;
    /**
     * Highest uploaded speed in km/h, kept by the timer thread; moved into the summary and reset
     * in onDestroy.
     */
    private double maxSpeed = 0.0;
    /**
     * Event counters raised by GainDriveBhListener and copied to the summary, then zeroed, in
     * onDestroy.
     */
    private int mAccCount = 0;
    private int mDecCount = 0;
    private int mTurnCount = 0;
    private int mTiredCount = 0;
    private int mBrakeCount = 0;
    private int mOverspeedCount = 0;

    /**
     * Distance last read from DriveBh.getDistance by the worker, truncated to long. It can lag the
     * true value by up to one worker interval.
     */
    private long endDistance = 0;

    private GainSensorListener mGainSensorListener;
    private GainDriveBhListener mGainDriveBhListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters here. Location and sensor setup create mGPSDataList and mLineAcceList
        // before handleDriveBh starts the worker thread, which reads both lists without null
        // checks on mLineAcceList.
        Log.e(TAG, "LLLHHH 创建获取驾驶数据的服务");

        startTimeGain = System.currentTimeMillis();

        strokeID = getMyUUID();
        mSendStrokeData = new SendStrokeData();

        // handleAMapLocation must run before handleDriveBh, because it creates the list that the
        // worker thread reads.
        handleAMapLocation();
        handleSensor();
        handleDriveBh();
        // user_id is still null at this point, so the location record starts without it;
        // onStartCommand fills it in later.
        sendLocationDataToServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "LLLHHH 开启获取驾驶数据的服务");
        // The key and user id that AutoJudgeDriveStateService hands on with the intent.
        if (intent != null) {
            // The extras are read only when an intent is present. A restart with a null intent
            // keeps the previous values.
            appKey = intent.getStringExtra("appKey");
            user_id = intent.getStringExtra("user_id");
            // The location record copied user_id while it was still null in onCreate, so it is
            // updated here.
            mSendLocData.user_id = user_id;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "LLLHHH 关闭获取驾驶数据的服务");

        // Set this first so the HandleDriveBhRunnable loop exits at its next check and then
        // uninitialises the library.
        gainStop = true;

        // Cancelling the timer stops further location uploads. A task already running still
        // finishes.
        if (mSendLocationDataTimer != null) {
            mSendLocationDataTimer.cancel();
        }

        if (mAMapLocClit != null) {
            mAMapLocClit.stopLocation();
            mAMapLocClit.onDestroy();
            // Resets the skip counter so a new location client would again drop its first three
            // fixes.
            ignoreLocCount = 0;
        }

        // The summary is assembled here on the main thread from fields that the listeners and
        // worker have been updating during the drive.
        mSendStrokeData.user_id = user_id;
        mSendStrokeData.stroke = strokeID;
        mSendStrokeData.source = 1;
        // Both timestamps are formatted with TimeUtil.format1 and then converted by
        // TimeUtil.parseToUTC, the same path the uploads use.
        mSendStrokeData.begin = TimeUtil.parseToUTC(TimeUtil.dateLongFormatString(startTimeGain, TimeUtil.format1));
        mSendStrokeData.end = TimeUtil.parseToUTC(TimeUtil.dateLongFormatString(System.currentTimeMillis(), TimeUtil.format1));
        // If no location upload ever ran, endlon and endlat keep their default 0.0.
        if (lastSentLocation != null) {
            mSendStrokeData.endlon = lastSentLocation.getLongitude();
            mSendStrokeData.endlat = lastSentLocation.getLatitude();
        }
        // miles is the last distance the worker read. Zeroing the field afterwards makes the next
        // summary start from 0.
        mSendStrokeData.miles = this.endDistance;
        this.endDistance = 0;
        // Duration in whole seconds by integer division; for example, 65,400 ms becomes 65.
        mSendStrokeData.times = (System.currentTimeMillis() - startTimeGain) / 1000;
        // Average speed is miles * 3.6 / times. For example, miles 1000 over times 100 gives 36.0.
        // Under one second, times is 0 and so is vspeed.
        mSendStrokeData.vspeed = mSendStrokeData.times == 0 ? 0 : mSendStrokeData.miles * 3.6 / mSendStrokeData.times;
        // maxSpeed is already km/h
        mSendStrokeData.max = this.maxSpeed;
        // Each total is copied into the summary and then reset to zero.
        maxSpeed = 0.0;
        mSendStrokeData.acc = mAccCount;
        mAccCount = 0;
        mSendStrokeData.dec = mDecCount;
        mDecCount = 0;
        mSendStrokeData.turn = mTurnCount;
        mTurnCount = 0;
        mSendStrokeData.tired = mTiredCount;
        mTiredCount = 0;
        mSendStrokeData.brake = mBrakeCount;
        mBrakeCount = 0;
        mSendStrokeData.overspeed = mOverspeedCount;
        mOverspeedCount = 0;
        // Marks this summary as the end of the stroke.
        mSendStrokeData.end_flag = 1;

        // Both uploads run on their own threads rather than on the main thread that calls
        // onDestroy. They read the summary fields filled in above.
        new Thread(new SendStrokeRunnable()).start();

        new Thread(new SendStrokeActionRunnable()).start();

        // Unregisters the event listener so no counters change after the summary has been built.
        if (mGainDriveBhListener != null) {
            DriveBhHandler.removeNotifyDriveBhListener(mGainDriveBhListener);
        }
        // Unregisters the acceleration listener only when both the listener and the sensor exist.
        if (mSensorManager != null) {
            if (mGainSensorListener != null && mLineAccSensor != null) {
                mSensorManager.unregisterListener(mGainSensorListener, mLineAccSensor);
            }
        }

        super.onDestroy();
    }

    private void handleAMapLocation() {
        // High-accuracy mode, fix every 1000 ms. The filtering in GainLocationListener assumes
        // roughly one fix per second.
        mAMapLocClit = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(1000);
        mAMapLocClit.setLocationOption(option);
        GainLocationListener listener = new GainLocationListener();
        mAMapLocClit.setLocationListener(listener);

        // Resets the filter state so the new client starts from the first-fix path with nothing
        // cached.
        ignoreLocCount = 0;
        sentLocation = null;
        isFirstLoc = true;
        isAvalableLoc = false;
        unAvalableLocList = new ArrayList<AMapLocation>();
        preLocation = null;
        preAvailMapLocation = null;
        // A synchronized list, because the listener adds to it while the worker thread copies and
        // clears it.
        mGPSDataList = Collections.synchronizedList(new ArrayList<GPSData>());

        mAMapLocClit.startLocation();
    }

    private void handleSensor() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // May be null on devices without this sensor; adjustRate then makes no change and
        // onDestroy skips unregistering.
        mLineAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        mLineAcce = null;
        mLineAcceList = Collections.synchronizedList(new ArrayList<MotionData>());
        mGainSensorListener = new GainSensorListener();
        // The sensor starts at the UI rate. The worker thread later moves it between levels 0 and
        // 3 through adjustRate.
        mSensorManager.registerListener(mGainSensorListener, mLineAccSensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void handleDriveBh() {
        // The listener is added before the worker thread initialises DriveBh, so no event raised
        // after initialisation is missed.
        mGainDriveBhListener = new GainDriveBhListener();
        DriveBhHandler.addNotifyDriveBhListener(mGainDriveBhListener);
        new Thread(new HandleDriveBhRunnable()).start();
    }

    private void sendLocationDataToServer() {
        // The user id copied here is still null during onCreate; onStartCommand overwrites it.
        mSendLocData = new SendLocationData();
        mSendLocData.user_id = user_id;
        mSendLocData.stroke = strokeID;

        // The Timer owns one background thread, so uploads never overlap with each other.
        mSendLocationDataTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                // Only ticks that find a newly accepted fix send anything; ticks without one do
                // nothing.
                if (sentLocation != null && mSendLocData != null) {
                    Log.e(TAG, "LHRLHR   sendLocationDataTOServer sendLocationDataTOServer");

                    // Kept so onDestroy can report the final sent position as the stroke's end
                    // point.
                    lastSentLocation = sentLocation;

                    // The fix's own time, not the upload time, is sent as times.
                    mSendLocData.times = TimeUtil.parseToUTC(TimeUtil.dateLongFormatString(sentLocation.getTime(), TimeUtil.format1));
                    // Coordinates are rounded to seven decimal places by formatData. They are the
                    // raw AMap values, not the converted pair given to DriveBh.
                    mSendLocData.lon = formatData(sentLocation.getLongitude(), 7);
                    mSendLocData.lat = formatData(sentLocation.getLatitude(), 7);
                    // Bearing, height and speed are overwritten only for GPS-provider fixes. For
                    // any other provider the previous values are sent again.
                    if (LocationManager.GPS_PROVIDER.equals(sentLocation.getProvider())) {
                        mSendLocData.direction = (long) sentLocation.getBearing();
                    }

                    if (LocationManager.GPS_PROVIDER.equals(sentLocation.getProvider())) {
                        mSendLocData.height = (long) sentLocation.getAltitude();
                    }

                    if (LocationManager.GPS_PROVIDER.equals(sentLocation.getProvider())) {
                        // m/s to km/h: 10 m/s becomes 36 km/h.
                        mSendLocData.speed = sentLocation.getSpeed() * 3.6f;
                    }
                    mSendLocData.state = 1;

                    // Clearing the field means the next tick sends nothing unless the listener
                    // accepts a new fix first.
                    sentLocation = null;

                    // Uses the speed just prepared, which may be a repeated value from an earlier
                    // GPS fix.
                    if (maxSpeed < mSendLocData.speed) {
                        maxSpeed = mSendLocData.speed;
                    }

                    // The envelope is a "head", shared by all three messages apart from "order",
                    // plus a message-specific "body".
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
                        // After type is copied into the body it is reset to 0 just below. A
                        // DriveBh event therefore tags only the next location upload; two events
                        // in one second leave only the later type.
                        body.put("mileage", mSendLocData.mileage);

                        //type = 0
                        mSendLocData.type = 0;
                        sendMsgJson.put("head", head);
                        sendMsgJson.put("body", body);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // If a put throws, the exception is printed and whatever was built so far is
                    // still sent.
                    String msgJson = sendMsgJson.toString();
                    Log.e(TAG, "LHR: " + msgJson);

                    HttpUtil.HttpResult httpResult = new HttpUtil.HttpResult();
                    // The outcome is only logged; a failed upload is not retried, and the fix is
                    // already cleared.
                    HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, msgJson, httpResult);
                    Log.e(TAG, "LHR: " + httpResult.result);
                }
            }
        };

        // First run after 1 s, then every 1 s.
        mSendLocationDataTimer.schedule(task, 1000, 1000);
    }

    /**
     * Builds 16 presence flags for DriveBh.initDriveBhLib, with a fixed slot for each sensor type
     * handled below. Slots for absent or unlisted types stay 0, and the method returns null when
     * the device reports no sensors.
     */
    private byte[] getSensorArray() {
        byte[] sensorEnableArray = null;
        List<Sensor> allSensors = this.mSensorManager.getSensorList(Sensor.TYPE_ALL);
        if (allSensors == null || allSensors.size() == 0) {
            return sensorEnableArray;
        }
        // Several sensors of one type set the same slot, so each slot is only present or absent.
        sensorEnableArray = new byte[16];
        for (int i = 0; i < allSensors.size(); i++) {
            Sensor sensor = allSensors.get(i);
            switch (sensor.getType()) {
                case Sensor.TYPE_GYROSCOPE:
                    Log.d(TAG, "陀螺仪感应器");
                    sensorEnableArray[0] = DriveBh.SENSOR_EXIST;
                    Log.e(TAG, "getSensorArray 陀螺仪感应器");
                    break;
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    Log.d(TAG, "线性加速度感应器");
                    sensorEnableArray[1] = DriveBh.SENSOR_EXIST;
                    Log.e(TAG, "getSensorArray 线性加速度感应器");
                    break;
                case Sensor.TYPE_GRAVITY:
                    Log.d(TAG, "重力感应器");
                    sensorEnableArray[2] = DriveBh.SENSOR_EXIST;
                    Log.e(TAG, "getSensorArray 重力感应器");
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    Log.d(TAG, "磁力感应器");
                    sensorEnableArray[5] = DriveBh.SENSOR_EXIST;
                    Log.e(TAG, "getSensorArray 磁力感应器");
                    break;
                case Sensor.TYPE_PROXIMITY:
                    Log.d(TAG, "接近感应器");
                    sensorEnableArray[9] = DriveBh.SENSOR_EXIST;
                    Log.e(TAG, "getSensorArray 接近感应器");
                    break;
                case Sensor.TYPE_ROTATION_VECTOR:
                    Log.d(TAG, "旋转矢量感应器");
                    sensorEnableArray[8] = DriveBh.SENSOR_EXIST;
                    Log.e(TAG, "getSensorArray 旋转矢量感应器");
                    break;
                case Sensor.TYPE_LIGHT:
                    Log.d(TAG, "光线感应器");
                    sensorEnableArray[4] = DriveBh.SENSOR_EXIST;
                    Log.e(TAG, "getSensorArray 光线感应器");
                    break;
                case Sensor.TYPE_PRESSURE:
                    Log.d(TAG, "压力感应器");
                    sensorEnableArray[6] = DriveBh.SENSOR_EXIST;
                    Log.e(TAG, "getSensorArray 压力感应器");
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    Log.d(TAG, "加速度感应器");
                    sensorEnableArray[10] = DriveBh.SENSOR_EXIST;
                    Log.e(TAG, "getSensorArray 加速度感应器");
                    break;
                default:
                    break;
            }
        }
        return sensorEnableArray;
    }

    /**
     * Worker loop. It initialises DriveBh, then each interval drains the queued acceleration and
     * GPS data into the library, tunes the sensor rate and reads the distance. It uninitialises
     * the library once gainStop is set.
     */
    private class HandleDriveBhRunnable implements Runnable {

        @Override
        public void run() {
            // If initialisation or parameter lookup fails, the thread returns before the loop; a
            // failed lookup uninitialises the library first.
            if (DriveBh.initDriveBhLib(getSensorArray()) != DriveBh.RESULT_SUCCEED) {
                // The loop never starts in this case, so the queues keep growing: the acceleration
                // list is trimmed only inside the loop.
                Log.e(TAG, "DriveBh.initDriveBhLib initialize is failed!");
                return;
            }
            // Filled by getDriveBhParameter with the sensor rate levels and the worker interval.
            DriveBhlibParameter driveBhlibParameter = new DriveBhlibParameter();
            if (DriveBh.getDriveBhParameter(driveBhlibParameter) != DriveBh.RESULT_SUCCEED) {
                DriveBh.uninitDriveBhLib();
                return;
            }
            // Rate levels for each sensor come from the library. Index 1 is the linear
            // acceleration level that adjustRate changes.
            mSensorsRateArray = driveBhlibParameter.sensorRateArray;

            // The library's interval is clamped: 0 or below becomes 1000 ms, and anything above
            // one hour becomes 3,600,000 ms.
            long sleepLong = driveBhlibParameter.intervalForHandler;
            if (sleepLong <= 0) {
                sleepLong = 1000; // 1s
            } else if (sleepLong > 3600000) {
                sleepLong = 3600000;
            }

            // Each pass handles the data collected since the previous pass, so a longer interval
            // means larger batches.
            while (!gainStop) {
                // Caps the backlog by dropping from index 499 onward, keeping the oldest 499
                // samples; for example, 620 queued samples become 499.
                if (mLineAcceList.size() > 500) {
                    synchronized (mLineAcceList) { mLineAcceList.subList(499, mLineAcceList.size()).clear(); }
                }
                // Copy to arrays first, then remove what was copied. Samples that arrive after the
                // copy are kept for the next round.
                mLineAcce = mLineAcceList.toArray(new MotionData[mLineAcceList.size()]);
                // Both snapshots are taken before either list is cleared.
                if (mGPSDataList != null) {
                    mGPSData = mGPSDataList.toArray(new GPSData[mGPSDataList.size()]);
                }

                // Only the first length elements are removed, under the list's lock. Samples added
                // since the snapshot move to the front and go into the next round.
                synchronized (mLineAcceList) { mLineAcceList.subList(0, mLineAcce.length).clear(); }
                synchronized (mGPSDataList) { mGPSDataList.subList(0, mGPSData.length).clear(); }

                // Acceleration data goes to the library before GPS data in each round.
                DriveBh.accDataHandler(mLineAcce);

                DriveBh.gpsDataHandler(mGPSData);

                // The number of acceleration samples in this round is the measure that adjustRate
                // compares with its bands.
                if (ifNeedAdjustSensor) {
                    boolean hasAdjust = false;
                    hasAdjust |= adjustRate(mLineAcce.length, 1, mLineAccSensor);
                    ifNeedAdjustSensor = ifNeedAdjustSensor & hasAdjust;// 调节的感应器都不需要再调节的话就直接停止
                }

                // 每次处理完数据都清空一下
                mLineAcce = null;
                mGPSData = null;

                // Cumulative distance from the library, refreshed each round so onDestroy can read
                // a recent value.
                endDistance = (long) DriveBh.getDistance();

                try {
                    // An interrupt only cuts the sleep short; the loop keeps going until gainStop
                    // is set.
                    Thread.sleep(sleepLong);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Log.e(TAG, "handleDriveBhRunnable is stop.");
            // Runs only after the loop has ended, on this worker thread.
            DriveBh.uninitDriveBhLib();
        }

    }

    /**
     * Posts the stroke summary that onDestroy fills in before starting this thread.
     */
    private class SendStrokeRunnable implements Runnable {

        @Override
        public void run() {
            if (null != mSendStrokeData) {
                JSONObject sendMsgJson = new JSONObject();
                JSONObject head = new JSONObject();
                JSONObject body = new JSONObject();
                try {
                    head.put("version", 1);
                    head.put("mill", System.currentTimeMillis());
                    // "SDK_STATS_REQ" is the order for the summary message; the other messages
                    // differ mainly in this value and the body.
                    head.put("order", "SDK_STATS_REQ");
                    head.put("zip", false);
                    head.put("encrypt", false);
                    head.put("key", appKey);

                    body.put("user_id", mSendStrokeData.user_id);
                    body.put("stroke", mSendStrokeData.stroke);
                    body.put("source", mSendStrokeData.source);
                    body.put("begin", mSendStrokeData.begin);
                    body.put("end", mSendStrokeData.end);
                    // The start point is set by the location listener on the first accepted fix,
                    // using the converted coordinates. If no fix was ever accepted it stays 0.0.
                    body.put("startlon", mSendStrokeData.startlon);
                    body.put("startlat", mSendStrokeData.startlat);
                    body.put("endlon", mSendStrokeData.endlon);
                    body.put("endlat", mSendStrokeData.endlat);
                    body.put("miles", mSendStrokeData.miles);
                    body.put("times", mSendStrokeData.times);
                    body.put("vspeed", mSendStrokeData.vspeed);
                    body.put("max", mSendStrokeData.max);
                    body.put("acc", mSendStrokeData.acc);
                    body.put("dec", mSendStrokeData.dec);
                    body.put("turn", mSendStrokeData.turn);
                    body.put("tired", mSendStrokeData.tired);
                    body.put("brake", mSendStrokeData.brake);
                    body.put("overspeed", mSendStrokeData.overspeed);
                    body.put("end_flag", mSendStrokeData.end_flag);

                    sendMsgJson.put("head", head);
                    sendMsgJson.put("body", body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String msgJson = sendMsgJson.toString();
                Log.e(TAG, "LHR: " + msgJson);

                HttpUtil.HttpResult httpResult = new HttpUtil.HttpResult();
                HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, msgJson, httpResult);
                Log.e(TAG, "LHR: " + httpResult.result);
            }
        }
    }

    /**
     * Posts a single action message tied to this stroke, with action "00001", object strokeID and
     * info type 0. Its times field is taken when the thread runs.
     */
    private class SendStrokeActionRunnable implements Runnable {

        @Override
        public void run() {

            JSONObject sendMsgJson = new JSONObject();
            JSONObject head = new JSONObject();
            JSONObject body = new JSONObject();
            try {
                head.put("version", 1);
                head.put("mill", System.currentTimeMillis());
                head.put("order", "SDK_ACT_REQ");
                head.put("zip", false);
                head.put("encrypt", false);
                head.put("key", appKey);

                body.put("user_id", user_id);
                // Same format-then-UTC conversion as the other timestamps.
                body.put("times", TimeUtil.parseToUTC(TimeUtil.dateLongFormatString(System.currentTimeMillis(), TimeUtil.format1)));
                body.put("action", "00001");
                body.put("object", strokeID);
                JSONObject info = new JSONObject();
                info.put("type", 0);
                body.put("info", info);

                sendMsgJson.put("head", head);
                sendMsgJson.put("body", body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String msgJson = sendMsgJson.toString();
            Log.e(TAG, "LHR: " + msgJson);

            HttpUtil.HttpResult httpResult = new HttpUtil.HttpResult();
            HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, msgJson, httpResult);
            Log.e(TAG, "LHR: " + httpResult.result);
        }
    }

    /**
     * Moves one sensor's rate level one step toward the band its sample count should fall in. A
     * count that is too high lowers the level, stopping at SENSOR_SLOW; a count that is too low
     * raises it, stopping at SENSOR_FASTEST. Each change re-registers the listener and returns
     * true. It returns false when nothing changed, including when s is null or the level is
     * already at its limit.
     */
    private boolean adjustRate(int dataLength, int whichSensor, Sensor s) {
        boolean hasAdjust = false;
        if (null != s) {
            if (DriveBh.FASTER_THEN_DEFINE == getRateCompareToDefine(dataLength,
                    mSensorsRateArray[whichSensor])) {// 过大
                if (mSensorsRateArray[whichSensor] != DriveBh.SENSOR_SLOW) {
                    mSensorsRateArray[whichSensor]--;
                    resetRegisterListener(s, mSensorsRateArray[whichSensor]);
                    hasAdjust = true;
                }
            } else if (DriveBh.SLOWER_THEN_DEFINE == getRateCompareToDefine(dataLength,
                    mSensorsRateArray[whichSensor])) {// 过小
                if (mSensorsRateArray[whichSensor] != DriveBh.SENSOR_FASTEST) {
                    mSensorsRateArray[whichSensor]++;
                    resetRegisterListener(s, mSensorsRateArray[whichSensor]);
                    hasAdjust = true;
                }
            }
        }
        return hasAdjust;
    }

    /**
     * 当前数据密集程度
     *
     * @param num        本周期收到的数据个数
     * @param sensorRate 当前频率等级
     * @return 1：过大；2：过小；0：合适
     */
    private int getRateCompareToDefine(int num, int sensorRate) {
        // Bands are samples per worker round. SENSOR_SLOW fits at 22 or fewer, SENSOR_NORMAL at
        // 20–44, SENSOR_FASTER at 40–66, and SENSOR_FASTEST at 54 or more. For example, 50 samples
        // at SENSOR_NORMAL returns FASTER_THEN_DEFINE. An unknown level counts as a fit.
        switch (sensorRate) {
            case DriveBh.SENSOR_SLOW:
                if (num > 22) {
                    return DriveBh.FASTER_THEN_DEFINE;
                }
                break;
            case DriveBh.SENSOR_NORMAL:
                if (num > 44) {
                    return DriveBh.FASTER_THEN_DEFINE;
                } else if (num < 20) {
                    return DriveBh.SLOWER_THEN_DEFINE;
                }
                break;
            case DriveBh.SENSOR_FASTER:
                if (num > 66) {
                    return DriveBh.FASTER_THEN_DEFINE;
                } else if (num < 40) {
                    return DriveBh.SLOWER_THEN_DEFINE;
                }
                break;
            case DriveBh.SENSOR_FASTEST:
                if (num < 54) {
                    return DriveBh.SLOWER_THEN_DEFINE;
                }
                break;
            default:
                break;
        }
        return DriveBh.EQUIVALENT_TO_DEFINE;
    }

    /**
     * Re-registers the same listener at the new delay. The boolean result is ignored by
     * adjustRate.
     */
    private boolean resetRegisterListener(Sensor sensor, int sensorRate) {
        mSensorManager.unregisterListener(mGainSensorListener, sensor);
        return mSensorManager.registerListener(mGainSensorListener, sensor, getRateByLevel(sensorRate));
    }

    /**
     * Maps library levels to Android delays: SLOW to NORMAL, NORMAL to UI, and FASTER to GAME. Any
     * other level, SENSOR_FASTEST included, gets SENSOR_DELAY_FASTEST.
     */
    private int getRateByLevel(int level) {
        int sensorRate = SensorManager.SENSOR_DELAY_FASTEST;
        switch (level) {
            case DriveBh.SENSOR_SLOW:
                sensorRate = SensorManager.SENSOR_DELAY_NORMAL;
                break;
            case DriveBh.SENSOR_NORMAL:
                sensorRate = SensorManager.SENSOR_DELAY_UI;
                break;
            case DriveBh.SENSOR_FASTER:
                sensorRate = SensorManager.SENSOR_DELAY_GAME;
                break;
            default:
                break;
        }
        return sensorRate;
    }

    /**
     * Filters AMap fixes in stages: skip the first three, drop near-duplicates, check the range,
     * and run speed and acceleration checks against the last accepted fix. Every fix that passes
     * the range check is queued for DriveBh; only accepted fixes are offered for upload.
     */
    class GainLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Fixes with any nonzero error code are ignored without touching the filter state.
                if (aMapLocation.getErrorCode() == 0) {
                    // 开机后前3次不用
                    if (ignoreLocCount < 3) {
                        // Skipped fixes do not update preLocation, so the duplicate check starts
                        // with the fourth fix.
                        ignoreLocCount++;
                    } else {
                        // 1 两次的定位点不重合
                        if (preLocation != null) {
                            // A fix closer to the previous one than its own accuracy radius is
                            // dropped completely, and preLocation is not updated. For example, an
                            // 8 m move with 15 m accuracy is dropped.
                            LatLng p1 = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                            LatLng p2 = new LatLng(preLocation.getLatitude(), preLocation.getLongitude());
                            float distance = AMapUtils.calculateLineDistance(p1, p2);
                            if (distance < aMapLocation.getAccuracy()) {
                                return;
                            }
                        }
                        // 2、经纬度范围内
                        if (LocationFilter.checkStageOne(
                                aMapLocation.getLatitude(),
                                aMapLocation.getLongitude(),
                                aMapLocation.getAccuracy(),
                                aMapLocation.getBearing())) {

                            // Returns longitude at index 0 and latitude at index 1, as used below.
                            // These converted values go to DriveBh and the stroke start point.
                            double[] ggOffset = Coordinate.chinatowg(
                                    aMapLocation.getLongitude(),
                                    aMapLocation.getLatitude());
                            // The fix time as a UTC string, parsed back to seconds for the GPS
                            // record below.
                            String UTCtimeStr = TimeUtil.parseToUTC(TimeUtil.dateLongFormatString(
                                    aMapLocation.getTime(), TimeUtil.format1));

                            // isFirstLoc becomes false only together with isAvalableLoc becoming
                            // true, and the code below then sets preAvailMapLocation, so the other
                            // branch always has a reference fix.
                            if (isFirstLoc) {
                                // 3、第一次定位
                                if (LocationFilter.checkSpeed(aMapLocation
                                        .getSpeed())) {
                                    // The first fix whose speed passes the check starts the stroke
                                    // and fixes its start point.
                                    isFirstLoc = false;
                                    isAvalableLoc = true;
                                    // 记录原始起点
                                    if (null != mSendStrokeData) {
                                        mSendStrokeData.startlon = ggOffset[0];
                                        mSendStrokeData.startlat = ggOffset[1];
                                    }
                                } else {
                                    // Until some fix passes, each one is buffered as rejected and
                                    // the next fix is tried as the first again.
                                    isFirstLoc = true;
                                    isAvalableLoc = false;
                                    unAvalableLocList.add(aMapLocation);
                                }
                            } else {
                                // 4、非开机后第一次定位
                                // 4.1、加速度范围内
                                if (aMapLocation.getSpeed() > 2.0f
                                        && LocationFilter
                                        .checkStageTwo(
                                                preAvailMapLocation
                                                        .getSpeed(),
                                                aMapLocation.getSpeed(),
                                                TimeUtil.dateLongFormatString(preAvailMapLocation.getTime(), TimeUtil.format1),
                                                TimeUtil.dateLongFormatString(aMapLocation.getTime(), TimeUtil.format1))) {

                                    // Moving faster than 2 m/s: it is enough that the change from
                                    // the last accepted fix passes stage two.
                                    isAvalableLoc = true;
                                    unAvalableLocList.clear();
                                } else if (aMapLocation.getSpeed() >= 0f
                                        && aMapLocation.getSpeed() <= 2.0f
                                        && LocationFilter
                                        .checkStageTwo(
                                                preAvailMapLocation
                                                        .getSpeed(),
                                                aMapLocation.getSpeed(),
                                                TimeUtil.dateLongFormatString(preAvailMapLocation.getTime(), TimeUtil.format1),
                                                TimeUtil.dateLongFormatString(aMapLocation.getTime(), TimeUtil.format1))
                                        && LocationFilter
                                        .checkSpeedDValue(
                                                preAvailMapLocation.getSpeed(),
                                                aMapLocation.getSpeed(),
                                                TimeUtil.dateLongFormatString(preAvailMapLocation.getTime(), TimeUtil.format1),
                                                TimeUtil.dateLongFormatString(aMapLocation.getTime(), TimeUtil.format1),
                                                preAvailMapLocation.getLatitude(),
                                                preAvailMapLocation.getLongitude(),
                                                aMapLocation.getLatitude(),
                                                aMapLocation.getLongitude())) {
                                    // At 0–2 m/s, checkSpeedDValue must also pass, using both
                                    // positions.
                                    isAvalableLoc = true;
                                    unAvalableLocList.clear();
                                } else {
                                    // A rejected fix is buffered. Three rejected fixes in a row
                                    // get a second chance below.
                                    isAvalableLoc = false;

                                    unAvalableLocList.add(aMapLocation);
                                    // With three buffered fixes, if each step, 0 to 1 and 1 to 2,
                                    // passes stage two, the latest, which is the fix just added,
                                    // is accepted. Otherwise the buffer is emptied and counting
                                    // restarts.
                                    if (unAvalableLocList.size() == 3) {
                                        if (LocationFilter
                                                .checkStageTwo(
                                                        unAvalableLocList
                                                                .get(0)
                                                                .getSpeed(),
                                                        unAvalableLocList
                                                                .get(1)
                                                                .getSpeed(),
                                                        TimeUtil.dateLongFormatString(unAvalableLocList.get(0).getTime(), TimeUtil.format1),
                                                        TimeUtil.dateLongFormatString(unAvalableLocList.get(1).getTime(), TimeUtil.format1))) {
                                            if (LocationFilter
                                                    .checkStageTwo(
                                                            unAvalableLocList
                                                                    .get(1)
                                                                    .getSpeed(),
                                                            unAvalableLocList
                                                                    .get(2)
                                                                    .getSpeed(),
                                                            TimeUtil.dateLongFormatString(unAvalableLocList.get(1).getTime(), TimeUtil.format1),
                                                            TimeUtil.dateLongFormatString(unAvalableLocList.get(2).getTime(), TimeUtil.format1))) {
                                                isAvalableLoc = true;
                                                aMapLocation = unAvalableLocList
                                                        .get(2);
                                            } else {
                                                unAvalableLocList.clear();
                                            }
                                        } else {
                                            unAvalableLocList.clear();
                                        }
                                    }
                                }
                            }

                            // Seconds since the epoch for DriveBh, taken from the UTC string.
                            long times = TimeUtil.stringTolong(UTCtimeStr) / 1000;
                            GPSData gpsData = new GPSData();
                            gpsData.time = times;
                            gpsData.direction = aMapLocation.getBearing();
                            gpsData.speed = aMapLocation.getSpeed();
                            gpsData.radius = aMapLocation.getAccuracy();
                            gpsData.longitude = ggOffset[0];
                            gpsData.latitude = ggOffset[1];
                            gpsData.altitude = aMapLocation.getAltitude();

                            // Queued whether or not the fix was accepted, so DriveBh sees every
                            // fix that passed the range check.
                            mGPSDataList.add(gpsData);

                            // Accepting a fix publishes it for the timer and makes it the
                            // reference for later checks.
                            if (isAvalableLoc) {
                                sentLocation = aMapLocation;
                                Log.e(TAG, "LHRLHR   sentLocation sentLocation");
                                // 将前面缓存清空
                                unAvalableLocList.clear();
                                preAvailMapLocation = aMapLocation;
                            }
                        }
                        // Updated for every fix past the distance check, even if the range check
                        // failed.
                        preLocation = aMapLocation;
                    }

                }
            }
        }
    }

    /**
     * Queues linear acceleration samples for the worker thread, stamped with milliseconds since
     * onCreate; other sensor types are ignored.
     */
    class GainSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {

            switch (event.sensor.getType()) {
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    MotionData dataLA = new MotionData();
                    dataLA.mx = event.values[0];
                    dataLA.my = event.values[1];
                    dataLA.mz = event.values[2];
                    // Milliseconds since onCreate cast to int. This stays positive for roughly
                    // 24.8 days of running.
                    dataLA.time = (int) (System.currentTimeMillis() - startTimeGain);
                    // A sample is dropped whole if any axis is outside the range accepted by
                    // isLineAccDataAvailable.
                    if ((mLineAcceList != null) && (dataLA != null)
                            && (isLineAccDataAvailable(dataLA.mx))
                            && (isLineAccDataAvailable(dataLA.my))
                            && (isLineAccDataAvailable(dataLA.mz))) {
                        mLineAcceList.add(dataLA);
                    }
                    break;
            }

        }

        /**
         * Open interval: -50 and 50 themselves are rejected.
         */
        private boolean isLineAccDataAvailable(float data) {
            return data > -50 && data < 50;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Turns DriveBh event IDs into upload types and counts each kind for the summary. An unknown
     * ID sets type 0 and counts nothing.
     */
    class GainDriveBhListener implements DriveBhHandler.INotifyDriveBhListener {

        @Override
        public void onDriveBhHappened(int driveBhID, GPSData gpsData, SensorData sensorData) {
            long type = 0;
            switch (driveBhID) {
                case 4: // 急减速
                    type = 8;
                    mDecCount++;
                    break;
                case 5: // 急加速
                    type = 6;
                    mAccCount++;
                    break;
                case 6: // 急转弯
                    type = 7;
                    mTurnCount++;
                    break;
                case 7: // 超速
                    type = 22;
                    mOverspeedCount++;
                    break;
                case 8: // 疲劳驾驶
                    type = 21;
                    mTiredCount++;
                    break;
                case 29: // 紧急刹车
                    type = 29;
                    mBrakeCount++;
                    break;
                default:
                    break;
            }
            // The type rides on the next location upload and is reset to 0 once that body has been
            // built.
            if (mSendLocData != null) {
                mSendLocData.type = type;

                Log.e(TAG, "onDriveBhHappened type=" + type);
            }
        }

    }

    /**
     * Summary record filled once in onDestroy. Its fields map one-to-one onto the SDK_STATS_REQ
     * body keys.
     */
    class SendStrokeData {
        public String user_id;
        public String stroke;
        public long source;
        public String begin;
        public String end;
        public double startlon;
        public double startlat;
        public double endlon;
        public double endlat;
        public long miles;
        public long times;
        public double vspeed;
        public double max;
        public long acc;
        public long dec;
        public long turn;
        public long brake;
        public long tired;
        public long overspeed;
        public long end_flag;
    }

    /**
     * Per-tick location record. Fields not refreshed on a tick keep their earlier values, and
     * vtime and mileage are never changed from 0.
     */
    class SendLocationData {
        public String user_id;
        public long type = 0;
        public String times;
        public double lon;
        public double lat;
        public long direction = 0;
        public long height = 0;
        public float speed = 0;
        public long state;
        public String stroke;
        public long vtime = 0;
        public long mileage = 0;
    }

    /**
     * Rounds to n decimals by building a pattern: for n = 7 the pattern is "#0.0000000", and for n
     * = 0 it is "#0". US symbols make the decimal point '.', which Double.valueOf can parse back;
     * for example, 116.397481234 becomes 116.3974812.
     */
    private double formatData(double data, int n) {
        String formatStr = "#0";
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                formatStr += ".0";
            } else {
                formatStr += "0";
            }
        }

        DecimalFormat df1 = new DecimalFormat(formatStr, DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df1.format(data));
    }

    /**
     * A fresh random UUID string each call; called once per service instance.
     */
    private String getMyUUID() {
        return UUID.randomUUID().toString();
    }

}
