package com.dorvotro.drive_dna.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brinorix.bcf.example.Device;

import dnaserver.LicenceServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AutoDriveTest {
	private static final double STEP = 10 / 111195.0; // 10 m north

	/** The intent that asks for the recording service, among those recorded. */
	private static Intent recording(List<Intent> intents) {
		for (Intent intent : intents)
			if ("android.intent.service.autogaindrivedataservice".equals(intent.getAction()))
				return intent;
		return null;
	}

	@Test
	public void detectedDrivingStartsAndStopsTheRecordingService() throws Exception {
		LicenceServer server = new LicenceServer(0);
		System.setProperty("dna.server", server.address());
		Device device = new Device();
		ServiceController<AutoJudgeDriveStateService> judge = Robolectric.buildService(AutoJudgeDriveStateService.class).create();
		try {
			double lat = 39.9;
			Intent start = null;
			for (int i = 0; i < 30 && start == null; i++, lat += STEP) {
				// a car's vibration on the vertical axis, 10 m/s north
				device.second(new double[] {lat, 116.4, 10, 0, 5, 0, 0.3, i % 2 == 0 ? 1.2 : -1.2});
				start = recording(shadowOf(device.app).getAllStartedServices());
			}
			assertNotNull("driving never detected", start);
			assertEquals(AutoGainDriveDataService.class.getName(),
					device.app.getPackageManager().resolveService(start, 0).serviceInfo.name);
			ServiceController<AutoGainDriveDataService> gain = Robolectric.buildService(AutoGainDriveDataService.class, start)
					.create().startCommand(0, 1);

			for (int i = 0; i < 8; i++, lat += STEP)
				device.second(new double[] {lat, 116.4, 10, 0, 5, 0, 0.3, i % 2 == 0 ? 1.2 : -1.2});
			Intent stop = null;
			for (int i = 0; i < 15 && stop == null; i++) { // parked
				device.second(new double[] {lat, 116.4, 0, 0, 5, 0, 0, 0});
				for (Intent next; stop == null && (next = shadowOf(device.app).getNextStoppedService()) != null; )
					stop = recording(List.of(next));
			}
			assertNotNull("the end of driving never detected", stop);
			assertEquals(start.getAction(), stop.getAction());
			gain.destroy();

			JSONObject request = Device.awaitOrders(server, "SDK_STATS_REQ", 1).get(0);
			assertEquals("", request.getJSONObject("head").getString("key")); // handed on with the intent
			JSONObject stats = request.getJSONObject("body");
			assertTrue(stats.getLong("miles") > 0);
			assertEquals(36, stats.getDouble("max"), 0.01); // km/h
		} finally {
			judge.destroy();
			Thread.sleep(1500); // the services' loops end
			System.clearProperty("dna.server");
			server.stop();
		}
	}
}
