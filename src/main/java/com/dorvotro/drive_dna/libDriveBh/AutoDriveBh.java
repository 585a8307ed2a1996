/*
 * Static Java front for a native driving-state detector. Callers feed batches of GPS and motion
 * samples through the submit methods, poll the detector with queryMotionState, and report the end
 * with submitMotionFinished. Each public method forwards to exactly one native method, and the
 * class keeps no Java state.
 */
package com.dorvotro.drive_dna.libDriveBh;

public class AutoDriveBh {
	native private static int NativeQueryMotionState();
	native private static int NativeSubmitMotionGPS(GPSData[] gpsdatas);
	native private static int NativeSubmitMotionAcc(MotionData[] accdatas);
	native private static int NativeSubmitMotionRRAcc(MotionData[] rraccdatas);
	native private static int NativeSubmitMotionGyro(MotionData[] gyrodatas);
	native private static int NativeSubmitMotionMagneto(MotionData[] magnetodatas);
	native private static int NativeMotionEulerAngle(MotionData[] eulerdatas);
	native private static void NativeSubmitMotionFinished(int cur_state);	
	
	/**
	 * These are the values queryMotionState is expected to return.
	 */
	static public final int STATIONARY = 1;
	static public final int DETECT = 2;
	static public final int PRESTARTDRIVE = 3;
	static public final int DRIVING = 4;

	/**
	 * 让这个类被classloader加载，以加载native。  
	 */
	static { 
		// Runs once, when the class is first used, so a missing library makes that first use fail
		// with UnsatisfiedLinkError.
		System.loadLibrary("AutoDriveBh");
	}

	/**
	 * 查询当前状态，如检测、行驶等
	 * @return 当前状态,数值含义见本类中的状态常量。
	 */
	static public int queryMotionState(){
		return NativeQueryMotionState();
	}

	/**
	 * 提交GPS数据以便检测进入行驶状态
	 * @param  gpsDatas 行驶状态下检测到的GPS数据
	 */
	static public void submitMotionGPS(GPSData[] gpsDatas){
		// The native int result is discarded, here and in every other submit method, so none of
		// them reports whether a batch was taken.
		NativeSubmitMotionGPS(gpsDatas);
	}
	
	/**
	 * 提交加速度传感器数据以便检测进入行驶状态
	 * @param accDatas 行驶状态下检测到的加速度数据
	 */
	static public void submitMotionAcc(MotionData[] accDatas){
		NativeSubmitMotionAcc(accDatas);
	}
	
	/**
	 * 提交重力传感器数据(带重力)以便检测行驶特征
	 * @param rrAccDatas 行驶状态下检测到的重力传感器（带重力）数据
	 */
	static public void submitMotionRRAcc(MotionData[] rrAccDatas){
		NativeSubmitMotionRRAcc(rrAccDatas);
	}
	
	/**
	 * 提交陀螺仪仪传感器数据以便检测行驶特征
	 * @param gyroDatas 行驶状态下检测到的陀螺仪数据
	 */
	static public void submitMotionGyro(MotionData[] gyroDatas){
		NativeSubmitMotionGyro(gyroDatas);
	}
	
	/**
	 * 提交指南针传感器数据以便检测行驶特征
	 * @param magnetoDatas 行驶状态下检测到的指南针传感器数据
	 */
	static public void submitMotionMagneto(MotionData[] magnetoDatas){
		NativeSubmitMotionMagneto(magnetoDatas);
	}
	
	/**
	 * 提交欧拉角数据以便检测行驶特征
	 * @param eulerDatas 行驶状态下检测到的欧拉角数据
	 */
	static public void submitMotionEulerAngle(MotionData[] eulerDatas){
		NativeMotionEulerAngle(eulerDatas);
	}

	/**
	 * 调用结束行驶状态动作，如停止采集数据等
	 * @param cur_state 当前状态
	 */
	static public void submitMotionFinished(int cur_state){
		// cur_state is passed through without any check on its range.
		NativeSubmitMotionFinished(cur_state);
	}

}
