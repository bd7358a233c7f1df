package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to 211: the contacts' numbers bound to a user (YES), to nobody (NO) and to a friend
 * (FRI).
 */
public interface Resp211I {
	public void i211resp(int what, JSONObject jsonObject);
}
