/*
 * Runs in the background to decide whether the user is driving. It reads the accelerometer and
 * magnetometer, computes world-frame acceleration, and collects AMap location fixes. A worker
 * thread asks AutoDriveBh for a motion state about once a second. For each state it submits the
 * buffered data, changes the sensor sampling rate, starts or stops location, and starts or stops
 * AutoGainDriveDataService. The sensor and location callbacks only append to shared synchronized
 * lists, and the worker thread is the only code that removes from them. onCreate creates the lists
 * and listeners before it starts the worker, so the worker never sees them null. The appKey and
 * user_id that are handed on arrive later, through onStartCommand.
 */
package com.dorvotro.drive_dna.sdk;

import android.app.Service;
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
import com.dorvotro.drive_dna.libDriveBh.AutoDriveBh;
import com.dorvotro.drive_dna.libDriveBh.GPSData;
import com.dorvotro.drive_dna.libDriveBh.LibDBLogPrint;
import com.dorvotro.drive_dna.libDriveBh.MotionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoJudgeDriveStateService extends Service {
    private static final String TAG = "AutoGainDriveDataService";
    /**
     * Written by onDestroy on the main thread and read by the worker loop, so it is volatile to
     * make the change visible. The loop sees the change only at its next check, which can be one
     * or more seconds later.
     */
    private volatile boolean isJudgeServiceStop = false; // isJudgeThreadStop
    /**
     * Written only by onCreate, onDestroy and handleGainDataService. It keeps start and stop
     * Intents from being sent again while the gain service is already in the requested state.
     */
    private boolean isGainServiceStart = false; // isGainDriveDataServiceStart
    // The key and user id this service was started with, handed on to AutoGainDriveDataService
    private String appKey = "";
    private String user_id = "";
    private SensorManager mSensorManager; // 传感器管理器
    private Sensor mAccSensor; // 加速度传感器
    private Sensor mMagSensor; // 地磁传感器
    // 加速度传感器、地磁传感器测量的原始数据
    private float[] mCurrAccValues = new float[3];
    /**
     * Both arrays start as zeros and hold only the latest reading. When an accelerometer event
     * arrives, the rotation uses whatever magnetometer reading came last.
     */
    private float[] mCurrMagValues = new float[3];

    private MotionData[] mAcce; // 加速度数据
    /**
     * Sensor callbacks append at the tail and the worker trims and drains from the head. A size
     * read outside the lock can therefore only grow before a trim, and each trim recomputes its
     * bound inside the lock.
     */
    private List<MotionData> mAcceList; // 用于暂时存放加速度传感器数据
    private MotionData[] mAcceRR; // 世界坐标系下的加速度
    /**
     * Gets exactly one entry per accelerometer event, because calculateAccRRData is called only
     * from the accelerometer branch.
     */
    private List<MotionData> mAcceRRList; // 用于暂时存放世界坐标系下的加速度数据
    private MotionData[] mMagn; // 地磁数据
    private List<MotionData> mMagnList; // 用于暂时存放地磁传感器数据

    private GPSData[] mGPSData; // GPS地理位置信息
    private List<GPSData> mGPSDataList; // 用于暂时存放GPS地理位置
    /**
     * Reset to zero only at creation and in onDestroy, not when DETECT stops location. So after
     * the first three good fixes, a later restart of location skips none.
     */
    private int ignoreLocCount; // 已忽略的定位次数，开启定位后的前几次定位数据被忽略

    private AutoGainSensorListener mAutoSensorListener; // 用于存放传感器测量结果的监听者
    private AMapLocationClient mAMapLocClit; // 用于获取高德gps定位数据

    /**
     * A row-major 3x3 matrix. Index r*3+c is row r, column c. It starts as nine zeros.
     */
    private float[] RR = new float[9]; // 从手机坐标系到世界坐标系的旋转矩阵

    /**
     * The base for relative sample times, which are cast to int milliseconds. The cast wraps
     * negative after about 24.8 days of service life (2^31 ms).
     */
    private long startTimeAutoGain; // 自动采集程序启动时的时间
    /**
     * One of AutoDriveBh's states. Both start at STATIONARY, so the first query is compared
     * against it.
     */
    private int currState = AutoDriveBh.STATIONARY; // 当前运动状态
    private int prevState = AutoDriveBh.STATIONARY; // 前一个运动状态
    /**
     * Returns null, so clients cannot bind. The service is used only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {return null;}

    /**
     * No location is requested here. The client only starts when the state moves from DETECT to
     * PRESTARTDRIVE.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        startTimeAutoGain = System.currentTimeMillis();
        this.isJudgeServiceStop = false;
        this.isGainServiceStart = false;
        this.handleSensor();
        this.handleAMapLocation();
        new Thread(new AutoDriveJudgeRunnable()).start();
    }

    /**
     * Each start command overwrites both values, and getStringExtra gives null when an extra is
     * missing. A null Intent keeps the earlier values.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            appKey = intent.getStringExtra("appKey");
            user_id = intent.getStringExtra("user_id");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Setting the flag does not interrupt the worker. The worker leaves its loop the next time it
     * checks the flag.
     */
    @Override
    public void onDestroy() {
        this.isJudgeServiceStop = true;
        this.isGainServiceStart = false;
        if(mAMapLocClit != null) {
            if (mAMapLocClit.isStarted())
                this.mAMapLocClit.stopLocation(); // 停止定位
            this.mAMapLocClit.onDestroy();
            this.ignoreLocCount = 0;
        }
        if(mSensorManager != null && mAutoSensorListener != null)
            this.mSensorManager.unregisterListener(this.mAutoSensorListener);
        super.onDestroy();
    }

    /**
     * 处理传感器相关
     */
    private void handleSensor() {
        // Sensors are registered at SENSOR_DELAY_NORMAL, which matches the initial STATIONARY
        // state.
        this.mSensorManager = (SensorManager) this.getApplicationContext().getSystemService(SENSOR_SERVICE);
        this.mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        this.mAcce = null;
        this.mAcceList = Collections.synchronizedList(new ArrayList<>());
        this.mAcceRR = null;
        this.mAcceRRList = Collections.synchronizedList(new ArrayList<>());
        this.mMagn = null;
        this.mMagnList = Collections.synchronizedList(new ArrayList<>());

        this.mAutoSensorListener = new AutoGainSensorListener();
        this.mSensorManager.registerListener(mAutoSensorListener, mAccSensor, SensorManager.SENSOR_DELAY_NORMAL);
        this.mSensorManager.registerListener(mAutoSensorListener, mMagSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 处理高德定位
     */
    private void handleAMapLocation() {
        // The client is only configured here. Starting and stopping happen on the worker thread as
        // the state changes.
        this.mAMapLocClit = new AMapLocationClient(this.getApplicationContext());
        AMapLocationClientOption locClitOption = new AMapLocationClientOption();
        locClitOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置高精度定位模式
        // Same one-second period as the worker loop's pause, so roughly one fix arrives per
        // iteration.
        locClitOption.setInterval(1000); // 设置定位间隔1000ms
        this.mAMapLocClit.setLocationOption(locClitOption); // 给定位客户端对象设置定位参数
        AutoGainLocationListener autoLocationListener = new AutoGainLocationListener();
        this.mAMapLocClit.setLocationListener(autoLocationListener); // 设置高德定位的监听者
        this.ignoreLocCount = 0; // 忽略LocationClient刚开启时返回的GPS数据
        this.mGPSData = null;
        this.mGPSDataList = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * 先取消所有的传感器监听再对所有传感器进行监听
     * @param samplingRate 取样率
     */
    private void resetAllSensors(int samplingRate) {
        // Removes the listener from both sensors first, so each registration that follows uses
        // only the new rate. samplingRate is an Android SENSOR_DELAY constant.
        this.mSensorManager.unregisterListener(mAutoSensorListener);
        this.mSensorManager.registerListener(mAutoSensorListener, mAccSensor, samplingRate);
        this.mSensorManager.registerListener(mAutoSensorListener, mMagSensor, samplingRate);
    }

    /**
     * 处理AutoGainDriveDataService
     * @param isOpen true表示开启 false表示关闭
     */
    private void handleGainDataService(boolean isOpen) {
        // setPackage limits the action to this app's own components, which newer Android versions
        // require for service Intents.
        Intent intent_auto_gain = new Intent("android.intent.service.autogaindrivedataservice");
        intent_auto_gain.setPackage(this.getPackageName());
        intent_auto_gain.putExtra("appKey", appKey);
        intent_auto_gain.putExtra("user_id", user_id);
        Log.e(TAG, "handleGainDataService  LLLLL");
        // Called with true on every DRIVING iteration. Because of the flag, only the first of
        // those calls sends startService. The same applies to false in DETECT.
        if(isOpen) {
            if(!this.isGainServiceStart) {
                this.startService(intent_auto_gain);
                this.isGainServiceStart = true;
                Log.e(TAG, "handleGainDataService  LLLLL 开启服务");
            }
        } else {
            if(this.isGainServiceStart) {
                this.stopService(intent_auto_gain);
                this.isGainServiceStart = false;
                Log.e(TAG, "handleGainDataService  LLLLL 关闭服务");
            }
        }
    }

    /**
     * 判断运动状态的线程类
     */
    private class AutoDriveJudgeRunnable implements Runnable {
        /**
         * Each iteration queries the state, submits buffered data, calls submitMotionFinished and
         * then sleeps one second. STATIONARY submits only the newest accelerometer sample. DETECT,
         * PRESTARTDRIVE and DRIVING submit up to 20 samples of each motion stream. PRESTARTDRIVE
         * and DRIVING also submit the newest fix.
         */
        @Override
        public void run() {
            try {
                // By the first query, the sensors have already filled the buffers for about two
                // seconds.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (!isJudgeServiceStop) {
                // An unrecognised value reaches the default case. Nothing is submitted then, but
                // submitMotionFinished is still called with it.
                currState = AutoDriveBh.queryMotionState();
                Log.e(TAG, "DBG AutoDriveJudgeRunnable currState=" + currState);
                switch (currState) {
                    case AutoDriveBh.STATIONARY: // 静止状态
                        // Going from DETECT back to STATIONARY lowers the rate. The extra
                        // one-second pause makes this iteration last about two seconds.
                        if(prevState == AutoDriveBh.DETECT) {
                            /* 之前是检测状态 现在是静止状态
                             * 降低传感器监听采样速率 */
                            resetAllSensors(SensorManager.SENSOR_DELAY_NORMAL);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // 只取最新获取的运动数据
                        if(mAcceList.size() > 1)
                            synchronized (mAcceList) { mAcceList.subList(0, mAcceList.size() - 1).clear(); }
                        // With an empty list, the one-slot array comes back as [null]; with one
                        // element it is [x]. If a callback appended after the trim, a larger array
                        // is returned instead.
                        mAcce = mAcceList.toArray(new MotionData[1]);
                        AutoDriveBh.submitMotionAcc(mAcce);
                        Log.e(TAG, "DBG STATIONARY mAcceList.size()=" + mAcceList.size());
                        // Removes exactly the snapshotted samples. The [null] case removes
                        // nothing, and samples appended after the snapshot stay at the tail.
                        synchronized (mAcceList) { mAcceList.subList(0, mAcce[0] == null ? 0 : mAcce.length).clear(); }
                        mAcce = null;
                        /* 静止状态不提交世界坐标系加速度 地磁 GPS数据 */
                        break;

                    case AutoDriveBh.DETECT: // 检测状态
                        // Leaving DRIVING for DETECT stops the gain service. That service is
                        // started again only on a later DRIVING iteration.
                        if(prevState == AutoDriveBh.DRIVING) {
                            LibDBLogPrint.printLogToFile("DBG turn gain drvie data service off!!!");
                            handleGainDataService(false);
                        }
                        // 检测状态下停止定位
                        if (mAMapLocClit.isStarted()) mAMapLocClit.stopLocation(); // 停止定位
                        // Going from STATIONARY to DETECT raises sampling to SENSOR_DELAY_GAME. It
                        // stays there until a DETECT to STATIONARY move resets it.
                        if(prevState == AutoDriveBh.STATIONARY) {
                            /* 之前是静止状态 现在是检测状态
                             * 尝试从静止状态进入开车状态 应准备好数据
                             * 提高传感器采样速率 */
                            resetAllSensors(SensorManager.SENSOR_DELAY_GAME);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // 只取最新获取的运动数据
                        if(mAcceList.size() > 20)
                            synchronized (mAcceList) { mAcceList.subList(0, mAcceList.size() - 20).clear(); }
                        // An empty list gives a zero-length array, and the clear below then
                        // removes nothing. If the list grew after size() was read, toArray returns
                        // a new array of the full size, and its length still matches what is
                        // cleared.
                        mAcce = mAcceList.toArray(new MotionData[mAcceList.size()]);
                        if(mAcceRRList.size() > 20)
                            synchronized (mAcceRRList) { mAcceRRList.subList(0, mAcceRRList.size() - 20).clear(); }
                        mAcceRR = mAcceRRList.toArray(new MotionData[mAcceRRList.size()]);
                        if(mMagnList.size() > 20)
                            synchronized (mMagnList) { mMagnList.subList(0, mMagnList.size() - 20).clear(); }
                        mMagn = mMagnList.toArray(new MotionData[mMagnList.size()]);
                        AutoDriveBh.submitMotionAcc(mAcce);
                        Log.e(TAG, "DBG DETECT mAcceList.size()=" + mAcceList.size());
                        AutoDriveBh.submitMotionRRAcc(mAcceRR);
                        Log.e(TAG, "DBG DETECT mAcceRRList.size()=" + mAcceRRList.size());
                        AutoDriveBh.submitMotionMagneto(mMagn);
                        Log.e(TAG, "DBG DETECT mMagnList.size()=" + mMagnList.size());
                        /* 检测状态不提交GPS数据 */
                        synchronized (mAcceList) { mAcceList.subList(0, mAcce.length).clear(); }
                        mAcce = null;
                        synchronized (mAcceRRList) { mAcceRRList.subList(0, mAcceRR.length).clear(); }
                        mAcceRR = null;
                        synchronized (mMagnList) { mMagnList.subList(0, mMagn.length).clear(); }
                        mMagn = null;
                        break;

                    case AutoDriveBh.PRESTARTDRIVE: // 准备开车状态
                        // Location is started only on a DETECT to PRESTARTDRIVE move. A jump
                        // straight from STATIONARY does not start it.
                        if(prevState == AutoDriveBh.DETECT) {
                            // 开始采集GPS信息供记录
                            mAMapLocClit.startLocation(); // 启动高德定位
                        }
                        // 只取最新获取的运动数据
                        if(mAcceList.size() > 20)
                            synchronized (mAcceList) { mAcceList.subList(0, mAcceList.size() - 20).clear(); }
                        mAcce = mAcceList.toArray(new MotionData[mAcceList.size()]);
                        if(mAcceRRList.size() > 20)
                            synchronized (mAcceRRList) { mAcceRRList.subList(0, mAcceRRList.size() - 20).clear(); }
                        mAcceRR = mAcceRRList.toArray(new MotionData[mAcceRRList.size()]);
                        if(mMagnList.size() > 20)
                            synchronized (mMagnList) { mMagnList.subList(0, mMagnList.size() - 20).clear(); }
                        mMagn = mMagnList.toArray(new MotionData[mMagnList.size()]);
                        AutoDriveBh.submitMotionAcc(mAcce);
                        Log.e(TAG, "DBG PRESTARTDRIVE mAcceList.size()=" + mAcceList.size());
                        AutoDriveBh.submitMotionRRAcc(mAcceRR);
                        Log.e(TAG, "DBG PRESTARTDRIVE mAcceRRList.size()=" + mAcceRRList.size());
                        AutoDriveBh.submitMotionMagneto(mMagn);
                        Log.e(TAG, "DBG PRESTARTDRIVE mMagnList.size()=" + mMagnList.size());
                        synchronized (mAcceList) { mAcceList.subList(0, mAcce.length).clear(); }
                        mAcce = null;
                        synchronized (mAcceRRList) { mAcceRRList.subList(0, mAcceRR.length).clear(); }
                        mAcceRR = null;
                        synchronized (mMagnList) { mMagnList.subList(0, mMagn.length).clear(); }
                        mMagn = null;

                        // 只取最新获取的GPS数据
                        if(mGPSDataList.size() > 1)
                            synchronized (mGPSDataList) { mGPSDataList.subList(0, mGPSDataList.size() - 1).clear(); }
                        // Uses the same [null]-or-newest-fix pattern as the STATIONARY
                        // accelerometer snapshot. Until the first fix is recorded, AutoDriveBh
                        // receives [null].
                        mGPSData = mGPSDataList.toArray(new GPSData[1]);
                        AutoDriveBh.submitMotionGPS(mGPSData);
                        Log.e(TAG, "DBG PRESTARTDRIVE mGPSDataList.size()=" + mGPSDataList.size());
                        synchronized (mGPSDataList) { mGPSDataList.subList(0, mGPSData[0] == null ? 0 : mGPSData.length).clear(); }
                        mGPSData = null;
                        break;

                    // The sampling rate and location client are left as they are here, so they
                    // keep whatever the earlier transitions set.
                    case AutoDriveBh.DRIVING: // 开车状态
                        if(mAcceList.size() > 20)
                            synchronized (mAcceList) { mAcceList.subList(0, mAcceList.size() - 20).clear(); }
                        mAcce = mAcceList.toArray(new MotionData[mAcceList.size()]);
                        if(mAcceRRList.size() > 20)
                            synchronized (mAcceRRList) { mAcceRRList.subList(0, mAcceRRList.size() - 20).clear(); }
                        mAcceRR = mAcceRRList.toArray(new MotionData[mAcceRRList.size()]);
                        if(mMagnList.size() > 20)
                            synchronized (mMagnList) { mMagnList.subList(0, mMagnList.size() - 20).clear(); }
                        mMagn = mMagnList.toArray(new MotionData[mMagnList.size()]);
                        AutoDriveBh.submitMotionAcc(mAcce);
                        Log.e(TAG, "DBG DRIVING mAcceList.size()=" + mAcceList.size());
                        AutoDriveBh.submitMotionRRAcc(mAcceRR);
                        Log.e(TAG, "DBG DRIVING mAcceRRList.size()=" + mAcceRRList.size());
                        AutoDriveBh.submitMotionMagneto(mMagn);
                        Log.e(TAG, "DBG DRIVING mMagnList.size()=" + mMagnList.size());
                        synchronized (mAcceList) { mAcceList.subList(0, mAcce.length).clear(); }
                        mAcce = null;
                        synchronized (mAcceRRList) { mAcceRRList.subList(0, mAcceRR.length).clear(); }
                        mAcceRR = null;
                        synchronized (mMagnList) { mMagnList.subList(0, mMagn.length).clear(); }
                        mMagn = null;

                        // 只取最新获取的GPS数据
                        if(mGPSDataList.size() > 1)
                            synchronized (mGPSDataList) { mGPSDataList.subList(0, mGPSDataList.size() - 1).clear(); }
                        mGPSData = mGPSDataList.toArray(new GPSData[1]);
                        AutoDriveBh.submitMotionGPS(mGPSData);
                        Log.e(TAG, "DBG DRIVING mGPSDataList.size()=" + mGPSDataList.size());
                        synchronized (mGPSDataList) { mGPSDataList.subList(0, mGPSData[0] == null ? 0 : mGPSData.length).clear(); }
                        mGPSData = null;

                        LibDBLogPrint.printLogToFile("DBG start gain drvie data service!!!");
                        // Requested on every DRIVING iteration, but isGainServiceStart turns the
                        // repeats into no-ops.
                        handleGainDataService(true);
                        break;

                    default:
                        break;
                }
                // Called after the state's submissions on every iteration, including the default
                // case.
                AutoDriveBh.submitMotionFinished(currState);
                // Transition checks such as prevState == STATIONARY or DETECT compare against this
                // value, so it must be updated after the switch and not before.
                prevState = currState;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 用于处理高德定位数据的监听类
     */
    class AutoGainLocationListener  implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // The first three fixes that report error code 0 are dropped after location starts.
            // Fixes with a nonzero error code do not count toward the three and are not recorded.
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0
                    && ignoreLocCount < 3) {
                ignoreLocCount += 1;
                return;
            }
            if (amapLocation == null || amapLocation.getErrorCode() != 0) {
                return;
            }
            GPSData gpsData = new GPSData();
            gpsData.time = amapLocation.getTime();
            // Bearing, speed and altitude are filled only for fixes from the GPS provider. For
            // other providers those fields are left unset, while time, accuracy and coordinates
            // are always copied.
            if(LocationManager.GPS_PROVIDER.equals(amapLocation.getProvider()))
                gpsData.direction = amapLocation.getBearing();
            if(LocationManager.GPS_PROVIDER.equals(amapLocation.getProvider())) // just only gps_provider
                gpsData.speed = amapLocation.getSpeed();
            gpsData.radius = amapLocation.getAccuracy();
            gpsData.longitude = amapLocation.getLongitude();
            gpsData.latitude = amapLocation.getLatitude();
            if(LocationManager.GPS_PROVIDER.equals(amapLocation.getProvider()))
                gpsData.altitude = amapLocation.getAltitude();
            // The worker drains this list only in PRESTARTDRIVE and DRIVING. In other states,
            // fixes that arrive before location is stopped stay queued until one of those states
            // trims them.
            mGPSDataList.add(gpsData);
        }
    }

    /**
     * 用于监听三轴加速度传感器和地磁传感器数据输出
     */
    class AutoGainSensorListener implements SensorEventListener {

        /**
         * Every event becomes a new MotionData holding the three raw axis values. Events from
         * sensor types other than the two registered ones are built but never stored.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            MotionData newData = new MotionData();
            newData.mx = event.values[0];
            newData.my = event.values[1];
            newData.mz = event.values[2];
            // Milliseconds since onCreate, from the wall clock rather than event.timestamp.
            newData.time = (int) (System.currentTimeMillis() - startTimeAutoGain);

            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    mCurrAccValues[0] = event.values[0];
                    mCurrAccValues[1] = event.values[1];
                    mCurrAccValues[2] = event.values[2];
                    mAcceList.add(newData);
                    // World-frame acceleration is computed right after each accelerometer sample,
                    // using the latest magnetometer values.
                    calculateAccRRData();
                    break;

                case Sensor.TYPE_MAGNETIC_FIELD:
                    mCurrMagValues[0] = event.values[0];
                    mCurrMagValues[1] = event.values[1];
                    mCurrMagValues[2] = event.values[2];
                    mMagnList.add(newData);
                    break;
            }
        }

        /**
         * Accuracy changes are ignored and do not affect the buffers.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        /**
         * 根据加速度传感器和地磁传感器的数据，计算世界坐标系下的加速度数据
         */
        private void calculateAccRRData() {
            // 通过加速度和地磁数据，计算出从手机坐标系到世界坐标系的旋转矩阵RR
            SensorManager.getRotationMatrix(RR, null, mCurrAccValues, mCurrMagValues);
            // When getRotationMatrix fails, Android leaves RR unchanged. The previous matrix is
            // then reused, or (0,0,0) is produced before any call has succeeded.
            MotionData dataAccRR = new MotionData();
            // Stamped with its own clock read, so it can differ by a millisecond or so from the
            // raw accelerometer sample.
            dataAccRR.time = (int) (System.currentTimeMillis() - startTimeAutoGain);

            // Computes world = RR × device. For example, a phone lying flat with its top toward
            // north gives RR close to the identity, so a raw reading of (0, 0, 9.81) stays (0, 0,
            // 9.81), with gravity on the world z axis.
            dataAccRR.mx = (RR[0] * mCurrAccValues[0] + RR[1] * mCurrAccValues[1] + RR[2] * mCurrAccValues[2]);
            dataAccRR.my = (RR[3] * mCurrAccValues[0] + RR[4] * mCurrAccValues[1] + RR[5] * mCurrAccValues[2]);
            dataAccRR.mz = (RR[6] * mCurrAccValues[0] + RR[7] * mCurrAccValues[1] + RR[8] * mCurrAccValues[2]);

            mAcceRRList.add(dataAccRR);
        }
    }
}
