package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to M6, a counted use.
 */
public interface RespM6I {
	public void im6resp(int what, JSONObject jsonObject);
}
