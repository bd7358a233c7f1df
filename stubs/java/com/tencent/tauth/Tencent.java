/*
 * Stand-in for the QQ open SDK's Tencent class (the SDK is not served by any registry here).
 * It plays the QQ app's side: shareToQQ hands the share to the installed QQ app with an
 * ACTION_SEND intent, or reports an error if QQ is not installed.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
	/** Package of the QQ app. */
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Hands title, summary and targetUrl of the bundle to the QQ app. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-1, "QQ not installed"));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
		intent.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " " + params.getString("targetUrl"));
		activity.startActivity(intent);
		listener.onComplete(null);
	}
}
