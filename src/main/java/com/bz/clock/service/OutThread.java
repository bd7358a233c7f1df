package com.bz.clock.service;

public class OutThread extends Thread {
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
	private boolean out=true;
}
