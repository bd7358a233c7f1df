package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to 209, the request for an SMS code for a number.
 */
public interface Resp209I {
	public void i209resp(int what, JSONObject jsonObject);
}
