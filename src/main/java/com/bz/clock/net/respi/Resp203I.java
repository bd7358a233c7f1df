package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * 203停止好友闹铃标志
 * 
 */
public interface Resp203I {
	/**
	 * Callback for the 203 response, which stops a friend alarm.
	 */
	public void i203resp(int type, JSONObject jsonObject);
}
