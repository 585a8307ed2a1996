/*
 * Checks three utility conversions: Coordinate.chinatowg undoing the shift that AMap's converter
 * applies, TimeUtil going from local time to UTC and back, and MD5Tool's hex digest. The default
 * time zone is process-wide, so the time test sets it and restores it in finally.
 */
package com.dorvotro.drive_dna.utils;

import static org.junit.Assert.assertEquals;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void chinatowgUndoesAMapsShiftInChinaOnly() throws Exception {
		// The shifted point comes from AMap's own converter; chinatowg takes longitude first and
		// returns longitude then latitude, and must land within 0.00001 degrees, about a metre.
		DPoint gcj = new CoordinateConverter(RuntimeEnvironment.getApplication())
				.from(CoordinateConverter.CoordType.GPS).coord(new DPoint(39.9087, 116.3975)).convert();
		double[] wgs = Coordinate.chinatowg(gcj.getLongitude(), gcj.getLatitude());
		assertEquals(116.3975, wgs[0], 0.00001);
		assertEquals(39.9087, wgs[1], 0.00001);

		// A point outside China must come back exactly unchanged, hence the zero tolerance.
		double[] paris = Coordinate.chinatowg(2.3522, 48.8566);
		assertEquals(2.3522, paris[0], 0);
		assertEquals(48.8566, paris[1], 0);
	}

	@Test
	public void localTimeGoesToUtcAndBack() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			long millis = 1484835305000L; // 2017-01-19 14:15:05 UTC
			// Asia/Shanghai is eight hours ahead of UTC, so 14:15:05 UTC formats as 22:15:05,
			// parseToUTC takes the eight hours off again, and stringTolong reads the UTC string
			// back to the same millis.
			String local = TimeUtil.dateLongFormatString(millis, TimeUtil.format1);
			assertEquals("2017-01-19,22:15:05", local);
			assertEquals("2017-01-19,14:15:05", TimeUtil.parseToUTC(local));
			assertEquals(millis, TimeUtil.stringTolong(TimeUtil.parseToUTC(local)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void md5IsLowerCaseHexOfUtf8() {
		// The first string is a well-known pangram with a published digest; the second checks that
		// non-ASCII text is hashed as its UTF-8 bytes.
		assertEquals("9e107d9d372bb6826bd81d3542a419d6", MD5Tool.md5("The quick brown fox jumps over the lazy dog"));
		assertEquals("4740e0d9593a333b4596d45d5d7d5602", MD5Tool.md5("里程"));
	}
}
