package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

/**
 * Stand-in for DCloud's HTML5+ runtime (served by no registry): a JS callback is printed as one
 * line on standard output.
 */
public class JSUtil {
	public static final int OK = 1;

	public static void execCallback(IWebview pWebview, String callbackId, String message, int status,
			boolean keepCallback) {
		System.out.println("JS callback " + callbackId + " status " + status + ": " + message);
	}
}
