package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * 请求协商好友和我的时间Resp209
 * 
 */
public interface Resp209I {
	/**
	 * Callback for the 209 response, which negotiates the friend and user times.
	 */
	public void i209resp(int type, JSONObject jsonObject);
}
