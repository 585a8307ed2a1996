package com.dorvotro.drive_dna.libDriveBh;

 /**
 * 上传数据的结构体
 */
public class GPSSensorData {

	/**
	 * 经度*100000(-18000000到18000000)
	 */
	public double longitude;
	
	/**
	 * 纬度*100000(-9000000到9000000)
	 */
	public double latitude;
	
	/**
	 * 海拔高度(米)(-50到30000)
	 */
	public short altitude;
	
	/**
	 * 速度(厘米/秒)(-1000到30000)
	 */
	public short speed;
	
	/**
	 * 方向(0-36000)
	 */
	public short direction;
	
	/**
	 * 加速度:x
	 */
	public short acc_x;
	
	/**
	 * 加速度:y
	 */
	public short acc_y;
	
	/**
	 * 加速度:z
	 */
	public short acc_z;
	
	/**
	 * 时间戳
	 */
	public long time;
	
};
