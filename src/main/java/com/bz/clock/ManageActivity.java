/*
 * Keeps the last added Activity statically so finish() can close it, and errors are ignored.
 */
package com.bz.clock;

import android.app.Activity;

public class ManageActivity {
	public static Activity activtyinit;

	public static void add(Activity e) {
		activtyinit = e;
	}

	public static void finish() {
		try {
			activtyinit.finish();
		} catch (Exception e) {
		}
	}

}
