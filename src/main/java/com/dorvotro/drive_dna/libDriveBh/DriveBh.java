/*
 * Static Java front for a native driving-behaviour library. initDriveBhLib configures it with a
 * per-sensor availability array. The handler methods feed batches of accelerometer, gyroscope,
 * gravity, orientation, GPS and combined GPS-sensor samples. getDistance and getDriveBhParameter
 * read results back, and uninitDriveBhLib shuts the library down. The wrappers hold no state of
 * their own, so any effect or required order rests with the native library, and every
 * int-returning method passes the native status through unchanged.
 */
package com.dorvotro.drive_dna.libDriveBh;

public class DriveBh {
	private static native int NativeInitDriveBhLib(byte[] sensors);
	private static native int NativeGetDriveBhParameter(DriveBhlibParameter parameter);	
	private static native int NativeAccDataHandler(MotionData[] accelerometerData);
	private static native int NativeGyroDataHandler(MotionData[] gyroData);
	private static native int NativeGravityDataHandler(MotionData[] gravityData);
	private static native int NativeOrientationDataHandler(MotionData[] orientationData);
	private static native int NativeGpsDataHandler(GPSData[] gpsData);
	private static native int NativeUninitDriveBhLib();	
	private static native int NativeAutoDrDataHandler(GPSSensorData[] autoDrData);
	private static native int NativeClearAutoDrData();
	private static native double NativeGetDistance();
	
	/**
	 * Per-sensor flag values that match the 0/1 bytes of DriveBhlibParameter.sensorSwitchArray.
	 */
	static public final int SENSOR_CLOSE                 = 0;	
	static public final int SENSOR_OPEN                  = 1;
	
	static public final int SENSOR_NONEXISTENCE                 = 0;	
	static public final int SENSOR_EXIST                  = 1;
	
	/**
	 * Rate levels that match the bytes of DriveBhlibParameter.sensorRateArray.
	 */
	static public final int SENSOR_SLOW                 = 0;	
	static public final int SENSOR_NORMAL              = 1;
	static public final int SENSOR_FASTER              = 2;
	static public final int SENSOR_FASTEST             = 3;
	
	/**
	 * Choices for how handler timing relates to the configured rates, as held in
	 * DriveBhlibParameter.intervalForHandler.
	 */
	static public final int EQUIVALENT_TO_DEFINE          = 0;
	static public final int FASTER_THEN_DEFINE            = 1;
	static public final int SLOWER_THEN_DEFINE            = 2;
	
	/**
	 * These event codes are not contiguous, so they cannot serve as array indexes or be tested as
	 * a range.
	 */
	static public final int OVERSPEED				= 22;
	public final static int HARDACCL 				= 6;
	public final static int HARDTURN 				= 7;
	public final static int FATIGUEDRIVING			= 8;
	public final static int SNAP 					= 9;
	public final static int HARDBRAK 				= 29;	
	
	/**
	 * Status values for the int-returning wrappers, which return the native code without mapping
	 * it.
	 */
	final static public int RESULT_SUCCEED = 0;
	final static public int RESULT_ERROR   = 1;
	
	/**
	 * 让这个类被classloader加载，以加载native。
	 */
	static { // load native lib!
		// Loaded once, on first use of the class; a missing library makes that first use fail with
		// UnsatisfiedLinkError.
		System.loadLibrary("DriveBh");
	}
	
    /**
     * 初始化行为检测算法库
     * @return 该函数的调用结果，0代表成功，1代表失败，对于失败的情况，需要对参数availableSensor进行重新配置
     */
    static public int initDriveBhLib(final byte[] availableSensor){
    	// The byte array goes to native code as given, with no check in Java on its length or
    	// contents.
    	return NativeInitDriveBhLib(availableSensor);
    }
    
    /**
     * 获取当前行为检测算法库的工作参数
     * @return 该函数的调用结果计数，0代表成功，1代表失败，对于失败的情况，需要重新调用该接口以获得当前行为检测算法库的工作参数
     */
    static public int getDriveBhParameter(final DriveBhlibParameter parmeter){
    	// The parameters come back through the passed object, and the return value is only the
    	// status.
    	return NativeGetDriveBhParameter(parmeter);
    }
    
    /**
     * 提交加速度传感器的数据
     * @return 该函数的调用结果，0代表成功，1代表失败，对于失败的情况，需要重新提交加速度数据，直至返回成功
     */
    static public int accDataHandler(final MotionData[] accelerometerData){
        return NativeAccDataHandler(accelerometerData);	
    }
    
    /**
     * 提交陀螺仪传感器的数据
     * @return 该函数的调用结果，0代表成功，1代表失败，对于失败的情况，需要重新提交陀螺仪数据，直至返回成功
     */
    static public int gyroDataHandler(final MotionData[] gyroData){
    	return NativeGyroDataHandler(gyroData);
    }
    
    /**
     * 提交重力加速度传感器的数据
     * @return 该函数的调用结果，0代表成功，1代表失败，对于失败的情况，需要重新提交重力加速度数据，直至返回成功
     */
    static public int gravityDataHandler(final MotionData[] gravityData){
    	return NativeGravityDataHandler(gravityData);
    }
    
    /**
     * 提交指南针传感器的数据
     * @return 该函数的调用结果，0代表成功，1代表失败，对于失败的情况，需要重新提交指南针传感器数据，直至返回成功
     */
    static public int orientationDataHandler(final MotionData[] orientationData){
    	return NativeOrientationDataHandler(orientationData);
    }
    
    /**
     * 提交GPS传感器的数据
     * @return 该函数的调用结果，0代表成功，1代表失败，对于失败的情况，需要重新提交GPS数据，直至返回成功
     * 注意：GPS数据点需按顺序排列，即时间递增
     */
    static public int gpsDataHandler(final GPSData[] gpsData){    	
    	return NativeGpsDataHandler(gpsData);    	
    }
    
    /**
     * 提交AutoDr禁区检测数据
     * @return 该函数的调用结果，0代表成功，1代表失败，对于失败的情况，需要重新提交AutoDr数据，直至返回成功
     * 注意：GPS数据点需按顺序排列，即时间递增
     */
    static public int autoDrDataHandler(final GPSSensorData[] autoDrData){
    	// Takes GPSSensorData records, whose units differ from GPSData: coordinates are scaled
    	// integers and speed is in centimetres per second.
    	return NativeAutoDrDataHandler(autoDrData);
    }
    
    /**
     * 清除AutoDr禁区检测数据
     * @return 该函数的调用结果，0代表成功，1代表失败，对于失败的情况，需要重新提交AutoDr数据，直至返回成功
     */
    static public int clearAutoDrData(){
    	return NativeClearAutoDrData();
    }
    
    /**
     * 得到检测到的总里程
     * @return 检测到的总里程
     */
    static public double getDistance(){
    	return NativeGetDistance();
    }
    
    /**
     * 反初始化行为检测算法库
     */
    static public int uninitDriveBhLib(){
        // Returns the native status like the other wrappers, so callers can check whether the
        // shutdown succeeded.
        return NativeUninitDriveBhLib();    	
    }
        
}
