package com.bz.clock.inter;

/**
 * Callback a list view implements to handle a refuse action.
 */
public interface IRefuseMainListView {
	public void refuse();
}
