package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to 203: the whole alarms for the RIDs asked for.
 */
public interface Resp203I {
	public void i203resp(int what, JSONObject jsonObject);
}
