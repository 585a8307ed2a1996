/*
 * Steps the static automatic drive-state machine one cycle at a time, with a chosen acceleration
 * and GPS speed, and checks the state after each cycle.
 */
package com.dorvotro.drive_dna.libDriveBh;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoDriveBhTest {
	/**
	 * STILL is gravity alone on z; MOVING adds 1 on y and about 0.8 on z.
	 */
	private static final MotionData STILL = acc(0, 0, 9.81f), MOVING = acc(0, 1, 10.6f);

	private static MotionData acc(float x, float y, float z) {
		MotionData data = new MotionData();
		data.mx = x;
		data.my = y;
		data.mz = z;
		return data;
	}

	/** One second of the judge loop: this cycle's samples, then the state it moves to. */
	private static int cycle(MotionData acc, float gpsSpeed) {
		AutoDriveBh.submitMotionAcc(new MotionData[] {acc});
		GPSData gps = new GPSData();
		gps.speed = gpsSpeed;
		// A negative speed means no fix, so the second slot is null; the first slot is always
		// null.
		AutoDriveBh.submitMotionGPS(new GPSData[] {null, gpsSpeed < 0 ? null : gps});
		// The state read before this cycle is handed back as its finished state, and then the new
		// state is read.
		AutoDriveBh.submitMotionFinished(AutoDriveBh.queryMotionState());
		return AutoDriveBh.queryMotionState();
	}

	@Test
	public void motionStateFollowsTheCycles() {
		// Empty cycles first, because an earlier test may have left the machine in any state.
		for (int i = 0; i < 6; i++)
			cycle(null, -1); // from wherever an earlier test left it
		assertEquals(AutoDriveBh.STATIONARY, cycle(STILL, -1));
		assertEquals(AutoDriveBh.DETECT, cycle(MOVING, -1));
		assertEquals(AutoDriveBh.STATIONARY, cycle(STILL, -1));
		assertEquals(AutoDriveBh.DETECT, cycle(MOVING, -1));
		assertEquals(AutoDriveBh.DETECT, cycle(MOVING, -1));
		// Three moving cycles in a row reach PRESTARTDRIVE; a single still cycle drops back.
		assertEquals(AutoDriveBh.PRESTARTDRIVE, cycle(MOVING, -1));
		assertEquals(AutoDriveBh.PRESTARTDRIVE, cycle(MOVING, 3));
		assertEquals(AutoDriveBh.DETECT, cycle(STILL, 3));
		assertEquals(AutoDriveBh.DETECT, cycle(MOVING, -1));
		assertEquals(AutoDriveBh.PRESTARTDRIVE, cycle(MOVING, -1));
		assertEquals(AutoDriveBh.DRIVING, cycle(MOVING, 5));
		assertEquals(AutoDriveBh.DRIVING, cycle(STILL, -1));
		assertEquals(AutoDriveBh.DRIVING, cycle(STILL, 0.5f));
		assertEquals(AutoDriveBh.DRIVING, cycle(STILL, 2));
		assertEquals(AutoDriveBh.DRIVING, cycle(STILL, -1));
		assertEquals(AutoDriveBh.DRIVING, cycle(STILL, -1));
		// The sixth still cycle leaves DRIVING, and GPS speeds of 0.5 and 2 in between do not
		// delay it.
		assertEquals(AutoDriveBh.DETECT, cycle(STILL, -1));
		assertEquals(AutoDriveBh.STATIONARY, cycle(STILL, -1));
	}
}
