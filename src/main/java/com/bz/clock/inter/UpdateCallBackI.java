/*
 * Callback receiving only the what code of each message an UpdateHandler handles.
 */
package com.bz.clock.inter;

public interface UpdateCallBackI {

	public void updateinfo(int what);

}
