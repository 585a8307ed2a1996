/*
 * Registers an app key and user id with a server on a background thread and reports the outcome
 * through a callback. getInstance keeps one shared instance that holds the Context from its first
 * call. registerSDK checks connectivity with that Context, builds a JSON request with a head and a
 * body, and posts it through HttpUtil. It then maps the HTTP outcome, or the server's result
 * field, to one of this class's codes.
 */
package com.dorvotro.drive_dna.sdk;

import android.content.Context;
import android.util.Log;

import com.dorvotro.drive_dna.utils.HttpUtil;
import com.dorvotro.drive_dna.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKRegister {
	private static final String TAG = "SDKRegister";
	
	// Registration Error Code Description
	public static final int REGISTER_SUCCESS				= 0;
	public static final int NETWORK_UNAVAILABLE             = 1;
	public static final int	ERROR_REGISTER_INVALID_APPKEY	= 2;
	public static final int	ERROR_REGISTER_SERVER_OTHER		= 3;
	public static final int	ERROR_REGISTER_CONNECT			= 4;
	public static final int ERROR_REGISTER_TIMEOUT			= 5;
	public static final int ERROR_REGISTER_NOT_FOUND		= 6;

	/**
	 * Both methods run on the worker thread that registerSDK starts, not on the thread that called
	 * registerSDK.
	 */
	public interface RegisterCallBack {
		public void success(int result, String user_id);
		public void failed(int error_code);
	}

	private Context mContext;
	private static SDKRegister mInstance;

	private SDKRegister() {

	}

	/**
	 * Only the first call creates the instance and stores its context; later calls return that
	 * instance and ignore their argument.
	 */
	public static SDKRegister getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new SDKRegister();
			mInstance.mContext = context;
		}
		return mInstance;
	}

	/**
	 * Returns at once, before the request is made; a null callback means the outcome is never
	 * reported.
	 */
	public void registerSDK(final String appkey, final String user_id, final RegisterCallBack callback) {
		Thread t = new Thread() {
			public void run() {
				// If there is no network connection report it and return.
				if (!NetworkUtil.isNetworkConnected(mContext)) {
					Log.e(TAG, "The network is unavailable!");
					if (callback != null) {
						callback.failed(NETWORK_UNAVAILABLE);
					}
					return;
				}

				JSONObject sendMsgJson = new JSONObject();
				JSONObject head = new JSONObject();
				JSONObject body = new JSONObject();

				try {
					head.put("version", 1);
					head.put("mill", System.currentTimeMillis());
					head.put("order", "SDK_REG_REQ");
					head.put("zip", false);
					head.put("encrypt", false);
					head.put("key", appkey);

					body.put("id", user_id);

					sendMsgJson.put("head", head);
					sendMsgJson.put("body", body);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String msgJson = sendMsgJson.toString();

				// sendByPost fills in httpResult, and its code decides which branch of the switch
				// below runs.
				HttpUtil.HttpResult httpResult = new HttpUtil.HttpResult();

				HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, msgJson, httpResult);

				// Map the HTTP status code to a registration error code.
				switch (httpResult.code) {
					case HttpUtil.HTTP_SUCCESS:
						try {
							// A malformed reply or a missing field ends in the catch below, so no
							// callback fires.
							JSONObject jRes = new JSONObject(httpResult.result);
							JSONObject jResBody = jRes.getJSONObject("body");
							long regResult = jResBody.getLong("result");

							// Server results 0 and 6 both count as registered.
							if (regResult == 0L || regResult == 6L) {
								if (callback != null) {
									callback.success(REGISTER_SUCCESS, jResBody.getString("user_id"));
								}
							} else if (regResult == 2L) {
								if (callback != null) {
									callback.failed(ERROR_REGISTER_INVALID_APPKEY);
								}
							} else {
								if (callback != null) {
									callback.failed(ERROR_REGISTER_SERVER_OTHER);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;

					// These transport failures all map to the single connect error.
					case HttpUtil.ERROR_POST_INVALID_CONTENT:
					case HttpUtil.ERROR_POST_URL:
					case HttpUtil.ERROR_POST_CONNECT:
					case HttpUtil.ERROR_POST_PROTOCOL:
					case HttpUtil.ERROR_POST_ENCODING:
					case HttpUtil.ERROR_POST_OTHER:
						if (callback != null) {
							callback.failed(ERROR_REGISTER_CONNECT);
						}
						break;

					case HttpUtil.ERROR_POST_TIMEOUT:
						if (callback != null) {
							callback.failed(ERROR_REGISTER_TIMEOUT);
						}
						break;

					case HttpUtil.ERROR_POST_NOT_FOUND:
						if (callback != null) {
							callback.failed(ERROR_REGISTER_NOT_FOUND);
						}
						break;

					// Any other HTTP code reports nothing to the callback.
					default:
						break;
				}

			}
		};
		t.start();
	}


}
