/*
 * Wraps each alarm that DbUntil finds for a where condition in its own map under "ALARM", keeping
 * the search order, for list adapters.
 */
package com.bz.clock.view.adapter.util;

import android.content.Context;

import com.bz.clock.db.DbUntil;
import com.bz.clock.db.dbo.Alarmlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmListUtil {

	/**
	 * One map per alarm matching where, holding the alarm under "ALARM".
	 */
	public List<Map<String, Object>> getlistItems(Context context, String where) {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		List<Alarmlist> list = DbUntil.getInstance(context).searchAlarmlist(context, where);
		// A null result from the search gives an empty list rather than null.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ALARM", list.get(i));
				listItems.add(map);
			}
		}
		return listItems;
	}
}
