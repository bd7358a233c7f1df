/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (the SDK is not served by any registry here).
 * The IWXAPI it makes stands in for the WeChat app's side: it looks for the WeChat package on
 * the device and hands messages to it with an ACTION_SEND intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context, appId);
	}

	/**
	 * This stub ignores checkSignature, while the WeChat SDK uses it to decide whether to check
	 * the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context, appId);
	}

	private static class StandInApi implements IWXAPI {
		/** Package of the WeChat app. */
		private static final String WX_PACKAGE = "com.tencent.mm";

		private final Context context;
		private String appId;

		StandInApi(Context context, String appId) {
			Context app = context.getApplicationContext();
			this.context = app != null ? app : context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				return info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				return 0;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null || getWXAppSupportAPI() == 0) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(WX_PACKAGE);
			intent.setType("text/plain");
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				WXMediaMessage msg = send.message;
				if (msg != null) {
					if (msg.mediaObject instanceof WXTextObject) {
						intent.putExtra(Intent.EXTRA_TEXT, ((WXTextObject) msg.mediaObject).text);
					}
					intent.putExtra("description", msg.description);
				}
				intent.putExtra("scene", send.scene);
			}
			intent.putExtra("transaction", req.transaction);
			intent.putExtra("appid", appId);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				return false;
			}
			return true;
		}
	}
}
