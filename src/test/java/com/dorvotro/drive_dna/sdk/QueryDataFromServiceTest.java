/*
 * Runs the four history queries of QueryDataFromService against two local HTTP servers: one that
 * refuses every order, and one that reports success but sends none of the expected data. Each
 * query is started in turn. Its callback is a dynamic proxy that writes the method name and first
 * argument into a shared queue, and the test polls that queue before starting the next query. With
 * the refusing server, the test also checks the path, order name, app key and user id of each of
 * the four requests, in order.
 */
package com.dorvotro.drive_dna.sdk;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import dnaserver.LicenceServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueryDataFromServiceTest {
	/**
	 * Shared by every proxy in one test and polled one entry at a time, so a query that reported
	 * twice or late would shift the outcomes seen by the queries after it.
	 */
	private final LinkedBlockingQueue<String> outcomes = new LinkedBlockingQueue<String>();

	/** A callback of the given interface that records which method was called, with its code. */
	private <T> T record(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> {
					// Any method of the interface lands here and only args[0] is kept, so a
					// failure reads as "failed " plus the code; returning null suits void callback
					// methods.
					outcomes.add(method.getName() + " " + args[0]);
					return null;
				}));
	}

	/** Runs the four queries one after the other, each expected to end in this outcome. */
	private void queryAll(String outcome) throws InterruptedException {
		QueryDataFromService query = new QueryDataFromService("app-key-2", "dna-user-2", RuntimeEnvironment.getApplication());
		query.queryStrokeListData("2017-01-19,22:15:05", 10, record(QueryDataFromService.StrokeListCallBack.class));
		// poll gives null after ten seconds, so a query that never calls back fails here instead
		// of hanging.
		assertEquals(outcome, outcomes.poll(10, TimeUnit.SECONDS));
		query.queryStrokeTrackData("2017-01-19,22:15:05", "2017-01-19,23:15:05",
				record(QueryDataFromService.StrokeTrackCallBack.class));
		assertEquals(outcome, outcomes.poll(10, TimeUnit.SECONDS));
		query.queryWeekData("2017-01-15", record(QueryDataFromService.WeekDataCallBack.class));
		assertEquals(outcome, outcomes.poll(10, TimeUnit.SECONDS));
		query.queryMonthData("2017-01", record(QueryDataFromService.MonthDataCallBack.class));
		assertEquals(outcome, outcomes.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void eachQueryIsRefusedByTheLicenceServer() throws Exception {
		LicenceServer server = new LicenceServer(0);
		System.setProperty("dna.server", server.address());
		try {
			// The server answers every order with result 2, which each query must report as an
			// invalid app key.
			queryAll("failed " + QueryDataFromService.ERROR_QUERY_INVALID_APPKEY);

			String[] orders = {"SDK_STROKELIST_REQ", "SDK_HISTORYLIST_REQ", "SDK_WEEK_REQ", "SDK_MONTH_REQ"};

			List<LicenceServer.Request> received = server.received();
			// Exactly four requests arrive in the order the queries ran, because each query waits
			// for the previous callback.
			assertEquals(4, received.size());
			for (int i = 0; i < 4; i++) {
				JSONObject json = new JSONObject(received.get(i).body);
				assertEquals("/query/data", received.get(i).path);
				assertEquals(orders[i], json.getJSONObject("head").getString("order"));
				assertEquals("app-key-2", json.getJSONObject("head").getString("key"));
				assertEquals("dna-user-2", json.getJSONObject("body").getString("user_id"));
			}
		} finally {
			System.clearProperty("dna.server");
			server.stop();
		}
	}

	@Test
	public void unreadableRepliesFailEachQuery() throws Exception {
		// success, but without the list, the user id and the summary
		byte[] reply = "{\"body\":{\"result\":0}}".getBytes(StandardCharsets.UTF_8);
		// Port 0 on the loopback address picks a free port; the request body is read in full
		// before the reply.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		// Set after start because the port is known only then, and cleared in finally.
		System.setProperty("dna.server", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			// A result of 0 without the data must still fail every query, here with the server's
			// other error.
			queryAll("failed " + QueryDataFromService.ERROR_QUERY_SERVER_OTHER);
		} finally {
			System.clearProperty("dna.server");
			server.stop(0);
		}
	}
}
