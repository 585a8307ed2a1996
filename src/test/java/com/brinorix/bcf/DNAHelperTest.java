/*
 * Drives the DNAHelper plug-in through its JS entry points against a local LicenceServer. Each
 * result is read from the printed JS callback, and each upload from the requests the server
 * recorded. One test covers registration outcomes by network state, the other a whole recorded
 * trip. The default Locale and the dna.server property are reset after each test.
 */
package com.brinorix.bcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinorix.bcf.example.Device;
import com.dorvotro.drive_dna.utils.MD5Tool;

import dnaserver.LicenceServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DNAHelperTest {
	private LicenceServer server;
	private Device device;
	private final DNAHelper helper = new DNAHelper();
	private final Locale locale = Locale.getDefault();

	@Before
	public void start() throws Exception {
		server = new LicenceServer(0);
		// This is the address the requests below are expected to reach; the third registration
		// replaces it with a closed port.
		System.setProperty("dna.server", server.address());
		device = new Device();
	}

	@After
	public void stop() {
		Locale.setDefault(locale);
		System.clearProperty("dna.server");
		server.stop();
	}

	@Test
	public void registerDNAIsRefusedByTheLicenceServer() throws Exception {
		helper.execute(device.webview, "registerDNA", new String[] {"reg-1", "app-key-1", "user-7"});
		assertEquals("{\"code\":2,\"dnauserid\":\"\"}", Device.awaitCallback("reg-1").toString());
		List<LicenceServer.Request> received = server.received();
		assertEquals(1, received.size());
		LicenceServer.Request request = received.get(0);
		JSONObject json = new JSONObject(request.body);
		assertEquals("/upload/data", request.path);
		assertEquals("SDK_REG_REQ", json.getJSONObject("head").getString("order"));
		assertEquals("app-key-1", json.getJSONObject("head").getString("key"));
		assertEquals("user-7", json.getJSONObject("body").getString("id"));
		// The recorded sign must equal the MD5 of the exact body text.
		assertEquals(MD5Tool.md5(request.body), request.sign);

		// SDKRegister keeps its first context, so the cases without a server run in this test
		ConnectivityManager connectivity = (ConnectivityManager) device.activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the plug-in answers code 1 and sends nothing, so the server count
		// stays at 1.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		try {
			helper.execute(device.webview, "registerDNA", new String[] {"reg-2", "app-key-1", "user-7"});
			assertEquals(1, Device.awaitCallback("reg-2").getInt("code"));
			assertEquals(1, server.received().size());
		} finally {
			// The network is restored in finally, so a failed assertion still leaves it up for the
			// next step.
			shadowOf(connectivity).setActiveNetworkInfo(network);
		}

		int closedPort;
		// Binding port 0 yields a free port, and closing the socket at once leaves nothing
		// listening there; the request cannot connect and the callback reports code 4.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("dna.server", "http://127.0.0.1:" + closedPort);
		helper.execute(device.webview, "registerDNA", new String[] {"reg-3", "app-key-1", "user-7"});
		assertEquals(4, Device.awaitCallback("reg-3").getInt("code"));
	}

	@Test
	public void stopDrivingEndsTheTripThatStartDrivingBegan() throws Exception {
		Locale.setDefault(Locale.GERMANY); // a comma for the decimal point
		helper.execute(device.webview, "startDriving", new String[] {"trip-start", "app-key-3", "dna-user-3"});
		assertEquals(0, Device.awaitCallback("trip-start").getInt("code"));
		// north at 10 m/s, 5 m accuracy; a hard-acceleration burst in one second
		double step = 10 / 111195.0;
		List<double[]> track = new ArrayList<double[]>();
		for (int i = 0; i < 14; i++) {
			// The columns follow Device.readTrip: lat, lon, speed, bearing, accuracy, ax, ay, az;
			// only row 8 has ay 4 instead of 0.3.
			double[] row = {39.9 + i * step, 116.4, 10, 0, 5, 0.1, i == 8 ? 4 : 0.3, 0.5};
			track.add(row);
			device.second(row);
		}
		Thread.sleep(1500); // the behaviour loop takes the last fixes
		helper.execute(device.webview, "stopDriving", new String[] {"trip-stop", "app-key-3", "dna-user-3"});
		assertEquals(0, Device.awaitCallback("trip-stop").getInt("code"));

		// With a count of 0, awaitOrders returns at once, so this is a snapshot taken right after
		// stopDriving answered.
		int moving = moving(Device.awaitOrders(server, "SDK_POS_REQ", 0)).size();
		JSONObject stats = Device.awaitOrders(server, "SDK_STATS_REQ", 1).get(0).getJSONObject("body");
		JSONObject action = Device.awaitOrders(server, "SDK_ACT_REQ", 1).get(0).getJSONObject("body");
		assertEquals(stats.getString("stroke"), action.getString("object"));
		assertEquals(1, stats.getInt("acc"));
		// 130 m fed; the location client drops its first fix and the SDK the next three
		assertEquals(90, stats.getLong("miles"), 15);

		// After two more seconds no moving position may have been added, only the closing one with
		// a non-zero end_flag; fixes 4 to 13 give ten points.
		Thread.sleep(2000);
		List<JSONObject> positions = Device.awaitOrders(server, "SDK_POS_REQ", 0);
		assertEquals(moving, moving(positions).size());
		assertEquals(moving + 1, positions.size()); // and the closing one
		assertTrue(moving >= 8);
		// Each sent point must carry the trip's stroke, keep the fed longitude and lie within
		// 0.00002 degrees of a fed latitude.
		for (JSONObject body : moving(positions)) {
			assertEquals(stats.getString("stroke"), body.getString("stroke"));
			assertEquals(116.4, body.getDouble("lon"), 0.00002);
			assertTrue(track.stream().anyMatch(row -> Math.abs(row[0] - body.optDouble("lat")) < 0.00002));
		}

		// the same trip object records again
		helper.gainDrive.startGainData();
		// Starting and stopping the same recorder again must upload a second trip with a different
		// stroke.
		helper.gainDrive.stopGainData();
		List<JSONObject> trips = Device.awaitOrders(server, "SDK_STATS_REQ", 2);
		assertEquals(2, trips.size());
		assertNotEquals(stats.getString("stroke"), trips.get(1).getJSONObject("body").getString("stroke"));
	}

	/** The bodies of the positions sent while driving, without the closing one. */
	private static List<JSONObject> moving(List<JSONObject> positions) {
		List<JSONObject> bodies = new ArrayList<JSONObject>();
		// optInt returns 0 for a missing end_flag, so a body without one counts as moving.
		for (JSONObject position : positions)
			if (position.optJSONObject("body").optInt("end_flag") == 0)
				bodies.add(position.optJSONObject("body"));
		return bodies;
	}
}
