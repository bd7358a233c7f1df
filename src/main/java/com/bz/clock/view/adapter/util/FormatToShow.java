package com.bz.clock.view.adapter.util;

import android.content.Context;

import com.bz.clock.R;
import com.bz.clock.db.DbUntil;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.DbConstant;

/**
 * Texts and row kinds shown for an alarm.
 */
public class FormatToShow {

	/**
	 * Monday comes first: weekday digit 1 is index 0 and digit 7 (Sunday) is index 6.
	 */
	private static final int[] WEEKDAYS = { R.string.monday, R.string.tuesday, R.string.wednesday,
			R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday };

	/**
	 * "HHmm" as "HH:mm".
	 */
	public static String getalarm(String rti) {
		// rti must have at least four characters, e.g. "0830" gives "08:30". A shorter value
		// throws StringIndexOutOfBoundsException.
		return rti.substring(0, 2) + ":" + rti.substring(2, 4);
	}

	/**
	 * RDA as ActSetAlarm writes it for each repeat mode: 0 "yyyyMMdd", 1 weekday digits 1-7, 2
	 * "dd", 3 "MMdd".
	 */
	public static String getdate(Context context, int rzq, String rda) {
		String year = context.getString(R.string.colck_year);
		String month = context.getString(R.string.colck_month);
		String day = context.getString(R.string.colck_day);
		switch (rzq) {
		case DbConstant.RZQ_TIME:
			// Characters 0-4 are the year, 4-6 the month and 6-8 the day. An RDA shorter than
			// eight characters throws.
			return rda.substring(0, 4) + year + rda.substring(4, 6) + month + rda.substring(6, 8) + day;
		case DbConstant.RZQ_WEEK:
			StringBuilder week = new StringBuilder();
			for (int i = 0; i < rda.length(); i++) {
				if (week.length() > 0) {
					week.append(' ');
				}
				// Each character must be '1'-'7', e.g. "135" shows Monday, Wednesday and Friday
				// separated by spaces. Any other character falls outside WEEKDAYS.
				week.append(context.getString(WEEKDAYS[rda.charAt(i) - '1']));
			}
			return week.toString();
		case DbConstant.RZQ_MONTH:
			// The day is shown as stored, with its leading zero, e.g. "05".
			return context.getString(R.string.everymonth) + rda + day;
		case DbConstant.RZQ_YEAR:
			return context.getString(R.string.everyyear) + rda.substring(0, 2) + month + rda.substring(2, 4) + day;
		default:
			return "";
		}
	}

	/**
	 * Who the alarm is from: the user for an own alarm, the sender for one received, the
	 * receiver for one sent.
	 */
	public static String getfrom(Context context, int uid, int fid, int rty) {
		switch (rty) {
		case DbConstant.RTY_MY:
			return context.getString(R.string.me);
		case DbConstant.RTY_TOME:
			// For a received alarm the friend is uid; for a sent one the friend is fid.
			return DbUntil.getInstance(context).getfrindsname(context, uid);
		case DbConstant.RTY_TOOTHER:
			return DbUntil.getInstance(context).getfrindsname(context, fid);
		default:
			return "";
		}
	}

	/**
	 * Row kind: 1 own, 3 sent to a friend, 4 from a friend and accepted, 14 from a friend and not
	 * yet answered; 21, 23 and 24 an own, sent or received alarm that is over.
	 */
	public static int gettype(Alarmlist alarm) {
		// over is tested first in every case, so an alarm that is over never gets kind 3, 4 or 14,
		// whatever its RST.
		boolean over = isover(alarm);
		switch (alarm.getRTY()) {
		case DbConstant.RTY_TOOTHER:
			return over ? 23 : 3;
		case DbConstant.RTY_TOME:
			return over ? 24 : (alarm.getRST() == DbConstant.RST_UNHANDKE ? 14 : 4);
		// Covers RTY_MY and any unknown type.
		default:
			return over ? 21 : 1;
		}
	}

	/**
	 * The friend's answer to the alarm as text.
	 */
	public static String getstate(Context context, Alarmlist alarm) {
		// An alarm that is over shows as timed out, whatever answer it holds.
		if (isover(alarm)) {
			return context.getString(R.string.state_outtime);
		}
		switch (alarm.getRST()) {
		case DbConstant.RST_UNHANDKE:
			return context.getString(R.string.state_unchuli);
		case DbConstant.RST_HANDKE:
			return context.getString(R.string.state_accept);
		case DbConstant.RST_REFUSE:
			return context.getString(R.string.state_refuse);
		case DbConstant.RST_DELETE:
			return context.getString(R.string.state_delete);
		default:
			return context.getString(R.string.state_unknow);
		}
	}

	// 已响过，或一次性闹钟的时间已过
	private static boolean isover(Alarmlist alarm) {
		// Only one-off alarms expire by time. A repeating alarm is over only once ringstate is 1.
		// nextring is compared as epoch milliseconds.
		return alarm.getRingstate() == 1
				|| (alarm.getRZQ() == DbConstant.RZQ_TIME && alarm.getNextring() < System.currentTimeMillis());
	}
}
