package com.bz.clock.net.respi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receipt of 204, the queued alarm and friendship changes; jsonsend is the LIST that was sent.
 */
public interface Resp204I {
	public void i204resp(int what, JSONObject jsonObject,
			JSONArray jsonsend);
}
