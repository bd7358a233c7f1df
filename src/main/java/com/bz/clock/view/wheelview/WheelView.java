/*
 * A NumberPicker that draws a highlight drawable behind its middle row; setCurrentItem and
 * getCurrentItem set and read its value under index names.
 */
package com.bz.clock.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.bz.clock.R;

/**
 * Scrolling picker of one value; the picked (middle) row is drawn over a drawable.
 */
public class WheelView extends NumberPicker {
	private Drawable valdrawable;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setdrawble(R.drawable.green_wheel_val);
	}

	public void setdrawble(int drawable) {
		valdrawable = getResources().getDrawable(drawable);
		invalidate();
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The height is split into three equal rows, and the drawable fills the middle one; a
		// height of 150 gives bounds 50 to 100. It is drawn before super so the numbers land on
		// top.
		int row = getHeight() / 3;
		valdrawable.setBounds(0, row, getWidth(), 2 * row);
		valdrawable.draw(canvas);
		super.onDraw(canvas);
	}
}
