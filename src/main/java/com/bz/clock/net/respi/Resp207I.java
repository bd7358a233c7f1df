package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to 207: the uids of the user's friends.
 */
public interface Resp207I {
	public void i207resp(int what, JSONObject jsonObject);
}
