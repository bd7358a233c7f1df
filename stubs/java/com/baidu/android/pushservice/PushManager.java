/*
 * Stand-in for the Baidu push SDK's PushManager (the SDK is not served by any registry here).
 * It only answers a bind like the push service does: startWork sends the app the RECEIVE
 * broadcast with method "method_bind" and this device's ids. No messages are ever pushed.
 */
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
	/** Action the push service uses for its answers to the app. */
	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** Preferences file of this stand-in, where the device's ids are kept. */
	private static final String PREFS = "pushservice_standin";

	/**
	 * Binds the app: answers with a "method_bind" broadcast to the app's own package. The
	 * channel and user ids are made on the first call and kept; the app id comes from the
	 * api key (or token) passed in.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String channelId = sp.getString("channel_id", null);
		String userId = sp.getString("user_id", null);
		if (channelId == null || userId == null) {
			channelId = randomDigits(19);
			userId = randomDigits(18);
			sp.edit().putString("channel_id", channelId).putString("user_id", userId).commit();
		}
		String appId = String.valueOf(Math.abs((long) (apiKey == null ? "" : apiKey).hashCode()));

		String content;
		try {
			JSONObject params = new JSONObject();
			params.put("appid", appId);
			params.put("channel_id", channelId);
			params.put("user_id", userId);
			JSONObject json = new JSONObject();
			json.put("response_params", params);
			content = json.toString();
		} catch (JSONException e) {
			content = "{}";
		}

		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.getBytes(StandardCharsets.UTF_8));
		context.sendBroadcast(intent);
	}

	/** Usage hook; nothing to do here. */
	public static void activityStarted(Activity activity) {
	}

	/** Usage hook; nothing to do here. */
	public static void activityStoped(Activity activity) {
	}

	private static String randomDigits(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		// no leading zero, so the id reads as a number
		sb.append((char) ('1' + random.nextInt(9)));
		for (int i = 1; i < length; i++) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}
}
