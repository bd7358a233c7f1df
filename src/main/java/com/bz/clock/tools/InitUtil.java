/*
 * Recomputes stored repeating alarms whose next ring time has passed. It takes rows where
 * ringstate is not 3, RZQ is not 0 and nextring is before now, then writes each back with a fresh
 * time from SetAlarmUtil.change2long.
 */
package com.bz.clock.tools;

import android.content.Context;

import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;

import java.util.Calendar;
import java.util.List;

/**
 * 重新计算已过期的重复闹钟的下次响铃时间
 */
public class InitUtil {

	public void setring() {
	}

	public void getunring(Context context) {
		SqlliteDBOper dbOper = SqlliteDBOper.create(context);
		Calendar c = Calendar.getInstance();
		List<Alarmlist> list = dbOper.findAllByWhere(Alarmlist.class, "ringstate!=3 and RZQ!=0 and nextring<" + c.getTimeInMillis());
		SetAlarmUtil setalarm = new SetAlarmUtil();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Alarmlist alarm = list.get(i);
				alarm.setNextring(setalarm.change2long(alarm));
				dbOper.update(alarm);
			}
		}
	}
}
