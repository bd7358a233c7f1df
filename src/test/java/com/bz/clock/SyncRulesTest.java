package com.bz.clock;

import android.app.Activity;

import static com.bz.clock.PhoneHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bz.clock.db.CacheDB;
import com.bz.clock.db.DbUntil;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.net.util.Operation204I;
import com.bz.clock.net.util.Operation205I;
import com.bz.clock.tools.SetAlarmUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The rules the sync rests on: the queue of pending 204 codes and its receipts, the RID that 205
 * gives, and how DbUntil merges the server's lists into the local store.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
	private SqlliteDBOper db;

	@Before
	public void setUp() throws Exception {
		PhoneHost.boot();
		db = SqlliteDBOper.create(app());
	}

	/** Saves a yearly alarm for 1 January 07:00 with that label and RID. */
	private Alarmlist saved(String rtb, String rid) {
		// RZQ 3 is yearly, with RDA as MMdd.
		Alarmlist alarm = new Alarmlist();
		alarm.setRTB(rtb);
		alarm.setRDA("0101");
		alarm.setRTI("0700");
		alarm.setRZQ(3);
		alarm.setRID(rid);
		db.save(alarm);
		return alarm;
	}

	@Test
	public void codesWaitForTheRidEachOnce() throws Exception {
		// With no RID the codes cannot be sent, so they are queued and synch is set.
		Alarmlist waiting = saved(null, null);
		Operation204I op = new Operation204I(app());
		op.msg204_MTY1(waiting);
		op.msg204_MTY4(waiting);
		// A repeated code is not queued twice; first arrival order is kept.
		op.msg204_MTY1(waiting);
		Alarmlist queued = db.findById(waiting.getId(), Alarmlist.class);
		assertEquals("1,4", queued.getMTY());
		assertEquals(1, queued.getSynch());
		assertNull(queued.getRID());
	}

	@Test
	public void uploadingAnAlarmThatHasARidAgainDeletesTheSecondCopy() throws Exception {
		int uid = PhoneHost.register();
		// The sync found nothing to send: no receipt is due, so neither lock is left set.
		assertFalse(CacheDB.isLOCK(app()));
		assertFalse(CacheDB.isLOCK204(app()));
		// 86400000 ms is one day.
		String tomorrow = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() + 86400000L);
		new SetAlarmUtil().save_myself(Robolectric.setupActivity(Activity.class), "twice", tomorrow, "0730", 0, null, 0);
		PhoneHost.settle();
		Alarmlist alarm = db.findAllByWhere(Alarmlist.class, "RTB='twice'").get(0);
		// Uploading an alarm that already has a RID must not leave a second local row.
		new Operation205I(app()).combination_to_service_my(alarm);
		PhoneHost.settle();
		// The second copy was saved as a row queued for delete (MTY 0), sent, and removed.
		List<Alarmlist> rows = db.findAllByWhere(Alarmlist.class, "RTB='twice' order by id");
		assertEquals(1, rows.size());
		assertEquals(alarm.getRID(), rows.get(0).getRID());
		JSONArray server = PhoneHost.call("202", new JSONObject().put("UID", uid)).getJSONArray("LIST");
		assertEquals(2, server.length());
		// The server keeps both copies; the second is marked RST 4.
		assertEquals(4, server.getJSONObject(1).getInt("RST"));

		// An alarm stored with an empty RID gets one on its own row, and the lock is free again.
		saved("empty", "");
		new Operation205I(app()).combination_to_service();
		PhoneHost.settle();
		rows = db.findAllByWhere(Alarmlist.class, "RTB='empty'");
		assertEquals(1, rows.size());
		assertFalse(rows.get(0).getRID().isEmpty());
		assertFalse(CacheDB.isLOCK(app()));
	}

	@Test
	public void anUploadThatFailedIsSentAgain() throws Exception {
		// Saved before the registration's answer is stored: the server refuses uid 0.
		Alarmlist alarm = saved("early", null);
		new Operation205I(app()).combination_to_service();
		// Waits until the refused request has ended before the uid is stored.
		while (PhoneHost.requestRunning()) {
			Thread.sleep(20);
		}
		int uid = PhoneHost.user(null);
		DbUntil.getInstance(app()).savemyinfo(app(), uid, "");
		PhoneHost.settle();
		assertNotNull(db.findById(alarm.getId(), Alarmlist.class).getRID());
	}

	@Test
	public void endingAssistModeIsSentAsItsOwnCode() throws Exception {
		PhoneHost.register();
		Alarmlist alarm = saved(null, "77");
		// With a RID present, code 11 is queued on its own and cleared by the receipt.
		new Operation204I(app()).msg204_MTY11(alarm);
		assertEquals("11", db.findById(alarm.getId(), Alarmlist.class).getMTY());
		PhoneHost.settle();
		assertEquals("the receipt clears code 11", "", db.findById(alarm.getId(), Alarmlist.class).getMTY());
	}

	@Test
	public void serverListsMergeIntoTheStore() throws Exception {
		DbUntil until = DbUntil.getInstance(app());
		SetAlarmUtil util = new SetAlarmUtil();
		util.insert_alarm_list(app(), "11", "kept", 0, "20300101", "0800", 0, "", 0, 1, 1, 1, 1);
		util.insert_alarm_list(app(), "12", "gone", 0, "20300101", "0800", 0, "", 0, 1, 1, 1, 1);
		util.insert_alarm_list(app(), "13", "answered", 0, "20300101", "0800", 0, "", 9, 2, 1, 1, 2);
		// Server RST 2 raises 11; RST 4 deletes 12's row; RST 1 does not lower 13's 2; 14 is not
		// stored locally and is returned.
		JSONArray server = new JSONArray("[{RID:'11',RST:2},{RID:'12',RST:4},{RID:'13',RST:1},{RID:'14',RST:0}]");

		JSONArray unknown = until.getalarmlist(app(), server);
		assertEquals("[\"14\"]", unknown.toString());
		assertEquals(2, until.getalarmbyrid(app(), "11").getRST());
		assertEquals(0, db.findAllByWhere(Alarmlist.class, "rid='12'").size());
		// The local RST only moves forward.
		assertEquals(2, until.getalarmbyrid(app(), "13").getRST());

		Friendship known = new Friendship();
		known.setUid(31);
		known.setType(3);
		db.save(known);
		// A uid from the server list sets the known friend to type 1; 32 is returned because it is
		// not stored.
		assertEquals("[32]", until.getfriends(app(), new JSONArray("[31,32]")).toString());
		assertEquals(1, db.findById(known.getId(), Friendship.class).getType());

		// FNA is stored as the friend's name.
		until.insertfriends(app(), new JSONArray().put(new JSONObject("{FID:32,FNA:'小王',RSE:0}")));
		assertEquals("小王", until.getfrindsname(app(), 32));
	}
}
