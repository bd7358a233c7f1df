package com.bz.clock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Two-state switch of the alarm rows and settings.
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor, so declaring the view in XML needs it.
	 */
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
