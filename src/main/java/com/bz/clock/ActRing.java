/*
 * Full-screen alarm that wakes and unlocks the device. It loads the Alarmlist row named by the ID
 * extra and colors the screen by alarm type. It then plays a looping sound, with optional
 * vibration. The ring ends through closealarm, called by the 30-second timer or by the stop or
 * back keys, and the isfinish flag keeps the timer from closing again after the user does.
 * closealarm saves the alarm's next state, reschedules all alarms, releases the wake lock and
 * re-enables the keyguard.
 */
package com.bz.clock;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bz.clock.alarmutil.OpAlarm;
import com.bz.clock.db.DbUntil;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.DbConstant;
import com.bz.clock.net.respi.Resp204I;
import com.bz.clock.tools.SetAlarmUtil;
import com.bz.clock.tools.TipHelper;
import com.bz.clock.view.adapter.util.FormatToShow;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "Wakelock" })
public class ActRing extends ActBase implements View.OnClickListener, Resp204I {
	private Button btn_stop;
	private MediaPlayer player;
	private Alarmlist alarm;
	private TextView tv_label;
	private TextView tv_time;
	private TextView tv_ring_from;
	private TextView tv_ring_emarks;
	private TextView tv_ringtime;
	// Auto-stop delay in milliseconds (30 seconds).
	private final long MAXRING = 30000;
	private WakeLock mWakeLock;
	private KeyguardLock mKeyguardLock;
	// While true, the timer message closes the alarm. The stop button and back key set it to false
	// before closing, so the timer skips a second close.
	private boolean isfinish = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ring);
		btn_stop = (Button) findViewById(R.id.btn_stop);
		btn_stop.setOnClickListener(this);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_ring_from = (TextView) findViewById(R.id.tv_ring_from);
		tv_ring_emarks = (TextView) findViewById(R.id.tv_ring_emarks);
		tv_ringtime = (TextView) findViewById(R.id.tv_ringtime);

		// 获取并点亮屏幕
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = keyguardManager
				.newKeyguardLock("KeyguardLock");

		// Unlocks the keyguard so the ring screen shows over the lock screen; closealarm enables
		// it again.
		mKeyguardLock.disableKeyguard();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "KeyguardLock");
		// Held until closealarm releases it.
		mWakeLock.acquire();
		// Posts one message after MAXRING, or earlier if interrupted. The handler then calls
		// closealarm but not finish(), so the screen stays up after an auto-stop.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				try {
					Thread.sleep(MAXRING);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				mhandler.sendMessage(message);
			}
		});
		t.start();
		// getInfo must run before ring(), which reads the alarm loaded here. Without extras, alarm
		// is never set.
		getInfo(getIntent());
		ring();
	}

	private void getInfo(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			SqlliteDBOper db = SqlliteDBOper.create(this);
			alarm = db.findById(bundle.getInt("ID"), Alarmlist.class);
			tv_label.setText(alarm.getRTB());
			tv_time.setText(FormatToShow.getalarm(alarm.getRTI()));
			// Alarms of type RTY_TOME get the orange skin, the RNO note when present, and the
			// sender's name looked up by UID. All other alarms get the green skin.
			if (alarm.getRTY() == DbConstant.RTY_TOME) {
				setSkin(R.drawable.btn_ring_friend_, getResources().getColor(
						R.color.orage));
				if (alarm.getRNO() != null) {
					tv_ring_emarks.setText(alarm.getRNO());
				}
				tv_ring_from.setText(DbUntil.getInstance(this).getfrindsname(
						this, alarm.getUID()));
			} else {
				setSkin(R.drawable.btn_ring_own_, getResources().getColor(
						R.color.green));
			}
			tv_ringtime.setText(FormatToShow.getdate(this, alarm.getRZQ(),
					alarm.getRDA()));
		}
	}

	private void setSkin(int drawable, int color) {
		btn_stop.setBackgroundResource(drawable);
		tv_label.setTextColor(color);
		tv_time.setTextColor(color);
		tv_ring_from.setTextColor(color);
		tv_ring_emarks.setTextColor(color);
		tv_ringtime.setTextColor(color);
	}

	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isfinish) {
				closealarm();
			}

		}
	};

	private void ring() {
		isfinish = true;
		// Vibration runs only when RZD equals RZD_OK.
		if (alarm.getRZD() == DbConstant.RZD_OK) {
			TipHelper.Vibrate(this, 1500);
		}

		try {
			// With no ring path, the bundled raw sound plays. Otherwise the path goes to
			// setDataSource and is prepared synchronously. Any failure is shown as a toast, and
			// the screen continues without sound.
			if (alarm.getRing() == null) {
				player = MediaPlayer.create(this, R.raw.defult);
				player.setLooping(true);
				player.start();
			} else {
				player = new MediaPlayer();
				player.setDataSource(alarm.getRing());
				player.setLooping(true);
				player.prepare();
				player.start();
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_stop:
			isfinish = false;
			closealarm();
			finish();
			break;
		}
	}

	// Player errors are swallowed so the alarm is still saved and the locks are still released.
	private synchronized void closealarm() {
		try {
			player.stop();
			player.release();
		} catch (Exception e) {

		}
		SetAlarmUtil setUtils = new SetAlarmUtil();
		// Alarms whose RZQ is RZQ_TIME get ringstate 1. Others get a new nextring from
		// change2long.
		if (alarm.getRZQ()==DbConstant.RZQ_TIME) {
			alarm.setRingstate(1);
		} else {
			alarm.setNextring(setUtils.change2long(alarm));
		}
		SqlliteDBOper db = SqlliteDBOper.create(this);
		db.update(alarm);
		OpAlarm op = new OpAlarm();
		// Runs after db.update, so the saved alarm state is in the database when all alarms are
		// rescheduled.
		op.setallalarm(this);

		try {
			// Wrapped in try because WakeLock.release throws a RuntimeException when the lock is
			// no longer held, as on a second close.
			mWakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mKeyguardLock.reenableKeyguard();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) stops the alarm; held-key repeats go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			isfinish = false;
			closealarm();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Every response code closes the activity.
	@Override
	public void i204resp(int what, JSONObject json, JSONArray sendjson) {

		switch (what) {
		default:
			finish();
			break;
		}
	}
}
