package com.dorvotro.drive_dna.libDriveBh;

/**
 * Filled by getDriveBhParameter. Both byte arrays use one slot per sensor in this order:
 * accelerometer, gyro, gravity, orientation, GPS.
 */
public class DriveBhlibParameter{
	//0: 传感器未配置可用 1: 传感器配置可用
	//传感器顺序为加速度，陀螺仪，重力加速度，方向，GPS
	//请确保该顺序与原生层DataHandler的顺序相匹配
	public byte[] sensorSwitchArray;
	
	//0: 传感器采集频率慢；1：正常传感器 2：传感器采集频率相对较快，用于取多个采集数据中频值；3：传感器采集频率很快
	//传感器顺序为加速度，陀螺仪，重力加速度，方向，GPS
	//请确保该顺序与原生层DataHandler的顺序相匹配
	public byte[] sensorRateArray;
	
	//传感器采集频率对原生层算法的数据触发频率，0：触发范围与sensorRateArray范围一致
	//1：算法触发时间根据用户设置为准，该时间会比实际传感器配置最慢选项的间隔要大
	//0：算法触发时间根据用户设置为准，该时间会比实际传感器配置最慢选项的间隔要小，
	//用于提供用户自行获取更快频率的采集数据
	public int intervalForHandler;	
}
