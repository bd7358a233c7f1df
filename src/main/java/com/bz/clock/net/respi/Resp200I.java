package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to 200, the device's registration: the new UID and NAME.
 */
public interface Resp200I {
	public void i200resp(int what, JSONObject jsonObject);
}
