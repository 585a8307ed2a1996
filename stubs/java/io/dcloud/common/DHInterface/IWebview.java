package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for DCloud's HTML5+ runtime (served by no registry): the webview a JS call comes from.
 */
public interface IWebview {
	Context getContext();

	Activity getActivity();
}
