/*
 * Checks that the manifest declares WXEntryActivity as exported under the app's package and that
 * the activity starts without finishing itself.
 */
package com.brinorix.bcf.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	@Test
	public void opensAsTheExportedCallbackScreen() throws Exception {
		ComponentName name = new ComponentName("com.brinorix.bcf", "com.brinorix.bcf.wxapi.WXEntryActivity");
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
		assertEquals(true, info.exported);
		// The component is set on the intent the way an outside caller would address it.
		Activity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent().setComponent(name))
				.setup().get();
		assertFalse(activity.isFinishing());
	}
}
