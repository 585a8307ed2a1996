package com.dorvotro.drive_dna.libDriveBh;

 /**
 * 传感器数据结构
 */
public class SensorData {
	
	/**
	 * 传感器类型
	 */
	public int sensorType;
	
	/**
	 * 传感器数据(除GPS数据以外)
	 */
	public MotionData[] motionDatas;
};
