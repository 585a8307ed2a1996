package com.brinorix.bcf.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 说明：根据官方要求，这个类在应用的包名子目录下的wxapi类中
 * io.dcloud.UNIXXXXXXXX.wxapi.XXXActivity
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

}
