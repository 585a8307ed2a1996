/*
 * Two static helpers built on Android system services: one briefly wakes the screen with a dim
 * wake lock, and the other reports whether the ringer is in any mode other than normal.
 */
package com.brinorix.bcf;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

public class UtilHelper {
	public static void acquireWakeUp(Context context){
		// 获取电源管理器对象  
		PowerManager pm = (PowerManager) context
		        .getSystemService(Context.POWER_SERVICE);  

		if (pm != null) {  
			// 获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag  
		    PowerManager.WakeLock wl = pm
		            .newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK|
		            		PowerManager.ACQUIRE_CAUSES_WAKEUP), "bright");  
		    // ACQUIRE_CAUSES_WAKEUP makes the acquire itself turn the screen on, so the lock is
		    // released straight after it.
		    if (wl != null) {  
		        wl.acquire();// 点亮屏幕  
		        wl.release();// 任务结束后释放    
		    }  
		}
	}
	
	public static boolean isSilentMode(Context context){
		AudioManager audiomanage = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    if (audiomanage != null) {
	    	switch (audiomanage.getRingerMode()){
	            case AudioManager.RINGER_MODE_NORMAL:
	            	return false;
	            case AudioManager.RINGER_MODE_SILENT:
	                return true;
	            case AudioManager.RINGER_MODE_VIBRATE:
	                return true;
	            // Any ringer mode other than normal counts as silent, including values not listed
	            // here.
	            default:
	            	return true;
	        }
	    }

	    // Without an audio service, the method reports not silent.
	    return false;
	}
}
