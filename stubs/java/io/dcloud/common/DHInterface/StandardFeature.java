package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * Stand-in for DCloud's HTML5+ runtime (served by no registry): the base of a JS plug-in. execute
 * does the JS bridge's part, calling the public method named by the action with the args as a
 * JSONArray.
 */
public abstract class StandardFeature {
	public void onStart(Context context, Bundle bundle, String[] pRuntimeArgs) {
	}

	public String execute(IWebview pWebview, String action, String[] args) {
		try {
			getClass().getMethod(action, IWebview.class, JSONArray.class)
					.invoke(this, pWebview, new JSONArray(Arrays.asList(args)));
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no plug-in method " + action, e);
		}
		return null;
	}
}
