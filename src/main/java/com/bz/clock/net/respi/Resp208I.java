package com.bz.clock.net.respi;

import org.json.JSONObject;

/**
 * Answer to 208: each friend's name (or remark) and the user's permission.
 */
public interface Resp208I {
	public void i208resp(int what, JSONObject jsonObject);
}
