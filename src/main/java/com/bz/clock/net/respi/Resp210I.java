package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * 请求好友更改名称
 * 
 */
public interface Resp210I {
	/**
	 * Callback for the 210 response, which changes a friend's name.
	 */
	public void i210resp(int type, JSONObject jsonObject);
}
