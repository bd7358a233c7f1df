/*
 * Shows an alarm that a friend sent and lets the user accept it, refuse it once, or refuse all and
 * end the friendship. onCreate loads the alarm by the "RID" extra and fills the views through
 * setinfo. Each response reports the answer through Operation204I and updates the local database
 * before returning to ActAlarmMain. Tapping the ring row opens the system alarm-tone picker.
 * onActivityResult fills path, which an accept later stores on the alarm.
 */
package com.bz.clock;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bz.clock.alarmutil.OpAlarm;
import com.bz.clock.db.DbUntil;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.DbConstant;
import com.bz.clock.net.util.Operation204I;
import com.bz.clock.tools.InitPara;
import com.bz.clock.view.adapter.util.FormatToShow;

import org.json.JSONException;

public class ActShowReceive extends ActBase implements View.OnClickListener {

	private Button btn_refuse;
	private Button btn_receive;
	private Button btn_refuse_onece;

	private RelativeLayout rlringing;
	private RelativeLayout rl_info_title;
	private TextView ring_date;
	private TextView ring_time;
	private TextView tv_lable;
	private TextView tv_from;
	private TextView tv_recive_remark;
	private TextView tv_defult;
	private Button btn_back;

	/**
	 * Absolute file path of the picked tone; it stays null until the picker returns, and an accept
	 * only overrides the ring when it is set.
	 */
	private String path = null;
	/**
	 * Tone name shown in tv_defult: the file name without its extension, plus the zixuan suffix.
	 */
	private String ling = null;

	private Alarmlist alarm = null;
	/**
	 * Request code for the tone picker, matched in onActivityResult.
	 */
	public static final int ButtonAlarm = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_receive);
		btn_refuse = (Button) findViewById(R.id.btn_refuse);
		btn_receive = (Button) findViewById(R.id.btn_receive);
		btn_refuse_onece = (Button) findViewById(R.id.btn_refuse_onece);
		rlringing = (RelativeLayout) findViewById(R.id.ll_ring);
		rl_info_title = (RelativeLayout) findViewById(R.id.rl_info_title);
		tv_recive_remark = (TextView) findViewById(R.id.tv_recive_remark);
		btn_back = (Button) findViewById(R.id.btn_write_back);
		btn_refuse.setOnClickListener(this);
		btn_receive.setOnClickListener(this);
		btn_refuse_onece.setOnClickListener(this);
		rlringing.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		ring_date = (TextView) findViewById(R.id.ring_date);
		ring_time = (TextView) findViewById(R.id.ring_time);
		tv_lable = (TextView) findViewById(R.id.ring_tag);
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_defult = (TextView) findViewById(R.id.tv_defult);

		rl_info_title.setBackgroundResource(R.color.orage);

		String RID = getIntent().getStringExtra("RID");
		// Every handler below uses this alarm, so it is fetched once here.
		alarm = DbUntil.getInstance(this).getalarmbyrid(this, RID);
		setinfo(alarm);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 弹出系统铃声列表
		case R.id.ll_ring:

			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_ALARM);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(
					R.string.settingring));
			this.startActivityForResult(intent, ButtonAlarm);

			break;
		case R.id.btn_refuse_onece:
			// The state is set before msg204_MTY3, so the message goes out with RST_REFUSE; then
			// the local row is deleted.
			alarm.setRST(DbConstant.RST_REFUSE);
			Operation204I operation = new Operation204I(this);
			try {
				operation.msg204_MTY3(alarm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DbUntil.getInstance(this).deletealarm(this, alarm);
			Intent intent1 = new Intent(this, ActAlarmMain.class);
			finish();
			InitPara.click = false;
			startActivity(intent1);

			break;

		// 拒绝所有闹铃，并且将好友关系解除
		case R.id.btn_refuse:

			Operation204I operation2 = new Operation204I(this);
			try {
				// Refusing all sends MTY10 for this alarm, then deletes it and calls
				// unablefriendship for the UID the alarm came from, the one named in tv_from.
				operation2.msg204_MTY10(alarm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			alarm.setRST(DbConstant.RST_REFUSE);
			DbUntil.getInstance(this).deletealarm(this, alarm);
			DbUntil.getInstance(this).unablefriendship(this, alarm.getUID());
			Intent intent2 = new Intent(this, ActAlarmMain.class);
			finish();
			InitPara.click = false;
			startActivity(intent2);

			break;

		// 接受闹铃提示
		case R.id.btn_receive:

			Operation204I operation1 = new Operation204I(this);
			// Marked handled before msg204_MTY2 and before the database update, so both carry
			// RST_HANDKE.
			alarm.setRST(DbConstant.RST_HANDKE);
			 
			try {
				operation1.msg204_MTY2(alarm);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (path != null) {

				alarm.setRing(path);
			}
			SqlliteDBOper.create(this).update(alarm);
			OpAlarm opalarm = new OpAlarm();
			// The alarm is updated in the database first, then OpAlarm schedules it and calls
			// setallalarm.
			opalarm.setalarm(this, alarm, true);
			opalarm.setallalarm(this);
			Intent intent3 = new Intent(this, ActAlarmMain.class);
			finish();
			InitPara.click = false;
			startActivity(intent3);

			break;

		case R.id.btn_write_back:
			finish();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled, and super.onActivityResult is called only then.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ButtonAlarm:
				// Any exception in this block is ignored; a field already assigned keeps its new
				// value.
				try {
					Uri pickedUri = data
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					path = getAbsoluteRingPath(pickedUri);
					ling = getFileName(path);
					// For example, a path ending "/Bell.ogg" gives "Bell" followed by the zixuan
					// text.
					ling = ling + getResources().getString(R.string.zixuan);
					tv_defult.setText(ling);
				} catch (Exception e) {

				}

				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setinfo(Alarmlist alarm) {

		ring_date.setText(FormatToShow.getdate(this, alarm.getRZQ(),
				alarm.getRDA()));
		ring_time.setText(FormatToShow.getalarm(alarm.getRTI()));
		tv_lable.setText(alarm.getRTB());
		tv_from.setText(DbUntil.getInstance(this).getfrindsname(this,
				alarm.getUID()));
		tv_recive_remark.setText(alarm.getRNO());
		// RST values above 1 hide all three response buttons and show a notice; lower values show
		// them.
		if (alarm.getRST() > 1) {
			btn_refuse.setVisibility(View.GONE);
			btn_receive.setVisibility(View.GONE);
			btn_refuse_onece.setVisibility(View.GONE);
			Toast.makeText(this,"已拒绝或者删除该内容",
					Toast.LENGTH_LONG).show();
		} else {
			btn_refuse.setVisibility(View.VISIBLE);
			btn_receive.setVisibility(View.VISIBLE);
			btn_refuse_onece.setVisibility(View.VISIBLE);
		}

	}

	private String getAbsoluteRingPath(Uri uri) {
		// Reads the "_data" column; Images.Media.DATA is the shared MediaColumns constant, so it
		// also works for audio URIs.
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			return cursor.getString(column_index);

		} else {
			// With no cursor, the URI's own path is used.
			return uri.getPath();
		}

	}

	private String getFileName(String apath) {
		// Takes the text between the last "/" and the last ".", e.g. "/alarms/Bell.ogg" gives
		// "Bell"; a path with neither character gives null.
		int start = apath.lastIndexOf("/");
		int end = apath.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return apath.substring(start + 1, end);
		} else {
			return null;
		}
	}

}
