package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to 206, a friend request; jsonsend is the request that was sent.
 */
public interface Resp206I {
	public void i206resp(int what, JSONObject jsonObject,JSONObject jsonsend);
}
