package com.bz.clock.inter;

/**
 * Implemented by the screen that holds the main alarm list, to load the list again.
 */
public interface IRefreshMainListView {
	/**
	 * Takes nothing; the implementer decides what it loads again.
	 */
	public void refreshlist();
}
