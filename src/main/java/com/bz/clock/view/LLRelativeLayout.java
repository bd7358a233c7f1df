package com.bz.clock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Plain holder for an open flag and the row's horizontal slide offset; neither value affects layout
 * here.
 */
public class LLRelativeLayout extends RelativeLayout {
	private boolean open;	 
	/**
	 * Starts at 0 and is changed only through setOffset.
	 */
	private int			offset=0;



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

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	


}
