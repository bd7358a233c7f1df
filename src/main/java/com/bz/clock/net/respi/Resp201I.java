package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to 201, the version check: MU (0 must update, 1 may update, 2 up to date) and MSG.
 */
public interface Resp201I {
	public void i201resp(int what, JSONObject jsonObject);
}
