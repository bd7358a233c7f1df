/*
 * Vibrates the device once, for the given number of milliseconds, through the activity's system
 * Vibrator service.
 */
package com.bz.clock.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class TipHelper {

	/**
	 * 震动 milliseconds 毫秒
	 */
	public static void Vibrate(final Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
