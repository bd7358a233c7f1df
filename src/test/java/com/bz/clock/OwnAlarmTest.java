/*
 * Runs the user's own alarms through the real screens and helpers, checking each result in the
 * SqlliteDBOper store and the shadow AlarmManager. setUp boots PhoneHost, opens the main screen
 * and only then registers, keeping uid for rows that name the registered user as sender or
 * receiver. Static helpers turn the set-alarm wheels, read rows by where clause or id, read the
 * latest toast and peek at the next scheduled alarm's target row. Several helpers are static and
 * package-visible. After a save, PhoneHost.settle is called before asserting on the RID and MTY
 * fields that the server exchange changes.
 */
package com.bz.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bz.clock.alarmutil.OpAlarm;
import com.bz.clock.db.DbUntil;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.tools.SetAlarmUtil;
import com.bz.clock.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * Own alarms: the main list's rows, ActSetAlarm, ringing and the next ring time rules of
 * SetAlarmUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnAlarmTest {
	/**
	 * The main screen opened in setUp; row() builds views from its lvmain adapter.
	 */
	private ActAlarmMain main;
	/**
	 * User id from PhoneHost.register, passed to insert_alarm_list as sender or receiver.
	 */
	private int uid;

	@Before
	public void setUp() throws Exception {
		PhoneHost.boot();
		main = PhoneHost.show(ActAlarmMain.class, new Intent());
		uid = PhoneHost.register();
	}

	/** Turns the date and time wheels of a set-alarm screen to c. */
	static void turn(Activity act, Calendar c) {
		// The year wheel starts at 2013, so its index is the year minus 2013. The day wheel is
		// 1-based, so it is shifted down by one. Month, hour and minute indexes equal the Calendar
		// fields, MONTH already being 0-based. For 2030-03-05 07:30 the items are 17, 2, 4, 7 and
		// 30.
		wheel(act, R.id.clock_year).setCurrentItem(c.get(Calendar.YEAR) - 2013);
		wheel(act, R.id.clock_month).setCurrentItem(c.get(Calendar.MONTH));
		wheel(act, R.id.clock_day).setCurrentItem(c.get(Calendar.DATE) - 1);
		wheel(act, R.id.clock_hours).setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		wheel(act, R.id.clock_minute).setCurrentItem(c.get(Calendar.MINUTE));
	}

	private static WheelView wheel(Activity act, int id) {
		return act.findViewById(id);
	}

	/**
	 * where is pasted into the SQL as given; "1=1" selects every row.
	 */
	static List<Alarmlist> alarms(String where) {
		return SqlliteDBOper.create(PhoneHost.app()).findAllByWhere(Alarmlist.class, where);
	}

	/**
	 * Returns null once the row is gone, which listRow's last assertion relies on.
	 */
	static Alarmlist alarm(int id) {
		return SqlliteDBOper.create(PhoneHost.app()).findById(id, Alarmlist.class);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Calendar at tomorrow hh:mm:00. */
	static Calendar tomorrow(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Formats as yyyyMMdd (e.g. 20300105), the RDA form used by one-off alarms.
	 */
	static String rda(Calendar c) {
		return String.format("%tY%<tm%<td", c);
	}

	/**
	 * Builds the view straight from the adapter with no view to reuse, so a row is available
	 * without the ListView being laid out.
	 */
	private View row(int position) {
		ListView list = main.findViewById(R.id.lvmain);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * peek leaves the alarm in the shadow's list, so repeated reads see the same alarm.
	 */
	private static ScheduledAlarm scheduled() {
		return shadowOf((AlarmManager) PhoneHost.app().getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
	}

	/** Picks a ringtone file in the picker that a tap on the screen's ring row opens. */
	static void pick(Activity act, int ringRow, String file) {
		act.findViewById(ringRow).performClick();
		Intent picker = shadowOf(PhoneHost.app()).getNextStartedActivity();
		shadowOf(act).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("file://" + file)));
	}

	/**
	 * The ID extra of the PendingIntent's saved intent names the row that will ring; 0 if it is
	 * absent.
	 */
	static int scheduledId() {
		return shadowOf(scheduled().operation).getSavedIntent().getIntExtra("ID", 0);
	}

	@Test
	public void setOwnAlarm() throws Exception {
		main.findViewById(R.id.btn_addmy).performClick();
		ActSetAlarm set = PhoneHost.next(ActSetAlarm.class);
		EditText label = set.findViewById(R.id.et_rtb);
		View save = set.findViewById(R.id.btn_save);
		label.setText("12345678901");
		// An 11-character label is refused with cannotexceed10 before the other checks run.
		save.performClick();
		assertEquals(set.getString(R.string.cannotexceed10), toast());
		label.setText("起床");
		// Weekly mode with no day chosen is refused with checktimes.
		set.findViewById(R.id.btn_week).performClick();
		save.performClick();
		assertEquals(set.getString(R.string.checktimes), toast());
		set.findViewById(R.id.btn_onece).performClick();
		// A time one minute in the past is refused with outtime. None of the three refusals stores
		// a row.
		Calendar past = Calendar.getInstance();
		past.add(Calendar.MINUTE, -1);
		turn(set, past);
		save.performClick();
		assertEquals(set.getString(R.string.outtime), toast());
		assertTrue(alarms("1=1").isEmpty());

		// A one-off alarm for tomorrow at 07:30.
		Calendar at = tomorrow(7, 30);
		turn(set, at);
		pick(set, R.id.rlringing, "/media/alarms/Neon.ogg");
		save.performClick();
		// The success toast has fixed text at both ends around the time left until it rings.
		assertTrue(toast(), toast().startsWith("设置成功") && toast().endsWith("后响"));
		Alarmlist a = alarms("1=1").get(0);
		assertEquals("起床", a.getRTB());
		assertEquals(rda(at), a.getRDA());
		assertEquals("0730", a.getRTI());
		assertEquals(0, a.getRTY());
		// Compared in whole seconds, so any millisecond part of nextring does not matter.
		assertEquals(at.getTimeInMillis() / 1000, a.getNextring() / 1000);
		// The trigger time equals nextring exactly, and the alarm's intent carries this row's id.
		assertEquals(a.getNextring(), scheduled().triggerAtTime);
		assertEquals(a.getId(), scheduledId());
		PhoneHost.settle();
		assertNotNull("205 gives the RID", alarm(a.getId()).getRID());
		PhoneHost.next(ActAlarmMain.class);
		set.finish(); // the main screen is singleTask: coming back to it closes this one
		main.findViewById(R.id.btn_myalarm).performClick();
		View row = row(0);
		// RTI 0730 is shown as 07:30 and RDA as a year-month-day date. The from line reads
		// R.string.me for an own alarm.
		assertEquals("07:30", text(row, R.id.time));
		assertEquals(String.format("%tY年%<tm月%<td日", at), text(row, R.id.times));
		assertEquals(main.getString(R.string.me), text(row, R.id.from));

		// A tap opens it again with its ID; saving updates the same row, keeps its ringtone and
		// sends MTY 4.
		row.findViewById(R.id.llslide).performClick();
		// Opened again with the row's ID, the button reads update, and the ring line shows the
		// picked file's name without its extension plus the zixuan text.
		set = PhoneHost.next(ActSetAlarm.class);
		assertEquals(set.getString(R.string.update), text(set.getWindow().getDecorView(), R.id.btn_save));
		assertEquals("Neon" + set.getString(R.string.zixuan), text(set.getWindow().getDecorView(), R.id.tv_ring));
		((EditText) set.findViewById(R.id.et_rtb)).setText("上班");
		// Only the minute wheel moves, to 45, so RTI becomes 0745 and the date stays.
		wheel(set, R.id.clock_minute).setCurrentItem(45);
		set.findViewById(R.id.btn_save).performClick();
		assertEquals(1, alarms("1=1").size());
		a = alarm(a.getId());
		assertEquals("上班", a.getRTB());
		assertEquals("0745", a.getRTI());
		assertEquals("/media/alarms/Neon.ogg", a.getRing());
		// Editing a row that already has an RID queues MTY 4 for the server.
		assertEquals("4", a.getMTY());
		PhoneHost.settle();
		assertEquals("the server took MTY 4", "", alarm(a.getId()).getMTY());

		// The open screen, given one weekly alarm and then another, saves only the second's days.
		SetAlarmUtil util = new SetAlarmUtil();
		// The last argument is the RZQ mode, 1 being weekly here. RDA holds day digits (1 and 3,
		// then 5), where 1 is Monday by the mapping used in next().
		util.save_myself(main, "一三", "13", "0700", 0, null, 1);
		util.save_myself(main, "五", "5", "0700", 0, null, 1);
		// A first screen is opened on the days-1-and-3 alarm. The second, opened on the day-5
		// alarm, must save only day 5.
		PhoneHost.show(ActSetAlarm.class, new Intent().putExtra("ID", alarms("RTB='一三'").get(0).getId()));
		int friday = alarms("RTB='五'").get(0).getId();
		set = PhoneHost.show(ActSetAlarm.class, new Intent().putExtra("ID", friday));
		set.findViewById(R.id.btn_save).performClick();
		assertEquals("5", alarm(friday).getRDA());
		// The Monday button of the day-5 screen has black text, although the first screen's alarm
		// includes Monday.
		assertEquals(Color.BLACK, ((TextView) set.findViewById(R.id.btn_monday)).getCurrentTextColor());
	}

	@Test
	public void listRow() throws Exception {
		Calendar at = tomorrow(7, 30);
		new SetAlarmUtil().save_myself(main, "起床", rda(at), "0730", 0, null, 0);
		SetAlarmUtil util = new SetAlarmUtil();
		String day = rda(tomorrow(9, 0));
		// r1 and r2 go from user 77 to uid and differ only in RST (0, then 1). r3 goes from uid to
		// 77, so it belongs in the other list. With the own alarm first, ids run 1 to 4 in insert
		// order.
		util.insert_alarm_list(PhoneHost.app(), "r1", "a", 0, day, "0900", 1, "", 1, 0, 1, 77, uid);
		util.insert_alarm_list(PhoneHost.app(), "r2", "b", 0, day, "0900", 1, "", 1, 1, 1, 77, uid);
		util.insert_alarm_list(PhoneHost.app(), "r3", "c", 0, day, "0900", 1, "", 9, 0, 1, uid, 77);
		Class<?>[] screens = { ActSetAlarm.class, ActShowReceive.class, ActShowToMe.class };
		main.findViewById(R.id.btn_myalarm).performClick();
		// Rows follow id order. The own alarm opens ActSetAlarm, RST 0 opens ActShowReceive and
		// RST 1 opens ActShowToMe, each with its row id.
		for (int i = 0; i < 3; i++) {
			row(i).findViewById(R.id.llslide).performClick();
			Intent intent = shadowOf(PhoneHost.app()).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(i + 1, intent.getIntExtra("ID", 0));
		}
		// The alarm sent to user 77 is the other list's only row, and it opens ActShowToFriend.
		main.findViewById(R.id.btn_otheralarm).performClick();
		row(0).findViewById(R.id.llslide).performClick();
		assertEquals(ActShowToFriend.class.getName(),
				shadowOf(PhoneHost.app()).getNextStartedActivity().getComponent().getClassName());

		// Listed before 205 gives its RID; the switch (its word says a tick turns it off) turns
		// the own alarm off: the received one (id 3) is scheduled instead.
		main.findViewById(R.id.btn_myalarm).performClick();
		assertNull(alarm(1).getRID());
		PhoneHost.settle();
		assertEquals("关闭", text(row(0), R.id.btn_switch));
		// Switching off sets RIS 0 and queues MTY 1. It also reschedules, so received row 3
		// becomes the next alarm.
		row(0).findViewById(R.id.btn_switch).performClick();
		Alarmlist own = alarm(1);
		assertNotNull(own.getRID());
		assertEquals(0, own.getRIS());
		assertEquals("1", own.getMTY());
		assertEquals(3, scheduledId());
		PhoneHost.settle();
		// Drawing the switched-off row again does not count as a tap on its switch.
		row(0);
		// MTY is still empty, so binding the row did not fire the switch's listener.
		assertEquals("", alarm(1).getMTY());
		// Switching on sets RIS 1, and the own alarm is again the one scheduled, at its nextring.
		row(0).findViewById(R.id.btn_switch).performClick();
		assertEquals(1, alarm(1).getRIS());
		assertEquals(1, scheduledId());
		assertEquals(own.getNextring(), scheduled().triggerAtTime);
		PhoneHost.settle();

		// Delete hides it.
		row(0).findViewById(R.id.rldelete).performClick();
		own = alarm(1);
		assertNotNull(own.getRID());
		assertEquals(3, own.getRingstate());
		// The leading comma lets the check pass whether MTY is exactly 0 or ends in ,0 after other
		// queued codes.
		assertTrue(own.getMTY(), ("," + own.getMTY()).endsWith(",0"));
		ListView list = main.findViewById(R.id.lvmain);
		// The hidden row leaves the adapter, leaving ids 2 and 3, so row 1 is now label b.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("b", text(row(1), R.id.info));
		PhoneHost.settle();
		assertNull("deleted once the server took it", alarm(1));
	}

	@Test
	public void ring() throws Exception {
		// A monthly alarm whose time came two minutes ago, and a friend's one-off for tomorrow.
		Calendar due = Calendar.getInstance();
		due.add(Calendar.MINUTE, -2);
		SetAlarmUtil util = new SetAlarmUtil();
		// Monthly mode 2: RDA is the day of month and RTI the HHmm of two minutes ago.
		util.save_myself(main, "月", String.format("%td", due), String.format("%tH%<tM", due), 0, null, 2);
		SqlliteDBOper db = SqlliteDBOper.create(main);
		Alarmlist monthly = alarm(1);
		// nextring is set back to the due moment, so after setallalarm this alarm is the first to
		// fire.
		monthly.setNextring(due.getTimeInMillis());
		db.update(monthly);
		Friendship friend = new Friendship();
		// Saving friend 77 with a name lets the ring screen show the sender's name in
		// tv_ring_from.
		friend.setUid(77);
		friend.setName("小王");
		friend.setType(1);
		DbUntil.getInstance(main).savefrind(main, friend);
		// From 77 to uid, RST 1, with a remark, for tomorrow at 08:00.
		util.insert_alarm_list(main, "r1", "吃药", 0, rda(tomorrow(8, 0)), "0800", 1, "饭后", 1, 1, 1, 77, uid);
		new OpAlarm().setallalarm(main);
		PhoneHost.settle();

		// The alarm opens its screen as a new task, through an immutable PendingIntent.
		assertTrue(shadowOf(scheduled().operation).isImmutable());
		assertTrue((shadowOf(scheduled().operation).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ActRing ring = PhoneHost.fireAlarm();
		View screen = ring.getWindow().getDecorView();
		assertEquals("月", text(screen, R.id.tv_label));
		assertEquals(String.format("%tH:%<tM", due), text(screen, R.id.tv_time));
		KeyguardManager keyguard = (KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE);
		// While ringing, the keyguard lock is disabled; stop enables it again.
		assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		screen.findViewById(R.id.btn_stop).performClick();
		assertTrue("the lock screen is back", shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		assertTrue(ring.isFinishing());
		// Stop moves the monthly alarm's nextring at least 20 days on (20 times 86400000 ms) and
		// resets ringstate to 0. The friend's alarm, id 2, is then scheduled.
		assertTrue("moved on a month", alarm(1).getNextring() > System.currentTimeMillis() + 20 * 86400000L);
		assertEquals(0, alarm(1).getRingstate());
		assertEquals(2, scheduledId());

		ring = PhoneHost.fireAlarm();
		screen = ring.getWindow().getDecorView();
		assertEquals("吃药", text(screen, R.id.tv_label));
		assertEquals("08:00", text(screen, R.id.tv_time));
		assertEquals("小王", text(screen, R.id.tv_ring_from));
		assertEquals("饭后", text(screen, R.id.tv_ring_emarks));
		screen.findViewById(R.id.btn_stop).performClick();
		assertEquals("one-off marked rung", 1, alarm(2).getRingstate());
		// Once the one-off is rung, the monthly alarm is the one left to schedule, at its new
		// nextring.
		assertEquals(1, scheduledId());
		assertEquals(alarm(1).getNextring(), scheduled().triggerAtTime);
	}

	@Test
	public void nextRingTimes() {
		SetAlarmUtil util = new SetAlarmUtil();
		Calendar at = tomorrow(7, 30);
		// Mode 0 reads RDA as yyyyMMdd and returns exactly that moment.
		assertEquals(at.getTimeInMillis() / 1000, util.change2long(0, rda(at), "0730") / 1000);
		Calendar now = Calendar.getInstance();
		// Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to Monday 1 to Sunday 7. Monday 2 gives
		// (2+5)%7+1 = 1, Sunday 1 gives (1+5)%7+1 = 7.
		int weekday = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		// Yearly mode 3 uses MMdd.
		String today = String.format("%tm%<td", now);
		// Mode, RDA, RTI: 00:00 has passed today, 23:59 has not.
		String[][] cases = { { "1", "1234567", "0000" }, { "1", "1234567", "2359" }, { "1", "" + weekday, "0000" },
				{ "1", "" + (weekday % 7 + 1), "2359" }, { "2", "15", "0000" }, { "2", "15", "2359" },
				{ "3", today, "0000" }, { "3", today, "2359" }, { "2", "31", "0000" }, { "2", "31", "2359" } };
		// Each case is checked in whole seconds against next(). weekday % 7 + 1 is tomorrow's
		// digit, and the RDA 31 cases must skip months without a 31st.
		for (String[] c : cases) {
			int rzq = Integer.parseInt(c[0]);
			assertEquals(String.join(" ", c), next(rzq, c[1], c[2]) / 1000, util.change2long(rzq, c[1], c[2]) / 1000);
		}
	}

	/** The first day from today on whose time rti is still ahead and which rda names in mode rzq. */
	private static long next(int rzq, String rda, String rti) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(rti.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(rti.substring(2)));
		c.set(Calendar.SECOND, 0);
		// Starts today at rti with seconds zeroed and steps a day at a time until a moment after
		// now whose day rda contains. Days are compared as the weekday digit, the two-digit day
		// (%td) or MMdd by String.contains.
		for (;; c.add(Calendar.DATE, 1)) {
			String day = rzq == 1 ? "" + ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)
					: String.format(rzq == 2 ? "%td" : "%tm%<td", c);
			if (c.getTimeInMillis() > System.currentTimeMillis() && rda.contains(day)) {
				return c.getTimeInMillis();
			}
		}
	}
}
