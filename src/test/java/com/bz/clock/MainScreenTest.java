/*
 * Drives the main alarm screen under Robolectric: the first-run guide and the two alarm lists, the
 * routing of push custom content to other screens, the share button's checks on an installed
 * package, and the optional and forced update dialogs with their download. setUp calls
 * PhoneHost.boot and then register, so the store and user record exist before any screen opens.
 * Alarms are written straight through SqlliteDBOper before the screen is shown. Started
 * activities, toasts and dialogs are then read back from Robolectric shadows, with
 * PhoneHost.settle called after clicks whose results come later.
 */
package com.bz.clock;

import static com.bz.clock.PhoneHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bz.clock.db.DbUntil;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		PhoneHost.boot();
		PhoneHost.register();
	}

	/**
	 * Stores one alarm with the given RID, RTY and RST. Every other field is fixed (RZQ 0, a
	 * far-off date, 0800, label t), so only these three decide which list and which screen the
	 * alarm reaches. The saved object is returned so a test can compare its id with an intent
	 * extra.
	 */
	private Alarmlist save(String rid, int rty, int rst) {
		Alarmlist a = new Alarmlist();
		a.setRID(rid);
		a.setRTY(rty);
		a.setRST(rst);
		a.setRZQ(0);
		a.setRDA("20991231");
		a.setRTI("0800");
		a.setRTB("t");
		SqlliteDBOper.create(app()).save(a);
		return a;
	}

	/**
	 * Opens the main screen with a payload under the same extra key the push receiver forwards
	 * (see PushTest). This tests the screen's routing without a broadcast.
	 */
	private ActAlarmMain route(String custom) throws Exception {
		return PhoneHost.show(ActAlarmMain.class, new Intent().putExtra("extra_extra_custom_content", custom));
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
	 */
	private boolean shown(ActAlarmMain main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listsGuideMenuAndBackTwice() throws Exception {
		// RTY 0 with RST 1 shows up under my alarms, not in the sent-to-friends list that the
		// screen shows first.
		save("a1", 0, 1);
		ActAlarmMain main = PhoneHost.show(ActAlarmMain.class, new Intent());
		// the one-time guide covers the screen until tapped
		assertTrue(shown(main, R.id.show_frist));
		main.findViewById(R.id.show_frist).performClick();
		assertTrue(shown(main, R.id.mainview));
		// no alarm sent to friends: that list's empty view
		assertTrue(shown(main, R.id.show_right));
		assertFalse(shown(main, R.id.lvmain));
		main.findViewById(R.id.btn_myalarm).performClick();
		assertEquals(1, ((ListView) main.findViewById(R.id.lvmain)).getCount());
		assertTrue(shown(main, R.id.lvmain));
		// The number line is the nao_number string followed by a fixed suffix, since the
		// registered user has no number here.
		assertEquals(main.getString(R.string.nao_number) + "未绑定",
				((TextView) main.findViewById(R.id.tv_number)).getText().toString());
		assertEquals(main.getString(R.string.name) + DbUntil.getInstance(app()).getuserinfo(app()).getName(),
				((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());

		// The first back press only shows the backagain toast and leaves the activity running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.backagain), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press, 200 ms after the first, finishes the screen.
		Thread.sleep(200);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// opened again: no guide
		assertFalse(shown(PhoneHost.show(ActAlarmMain.class, new Intent()), R.id.show_frist));
	}

	@Test
	public void pushExtrasRoute() throws Exception {
		Alarmlist accepted = save("m1", 1, 1);
		save("m2", 1, 0);
		save("m3", 0, 1);
		// MTY 1 picks a screen by the stored row's RST. m1 (RST 1) opens ActShowToMe with its row
		// id; m2 (RST 0) opens ActShowReceive with its RID.
		route("{\"MTY\":1,\"RID\":\"m1\"}");
		// getNextStartedActivity removes the intent it returns, so each read sees only the launch
		// caused by the route just before it.
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActShowToMe.class.getName(), i.getComponent().getClassName());
		assertEquals(accepted.getId(), i.getIntExtra("ID", -1));
		route("{\"MTY\":1,\"RID\":\"m2\"}");
		i = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActShowReceive.class.getName(), i.getComponent().getClassName());
		assertEquals("m2", i.getStringExtra("RID"));
		// 3 deletes the alarm and shows my alarms, 2 shows those sent to friends
		ActAlarmMain main = route("{\"MTY\":3,\"RID\":\"m3\"}");
		// With m3 deleted, m1 and m2 remain in my alarms, hence the count of 2.
		assertTrue(DbUntil.getInstance(app()).searchAlarmlist(app(), "rid='m3'").isEmpty());
		assertEquals(2, ((ListView) main.findViewById(R.id.lvmain)).getCount());
		// The result is read on the screen returned by the MTY 3 route, so this new intent reaches
		// that same instance.
		route("{\"MTY\":2}");
		assertTrue(shown(main, R.id.show_right));

		// MTY 5 carries a friend request, whose fields are passed on to DialogAddFriend: FSE as an
		// int, UID as a string.
		route("{\"MTY\":5,\"UID\":\"90001\",\"UNAME\":\"Li\",\"UC\":\"hi\",\"FMO\":\"\",\"FSE\":4}");
		i = shadowOf(app()).getNextStartedActivity();
		assertEquals(DialogAddFriend.class.getName(), i.getComponent().getClassName());
		assertEquals(4, i.getIntExtra("FSE", 0));
		assertEquals("90001", i.getStringExtra("UID"));
		// MTY 6 carries the answer to a request, passed to DialogAddFriendMessage with FRS as an
		// int.
		route("{\"MTY\":6,\"FID\":\"90002\",\"FRS\":1,\"FNAME\":\"Wang\",\"FSE\":5}");
		i = shadowOf(app()).getNextStartedActivity();
		assertEquals(DialogAddFriendMessage.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("FRS", 0));
	}

	@Test
	public void weChatShare() throws Exception {
		ActAlarmMain main = PhoneHost.show(ActAlarmMain.class, new Intent());
		View share = main.findViewById(R.id.btn_weixinq);
		// With no package of that name installed, the click only raises a toast.
		share.performClick();
		PhoneHost.settle();
		assertEquals("您没有安装微信，请下载安装后才可分享", ShadowToast.getTextOfLatestToast());
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// At version code 0x21020000 the share is refused; one higher lets it through, so the
		// check needs a code above that value.
		wx.versionCode = 0x21020000;
		shadowOf(app().getPackageManager()).installPackage(wx);
		share.performClick();
		PhoneHost.settle();
		assertEquals("您的微信版本过低，不支持朋友圈分享", ShadowToast.getTextOfLatestToast());
		wx.versionCode = 0x21020001;
		shadowOf(app().getPackageManager()).installPackage(wx);
		share.performClick();
		PhoneHost.settle();
		// The share goes out as an intent addressed to that package, with the wxinqmessage text as
		// EXTRA_TEXT.
		Intent sent = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(main.getString(R.string.wxinqmessage), sent.getStringExtra(Intent.EXTRA_TEXT));
		// WeChat's refresh broadcast reaches AppRegister
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// A receiver is registered for this action. The broadcast below passes as long as delivery
		// does not throw.
		assertTrue(shadowOf(app()).hasReceiverForIntent(refresh));
		PhoneHost.broadcast(refresh);
	}

	@Test
	public void updateDialogsAndDownload() throws Exception {
		// MU 1 shows an optional dialog with MSG as its message; its negative button closes it and
		// starts nothing.
		PhoneHost.show(ActAlarmMain.class, new Intent().putExtra("MU", 1).putExtra("MSG", "new"));
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("new", shadowOf(optional).getMessage().toString());
		optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		PhoneHost.settle();
		assertFalse(optional.isShowing());
		assertNull(shadowOf(app()).getNextStartedActivity());

		// MU 0 toasts MSG and shows a titled dialog whose positive button starts a download under
		// a ProgressDialog.
		PhoneHost.show(ActAlarmMain.class, new Intent().putExtra("MU", 0).putExtra("MSG", "must"));
		assertEquals("must", ShadowToast.getTextOfLatestToast());
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重要更新", shadowOf(forced).getTitle().toString());
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneHost.settle();
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		Intent open = null;
		// The download finishes later, so this polls up to 500 times 20 ms (about 10 s), settling
		// each time until the install intent appears.
		for (int i = 0; i < 500 && open == null; i++) {
			Thread.sleep(20);
			PhoneHost.settle();
			open = shadowOf(app()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		// The served file is 6144 bytes. By the time the install intent is seen, the bar stands at
		// 100 and is closed.
		assertEquals(6144, new File(open.getData().getPath()).length());
		assertEquals(100, bar.getProgress());
		assertFalse(bar.isShowing());

		// A download that cannot be written closes its progress bar.
		File apk = new File(open.getData().getPath());
		// Swapping the downloaded file for a directory at the same path makes the next write fail.
		assertTrue(apk.delete() && apk.mkdir());
		PhoneHost.show(ActAlarmMain.class, new Intent().putExtra("MU", 0).putExtra("MSG", "again"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneHost.settle();
		bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Same polling bound as above, now waiting for the bar to close. A failed download starts
		// no install intent.
		for (int i = 0; i < 500 && bar.isShowing(); i++) {
			Thread.sleep(20);
			PhoneHost.settle();
		}
		assertFalse(bar.isShowing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void deleteRingShowsItsLayout() throws Exception {
		// ActDeleteRing is only checked to inflate a layout holding these two views.
		ActDeleteRing act = PhoneHost.show(ActDeleteRing.class, new Intent());
		assertNotNull(act.findViewById(R.id.ring_time));
		assertNotNull(act.findViewById(R.id.btn_write_back));
	}
}
