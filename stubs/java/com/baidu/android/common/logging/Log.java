/*
 * Stand-in for the Baidu push SDK's logging class (the SDK is not served by any registry here).
 * Hands messages on to android.util.Log.
 */
package com.baidu.android.common.logging;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
