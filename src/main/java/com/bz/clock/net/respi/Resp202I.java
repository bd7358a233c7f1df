package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * 创建好友连接器
 * 
 */
public interface Resp202I {
	/**
	 * Callback for the 202 response, which creates a friend link.
	 */
	public void i202resp(int type, JSONObject jsonObject);
}
