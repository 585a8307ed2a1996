/*
 * Feeds acceleration or GPS batches straight into the behaviour library and checks which event ids
 * fire and when. Each test starts from a fresh init with one listener that records ids and sensor
 * data. Teardown removes the listener and uninits, so nothing carries over between tests.
 */
package com.dorvotro.drive_dna.libDriveBh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriveBhTest {
	private final List<Integer> events = new ArrayList<Integer>();
	private final List<SensorData> sensors = new ArrayList<SensorData>();
	private final DriveBhHandler.INotifyDriveBhListener listener = (id, gps, sensor) -> {
		events.add(id);
		sensors.add(sensor);
	};

	@Before
	public void init() {
		byte[] sensorArray = new byte[16];
		// One non-zero entry is enough for init; an array with none is refused, as the first test
		// shows.
		sensorArray[1] = 1;
		assertEquals(DriveBh.RESULT_SUCCEED, DriveBh.initDriveBhLib(sensorArray));
		DriveBhHandler.addNotifyDriveBhListener(listener);
	}

	@After
	public void uninit() {
		DriveBhHandler.removeNotifyDriveBhListener(listener);
		DriveBh.uninitDriveBhLib();
	}

	private static MotionData acc(float x, float y) {
		MotionData data = new MotionData();
		data.mx = x;
		data.my = y;
		return data;
	}

	private static GPSData gps(double lat, double lon, float speed, long time) {
		GPSData data = new GPSData();
		data.latitude = lat;
		data.longitude = lon;
		data.speed = speed;
		data.time = time;
		return data;
	}

	@Test
	public void initNeedsLinearAccelerationAndGivesTheHandlerInterval() {
		assertEquals(DriveBh.RESULT_ERROR, DriveBh.initDriveBhLib(null));
		assertEquals(DriveBh.RESULT_ERROR, DriveBh.initDriveBhLib(new byte[16]));
		DriveBhlibParameter parameter = new DriveBhlibParameter();
		assertEquals(DriveBh.RESULT_SUCCEED, DriveBh.getDriveBhParameter(parameter));
		// Reading back after init gives a handler interval of 1000 and the normal rate for the
		// enabled slot.
		assertEquals(1000, parameter.intervalForHandler);
		assertEquals(DriveBh.SENSOR_NORMAL, parameter.sensorRateArray[1]);
	}

	@Test
	public void eachBurstIsReportedOnceWhenItEnds() {
		// A null sample is skipped, and a burst still under way when the batch ends is held for a
		// later batch.
		DriveBh.accDataHandler(new MotionData[] {acc(0, 1), acc(0, 4), null, acc(0, 5)});
		assertEquals(List.of(), events);
		DriveBh.accDataHandler(new MotionData[] {acc(0, 4.5f), acc(0, 1), acc(0, 0)});
		assertEquals(List.of(5), events);
		// The report's first sample is the 5 reading, not the 4 before it.
		assertEquals(5f, sensors.get(0).motionDatas[0].my, 0);

		DriveBh.accDataHandler(new MotionData[] {acc(0, -4), acc(0, 0), acc(0, -4), acc(0, -7), acc(0, -1)});
		// One batch can report several ids: here 4 and then 29.
		assertEquals(List.of(5, 4, 29), events);
		DriveBh.accDataHandler(new MotionData[] {acc(3.5f, 0), acc(-4, 0), acc(0, 0)});
		// Opposite x readings each give id 6.
		assertEquals(List.of(5, 4, 29, 6, 6), events);
	}

	@Test
	public void gpsDistanceIsSummedAcrossCallsWithOverspeedOnceARise() {
		GPSData a = gps(39.90, 116.40, 30, 1000), b = gps(39.91, 116.40, 34, 1001);
		GPSData c = gps(39.91, 116.42, 35, 1002), d = gps(39.92, 116.42, 20, 1003), e = gps(39.93, 116.42, 34, 1004);
		// The null fix is skipped, and distance carries over between calls, from b to c included.
		DriveBh.gpsDataHandler(new GPSData[] {a, null, b});
		DriveBh.gpsDataHandler(new GPSData[] {c, d, e});
		double expected = 0;
		GPSData[] track = {a, b, c, d, e};
		for (int i = 1; i < track.length; i++)
			expected += AMapUtils.calculateLineDistance(new LatLng(track[i - 1].latitude, track[i - 1].longitude),
					new LatLng(track[i].latitude, track[i].longitude));
		assertEquals(expected, DriveBh.getDistance(), expected * 0.005);
		// The rises from 30 to 34 and from 20 to 34 each report id 7 once, while 35 after 34 adds
		// nothing; GPS events carry null sensor data.
		assertEquals(List.of(7, 7), events);
		assertNull(sensors.get(0));
	}

	@Test
	public void fatigueOnceAfterFourHours() {
		// A span of exactly 4 × 3600 between fixes raises nothing.
		DriveBh.gpsDataHandler(new GPSData[] {gps(39.9, 116.4, 10, 0), gps(39.9, 116.4, 10, 4 * 3600)});
		assertEquals(List.of(), events);
		// The next batch continues the same span, and 8 is reported only once for both fixes past
		// the limit.
		DriveBh.gpsDataHandler(new GPSData[] {gps(39.9, 116.4, 10, 4 * 3600 + 1), gps(39.9, 116.4, 10, 5 * 3600)});
		assertEquals(List.of(8), events);
	}
}
