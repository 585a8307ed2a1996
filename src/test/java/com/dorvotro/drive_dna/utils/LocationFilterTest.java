/*
 * Pins the limits of LocationFilter's static checks on GPS fixes, with values on both sides of
 * each limit. Times are strings in the date,time form, either equal or one or three seconds apart.
 */
package com.dorvotro.drive_dna.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationFilterTest {
	private static final String T0 = "2017-01-19,22:15:05";
	private static final String T1 = "2017-01-19,22:15:06";
	private static final String T3 = "2017-01-19,22:15:08";

	@Test
	public void stageOneKeepsTheRangesOfGpsData() {
		// Latitude ±90 and longitude ±180 pass, as do a third argument of 0 and a fourth of 0 or
		// 360; values beyond these, a negative third argument or a fourth outside 0 to 360 fail.
		assertTrue(LocationFilter.checkStageOne(90, 180, 0, 360));
		assertTrue(LocationFilter.checkStageOne(-90, -180, 5, 0));
		assertFalse(LocationFilter.checkStageOne(90.01, 116, 5, 10));
		assertFalse(LocationFilter.checkStageOne(39, -180.01, 5, 10));
		assertFalse(LocationFilter.checkStageOne(39, 116, -1, 10));
		assertFalse(LocationFilter.checkStageOne(39, 116, 5, 360.5f));
		assertFalse(LocationFilter.checkStageOne(39, 116, 5, -1));
	}

	@Test
	public void firstFixSpeedStaysWithin500KmPerHour() {
		// 500 km/h is about 138.9 m/s, so 138.8 passes and 139 fails; negative speeds fail too.
		assertTrue(LocationFilter.checkSpeed(0));
		assertTrue(LocationFilter.checkSpeed(138.8f));
		assertFalse(LocationFilter.checkSpeed(139f));
		assertFalse(LocationFilter.checkSpeed(-0.5f));
	}

	@Test
	public void stageTwoAllowsAboutOneG() {
		// One g is about 9.8 m/s², so going from 10 to 19.5 in one second passes and going to 20
		// fails; 20 to 10 shows that slowing down is limited too; over three seconds, 10 to 35 is
		// about 8.3 m/s² and passes.
		assertTrue(LocationFilter.checkStageTwo(10, 19.5f, T0, T1));
		assertFalse(LocationFilter.checkStageTwo(10, 20, T0, T1));
		assertFalse(LocationFilter.checkStageTwo(20, 10, T0, T1));
		assertTrue(LocationFilter.checkStageTwo(10, 35, T0, T3));
		// two fixes in the same second count as one second apart
		assertTrue(LocationFilter.checkStageTwo(10, 19.5f, T0, T0));
		assertFalse(LocationFilter.checkStageTwo(10, 20, T0, T0));
	}

	@Test
	public void slowFixesMustAgreeWithTheDistanceTravelled() {
		// 0.0000180 degrees of latitude are about 2 m
		assertTrue(LocationFilter.checkSpeedDValue(2, 2, T0, T1, 39.9, 116.4, 39.900018, 116.4));
		// 0.0001 degrees is about 11 m, far more than 1 m/s over one second; 0.000027 degrees is
		// about 3 m, matching 1 m/s over three seconds; with equal times and zero speed no
		// movement is allowed, so 0.00005 degrees, about 5.6 m, fails.
		assertFalse(LocationFilter.checkSpeedDValue(1, 1, T0, T1, 39.9, 116.4, 39.9001, 116.4));
		assertTrue(LocationFilter.checkSpeedDValue(1, 1, T0, T3, 39.9, 116.4, 39.900027, 116.4));
		assertTrue(LocationFilter.checkSpeedDValue(0, 0, T0, T0, 39.9, 116.4, 39.9, 116.4));
		assertFalse(LocationFilter.checkSpeedDValue(0, 0, T0, T0, 39.9, 116.4, 39.90005, 116.4));
	}
}
