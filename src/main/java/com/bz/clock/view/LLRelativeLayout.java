package com.bz.clock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Plain holder for an open flag and an int position in dqwz; neither value affects layout here.
 */
public class LLRelativeLayout extends RelativeLayout {
	private boolean open;	 
	/**
	 * Starts at 0 and is changed only through setDqwz.
	 */
	private int			dqwz=0;



	public LLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LLRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LLRelativeLayout(Context context) {
		super(context);
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public int getDqwz() {
		return dqwz;
	}

	public void setDqwz(int dqwz) {
		this.dqwz = dqwz;
	}

	


}
