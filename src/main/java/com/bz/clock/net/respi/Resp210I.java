package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to 210, binding the number and name: UUP 1 when the number belonged to another account.
 */
public interface Resp210I {
	public void i210resp(int what, JSONObject jsonObject);
}
