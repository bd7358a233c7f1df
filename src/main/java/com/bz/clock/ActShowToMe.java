/*
 * Shows one alarm loaded from the local database by the intent's "ID" extra and lets the user
 * change its ringtone and switch, then writes the changes back. getpushinfo fills the views from
 * the alarm and clears any ring path picked for an earlier alarm, on both first start and each new
 * intent. Tapping the ring row opens the system alarm-ringtone picker, and onActivityResult turns
 * the picked URI into a file path and a label. The update button copies that path and the switch
 * state into the shared alarm field, sends a server message only when the switch state changed,
 * saves the row and closes the screen.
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

import com.bz.clock.db.DbUntil;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.DbConstant;
import com.bz.clock.net.util.Operation204I;
import com.bz.clock.view.SwitchButton;
import com.bz.clock.view.adapter.util.FormatToShow;

import org.json.JSONException;

public class ActShowToMe extends ActBase implements View.OnClickListener {
	private RelativeLayout rl_info_title, rlringing;
	private TextView ring_date, ring_time, ring_tag, tv_remark, tv_from,
			tv_defult;
	private SwitchButton btn_switch;
	private Button btn_update, btn_write_back;
	private Alarmlist alarm;
	/**
	 * Request code for the ringtone picker; onActivityResult acts only on results carrying this
	 * code.
	 */
	public static final int ButtonAlarm = 1;
	/**
	 * ling is the label text shown in tv_defult; path is a ring file path picked on this screen
	 * and reaches the alarm only through the update button.
	 */
	private String ling, path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_receive_update);
		rl_info_title = (RelativeLayout) findViewById(R.id.rl_info_title);
		ring_date = (TextView) findViewById(R.id.ring_date);
		ring_time = (TextView) findViewById(R.id.ring_time);
		ring_tag = (TextView) findViewById(R.id.ring_tag);
		tv_remark = (TextView) findViewById(R.id.tv_recive_remark);
		tv_from = (TextView) findViewById(R.id.tv_from);
		btn_write_back = (Button) findViewById(R.id.btn_write_back);
		btn_write_back.setOnClickListener(this);
		rlringing = (RelativeLayout) findViewById(R.id.ll_ring);
		rlringing.setOnClickListener(this);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		tv_defult = (TextView) findViewById(R.id.tv_defult);
		btn_switch = (SwitchButton) findViewById(R.id.btn_switch);
		getpushinfo(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 更新显示的闹钟信息
		getpushinfo(intent);
	}

	private void getpushinfo(Intent intent) {
		// 拿到intet，显示页面，拿到数据库中数据
		rl_info_title.setBackgroundResource(R.color.orage);
		// An ID of 0, which is also what a missing extra gives, loads nothing and leaves the views
		// and the current alarm as they were.
		int id = intent.getIntExtra("ID", 0);
		if (id != 0) {
			SqlliteDBOper db = SqlliteDBOper.create(this);
			alarm = db.findById(id, Alarmlist.class);
			// A ringtone picked for the alarm shown before is not carried over to this one.
			path = null;
			ring_date.setText(FormatToShow.getdate(this, alarm.getRZQ(),
					alarm.getRDA()));
			ring_time.setText(FormatToShow.getalarm(alarm.getRTI()));
			ring_tag.setText(alarm.getRTB());
			tv_remark.setText(alarm.getRNO());
			tv_from.setText(DbUntil.getInstance(this).getfrindsname(this,
					alarm.getUID()));
			// The switch is drawn inverted: an alarm with RZD_OK shows unchecked and any other RZD
			// value shows checked.
			if (alarm.getRZD() == DbConstant.RZD_OK) {
				btn_switch.setChecked(false);
			} else {
				btn_switch.setChecked(true);
			}
			// When the alarm has no stored ring, the label keeps whatever text it already had.
			if (alarm.getRing() != null) {
				ling = getFileName(alarm.getRing());
				ling = ling + "(自选)";
				tv_defult.setText(ling);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ButtonAlarm:
				// Any exception while resolving the pick is caught and ignored; setText comes
				// last, so the label then keeps its previous text.
				try {
					Uri uri = data
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					path = getAbsoluteRingPath(uri);
					ling = getFileName(path);
					ling = ling + getResources().getString(R.string.zixuan);
					tv_defult.setText(ling);
				} catch (Exception e) {

				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_ring:
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			// 设置铃声的类型
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_ALARM);
			// 设置Ringtone Picker的标题
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources()
					.getString(R.string.settingring));
			startActivityForResult(intent, ButtonAlarm);
			break;
		case R.id.btn_update:
			// Checked maps to RZD 0 and unchecked to 1, the same inverted mapping used when
			// loading RZD.
			int rzd=DbConstant.RZD_NOT;
			if(btn_switch.isChecked()){
				rzd=DbConstant.RZD_NOT;
			}else{
				rzd=DbConstant.RZD_OK;
			}
			// A picked ring path is stored; the stored one stays when none was picked. An RZD
			// change is also sent through msg204_MTY4.
			if (path != null) {
				alarm.setRing(path);
			}
			// The server message goes out only when the switch value moved, so a ring change alone
			// is saved locally only; a JSONException is logged and the local update still runs.
			if (alarm.getRZD() != rzd) {
				alarm.setRZD(rzd);
				Operation204I operation = new Operation204I(this);
				try {
					operation.msg204_MTY4(alarm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SqlliteDBOper db = SqlliteDBOper.create(this);
			db.update(alarm);
			finish();
			break;
		case R.id.btn_write_back:
			finish();
			break;
		}
	}

	// 由URI获取路径
	private String getAbsoluteRingPath(Uri uri) {
		String ringPath = "";
		// The DATA column holds the file path of a media row; the cursor from managedQuery is left
		// for the activity to manage, so it is not closed here, and with no cursor the URI's own
		// path is used instead.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);

		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			ringPath = cursor.getString(column_index);
		} else {
			ringPath = uri.getPath();
		}

		return ringPath;
	}

	/**
	 * Returns the text between the last slash and the last dot, e.g. "/sdcard/Ringtones/wake.mp3"
	 * gives "wake"; the result is null when either character is missing.
	 */
	private String getFileName(String apath) {
		int i = apath.lastIndexOf("/");
		int j = apath.lastIndexOf(".");
		if (i != -1 && j != -1) {
			return apath.substring(i + 1, j);
		} else {
			return null;
		}
	}
}
