/*
 * Tests start-up and sync: the tidying of stored alarms by ActInit and its splash, a first run
 * that restores a device already registered, update prompts driven by the server's versions, and
 * resuming the sync after the network returns. InitPara.sequence holds the sync step reached;
 * tests set it and then expect 208 after a full sync, or the same value when the sync stops.
 * tearDown puts the server versions back to 1 and 1 because versionCheckPrompts raises them
 * through a static call.
 */
package com.bz.clock;

import static com.bz.clock.PhoneHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.bz.clock.db.CacheDB;
import com.bz.clock.db.DbUntil;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.tools.InitPara;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import clockserver.ClockServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchSyncTest {
	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;

	@Before
	public void setUp() throws Exception {
		PhoneHost.boot();
	}

	@After
	public void tearDown() {
		ClockServer.setVersions(1, 1);
	}

	/**
	 * Saves an alarm with no RID, with the given RZQ, date and next ring time, ringing at 08:00.
	 */
	private Alarmlist save(int rzq, String rda, long nextring) {
		Alarmlist a = new Alarmlist();
		a.setRZQ(rzq);
		a.setRDA(rda);
		a.setRTI("0800");
		a.setNextring(nextring);
		SqlliteDBOper.create(app()).save(a);
		return a;
	}

	private Alarmlist byRid(String rid) {
		return DbUntil.getInstance(app()).getalarmbyrid(app(), rid);
	}

	@Test
	public void launchTidiesAlarmsAndOpensMainAfterSplash() throws Exception {
		long now = System.currentTimeMillis();
		// A one-off alarm eight days past is deleted at launch, while one a day past is kept.
		Alarmlist old = save(0, "20200101", now - 8 * DAY);
		Alarmlist recent = save(0, "20200101", now - DAY);
		// a weekly alarm made while offline (no RID yet) whose time has passed
		Alarmlist weekly = save(1, "1234567", now - 2 * DAY);
		long start = System.currentTimeMillis();
		ActInit init = PhoneHost.launch();
		SqlliteDBOper db = SqlliteDBOper.create(app());
		assertNull(db.findById(old.getId(), Alarmlist.class));
		assertNotNull(db.findById(recent.getId(), Alarmlist.class));
		long next = db.findById(weekly.getId(), Alarmlist.class).getNextring();
		// The weekly alarm's next ring is moved forward into the coming seven days.
		assertTrue(next > now && next <= now + 7 * DAY);
		// the splash stays 3 s
		while (shadowOf(app()).peekNextStartedActivity() == null && System.currentTimeMillis() - start < 8000) {
			Thread.sleep(50);
			PhoneHost.settle();
		}
		assertTrue(System.currentTimeMillis() - start >= 3000);
		PhoneHost.next(ActAlarmMain.class);
		assertTrue(init.isFinishing());
	}

	@Test
	public void firstRunRestoresUserAlarmsAndFriends() throws Exception {
		// the device was registered before: same push ids, a friend and his alarm on the server
		String channel = "7" + System.nanoTime();
		// The push ids are written before the app registers, so it presents the same device.
		app().getSharedPreferences("pushservice_standin", Context.MODE_PRIVATE).edit()
				.putString("channel_id", channel).putString("user_id", "42").commit();
		// Registers that device straight through 200, whose UUID is the channel and user ids
		// joined by a comma, and gives it a friend and an alarm from them.
		int me = PhoneHost.call("200", new JSONObject().put("UUID", channel + ",42").put("TYPE", 1)
				.put("CH", 202)).getInt("UID");
		int friend = PhoneHost.friend(me);
		String rid = PhoneHost.alarm(friend, me);

		// Registering again returns the old uid and brings the friend and the alarm down, and the
		// sync ends at 208 with isconnecting cleared.
		assertEquals(me, PhoneHost.register());
		assertEquals(channel, PreferenceManager.getDefaultSharedPreferences(app()).getString("channel_id", ""));
		assertEquals(me, DbUntil.getInstance(app()).getuserinfo(app()).getUid());
		Alarmlist a = byRid(rid);
		assertEquals(1, a.getRTY());
		assertEquals(friend, a.getUID());
		Friendship f = DbUntil.getInstance(app()).searchfriendlist(app(), "uid=" + friend).get(0);
		assertEquals(1, f.getType());
		assertEquals(208, InitPara.sequence);
		assertFalse(InitPara.isconnecting);
	}

	@Test
	public void versionCheckPrompts() throws Exception {
		ClockServer.setVersions(2, 1);
		PhoneHost.register();
		ActAlarmMain main = PhoneHost.next(ActAlarmMain.class);
		// Server version 2 over 1 opens the main screen with MU 1 and an update dialog, and the
		// sync still completes.
		assertEquals(1, main.getIntent().getIntExtra("MU", -1));
		assertEquals("系统更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(208, InitPara.sequence);
		// an optional update is offered once a day
		CacheDB.setISIN(app(), true);
		InitPara.sequence = 0;
		PhoneHost.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A second connectivity broadcast on the same day starts no activity, and the sync again
		// reaches 208.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(208, InitPara.sequence);
		// a forced one every time, and the sync stops
		ClockServer.setVersions(2, 2);
		InitPara.sequence = 0;
		PhoneHost.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// With both versions at 2, MU is 0, the dialog title changes, and sequence stays 0.
		assertEquals(0, PhoneHost.next(ActAlarmMain.class).getIntent().getIntExtra("MU", -1));
		assertEquals("重要更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, InitPara.sequence);
	}

	@Test
	public void networkChangeResumesSync() throws Exception {
		int me = PhoneHost.register();
		int friend = PhoneHost.friend(me);
		String rid = PhoneHost.alarm(friend, me);
		CacheDB.setISIN(app(), true);
		// the sync stopped after 203 when the network went away
		InitPara.sequence = 203;
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the broadcast clears isconnect and leaves sequence at 203.
		shadowOf(cm).setActiveNetworkInfo(null);
		PhoneHost.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertFalse(InitPara.isconnect);
		assertEquals(203, InitPara.sequence);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi coming back resumes the sync from 203 to 208, bringing down the friend's alarm and
		// the friendship.
		PhoneHost.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(InitPara.isconnect);
		assertEquals(208, InitPara.sequence);
		assertEquals(friend, byRid(rid).getUID());
		assertEquals(1, DbUntil.getInstance(app()).searchfriendlist(app(), "uid=" + friend).size());
	}
}
