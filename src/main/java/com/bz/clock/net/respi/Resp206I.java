package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * 获得请求或者其他连接状态 
 */
public interface Resp206I {
	/**
	 * Callback for the 206 response; it receives two JSON objects.
	 */
	public void i206resp(int type, JSONObject jsonObject,JSONObject jsonObject2);
}
