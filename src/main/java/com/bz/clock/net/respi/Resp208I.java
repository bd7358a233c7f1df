package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * 208请求的响应回调
 * 
 */
public interface Resp208I {
	/**
	 * Callback for the 208 response, with the type code and the JSON body.
	 */
	public void i208resp(int type, JSONObject jsonObject);
}
