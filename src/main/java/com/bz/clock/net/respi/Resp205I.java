package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * 获得一个陌生用户的信息
 * 
 */
public interface Resp205I {
	/**
	 * Callback for the 205 response, carrying a stranger's user info.
	 */
	public void i205resp(int type, JSONObject jsonObject, JSONObject resObject);
}
