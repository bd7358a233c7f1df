package com.bz.clock.service;

public class OutThread extends Thread {
	/**
	 * out turns true 3 s after start(), or at once if interrupted.
	 */
	public void run(){
		super.run();
		out = false;
		try {
			Thread.sleep(3000);
		} catch (Exception e) {
		}
		out=true;
	}
	public boolean isOut(){
		return out;
	}
	// Read by the UI thread; false from the start, so a press right after start() counts as
	// inside the 3 s.
	private volatile boolean out=false;
}
