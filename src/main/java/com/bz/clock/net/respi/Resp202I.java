package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to 202: RID and RST of every alarm the user made or receives.
 */
public interface Resp202I {
	public void i202resp(int what, JSONObject jsonObject);
}
