/*
 * Tests alarms sent between two friends under Robolectric, with one emulated phone switched
 * between two registered devices by become. become wipes the alarms, the friendships and the
 * preferences, then restores the given push ids or clears them, boots and registers again, so each
 * switch also syncs that device from ClockServer. setUp registers B, then A. It has A send B a
 * friend request and switches to B to accept it through DialogAddFriend, built from B's first
 * queued push, and then returns to A, so every test starts on A as B's friend. send builds on
 * tickB, and receive opens ActShowReceive for a stored row. An alarm made on one side appears on
 * the other only after a switch.
 */
package com.bz.clock;

import static com.bz.clock.OwnAlarmTest.alarm;
import static com.bz.clock.OwnAlarmTest.alarms;
import static com.bz.clock.OwnAlarmTest.text;
import static com.bz.clock.OwnAlarmTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bz.clock.db.CacheDB;
import com.bz.clock.db.DbUntil;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.net.OpControl;
import com.bz.clock.net.respi.msg.Msg206;
import com.bz.clock.tools.SetAlarmUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import clockserver.ClockServer;

import java.util.Calendar;

/**
 * Alarms between two friends, A and B, on one phone that becomes either device in turn: sending,
 * the received alarm, the accepted one and the sent one.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendAlarmTest {
	/**
	 * Push ids of each device as {channel_id, user_id}, as become returns them, so a later become
	 * can return to that device.
	 */
	private String[] a, b;
	/**
	 * Every become call sets uid to the value register returns; uidA and uidB keep copies for
	 * assertions.
	 */
	private int uid, uidA, uidB;

	@Before
	public void setUp() throws Exception {
		PhoneHost.boot();
		// Sets both server versions to 1, the values LaunchSyncTest restores after raising them to
		// get update prompts.
		ClockServer.setVersions(1, 1);
		// B is registered first, so A's registration is the one in place when the request is sent.
		b = become(null);
		uidB = uid;
		a = become(null);
		uidA = uid;
		// A asks B (206); B agrees on the dialog the push opens (204 MTY 5).
		new OpControl(new Msg206(PhoneHost.app(), (what, resp, sent) -> { }, uidB, "A", "hi")).start();
		PhoneHost.settle();
		become(b);
		// The first push queued for B carries A's request; settle has already run, so it is there
		// to take.
		JSONObject push = new JSONObject(ClockServer.takePushes(uidB).get(0));
		Intent intent = new Intent();
		// The dialog gets four of the push fields as strings and FSE as an int, read with the
		// matching JSONObject getter.
		for (String key : new String[] { "UID", "UNAME", "UC", "FMO" }) {
			intent.putExtra(key, push.getString(key));
		}
		intent.putExtra("FSE", push.getInt("FSE"));
		// Clicking agree starts B's answer to the request; settle lets it reach the server before
		// the phone switches.
		PhoneHost.show(DialogAddFriend.class, intent).findViewById(R.id.btn_agree).performClick();
		PhoneHost.settle();
		become(a);
	}

	/**
	 * Makes the phone the device with these push ids (null: a new one): clears the app's data,
	 * binds and syncs. Returns the device's push ids.
	 */
	private String[] become(String[] ids) throws Exception {
		Application app = PhoneHost.app();
		SqlliteDBOper db = SqlliteDBOper.create(app);
		// The where clause "1=1" matches every row, so both tables are emptied before the new
		// device syncs.
		db.deleteByWhere(Alarmlist.class, "1=1");
		db.deleteByWhere(Friendship.class, "1=1");
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		// The push ids are read from this file; with ids null it stays empty, and the device is
		// treated as new.
		SharedPreferences push = app.getSharedPreferences("pushservice_standin", 0);
		SharedPreferences.Editor edit = push.edit().clear();
		if (ids != null) {
			edit.putString("channel_id", ids[0]).putString("user_id", ids[1]);
		}
		edit.commit();
		// Boot has to follow the wipe so the app starts from the empty state, and register then
		// binds this device and syncs it.
		PhoneHost.boot();
		uid = PhoneHost.register();
		// The ids are read after register so a new device returns the ids that registration wrote,
		// and a later become(b) or become(a) can restore them.
		return new String[] { push.getString("channel_id", null), push.getString("user_id", null) };
	}

	/** Opens A's friend list, ticks B and goes on to ActSetOtherAlarm. */
	private ActSetOtherAlarm tickB() throws Exception {
		ActFriendList list = PhoneHost.show(ActFriendList.class, new Intent());
		ListView friends = list.findViewById(R.id.lvfriends);
		// Row 0 must be B; the asserted name is the "用户" prefix plus the uid, which shows that no
		// remark is set.
		View row = friends.getAdapter().getView(0, null, friends);
		assertEquals("用户" + uidB, text(row, R.id.friendname));
		((CheckBox) row.findViewById(R.id.cbselect)).setChecked(true);
		// With B ticked, the add-ring button starts ActSetOtherAlarm, which next returns as the
		// started activity.
		list.findViewById(R.id.btn_addring).performClick();
		return PhoneHost.next(ActSetOtherAlarm.class);
	}

	/** A sends B an alarm for tomorrow 08:00. */
	private void send(String title) throws Exception {
		ActSetOtherAlarm set = tickB();
		((EditText) set.findViewById(R.id.et_rtb)).setText(title);
		// OwnAlarmTest.turn sets the screen's date and time to tomorrow at 08:00, which is far
		// enough ahead to pass the lead-time check.
		OwnAlarmTest.turn(set, OwnAlarmTest.tomorrow(8, 0));
		set.findViewById(R.id.btn_save).performClick();
		PhoneHost.settle();
	}

	private static Alarmlist titled(String title) {
		// Returns the first alarm whose RTB equals the title and throws if there is none, so
		// callers rely on titles being unique.
		return alarms("RTB='" + title + "'").get(0);
	}

	private static ActShowReceive receive(Alarmlist alarm) throws Exception {
		// ActShowReceive is opened with both the server RID and the local row id of the alarm.
		return PhoneHost.show(ActShowReceive.class,
				new Intent().putExtra("RID", alarm.getRID()).putExtra("ID", alarm.getId()));
	}

	/**
	 * Returns the clicked view so a caller can check its enabled state afterwards.
	 */
	private static View click(Activity act, int id) {
		View view = act.findViewById(id);
		view.performClick();
		return view;
	}

	@Test
	public void alarmForFriends() throws Exception {
		ActFriendList list = PhoneHost.show(ActFriendList.class, new Intent());
		// With nothing ticked, save only shows the please_check_friends toast.
		click(list, R.id.btn_addring);
		assertEquals(list.getString(R.string.please_check_friends), toast());
		ActSetOtherAlarm set = tickB();
		EditText title = set.findViewById(R.id.et_rtb);
		EditText remark = set.findViewById(R.id.et_remark);
		// Eleven characters is one over the ten the title allows.
		title.setText("12345678901");
		click(set, R.id.btn_save);
		assertEquals(set.getString(R.string.cannotexceed10), toast());
		title.setText("起床");
		// A new char[61] holds 61 zero chars, and replacing them gives 61 'x', one over the sixty
		// the remark allows.
		remark.setText(new String(new char[61]).replace('\0', 'x'));
		click(set, R.id.btn_save);
		assertEquals(set.getString(R.string.cannotexceed60), toast());
		remark.setText("早点");
		title.setText("");
		click(set, R.id.btn_save);
		assertEquals(set.getString(R.string.notitle), toast());
		title.setText("起床");
		// An alarm four minutes ahead is refused with outtimeforother, so an alarm for a friend
		// must lie further in the future.
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 4);
		OwnAlarmTest.turn(set, soon);
		click(set, R.id.btn_save);
		assertEquals(set.getString(R.string.outtimeforother), toast());

		// A failure (the server does not know the sender) enables save again.
		OwnAlarmTest.turn(set, OwnAlarmTest.tomorrow(8, 0));
		CacheDB.setUID(1);
		View save = click(set, R.id.btn_save);
		// Save is disabled while the request is out and enabled again when the failure comes back.
		assertFalse(save.isEnabled());
		PhoneHost.settle();
		assertTrue(save.isEnabled());
		assertEquals(set.getString(R.string.cannotconnection), toast());
		CacheDB.setUID(uidA);
		click(set, R.id.btn_save);
		PhoneHost.settle();
		// The success toast fills tofriendsnumber with 1, the count of friends ticked.
		assertEquals(String.format(set.getString(R.string.tofriendsnumber), 1), toast());
		Alarmlist sent = alarms("1=1").get(0);
		// The sender's copy has RTY 9 and FID set to the friend; the receiver's copy below has RTY
		// 1 and UID set to the sender.
		assertEquals(9, sent.getRTY());
		assertEquals(uidB, sent.getFID());
		assertEquals("早点", sent.getRNO());
		assertNotNull(sent.getRID());

		// B gets it at its next sync (202/203), from A.
		become(b);
		Alarmlist got = alarms("1=1").get(0);
		assertEquals(sent.getRID(), got.getRID());
		assertEquals("起床", got.getRTB());
		assertEquals(1, got.getRTY());
		assertEquals(0, got.getRST());
		assertEquals(uidA, got.getUID());
		// Date and time are compared as RDA followed by RTI, so both sides must hold the same
		// moment.
		assertEquals(sent.getRDA() + sent.getRTI(), got.getRDA() + got.getRTI());
	}

	@Test
	public void receivedAlarm() throws Exception {
		// Three alarms, one for each answer: receive, refuse once, and refuse.
		send("一");
		send("二");
		send("三");
		become(b);
		ActShowReceive show = receive(titled("一"));
		assertEquals("用户" + uidA, text(show.getWindow().getDecorView(), R.id.tv_from));
		click(show, R.id.btn_receive);
		Alarmlist one = titled("一");
		// Accepting sets RST 1 and MTY "2", and schedules this alarm as the next one to ring.
		assertEquals(1, one.getRST());
		assertEquals("2", one.getMTY());
		assertTrue(toast().startsWith("设置成功"));
		assertEquals(one.getId(), OwnAlarmTest.scheduledId());
		PhoneHost.settle();

		click(receive(titled("二")), R.id.btn_refuse_onece);
		Alarmlist two = titled("二");
		// Refuse once sets RST 2, ringstate 3 and MTY "3"; reopened, the screen hides both receive
		// and refuse.
		assertEquals(2, two.getRST());
		assertEquals(3, two.getRingstate());
		assertEquals("3", two.getMTY());
		PhoneHost.settle();
		show = receive(two);
		assertEquals(View.GONE, show.findViewById(R.id.btn_receive).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.btn_refuse).getVisibility());
		click(show, R.id.btn_write_back);

		click(receive(titled("三")), R.id.btn_refuse);
		// A refusal first marks the row with MTY "10"; after settle the row is removed.
		assertEquals("10", titled("三").getMTY());
		PhoneHost.settle();
		assertTrue(alarms("RTB='三'").isEmpty());
		DbUntil db = DbUntil.getInstance(show);
		// After the refusal, the sender's friendship row has type 0, while B's own user row stays
		// in place.
		assertEquals(0, db.searchfriendlist(show, "uid=" + uidA).get(0).getType());
		assertEquals("own row kept", uidB, db.getuserinfo(show).getUid());
	}

	@Test
	public void acceptedAlarm() throws Exception {
		send("跑步");
		become(b);
		Alarmlist got = alarms("1=1").get(0);
		// The alarm must be accepted and settled before ActShowToMe is opened for it by row id.
		click(receive(got), R.id.btn_receive);
		PhoneHost.settle();
		ActShowToMe show = PhoneHost.show(ActShowToMe.class, new Intent().putExtra("ID", got.getId()));
		View screen = show.getWindow().getDecorView();
		assertEquals("跑步", text(screen, R.id.ring_tag));
		assertEquals("08:00", text(screen, R.id.ring_time));
		assertEquals("用户" + uidA, text(screen, R.id.tv_from));
		CheckBox vibrate = show.findViewById(R.id.btn_switch);
		// Vibration starts unchecked; once checked and saved, the row holds RZD 0.
		assertFalse(vibrate.isChecked());
		vibrate.setChecked(true);
		OwnAlarmTest.pick(show, R.id.ll_ring, "/media/alarms/Helium.ogg");
		click(show, R.id.btn_update);
		assertTrue(show.isFinishing());
		got = alarm(got.getId());
		assertEquals(0, got.getRZD());
		assertEquals("/media/alarms/Helium.ogg", got.getRing());
		// An edit saves MTY "4"; after settle the value is empty again.
		assertEquals("4", got.getMTY());
		PhoneHost.settle();
		assertEquals("", alarm(got.getId()).getMTY());
		// Saved again with nothing picked, it keeps its ringtone.
		click(PhoneHost.show(ActShowToMe.class, new Intent().putExtra("ID", got.getId())), R.id.btn_update);
		assertEquals("/media/alarms/Helium.ogg", alarm(got.getId()).getRing());
		// A ringtone picked on the open screen stays with that alarm when another is shown.
		new SetAlarmUtil().insert_alarm_list(show, "r9", "游泳", 0, "20991231", "0800", 1, "", 1, 1, 1, uidA, uidB);
		Alarmlist other = alarms("RTB='游泳'").get(0);
		show = PhoneHost.show(ActShowToMe.class, new Intent().putExtra("ID", got.getId()));
		// A ringtone picked on the first screen must not be saved with the second alarm, whose
		// ring stays null.
		OwnAlarmTest.pick(show, R.id.ll_ring, "/media/alarms/Argon.ogg");
		click(PhoneHost.show(ActShowToMe.class, new Intent().putExtra("ID", other.getId())), R.id.btn_update);
		assertNull(alarm(other.getId()).getRing());
	}

	@Test
	public void sentAlarm() throws Exception {
		send("看书");
		Intent intent = new Intent().putExtra("ID", alarms("1=1").get(0).getId());
		View screen = PhoneHost.show(ActShowToFriend.class, intent).getWindow().getDecorView();
		// The date is formatted from tomorrow as the year, month and day joined by the three
		// Chinese unit characters.
		assertEquals(String.format("%tY年%<tm月%<td日", OwnAlarmTest.tomorrow(8, 0)), text(screen, R.id.ring_date));
		assertEquals("08:00", text(screen, R.id.ring_time));
		assertEquals("看书", text(screen, R.id.ring_tag));
		// With no remark given, nobeizhu is shown; the state reads state_unchuli until B answers.
		assertEquals(PhoneHost.app().getString(R.string.nobeizhu), text(screen, R.id.tv_remark));
		assertEquals("用户" + uidB, text(screen, R.id.tv_send_to));
		assertEquals(PhoneHost.app().getString(R.string.state_unchuli), text(screen, R.id.tv_look_state));

		// B refuses it; A sees the answer after its next sync.
		become(b);
		// B refuses once; A's screen shows state_refuse only after its become re-syncs.
		click(receive(alarms("1=1").get(0)), R.id.btn_refuse_onece);
		PhoneHost.settle();
		become(a);
		intent = new Intent().putExtra("ID", alarms("1=1").get(0).getId());
		screen = PhoneHost.show(ActShowToFriend.class, intent).getWindow().getDecorView();
		assertEquals(PhoneHost.app().getString(R.string.state_refuse), text(screen, R.id.tv_look_state));
	}
}
