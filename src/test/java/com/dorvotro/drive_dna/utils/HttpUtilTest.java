/*
 * Checks how HttpUtil.sendByPost reports its outcome as an HttpResult code, and how SDKRegister's
 * registration turns the same HTTP statuses into its own error codes. A local server answers every
 * request with a status the test sets through an AtomicInteger, and it counts the requests, so
 * both calls in one case see the same status. Empty content must be refused with its own error
 * code.
 */
package com.dorvotro.drive_dna.utils;

import static org.junit.Assert.assertEquals;

import com.dorvotro.drive_dna.sdk.SDKRegister;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	@Test
	public void emptyContentIsNotSent() {
		// Any address will do here, because empty content must end in ERROR_POST_INVALID_CONTENT
		// whatever the server.
		System.setProperty("dna.server", "http://127.0.0.1:1");
		try {
			HttpUtil.HttpResult result = new HttpUtil.HttpResult();
			HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, "", result);
			assertEquals(HttpUtil.ERROR_POST_INVALID_CONTENT, result.code);
		} finally {
			System.clearProperty("dna.server");
		}
	}

	@Test
	public void httpStatusesMapToPostAndRegisterErrors() throws Exception {
		AtomicInteger status = new AtomicInteger();
		AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.getRequestBody().readAllBytes();
			// A length of -1 sends no response body, so each reply is the bare status.
			exchange.sendResponseHeaders(status.get(), -1);
			exchange.close();
		});
		server.start();
		System.setProperty("dna.server", "http://127.0.0.1:" + server.getAddress().getPort());
		LinkedBlockingQueue<Integer> failures = new LinkedBlockingQueue<Integer>();
		SDKRegister.RegisterCallBack callback = new SDKRegister.RegisterCallBack() {
			// -1 marks an unexpected success, which then fails the comparison with the expected
			// error code.
			public void success(int result, String user_id) {
				failures.add(-1);
			}

			public void failed(int error_code) {
				failures.add(error_code);
			}
		};
		try {
			// Each row holds the status, the HttpUtil code and the SDKRegister code: for example,
			// 504 must give ERROR_POST_TIMEOUT and ERROR_REGISTER_TIMEOUT, and 500 falls to
			// ERROR_POST_OTHER and ERROR_REGISTER_CONNECT.
			int[][] cases = {{404, HttpUtil.ERROR_POST_NOT_FOUND, SDKRegister.ERROR_REGISTER_NOT_FOUND},
					{504, HttpUtil.ERROR_POST_TIMEOUT, SDKRegister.ERROR_REGISTER_TIMEOUT},
					{500, HttpUtil.ERROR_POST_OTHER, SDKRegister.ERROR_REGISTER_CONNECT}};
			for (int[] c : cases) {
				status.set(c[0]);
				HttpUtil.HttpResult result = new HttpUtil.HttpResult();
				HttpUtil.sendByPost(HttpUtil.HttpHandle.QUERY, "{}", result);
				assertEquals(c[1], result.code);
				// registerSDK reports through the callback, so its code is awaited from the queue
				// for up to ten seconds.
				SDKRegister.getInstance(RuntimeEnvironment.getApplication()).registerSDK("key", "user", callback);
				assertEquals(Integer.valueOf(c[2]), failures.poll(10, TimeUnit.SECONDS));
			}
			// Three cases, each with one POST and one registration, make six requests, so each
			// registration call makes exactly one request.
			assertEquals(6, requests.get());
		} finally {
			System.clearProperty("dna.server");
			server.stop(0);
		}
	}
}
