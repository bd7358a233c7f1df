/*
 * Turns the friend records that DbUntil returns for an id string into list-view rows. Each row is
 * a map with the record ids, an unselected flag, a display name and a localized permission label.
 */
package com.bz.clock.tools;

import android.content.Context;

import com.bz.clock.R;
import com.bz.clock.db.DbUntil;
import com.bz.clock.db.dbo.Friendship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsUtil {

	public List<Map<String, Object>> getlistItems(Context context,String fridStr) {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		DbUntil db = DbUntil.getInstance(context);
		List<Friendship> list = db.searchfriendlist(context, fridStr);
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			Friendship fd = list.get(i);
			// 生成动态数组，并且转载到数据
			map.put("id", fd.getId());
			map.put("fid", fd.getUid());
			map.put("isclick", false);
			map.put("name", changetoname(fd));
			map.put("allow", changeallow(context,fd.getType()));
			listItems.add(map);
		}
		return listItems;
	}

	/**
	 * Picks the display name in order: non-empty remarks, then non-empty name, then the uid as
	 * text. For example, empty remarks, a null name and uid 42 give "42".
	 */
	private String changetoname(Friendship fd) {
		if (fd.getRemarks() != null && !fd.getRemarks().equals("")) {
			return fd.getRemarks();
		} else if (fd.getName() != null && !fd.getName().equals("")) {
			return fd.getName();
		} else {
			return "" + fd.getUid();
		}
	}

	/**
	 * Only a type of 0 maps to the unallow string. Every other value, negative ones included, maps
	 * to allow.
	 */
	private String changeallow(Context context,int sign) {
		if(sign == 0 ){
			return context.getString(R.string.unallow);
		}else {
			return context.getString(R.string.allow);
		}
	}
}
