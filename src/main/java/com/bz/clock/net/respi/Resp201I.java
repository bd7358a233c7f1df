package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * 删除好友
 * 
 */
public interface Resp201I {
	/**
	 * Callback for the 201 response, which deletes a friend.
	 */
	public void i201resp(int type, JSONObject jsonObject);
}
