package com.bz.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.bz.clock.db.CacheDB;
import com.bz.clock.db.DbUntil;
import com.bz.clock.net.OpControl;
import com.bz.clock.net.URLConnect;
import com.bz.clock.net.respi.msg.MsgA;
import com.bz.clock.tools.InitPara;
import com.bz.clock.tools.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import clockserver.ClockServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's part under Robolectric, which only records what the app asks the system for: it
 * opens the activities and runs the services the app starts (an activity that is still open gets
 * the intent through onNewIntent), lets the app's network threads finish and hands their replies
 * to the main thread, and fires the scheduled alarm. Used by the start (AppStart) and the tests.
 */
public class PhoneHost {
	/**
	 * One controller per activity class: a second start of an open class goes to onNewIntent
	 * instead of a new instance.
	 */
	private static final Map<Class<?>, ActivityController<? extends Activity>> open = new HashMap<>();

	/**
	 * Starts the server stand-in and clears what the app keeps in statics between two runs in one
	 * JVM (each run gets a new application and database).
	 */
	public static void boot() throws Exception {
		// Started first so the requests sent at the app's start have a server.
		ClockServer.start();
		// Controllers from an earlier run belong to an earlier application.
		open.clear();
		// The names must match the CacheDB fields exactly, or getDeclaredField throws.
		for (String name : new String[] { "UUID", "NAME", "NUMBER", "TIPDATE" }) {
			set(CacheDB.class, name, null);
		}
		// Field.set unboxes the 0, so these fields must be numeric primitives.
		for (String name : new String[] { "UID", "MAINFIRST", "FRIENDFIRST" }) {
			set(CacheDB.class, name, 0);
		}
		set(DbUntil.class, "dbuntil", null);
		set(DbUntil.class, "db", null);
		// Back to their starting values so one run's flags do not carry into the next.
		InitPara.isconnect = true;
		InitPara.sequence = 0;
		InitPara.click = true;
		InitPara.isconnecting = false;
	}

	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// A null target works only for static fields.
		field.set(null, value);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main thread until it is idle and no request to the server is still on its way.
	 */
	public static void settle() throws InterruptedException {
		// 1500 rounds of 20 ms: about 30 s before it gives up.
		for (int i = 0; i < 1500; i++) {
			// The check runs after idling, so a reply posted by a thread that just finished leaves
			// the looper busy and forces another round.
			shadowOf(Looper.getMainLooper()).idle();
			if (!requestRunning() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException("the app's requests did not finish");
	}

	static boolean requestRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// An OpControl thread that is alive may still post a reply.
			if (thread instanceof OpControl && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Binds the push service as the app does at its start, which registers the user with the
	 * server and syncs; returns the user's uid.
	 */
	public static int register() throws Exception {
		// api_key is read from the manifest meta-data. The services the binding starts do the
		// registration and the sync.
		PushManager.startWork(app(), 0, Utils.getMetaValue(app(), "api_key"));
		settle();
		runServices();
		return CacheDB.getUID(app());
	}

	/**
	 * Opens the launcher activity as a tap on the app's icon does.
	 */
	public static ActInit launch() throws Exception {
		return show(ActInit.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/**
	 * Opens the activity the app started last, or null when it started none.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() throws Exception {
		// Takes the recorded intent off the list, so each started activity is opened once.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// Works only for explicit intents; getComponent() must be set.
		return show((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/**
	 * Opens the activity the app started last, which must be of the given class.
	 */
	public static <T extends Activity> T next(Class<T> expected) throws Exception {
		T activity = next();
		if (activity == null || activity.getClass() != expected) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + activity);
		}
		return activity;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T show(Class<T> cls, Intent intent) throws Exception {
		ActivityController<T> controller = (ActivityController<T>) open.get(cls);
		// Only a live activity gets newIntent; a finishing or destroyed one is replaced by a new
		// controller.
		if (controller != null && !controller.get().isFinishing() && !controller.get().isDestroyed()) {
			controller.newIntent(intent);
		} else {
			// setClass makes the intent explicit for Robolectric.
			intent.setClass(app(), cls);
			controller = Robolectric.buildActivity(cls, intent).setup();
			open.put(cls, controller);
		}
		// Runs on both paths, so the activity's requests are answered before it is returned.
		settle();
		return controller.get();
	}

	/**
	 * Runs every service the app has started, with the intent it was started with.
	 */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception {
		Intent intent;
		// Loops until none is left, so services started by a service also run.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Each start makes a new service instance, which is never destroyed.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			settle();
		}
	}

	/**
	 * Delivers a broadcast to the receivers the manifest registers, then runs what they start.
	 */
	public static void broadcast(Intent intent) throws Exception {
		// Limits delivery to this app's receivers.
		intent.setPackage(app().getPackageName());
		app().sendBroadcast(intent);
		settle();
		runServices();
	}

	/**
	 * Fires the alarm the app has scheduled: opens what its PendingIntent names.
	 */
	public static <T extends Activity> T fireAlarm() throws Exception {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Throws NullPointerException when nothing is scheduled.
		PendingIntent operation = shadowOf(am).getNextScheduledAlarm().operation;
		am.cancel(operation);
		// The saved intent must name an activity class explicitly.
		Intent intent = shadowOf(operation).getSavedIntent();
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return show(cls, intent);
	}

	/**
	 * Sends one request to the server as another device would (the app's framing and keys) and
	 * returns the answer, e.g. call("200", {UUID, TYPE, CH}) makes a second user.
	 */
	public static JSONObject call(String path, JSONObject request) {
		MsgA msg = new MsgA(app()) {
			@Override
			public byte[] masharl() throws Exception {
				// The body is encoded as the app encodes its own requests, so the server reads it
				// like a phone's request.
				return Encode3DES(request.toString());
			}

			@Override
			public String getUrlString() {
				return "http://api.clock.example:9610/" + path;
			}

			@Override
			public void unmasharl(byte[] resp) {
			}
		};
		return msg.bytetojson(URLConnect.connect(msg));
	}

	/**
	 * Registers another user (another device) and makes it a friend of uid: its request, then
	 * uid's agreement. Returns the new user's uid.
	 */
	public static int friend(int uid) throws Exception {
		int peer = user(null);
		// 206 is the peer's request to uid.
		call("206", new JSONObject().put("UID", peer).put("FID", uid).put("FNAME", "").put("UC", "hi"));
		// 204 with MTY 5 for the peer is uid's agreement.
		call("204", new JSONObject().put("UID", uid)
				.put("LIST", new JSONArray().put(new JSONObject().put("MTY", 5).put("FID", peer))));
		return peer;
	}

	/**
	 * Friend from sends uid to a one-off alarm for tomorrow 08:00 (205); returns its RID.
	 */
	public static String alarm(int from, int to) throws Exception {
		// The yyyyMMdd date of 24 hours from now, so the one-off alarm lies in the future.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));
		// RZQ 0 is the one-off mode, whose RDA is "yyyyMMdd".
		JSONObject info = new JSONObject().put("RTB", "wake").put("RZQ", 0).put("RDA", day).put("RTI", "0800")
				.put("RZD", 0).put("RNO", "").put("UID", from).put("FID", new JSONArray().put(to)).put("RTY", 9);
		// Throws JSONException when the answer has no LIST.
		return call("205", new JSONObject().put("UID", from).put("INFO", info)).getJSONArray("LIST")
				.getJSONObject(0).getString("RID");
	}

	/**
	 * Static and never reset by boot, so numbers stay unique across runs in one JVM.
	 */
	private static int numbers = 1000;

	/**
	 * A mobile number that nobody in this run has used, e.g. "17700001000".
	 */
	public static synchronized String number() {
		// 1000 gives 11 digits, "17700001000". After 9999 the counter gives 12 digits,
		// "177000010000".
		return "1770000" + numbers++;
	}

	/**
	 * Registers another user (another device); with a number, binds it to that user. Returns the
	 * new user's uid.
	 */
	public static int user(String number) throws Exception {
		// The nanoTime suffix makes a new UUID on each call, so each call is a new device.
		int uid = call("200", new JSONObject().put("UUID", "user" + System.nanoTime()).put("TYPE", 1)
				.put("CH", 202)).getInt("UID");
		if (number != null) {
			bind(uid, number);
		}
		return uid;
	}

	/**
	 * Binds the number to that user with the SMS code the server sends it (209, 210).
	 */
	public static void bind(int uid, String number) throws Exception {
		call("209", new JSONObject().put("UID", uid).put("UMO", number));
		// The code is read from the server after 209, so 209 must come first.
		call("210", new JSONObject().put("UID", uid).put("UMO", number).put("UCK", ClockServer.smsCode(number))
				.put("UNA", ""));
	}
}
