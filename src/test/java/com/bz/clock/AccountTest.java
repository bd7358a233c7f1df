/*
 * Robolectric tests of the menu's account screens against ClockServer. Each test boots a fresh
 * app, registers through the push binding and opens the main screen; PhoneHost.next opens the
 * activities that menu clicks start. Server effects are checked through PhoneHost.call and
 * ClockServer, and local effects through the Friendship row of type 9. After each test the phone
 * screen's countdown thread is run out.
 */
package com.bz.clock;

import static com.bz.clock.OwnAlarmTest.toast;
import static com.bz.clock.PhoneHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bz.clock.db.CacheDB;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.tools.InitPara;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import clockserver.ClockServer;

import java.lang.reflect.Field;

/**
 * The user's own account from the menu: name, phone binding, feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The uid the server gave this device when it registered.
	 */
	private int me;
	private ActivityController<ActAlarmMain> controller;
	private ActAlarmMain main;
	private ActCheckPhone check;

	@Before
	public void setUp() throws Exception {
		PhoneHost.boot();
		me = PhoneHost.register();
		controller = Robolectric.buildActivity(ActAlarmMain.class).setup();
		main = controller.get();
	}

	/** Runs the code's 60 s countdown out: it goes on from its last second. */
	@After
	public void runOutCountdown() throws Exception {
		// check is set only by the phone tests; the other tests start no countdown.
		if (check != null) {
			Field second = ActCheckPhone.class.getDeclaredField("second");
			second.setAccessible(true);
			second.setInt(check, 1);
		}
		// Waits for every thread whose class is nested in ActCheckPhone, then idle delivers the
		// messages those threads posted to the main thread.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(ActCheckPhone.class.getName())) {
				t.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Type 9 marks the user's own row; get(0) throws if registration made no such row.
	 */
	private static Friendship own() {
		return SqlliteDBOper.create(app()).findAllByWhere(Friendship.class, "type=9").get(0);
	}

	@Test
	public void ownName() throws Exception {
		main.findViewById(R.id.tv_nickname).performClick();
		DialogUpdateName dialog = PhoneHost.next(DialogUpdateName.class);
		EditText name = dialog.findViewById(R.id.et_rename);
		// A new account's default name is a fixed prefix followed by its uid.
		assertEquals("用户" + me, name.getText().toString());
		// Eleven characters are refused and the dialog stays open; two are accepted.
		name.setText("12345678901");
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals(app().getString(R.string.nameout), toast());
		assertFalse(dialog.isFinishing());
		name.setText("Bo");
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertTrue(dialog.isFinishing());
		// Until the request finishes, MTY holds "8" as the change waiting to be synced; after
		// settle the empty MTY shows that the sync went through.
		assertEquals("8", own().getMTY());
		PhoneHost.settle();
		assertEquals("", own().getMTY());
		// The same device registering again gets its name from the server.
		assertEquals("Bo", PhoneHost.call("200", new JSONObject().put("UUID", CacheDB.getUUID(app()))).getString("NAME"));
		controller.pause().resume();
		assertEquals(app().getString(R.string.name) + "Bo", ((TextView) main.findViewById(R.id.tv_nickname)).getText());

		// Empty closes without a change.
		main.findViewById(R.id.tv_nickname).performClick();
		dialog = PhoneHost.next(DialogUpdateName.class);
		((EditText) dialog.findViewById(R.id.et_rename)).setText("");
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals("Bo", own().getName());
		assertEquals("", own().getMTY());
	}

	@Test
	public void phoneBinding() throws Exception {
		main.findViewById(R.id.tv_number).performClick();
		check = PhoneHost.next(ActCheckPhone.class);
		String number = PhoneHost.number();
		EditText phone = check.findViewById(R.id.et_phonenumber);
		EditText code = check.findViewById(R.id.et_yzm);
		Button get = check.findViewById(R.id.btn_getyzm);
		// A number whose first digit is 2 is refused with a toast at once, without a settle.
		phone.setText("2" + number.substring(1));
		get.performClick();
		assertEquals("请输入正确手机号", toast());

		phone.setText(number);
		get.performClick();
		PhoneHost.settle();
		String sms = ClockServer.smsCode(number);
		assertNotNull(sms);
		// The countdown thread needs a moment to post its first tick; after that the button is
		// disabled and shows 59.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(get.isEnabled());
		assertEquals("59", get.getText().toString());

		// Picks any code other than the one sent: 1111 if the real code is 0000, otherwise 0000.
		code.setText("0000".equals(sms) ? "1111" : "0000");
		check.findViewById(R.id.btn_confirm1).performClick();
		PhoneHost.settle();
		assertEquals("验证码或手机号不一至", toast());
		assertFalse(check.isFinishing());

		((EditText) check.findViewById(R.id.et_rename1)).setText("Bo");
		code.setText(sms);
		check.findViewById(R.id.btn_confirm1).performClick();
		PhoneHost.settle();
		assertTrue(check.isFinishing());
		assertEquals(number, own().getPHONE());
		assertEquals("Bo", own().getName());
		assertEquals(number, CacheDB.getNUMBER(app()));

		// Run out here as well as in @After, so that the re-enabled button can be checked.
		runOutCountdown();
		assertTrue(get.isEnabled());
		assertEquals(app().getString(R.string.getyzm), get.getText().toString());
	}

	@Test
	public void phoneBindingRules() throws Exception {
		check = PhoneHost.show(ActCheckPhone.class, new Intent());
		EditText phone = check.findViewById(R.id.et_phonenumber);
		EditText code = check.findViewById(R.id.et_yzm);
		check.findViewById(R.id.btn_confirm1).performClick();
		assertEquals("请输入手机号", toast());
		String number = PhoneHost.number();
		phone.setText(number);
		code.setText("123");
		check.findViewById(R.id.btn_confirm1).performClick();
		assertEquals("请输入正确验证码", toast());

		// Too many codes asked for that number: 203.
		for (int i = 0; i < 5; i++) {
			// Five requests sent from the server side use up the number's allowance, so the app's
			// own request gets the limit toast and the button stays enabled.
			PhoneHost.call("209", new JSONObject().put("UID", me).put("UMO", number));
		}
		check.findViewById(R.id.btn_getyzm).performClick();
		PhoneHost.settle();
		assertEquals("超出验证最大次数", toast());
		assertTrue(check.findViewById(R.id.btn_getyzm).isEnabled());

		// The number of another account (UUP 1): its friends come over with the sync.
		String used = PhoneHost.number();
		// old already owns the number used and has one friend; binding that number on this device
		// should bring the friend's row over.
		int old = PhoneHost.user(used);
		int friend = PhoneHost.friend(old);
		CacheDB.setISIN(app(), true);
		InitPara.sequence = 208;
		phone.setText(used);
		check.findViewById(R.id.btn_getyzm).performClick();
		PhoneHost.settle();
		code.setText(ClockServer.smsCode(used));
		check.findViewById(R.id.btn_confirm1).performClick();
		PhoneHost.settle();
		// runServices runs the sync that the binding started; exactly one row for the friend shows
		// it arrived once.
		PhoneHost.runServices();
		assertEquals(1, SqlliteDBOper.create(app()).findAllByWhere(Friendship.class, "uid=" + friend).size());
	}

	@Test
	public void feedback() throws Exception {
		main.findViewById(R.id.tv_feedback).performClick();
		ActFeedBack back = PhoneHost.next(ActFeedBack.class);
		back.findViewById(R.id.btn_submit_feedback).performClick();
		assertEquals(app().getString(R.string.please_input), toast());
		assertFalse(back.isFinishing());
		String text = "Too loud " + me;
		((EditText) back.findViewById(R.id.et_backcontent)).setText(text);
		back.findViewById(R.id.btn_submit_feedback).performClick();
		assertEquals(app().getString(R.string.commitesuccess), toast());
		assertTrue(back.isFinishing());
		// The toast and finish come before the request completes; settle lets it reach the server.
		PhoneHost.settle();
		assertTrue(ClockServer.feedback().contains(text));
	}
}
