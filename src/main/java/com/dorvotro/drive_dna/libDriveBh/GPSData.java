/*
 * One GPS fix in degrees, metres and km/h, passed in arrays to the native GPS calls.
 */
package com.dorvotro.drive_dna.libDriveBh;

public class GPSData {    	                
	public double longitude; //经度(-180到180之间)
	public double latitude;	 //纬度(-90到90之间)
	public double altitude; //海拔(0-10000米)
	public float speed; //速度(0-500公里/小时)
	public float direction; //方向(0-360)
	public float radius; //精确到米
	public long time;                
};
