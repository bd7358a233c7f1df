/*
 * Registers the app with the WeChat SDK under InitPara.APP_ID whenever this receiver gets a
 * broadcast, creating a new API object each time.
 */
package com.bz.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bz.clock.tools.InitPara;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
		wxapi.registerApp(InitPara.APP_ID);
	}
}
