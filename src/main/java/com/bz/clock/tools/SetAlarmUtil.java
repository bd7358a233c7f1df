/*
 * Creates, edits and stores alarm rows, and computes each alarm's next ring time in milliseconds
 * from its cycle type (RZQ), date string (RDA) and time string (RTI). The save and update paths
 * fill an Alarmlist and store it through SqlliteDBOper. They then schedule it with OpAlarm, send
 * it through a numbered network operation and open ActAlarmMain. insert_alarm_list only stores the
 * row. Every path sets nextring through change2long, which picks one calculator per cycle type; a
 * cycle type matching no case leaves the time at 0.
 */
package com.bz.clock.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.bz.clock.ActAlarmMain;
import com.bz.clock.alarmutil.OpAlarm;
import com.bz.clock.db.CacheDB;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.DbConstant;
import com.bz.clock.net.util.Operation204I;
import com.bz.clock.net.util.Operation205I;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

@SuppressLint("SimpleDateFormat")
public class SetAlarmUtil {

	/**
	 * Maps Calendar day-of-week constants to the digits "1" (Monday) through "7" (Sunday) used in
	 * a weekly RDA. It is static, so all instances share it, and getweek refills it on every call.
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, String> WEEKDAYDIGITS = new HashMap<Integer, String>();

	/**
	 * Saves a new alarm owned by the current user, who is set as both UID and FID, with type
	 * RTY_MY and an empty note. It returns true whatever happens.
	 */
	public boolean save_myself(Context mcontext, String rtb, String rda, String rti, int rzd, String ring, int rzq) {
		add_alarm_list(mcontext, rtb, rzq, rda, rti, rzd, "", CacheDB.getUID(mcontext), CacheDB.getUID(mcontext), DbConstant.RTY_MY, ring);
		return true;
	}

	public boolean update_myself(Context mcontext, String rtb, String rda, String rti, int rzd, String ring, int rzq, int id) {
		update_alarm_list(mcontext, rtb, rzq, rda, rti, rzd, "", CacheDB.getUID(mcontext), CacheDB.getUID(mcontext), DbConstant.RTY_MY, ring,
				id);
		return true;
	}

	private void add_alarm_list(Context context, String rtb, int rzq, String rda, String rti, int rzd, String rno, int uid,
			int fid, int rty, String ring) {
		Alarmlist alarm = new Alarmlist();
		alarm.setRTB(rtb);
		alarm.setRZQ(rzq);
		alarm.setRDA(rda);
		alarm.setRTI(rti);
		alarm.setRZD(rzd);
		alarm.setRNO(rno);
		alarm.setUID(uid);
		alarm.setFID(fid);
		alarm.setRTY(rty);
		alarm.setRing(ring);
		alarm.setRIS(1);
		alarm.setRST(DbConstant.RST_HANDKE);
		// nextring has to be computed after RZQ, RDA and RTI are set, because change2long reads
		// them from this object.
		alarm.setNextring(change2long(alarm));
		SqlliteDBOper.create(context).save(alarm);
		// The just-saved row is found again as the highest id among rows whose RTY is not 9. That
		// row is then scheduled and sent to the server before the main screen opens.
		List<Alarmlist> alarms = SqlliteDBOper.create(context).findAllByWhere(Alarmlist.class, " RTY!=9 order by id desc ");
		OpAlarm opalarm = new OpAlarm();
		opalarm.setalarm(context, alarms.get(0), true);
		Operation205I op205 = new Operation205I(context);
		op205.combination_to_service_my(alarms.get(0));
		Intent intent = new Intent(context, ActAlarmMain.class);
		context.startActivity(intent);
	}

	private void update_alarm_list(Context context, String rtb, int rzq, String rda, String rti, int rzd, String rno, int uid,
			int fid, int rty, String ring, int id) {
		SqlliteDBOper dbOper = SqlliteDBOper.create(context);

		// Loads the existing row by id and overwrites its fields. ringstate goes back to 0, which
		// also makes a row that was at 3 eligible for InitUtil's refresh again.
		Alarmlist alarm = dbOper.findById(id, Alarmlist.class);
		alarm.setRTB(rtb);
		alarm.setRZQ(rzq);
		alarm.setRDA(rda);
		alarm.setRTI(rti);
		alarm.setRZD(rzd);
		alarm.setRNO(rno);
		alarm.setUID(uid);
		alarm.setFID(fid);
		alarm.setRTY(rty);
		alarm.setRing(ring);
		alarm.setRST(DbConstant.RST_HANDKE);
		alarm.setRIS(1);
		alarm.setRingstate(0);
		alarm.setNextring(change2long(alarm));
		dbOper.update(alarm);

		Operation204I op204 = new Operation204I(context);
		// A JSON failure while building the 204 message is only logged; the alarm is still
		// scheduled and the main screen still opens.
		try {
			op204.msg204_MTY4(alarm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OpAlarm opalarm = new OpAlarm();
		opalarm.setalarm(context, alarm, true);

		Intent intent = new Intent(context, ActAlarmMain.class);
		context.startActivity(intent);
	}

	/**
	 * Stores an alarm whose ids, RST and RIS are supplied by the caller, without scheduling it or
	 * opening any screen.
	 */
	public void insert_alarm_list(Context context, String rid, String rtb, int rzq, String rda, String rti, int rzd, String rno,
			int rty, int rst, int ris, int uid, int fid) {
		Alarmlist alarm = new Alarmlist();
		alarm.setRTB(rtb);
		alarm.setRZQ(rzq);
		alarm.setRDA(rda);
		alarm.setRTI(rti);
		alarm.setRZD(rzd);
		alarm.setRNO(rno);
		alarm.setUID(uid);
		alarm.setFID(fid);
		alarm.setRTY(rty);
		alarm.setRST(rst);
		alarm.setRIS(ris);
		alarm.setRID(rid);
		alarm.setNextring(change2long(alarm));
		SqlliteDBOper.create(context).save(alarm);
	}

	/**
	 * Reads the cycle type, date and time from the alarm and uses the same dispatch as the
	 * three-argument overload below.
	 */
	public long change2long(Alarmlist alarm) {
		int rzq = alarm.getRZQ();
		long nextring = 0;
		String rda = alarm.getRDA();
		String rti = alarm.getRTI();
		switch (rzq) {
		case DbConstant.RZQ_TIME:
			nextring = gettime(rda, rti);
			break;
		case DbConstant.RZQ_WEEK:
			nextring = getweek(rda, rti);
			break;
		case DbConstant.RZQ_MONTH:
			nextring = getlongmonth(rda, rti);
			break;
		case DbConstant.RZQ_YEAR:
			nextring = getlongyear(rda, rti);
			break;
		}
		return nextring;
	}

	public long change2long(int rzq, String rda, String rti) {
		long nextring = 0;
		switch (rzq) {
		case DbConstant.RZQ_TIME:
			nextring = gettime(rda, rti);
			break;
		case DbConstant.RZQ_WEEK:
			nextring = getweek(rda, rti);
			break;
		case DbConstant.RZQ_MONTH:
			nextring = getlongmonth(rda, rti);
			break;
		case DbConstant.RZQ_YEAR:
			nextring = getlongyear(rda, rti);
			break;
		}
		return nextring;
	}

	/**
	 * 
	 * @param rda 日期 yyyyMMdd
	 * @param rti 时间 HHmm
	 * @return
	 */
	private long gettime(String rda, String rti) {
		// One-off alarm: the exact moment from RDA as yyyyMMdd and RTI as HHmm, even if it is
		// already past. The month is zero-based, so "03" in RDA becomes 2. RTI "0730" gives hour 7
		// and minute 30. Milliseconds keep the current clock's value.
		int year = Integer.parseInt(rda.substring(0, 4));
		int month = Integer.parseInt(rda.substring(4, 6));
		int day = Integer.parseInt(rda.substring(6, 8));
		int hour = Integer.parseInt(rti.substring(0, 2));
		int minute = Integer.parseInt(rti.substring(2, 4));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DATE, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis();
	}

	// 年闹钟
	private long getlongyear(String rda, String rti) {
		// Yearly alarm: here RDA holds MMdd. The date is set in the current year, and if that
		// moment has already passed, one year is added. So "0101" at "0800", checked any time
		// after that moment this year, gives January 1 of next year.
		Calendar calendardays = Calendar.getInstance();

		int hours = Integer.parseInt(rti.substring(0, 2));
		int minute = Integer.parseInt(rti.substring(2, 4));
		calendardays.set(Calendar.MONTH, Integer.parseInt(rda.subSequence(0, 2).toString()) - 1);
		calendardays.set(Calendar.DATE, Integer.parseInt(rda.subSequence(2, 4).toString()));
		calendardays.set(Calendar.HOUR_OF_DAY, hours);
		calendardays.set(Calendar.MINUTE, minute);
		calendardays.set(Calendar.SECOND, 0);
		if (calendardays.before(Calendar.getInstance())) {
			calendardays.add(Calendar.YEAR, 1);
		}
		return calendardays.getTimeInMillis();
	}

	// 月闹钟
	private long getlongmonth(String rda, String rti) {
		// Monthly alarm: RDA is the day of the month as a plain number. Starting from day 1 keeps
		// add(MONTH) from clamping a day such as the 31st when the month changes. With day 30,
		// February never has the day and is passed over.
		Calendar calendardays = Calendar.getInstance();
		int hours = Integer.parseInt(rti.substring(0, 2));
		int minute = Integer.parseInt(rti.substring(2, 4));
		int day = Integer.parseInt(rda);
		calendardays.set(Calendar.DATE, 1);
		calendardays.set(Calendar.HOUR_OF_DAY, hours);
		calendardays.set(Calendar.MINUTE, minute);
		calendardays.set(Calendar.SECOND, 0);
		// The first month from this one that has the day and where its time is still ahead: a
		// month without the day (the 31st in April) is passed over, not rolled into the next one.
		while (true) {
			if (calendardays.getActualMaximum(Calendar.DATE) >= day) {
				calendardays.set(Calendar.DATE, day);
				if (!calendardays.before(Calendar.getInstance())) {
					break;
				}
				calendardays.set(Calendar.DATE, 1);
			}
			calendardays.add(Calendar.MONTH, 1);
		}
		return calendardays.getTimeInMillis();
	}

	// 周闹钟
	private long getweek(String rda, String rti) {
		// Weekly alarm: RDA lists weekday digits, so "135" means Monday, Wednesday and Friday.
		// Today at RTI is tried first. If that time has passed, the search starts tomorrow. Then
		// up to seven days in a row are checked for a digit contained in RDA.
		Calendar calendarday = Calendar.getInstance();
		WEEKDAYDIGITS.put(Calendar.SUNDAY, "7");
		WEEKDAYDIGITS.put(Calendar.MONDAY, "1");
		WEEKDAYDIGITS.put(Calendar.TUESDAY, "2");
		WEEKDAYDIGITS.put(Calendar.WEDNESDAY, "3");
		WEEKDAYDIGITS.put(Calendar.THURSDAY, "4");
		WEEKDAYDIGITS.put(Calendar.FRIDAY, "5");
		WEEKDAYDIGITS.put(Calendar.SATURDAY, "6");
		int hours = Integer.parseInt(rti.substring(0, 2));
		int minute = Integer.parseInt(rti.substring(2, 4));
		calendarday.set(Calendar.HOUR_OF_DAY, hours);
		calendarday.set(Calendar.MINUTE, minute);
		calendarday.set(Calendar.SECOND, 0);
		if (calendarday.before(Calendar.getInstance())) {
			calendarday.add(Calendar.DATE, 1);
		}
		// If no day matches, for example when RDA has no digit from 1 to 7, the loop ends seven
		// days after the first candidate and that time is returned.
		for (int i = 0; i < 7; i++) {// 推算到来天数一定在7天内要不就是当天
			String newrda = WEEKDAYDIGITS.get(calendarday.get(Calendar.DAY_OF_WEEK));
			if (rda.contains(newrda)) {
				return calendarday.getTimeInMillis();
			}
			calendarday.add(Calendar.DATE, 1);
		}
		return calendarday.getTimeInMillis();
	}

}
