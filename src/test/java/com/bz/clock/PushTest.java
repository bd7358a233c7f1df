/*
 * Sends push-service broadcasts through PhoneHost and checks what the receiver does with them.
 * MESSAGE and notification clicks start the main screen with their payload, while MTY 7 opens
 * MyWebView on a URL. Shown notifications apply alarm and friend changes to the local store. click
 * passes the custom content as its own extra, while show embeds it in the public_msg text. Results
 * are read back through DbUntil, the started-activity queue and the shadow AlarmManager.
 */
package com.bz.clock;

import static com.bz.clock.PhoneHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bz.clock.db.DbUntil;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.Friendship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Action prefix the broadcasts use; tests append MESSAGE, notification.CLICK or
	 * notification.SHOW.
	 */
	private static final String PUSH = "com.baidu.android.pushservice.action.";

	@Before
	public void setUp() throws Exception {
		PhoneHost.boot();
	}

	private void click(String custom) throws Exception {
		PhoneHost.broadcast(new Intent(PUSH + "notification.CLICK").putExtra("extra_extra_custom_content", custom)
				.putExtra("notification_title", "title"));
	}

	/** A notification arrives; the push service passes its custom content inside public_msg. */
	private void show(String custom) throws Exception {
		// The JSON payload is embedded in a longer string after "mCustomContent = ", so the
		// receiver must take it out of that text.
		PhoneHost.broadcast(new Intent(PUSH + "notification.SHOW").putExtra("public_msg",
				"PublicMsg{mTitle=t, mCustomContent = " + custom + "}"));
	}

	private Alarmlist alarm(String rid) {
		return DbUntil.getInstance(app()).getalarmbyrid(app(), rid);
	}

	private Friendship friend(int uid) {
		// uid is concatenated into the where clause. Exactly one row must match, so a duplicate
		// save fails here.
		List<Friendship> list = DbUntil.getInstance(app()).searchfriendlist(app(), "uid=" + uid);
		assertEquals(1, list.size());
		return list.get(0);
	}

	@Test
	public void messageAndClickOpenMainScreen() throws Exception {
		PhoneHost.broadcast(new Intent(PUSH + "MESSAGE").putExtra("message_string", "hello"));
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActAlarmMain.class.getName(), i.getComponent().getClassName());
		// The MESSAGE text is forwarded under the key message.
		assertEquals("hello", i.getStringExtra("message"));
		click("{\"MTY\":2}");
		i = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActAlarmMain.class.getName(), i.getComponent().getClassName());
		// A click forwards the custom content and the title unchanged.
		assertEquals("{\"MTY\":2}", i.getStringExtra("extra_extra_custom_content"));
		assertEquals("title", i.getStringExtra("notification_title"));
		// A notification without custom content opens the main screen too.
		click(null);
		i = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActAlarmMain.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void webPageFromNotification() throws Exception {
		String url = "http://news.example/a";
		// MTY 7 carries URL and TIL: the page loads URL and shows TIL as its title.
		click("{\"MTY\":7,\"URL\":\"" + url + "\",\"TIL\":\"News\"}");
		MyWebView page = PhoneHost.next(MyWebView.class);
		WebView web = page.findViewById(R.id.wv_showinfo);
		View spinner = page.findViewById(R.id.ivcircle);
		assertEquals("News", ((TextView) page.findViewById(R.id.titlename)).getText().toString());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The spinner animates while loading. onPageFinished is called by hand here, and it clears
		// the animation.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertNotNull(spinner.getAnimation());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertNull(spinner.getAnimation());
		// a tap reloads
		web.loadUrl("about:blank");
		spinner.performClick();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertNotNull(spinner.getAnimation());
	}

	@Test
	public void shownAlarmPushes() throws Exception {
		int me = PhoneHost.register();
		int sender = PhoneHost.friend(me);
		String rid = PhoneHost.alarm(sender, me);
		// 1: a new alarm from a friend is fetched (203)
		show("{\"MTY\":1,\"RID\":\"" + rid + "\"}");
		assertEquals(1, alarm(rid).getRTY());
		assertEquals(sender, alarm(rid).getUID());
		assertEquals(0, alarm(rid).getRST());
		// 2: its state changes
		show("{\"MTY\":2,\"RID\":\"" + rid + "\",\"RRS\":1}");
		assertEquals(1, alarm(rid).getRST());
		// after a reboot the accepted alarm is scheduled again
		PhoneHost.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		Intent ring = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(alarm(rid).getId(), ring.getIntExtra("ID", -1));
		// 3: deleted by its sender: hidden and no longer scheduled
		show("{\"MTY\":3,\"RID\":\"" + rid + "\"}");
		// Ringstate 3 hides the row, and with no other alarm nothing stays scheduled.
		assertEquals(3, alarm(rid).getRingstate());
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void shownFriendPushes() throws Exception {
		PhoneHost.register();
		// 5: a request is saved as waiting
		show("{\"MTY\":5,\"UID\":90001,\"UNAME\":\"Li\",\"UC\":\"hi\",\"FSE\":3}");
		assertEquals(4, friend(90001).getType());
		assertEquals("3", friend(90001).getFSE());
		// 6: the answer updates that row, or saves a new one
		show("{\"MTY\":6,\"UID\":90001,\"UNAME\":\"Li\",\"UC\":\"\",\"FRS\":1,\"FSE\":3}");
		assertEquals(1, friend(90001).getType());
		show("{\"MTY\":6,\"UID\":90002,\"UNAME\":\"Wang\",\"UC\":\"\",\"FRS\":2,\"FSE\":4}");
		assertEquals(2, friend(90002).getType());
		assertEquals("Wang", friend(90002).getName());
	}
}
