package com.bz.clock.net.respi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 204请求好友共同闹铃
 * 
 */
public interface Resp204I {
	/**
	 * Callback for the 204 response; it also receives an array for the shared alarms.
	 */
	public void i204resp(int type, JSONObject jsonObject,
			JSONArray jsonObjectF);
}
