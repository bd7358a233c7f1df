package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * 207请求的响应回调
 * 
 */
public interface Resp207I {
	/**
	 * Callback for the 207 response, with the type code and the JSON body.
	 */
	public void i207resp(int type, JSONObject jsonObject);
}
