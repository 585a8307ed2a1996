package com.brinorix.bcf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinorix.bcf.example.Device;
import com.dorvotro.drive_dna.utils.MD5Tool;

import dnaserver.LicenceServer;

import java.net.ServerSocket;
import java.util.List;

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

	@Before
	public void start() throws Exception {
		server = new LicenceServer(0);
		System.setProperty("dna.server", server.address());
		device = new Device();
	}

	@After
	public void stop() {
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
		assertEquals(MD5Tool.md5(request.body), request.sign);

		// SDKRegister keeps its first context, so the cases without a server run in this test
		ConnectivityManager connectivity = (ConnectivityManager) device.activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		try {
			helper.execute(device.webview, "registerDNA", new String[] {"reg-2", "app-key-1", "user-7"});
			assertEquals(1, Device.awaitCallback("reg-2").getInt("code"));
			assertEquals(1, server.received().size());
		} finally {
			shadowOf(connectivity).setActiveNetworkInfo(network);
		}

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("dna.server", "http://127.0.0.1:" + closedPort);
		helper.execute(device.webview, "registerDNA", new String[] {"reg-3", "app-key-1", "user-7"});
		assertEquals(4, Device.awaitCallback("reg-3").getInt("code"));
	}
}
