/*
 * Activity that only shows the act_receive layout, with no listeners or other behavior.
 */
package com.bz.clock;

import android.os.Bundle;

public class ActDeleteRing extends ActBase{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_receive);
		
	}

}
