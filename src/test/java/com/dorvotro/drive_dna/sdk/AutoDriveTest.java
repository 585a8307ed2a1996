/*
 * Drives automatic trip detection end to end under Robolectric. The judging service is started
 * with an app key and user id, fed accelerometer readings and then fixes moving north, and must
 * start the recording service by its action. The recording service is then built from that very
 * intent, fed linear acceleration and more moving fixes, and parked fixes must stop it again.
 * Last, the local licence server must have received a stats order and a position order that carry
 * the key and user id, with positive mileage and a 36 km/h top speed. The default locale and the
 * dna.server property are process-wide, so the finally block restores both.
 */
package com.dorvotro.drive_dna.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.brinorix.bcf.example.Device;

import dnaserver.LicenceServer;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class AutoDriveTest {
	/**
	 * One degree of latitude is about 111195 m, so each step adds about 0.0000899 degrees and puts
	 * successive fixes 10 m apart, matching the 10 m/s given in the fixes.
	 */
	private static final double STEP = 10 / 111195.0; // 10 m north

	/** The intent that asks for the recording service, among those recorded. */
	private static Intent recording(List<Intent> intents) {
		// Returns the first intent with this action in list order, or null when none has it, which
		// the callers' loops read as not yet.
		for (Intent intent : intents)
			if ("android.intent.service.autogaindrivedataservice".equals(intent.getAction()))
				return intent;
		return null;
	}

	/** Events of one sensor as fast as they can be sent, for a few passes of the services' loops. */
	private static void flood(Device device, int type, float[] values, long millis) {
		// Events are sent back to back until a wall-clock deadline, so how many are sent depends
		// on machine speed; timestamps come from SystemClock.
		SensorManager sensors = (SensorManager) device.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensors.getDefaultSensor(type);
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; )
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	@Test
	public void detectedDrivingStartsAndStopsTheRecordingService() throws Exception {
		Locale locale = Locale.getDefault();
		// Set before any service is built so that formatting inside the services sees it.
		Locale.setDefault(Locale.GERMANY); // a comma for the decimal point
		// Port 0 lets the server pick a free port; the services find it through the dna.server
		// property, which is set before they are created.
		LicenceServer server = new LicenceServer(0);
		System.setProperty("dna.server", server.address());
		Device device = new Device();
		Intent keyed = new Intent().putExtra("appKey", "app-key-4").putExtra("user_id", "dna-user-4");
		// startCommand(0, 1) delivers the keyed intent with flags 0 and start id 1, so the judge
		// service has the app key and user id it later hands on.
		ServiceController<AutoJudgeDriveStateService> judge = Robolectric.buildService(AutoJudgeDriveStateService.class, keyed)
				.create().startCommand(0, 1);
		try {
			// Six seconds of readings from a phone that barely moves, given before any fix.
			flood(device, Sensor.TYPE_ACCELEROMETER, new float[] {0, 0.3f, 11}, 6000);
			double lat = 39.9;
			Intent start = null;
			// Up to 30 moving fixes; the loop ends as soon as the recording service has been asked
			// for, so the number needed is not fixed.
			for (int i = 0; i < 30 && start == null; i++, lat += STEP) {
				// a car's vibration on the vertical axis, 10 m/s north
				device.second(new double[] {lat, 116.4, 10, 0, 5, 0, 0.3, i % 2 == 0 ? 1.2 : -1.2});
				start = recording(shadowOf(device.app).getAllStartedServices());
			}
			assertNotNull("driving never detected", start);
			// The action must resolve through the package manager to the recording service class,
			// so building that class from the same intent below matches what the app would start.
			assertEquals(AutoGainDriveDataService.class.getName(),
					device.app.getPackageManager().resolveService(start, 0).serviceInfo.name);
			ServiceController<AutoGainDriveDataService> gain = Robolectric.buildService(AutoGainDriveDataService.class, start)
					.create().startCommand(0, 1);
			// Linear acceleration excludes gravity, so only the vertical vibration is left for the
			// recording service's loop.
			flood(device, Sensor.TYPE_LINEAR_ACCELERATION, new float[] {0, 0.3f, 1.2f}, 3000);

			// Eight more moving fixes after recording began give the trip distance and a top speed
			// of 10 m/s.
			for (int i = 0; i < 8; i++, lat += STEP)
				device.second(new double[] {lat, 116.4, 10, 0, 5, 0, 0.3, i % 2 == 0 ? 1.2 : -1.2});
			Intent stop = null;
			// Zero speed at a fixed position; after each second every newly stopped service is
			// drained, and only one with the recording action is kept.
			for (int i = 0; i < 15 && stop == null; i++) { // parked
				device.second(new double[] {lat, 116.4, 0, 0, 5, 0, 0, 0});
				for (Intent next; stop == null && (next = shadowOf(device.app).getNextStoppedService()) != null; )
					stop = recording(List.of(next));
			}
			assertNotNull("the end of driving never detected", stop);
			assertEquals(start.getAction(), stop.getAction());
			gain.destroy();

			// Takes the first SDK_STATS_REQ order the server received.
			JSONObject request = Device.awaitOrders(server, "SDK_STATS_REQ", 1).get(0);
			assertEquals("app-key-4", request.getJSONObject("head").getString("key")); // handed on with the intent
			JSONObject stats = request.getJSONObject("body");
			assertEquals("dna-user-4", stats.getString("user_id"));
			JSONObject position = Device.awaitOrders(server, "SDK_POS_REQ", 1).get(0);
			assertEquals("dna-user-4", position.getJSONObject("body").getString("user_id"));
			assertTrue(stats.getLong("miles") > 0);
			// 10 m/s times 3.6 gives 36 km/h; the 0.01 tolerance allows for rounding.
			assertEquals(36, stats.getDouble("max"), 0.01); // km/h
		} finally {
			// Done in finally so that a failed assertion does not leave the judge service running.
			judge.destroy();
			Thread.sleep(1500); // the services' loops end
			Locale.setDefault(locale);
			System.clearProperty("dna.server");
			server.stop();
		}
	}
}
