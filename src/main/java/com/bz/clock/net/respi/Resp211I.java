package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * 确定好友非好友关系接口
 * 
 */
public interface Resp211I {
	/**
	 * Callback for the 211 response, which sets a friend or non-friend relation.
	 */
	public void i211resp(int type, JSONObject jsonObject);
}
