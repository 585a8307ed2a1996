package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

/**
 * Stand-in for DCloud's WeChat sign-in callback screen (sign-in is not rebuilt): a plain Activity.
 */
public class AbsWXCallbackActivity extends Activity {
}
