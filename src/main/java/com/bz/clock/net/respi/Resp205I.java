package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to 205, one uploaded alarm: the RID given for each FID; jsonsend is the INFO that was
 * sent.
 */
public interface Resp205I {
	public void i205resp(int what, JSONObject jsonObject, JSONObject jsonsend);
}
