package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * m6指登陆信息回应
 * 
 */
public interface RespM6I {
	/**
	 * Callback for the m6 response, which carries the login information.
	 */
	public void im6resp(int type, JSONObject jsonObject);
}
