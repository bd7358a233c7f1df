/*
 * Base activity extended by ActAlarmMain; onCreate only calls Activity's.
 */
package com.bz.clock;

import android.app.Activity;
import android.os.Bundle;

public class ActBase extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
