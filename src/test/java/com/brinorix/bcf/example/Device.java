package com.brinorix.bcf.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import dnaserver.LicenceServer;
import io.dcloud.common.DHInterface.IWebview;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the phone and DCloud's runtime under Robolectric: grants location, has the sensors the
 * SDK asks for, feeds a trip one second at a time as GPS fixes and sensor events, and reads the JS
 * callbacks that the JSUtil stand-in prints.
 */
public class Device {
	/**
	 * Five events a second, one every 200 ms.
	 */
	private static final int STEPS = 5; // sensor events each second
	private static final long TIMEOUT = 15000;

	public final Application app = RuntimeEnvironment.getApplication();
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final IWebview webview = new IWebview() {
		public Context getContext() {
			return activity;
		}

		public Activity getActivity() {
			return activity;
		}
	};
	private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	private final Sensor linearAcceleration = addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
	private final Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
	private final Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
	/**
	 * This list is static because the System.out hook is installed once for the class and shared
	 * by every Device. It is synchronized because callbacks may print from other threads.
	 * awaitCallback locks it while iterating.
	 */
	private static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

	static {
		// Only println(String) is recorded; other print calls pass through unseen.
		System.setOut(new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				printed.add(line);
				super.println(line);
			}
		});
	}

	public Device() {
		// Grants location permissions and mounts external storage before the SDK starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensorManager).addSensor(sensor);
		return sensor;
	}

	/** A trip file: one row a second of lat, lon, speed m/s, bearing, accuracy m, ax, ay, az m/s2. */
	public static List<double[]> readTrip(String path) throws IOException {
		List<double[]> rows = new ArrayList<double[]>();
		for (String line : Files.readAllLines(Paths.get(path))) {
			// Blank lines and any line starting with a letter are skipped.
			if (line.isBlank() || Character.isLetter(line.charAt(0)))
				continue; // the header
			String[] cells = line.split(",");
			// second reads columns 0 to 7, so every row needs at least eight cells.
			double[] row = new double[cells.length];
			for (int i = 0; i < cells.length; i++)
				row[i] = Double.parseDouble(cells[i].trim());
			rows.add(row);
		}
		return rows;
	}

	/**
	 * One real second of a trip row: a GPS fix (WGS-84), then linear acceleration, the
	 * accelerometer (with gravity) and the magnetometer a few times, the main looper running.
	 */
	public void second(double[] row) throws InterruptedException {
		for (int step = 0; step < STEPS; step++) {
			// Advances the main looper by the same 200 ms the thread sleeps, so posted work keeps
			// pace with real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / STEPS));
			if (step == 0) {
				// Only the first step sends a fix: one GPS fix a second.
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(row[0]);
				fix.setLongitude(row[1]);
				fix.setSpeed((float) row[2]);
				fix.setBearing((float) row[3]);
				fix.setAccuracy((float) row[4]);
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(locationManager).simulateLocation(fix);
			}
			send(linearAcceleration, (float) row[5], (float) row[6], (float) row[7]);
			// The accelerometer reading includes gravity on z; linear acceleration does not.
			send(accelerometer, (float) row[5], (float) row[6], (float) row[7] + SensorManager.GRAVITY_EARTH);
			// A constant field reading keeps the orientation fixed.
			send(magnetometer, 0f, 22f, -40f);
			Thread.sleep(1000 / STEPS);
		}
		// Runs whatever is still queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(Sensor sensor, float x, float y, float z) {
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z})
						.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** The message of the JS callback with this id, once the JSUtil stand-in printed it. */
	public static JSONObject awaitCallback(String callbackId) throws InterruptedException, JSONException {
		// The trailing space keeps "reg-1" from matching "reg-10".
		String prefix = "JS callback " + callbackId + " ";
		for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(50)) {
			synchronized (printed) {
				for (String line : printed)
					if (line.startsWith(prefix))
						return new JSONObject(line.substring(line.indexOf(": ") + 2));
			}
		}
		// Fails after 15 s without the callback.
		throw new AssertionError("no callback " + callbackId);
	}

	/** The requests with this order that the server received, waiting until there are count. */
	public static List<JSONObject> awaitOrders(LicenceServer server, String order, int count)
			throws InterruptedException, JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// Unlike awaitCallback, this returns whatever it found on timeout without failing. With
		// count 0 it returns at once.
		for (long end = System.currentTimeMillis() + TIMEOUT; ; Thread.sleep(50)) {
			// Recounts from scratch on every poll.
			found.clear();
			for (LicenceServer.Request request : server.received()) {
				JSONObject json = new JSONObject(request.body);
				if (order.equals(json.getJSONObject("head").getString("order")))
					found.add(json);
			}
			if (found.size() >= count || System.currentTimeMillis() > end)
				return found;
		}
	}
}
