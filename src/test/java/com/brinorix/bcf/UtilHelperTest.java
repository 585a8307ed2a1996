/*
 * Checks two UtilHelper calls against Robolectric's shadows of the audio and power services.
 */
package com.brinorix.bcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class UtilHelperTest {
	/**
	 * The Robolectric application, set up anew for each test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void onlyNormalRingerModeIsNotSilent() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(UtilHelper.isSilentMode(app));
		// Vibrate counts as silent too; every mode except normal does.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(UtilHelper.isSilentMode(app));
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(UtilHelper.isSilentMode(app));
	}

	@Test
	public void acquireWakeUpTurnsTheScreenOnAndLetsGo() {
		UtilHelper.acquireWakeUp(app);
		// The most recent wake lock is taken to be the one acquireWakeUp created.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals("bright", shadowOf(lock).getTag());
		// The lock was held exactly once and is already released by the time acquireWakeUp
		// returns, so the screen is woken with no lock left behind.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
	}
}
