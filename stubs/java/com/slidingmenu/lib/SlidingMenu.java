/*
 * Stand-in for the SlidingMenu library's SlidingMenu (not served by any registry here).
 * A plain FrameLayout: attachToActivity moves the activity's content into it, setMenu puts the
 * menu layout above the content at the left, hidden, and toggle() shows or hides it. No sliding
 * animation, touch dragging, shadow or fade: those setters have no effect.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** Menu on the left side. */
	public static final int LEFT = 0;
	/** The whole screen can be touched to open the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Attach around the activity's content view. */
	public static final int SLIDING_CONTENT = 1;

	private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private boolean slidingEnabled = true;
	/** The menu layout; null until setMenu. */
	private View behind;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * The mode is ignored here, while the SlidingMenu library uses it to choose the side the menu
	 * slides from.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	/** Width of the menu in pixels. */
	public void setBehindWidth(int width) {
		this.behindWidth = width;
	}

	/**
	 * Moves the views that are now in the activity's content frame (set by setContentView) into
	 * this menu, and puts this menu into the content frame in their place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu layout above the content, at the left and hidden. */
	public void setMenu(int layoutRes) {
		behind = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		behind.setVisibility(View.GONE);
		addView(behind, new FrameLayout.LayoutParams(behindWidth,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/** Shows the menu if it is hidden, hides it if it is shown; nothing while sliding is off. */
	public void toggle() {
		if (slidingEnabled && behind != null) {
			behind.setVisibility(behind.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	public void setSlidingEnabled(boolean enabled) {
		this.slidingEnabled = enabled;
	}
}
