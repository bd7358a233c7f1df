package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * 删除非好友
 * 
 */
public interface Resp200I {
	/**
	 * Callback for the 200 response, which deletes a non-friend.
	 */
	public void i200resp(int type, JSONObject jsonObject);
}
