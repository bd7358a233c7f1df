/*
 * Tests friend management on one registered phone against ClockServer, driving the screens through
 * PhoneHost and checking local Friendship rows and the server's replies. Contacts is a
 * ContentProvider registered under the contacts authority that serves rows from a static list,
 * which contact fills and setUp clears. Other users act by direct server calls (206 to ask, 204 to
 * answer, 208 to look up). Their pushes are taken from ClockServer and fed back through tap, which
 * broadcasts a notification click and follows the main screen to the dialog. After an action a row
 * holds a non-empty MTY; after settle the tests expect it to be empty.
 */
package com.bz.clock;

import static com.bz.clock.OwnAlarmTest.toast;
import static com.bz.clock.PhoneHost.app;
import static com.bz.clock.PhoneHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bz.clock.db.CacheDB;
import com.bz.clock.db.DbUntil;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.db.dbo.NumberInfo;
import com.bz.clock.service.DbService;
import com.bz.clock.tools.InitPara;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import clockserver.ClockServer;

/**
 * Friends: the list and its dialog, finding friends among the contacts, requests sent, received
 * and answered.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * uid of this phone's registration, made fresh in each setUp.
	 */
	private int me;
	private SqlliteDBOper db;

	/** The phone's contacts, rows of NumberInfo.PHONES_PROJECTION; "data1=?" picks a number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so it is shared with the provider instance Robolectric creates; each row follows
		 * the column order of NumberInfo.PHONES_PROJECTION.
		 */
		static final List<Object[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The selection text is ignored: with no args every row is returned, otherwise only
			// rows whose second column, the number, equals args[0].
			MatrixCursor cursor = new MatrixCursor(NumberInfo.PHONES_PROJECTION);
			for (Object[] row : rows) {
				if (args == null || args[0].equals(row[1])) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		PhoneHost.boot();
		me = PhoneHost.register();
		db = SqlliteDBOper.create(app());
		Contacts.rows.clear();
		// Registered again before each test, so queries on the contacts authority reach this
		// provider and its cleared rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	private static void contact(String name, String number) {
		// Rows are name, number, then two longs; the last is the row's index, so each row gets a
		// distinct value.
		Contacts.rows.add(new Object[] { name, number, 0L, (long) Contacts.rows.size() });
	}

	private List<Friendship> friends(int uid) {
		// The where clause concatenates the uid, so each call returns every local row for that
		// friend.
		return db.findAllByWhere(Friendship.class, "uid=" + uid);
	}

	private static String text(int id) {
		return app().getString(id);
	}

	/** "name state|" for each row of the friend or contact list. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Reads the friendname and state views of each row built by the adapter, with no
			// recycled view.
			sb.append(((TextView) row.findViewById(R.id.friendname)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.state)).getText()).append('|');
		}
		return sb.toString();
	}

	/** The server's view of my friend: "remark allow". */
	private String onServer(int fid) throws Exception {
		// Asks the server with 208 for my friend list limited to fid, and reads the first entry's
		// FNA remark and RSE flag.
		JSONObject row = call("208", new JSONObject().put("UID", me).put("LIST", new JSONArray().put(fid)))
				.getJSONArray("LIST").getJSONObject(0);
		return row.getString("FNA") + " " + row.getInt("RSE");
	}

	/** Taps the notification of a push: the main screen opens the dialog it names. */
	private static <T extends Activity> T tap(String push, Class<T> dialog) throws Exception {
		// The push JSON goes in extra_extra_custom_content; the main screen is started first, so
		// it has to be taken before the dialog.
		PhoneHost.broadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.putExtra("extra_extra_custom_content", push));
		PhoneHost.next(ActAlarmMain.class);
		return PhoneHost.next(dialog);
	}

	private static DialogSetingNumber ask(int uid, String name) throws Exception {
		// Opens the request dialog directly with a fixed phone number, as the contacts screen does
		// for a user.
		return PhoneHost.show(DialogSetingNumber.class, new Intent().putExtra("UID", uid).putExtra("NAME", name)
				.putExtra("NUMBER", "13800000000"));
	}

	@Test
	public void friendListAndFriendInfo() throws Exception {
		// Creates a user on the server who is already my friend; the sync below brings them down
		// with type 1.
		int x = PhoneHost.friend(me);
		// The sync brings the friend (type 1); a friend of type 0 and a request sent (3) are local.
		InitPara.sequence = 0;
		CacheDB.setISIN(app(), true);
		app().startService(new Intent("connchange").setClass(app(), DbService.class));
		PhoneHost.runServices();
		Friendship zero = new Friendship();
		zero.setName("Zero");
		DbUntil.getInstance(app()).savefrind(app(), zero);
		Friendship asked = new Friendship();
		asked.setName("Asked");
		asked.setType(3);
		DbUntil.getInstance(app()).savefrind(app(), asked);

		ActFriendList list = PhoneHost.show(ActFriendList.class, new Intent());
		View guide = list.findViewById(R.id.frindfrist);
		// The first-time guide covers the list until it is clicked.
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.frindslistview).getVisibility());
		ListView lv = list.findViewById(R.id.lvfriends);
		// The synced friend shows the allow state and Zero shows not-allow; the type-3 Asked row
		// is absent from the list.
		assertEquals("用户" + x + " 允许|Zero 不允许|", rows(lv));

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.bg).performClick();
		DialogUpdateFriendInfo info = PhoneHost.next(DialogUpdateFriendInfo.class);
		EditText remark = info.findViewById(R.id.et_update_remarks);
		CheckBox refuse = info.findViewById(R.id.btn_switch_allow);
		assertFalse(refuse.isChecked());
		// Eleven characters is over the remark limit, so friendsout is shown and the dialog stays
		// open.
		remark.setText("12345678901");
		info.findViewById(R.id.btn_confim).performClick();
		assertEquals(text(R.string.friendsout), toast());
		assertFalse(info.isFinishing());
		remark.setText("Pal");
		refuse.setChecked(true);
		info.findViewById(R.id.btn_confim).performClick();
		assertTrue(info.isFinishing());
		Friendship saved = friends(x).get(0);
		assertEquals("Pal", saved.getRemarks());
		// Checking the refuse box saves type 0 with MTY "7"; settle uploads it, and the server
		// then holds "Pal 0".
		assertEquals(0, saved.getType());
		assertEquals("7", saved.getMTY());
		PhoneHost.settle();
		assertEquals("", friends(x).get(0).getMTY());
		assertEquals("Pal 0", onServer(x));

		// The next sync of the friends (207) keeps the refusal; the guide is shown once.
		InitPara.sequence = 207;
		app().startService(new Intent("connchange").setClass(app(), DbService.class));
		PhoneHost.runServices();
		// A new ActFriendList, built outside PhoneHost, shows that the guide stays hidden once it
		// has been dismissed.
		list = Robolectric.buildActivity(ActFriendList.class).setup().get();
		assertEquals(View.GONE, list.findViewById(R.id.frindfrist).getVisibility());
		assertEquals("Pal 不允许|Zero 不允许|", rows(list.findViewById(R.id.lvfriends)));
	}

	@Test
	public void addByContacts() throws Exception {
		String nx = PhoneHost.number(), ny = PhoneHost.number(), nz = PhoneHost.number();
		int x = PhoneHost.user(nx);
		// The second number belongs to a user who is already my friend; nz belongs to nobody.
		PhoneHost.bind(PhoneHost.friend(me), ny);
		contact("Zed", nz);
		// Xia's number is written with +86 and spaces, yet it must still match user x.
		contact("Xia", "+86 " + nx.substring(0, 3) + " " + nx.substring(3));
		contact("Yan", ny);
		contact("Desk", "02112345678");

		PhoneHost.show(ActFriendList.class, new Intent()).findViewById(R.id.btn_addfriend).performClick();
		ActAddFriendbyNumber add = PhoneHost.next(ActAddFriendbyNumber.class);
		ListView lv = add.findViewById(R.id.listphonenumber);
		// Users first, then numbers of nobody, then friends; the landline is not sent.
		assertEquals("Xia 添加|Zed 邀请|Yan 已添加|", rows(lv));

		// Tapping a user row opens DialogSetingNumber with that user's uid and contact name.
		lv.performItemClick(null, 0, 0);
		Intent ask = shadowOf(app()).getNextStartedActivity();
		assertEquals(DialogSetingNumber.class.getName(), ask.getComponent().getClassName());
		assertEquals(x, ask.getIntExtra("UID", 0));
		assertEquals("Xia", ask.getStringExtra("NAME"));
		// Tapping a number that belongs to nobody opens an SMS to it; the body contains my uid.
		lv.performItemClick(null, 1, 0);
		Intent sms = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + nz, sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("闹钟号是" + me + "，"));
		// Tapping a friend row starts nothing.
		lv.performItemClick(null, 2, 0);
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void friendRequest() throws Exception {
		int x = PhoneHost.user(null);
		DialogSetingNumber ask = ask(x, "Xia");
		// The default message is the im string, then "用户" and my uid.
		assertEquals(text(R.string.im) + "用户" + me, ((EditText) ask.findViewById(R.id.et_remarks)).getText().toString());
		ask.findViewById(R.id.btn_num_sub).performClick();
		// The local row is saved with type 3 on the click, before settle sends the request.
		assertEquals(3, friends(x).get(0).getType());
		PhoneHost.settle();
		assertEquals(text(R.string.waitting_callback), toast());
		assertTrue(ask.isFinishing());
		PhoneHost.next(ActFriendList.class);
		JSONObject push = new JSONObject(ClockServer.takePushes(x).get(0));
		// The pushed request has MTY 5, my uid and the message, prefixed as the default text
		// shows.
		assertEquals(5, push.getInt("MTY"));
		assertEquals(me, push.getInt("UID"));
		assertEquals("我是用户" + me, push.getString("UC"));
	}

	@Test
	public void friendRequestRefusedAndAnswerCodes() throws Exception {
		int x = PhoneHost.user(null);
		DialogSetingNumber ask = ask(x, "Xia");
		EditText message = ask.findViewById(R.id.et_remarks);
		View send = ask.findViewById(R.id.btn_num_sub);
		message.setText("");
		send.performClick();
		// An empty message gives please_check_info, and one of eleven characters gives yzxxout;
		// neither saves a row.
		assertEquals(text(R.string.please_check_info), toast());
		message.setText("12345678901");
		send.performClick();
		assertEquals(text(R.string.yzxxout), toast());
		assertTrue(friends(x).isEmpty());

		// A request already waiting: 1.
		call("206", new JSONObject().put("UID", me).put("FID", x).put("UC", ""));
		message.setText("hi");
		send.performClick();
		PhoneHost.settle();
		assertEquals(text(R.string.send_error2), toast());
		// After the error the send button is enabled again, so the user can retry.
		assertTrue(send.isEnabled());
		// Nobody has that uid: 201.
		ask(1, "Nobody");
		send.performClick();
		PhoneHost.settle();
		assertEquals(text(R.string.send_error3), toast());

		// A friend is not asked again.
		Friendship friend = new Friendship();
		friend.setUid(2);
		friend.setType(1);
		DbUntil.getInstance(app()).savefrind(app(), friend);
		ask(2, "Pal");
		send.performClick();
		assertEquals(text(R.string.alreadyfriends), toast());
		assertEquals(1, friends(2).get(0).getType());
		assertTrue(send.isEnabled());
	}

	@Test
	public void requestReceived() throws Exception {
		String nx = PhoneHost.number();
		int x = PhoneHost.user(nx), w = PhoneHost.user(null);
		contact("Xia", nx);
		// Both users ask me through the server; takePushes returns their requests in the order
		// sent.
		call("206", new JSONObject().put("UID", x).put("FID", me).put("UC", "hi"));
		call("206", new JSONObject().put("UID", w).put("FID", me).put("UC", "yo"));
		List<String> pushes = ClockServer.takePushes(me);

		DialogAddFriend agree = tap(pushes.get(0), DialogAddFriend.class);
		// The dialog names the requester by the matching contact name, Xia, and shows the message.
		assertEquals(text(R.string.nao_friend) + "Xia", ((TextView) agree.findViewById(R.id.tv_fid)).getText().toString());
		assertEquals(text(R.string.verification) + "hi",
				((TextView) agree.findViewById(R.id.tv_verification_info)).getText().toString());
		((EditText) agree.findViewById(R.id.et_remarks)).setText("Pal");
		agree.findViewById(R.id.btn_agree).performClick();
		Friendship saved = friends(x).get(0);
		assertEquals(1, saved.getType());
		assertEquals("Pal", saved.getRemarks());
		// Agreeing saves type 1, the remark and MTY "5"; settle clears MTY, and x receives a push
		// with FRS 1.
		assertEquals("5", saved.getMTY());
		PhoneHost.settle();
		assertEquals("", friends(x).get(0).getMTY());
		assertEquals("Pal 1", onServer(x));
		assertEquals(1, new JSONObject(ClockServer.takePushes(x).get(0)).getInt("FRS"));

		DialogAddFriend refuse = tap(pushes.get(1), DialogAddFriend.class);
		refuse.findViewById(R.id.btn_unagree).performClick();
		assertTrue(refuse.isFinishing());
		PhoneHost.settle();
		// Refusing sends w a push with MTY 6 and FRS 2, and saves no row for w.
		JSONObject answer = new JSONObject(ClockServer.takePushes(w).get(0));
		assertEquals(6, answer.getInt("MTY"));
		assertEquals(2, answer.getInt("FRS"));
		assertTrue(friends(w).isEmpty());
	}

	@Test
	public void requestAnswered() throws Exception {
		int x = PhoneHost.user(null), w = PhoneHost.user(null);
		for (int uid : new int[] { x, w }) {
			// Each request is settled before the next dialog opens, so both reach the server.
			ask(uid, "N" + uid).findViewById(R.id.btn_num_sub).performClick();
			PhoneHost.settle();
		}
		// 204 carries each user's answer: MTY 5 accepts and MTY 6 refuses, and each becomes a push
		// to me.
		call("204", new JSONObject().put("UID", x)
				.put("LIST", new JSONArray().put(new JSONObject().put("MTY", 5).put("FID", me))));
		call("204", new JSONObject().put("UID", w)
				.put("LIST", new JSONArray().put(new JSONObject().put("MTY", 6).put("FID", me))));
		List<String> pushes = ClockServer.takePushes(me);

		DialogAddFriendMessage accepted = tap(pushes.get(0), DialogAddFriendMessage.class);
		Friendship friend = friends(x).get(0);
		// The tap of the acceptance makes the friend type 1 with the default "用户" name.
		assertEquals(1, friend.getType());
		assertEquals("用户" + x, friend.getName());
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.ll_remark).getVisibility());
		((EditText) accepted.findViewById(R.id.et_remarks)).setText("Pal");
		accepted.findViewById(R.id.btn_know).performClick();
		// Confirming the remark saves MTY "7"; after settle the server holds "Pal 1".
		assertEquals("7", friends(x).get(0).getMTY());
		PhoneHost.settle();
		assertEquals("Pal 1", onServer(x));

		DialogAddFriendMessage refused = tap(pushes.get(1), DialogAddFriendMessage.class);
		// The refusal message shows the default name and the uid in parentheses, hides the remark
		// field, and leaves no row for w, so the type-3 row saved when asking w is gone.
		assertEquals("用户" + w + "(" + w + ")" + text(R.string.refuseaddfriend),
				((TextView) refused.findViewById(R.id.tv_fmessage)).getText().toString());
		assertEquals(View.GONE, refused.findViewById(R.id.ll_remark).getVisibility());
		assertTrue(friends(w).isEmpty());
	}
}
