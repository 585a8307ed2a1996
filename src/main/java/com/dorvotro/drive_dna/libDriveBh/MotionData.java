package com.dorvotro.drive_dna.libDriveBh;

 /**
 * 传感器参数字段
 */
public class MotionData {
    
	/**
	 * x方向坐标
	 */
	public float mx;
    
	/**
	 * y方向坐标
	 */
	public float my;
    
	/**
	 * z方向坐标
	 */
	public float mz;
    
	/**
	 * 时间戳
	 */
	public int time;
    
};
