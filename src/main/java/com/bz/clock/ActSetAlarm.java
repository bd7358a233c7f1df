/*
 * Screen for creating or editing one alarm: a repeat mode (once, weekly, monthly or yearly),
 * wheel-picked date and time, weekday toggles, a label, an on/off switch and a ringtone. The mode
 * lives in TYPE. The four mode methods set it and show only the wheels that mode uses, and getdate
 * turns the wheels or weekday flags into that mode's date string. When the launching intent
 * carries a nonzero ID, getpushinfo loads that row, parses its stored date and time strings back
 * into wheel positions and turns the save button into an update button. On save, the label, date
 * string, time string, switch state, ringtone path and mode go to SetAlarmUtil, but only if it
 * computes a next ring time more than two seconds ahead.
 */
package com.bz.clock;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.DbConstant;
import com.bz.clock.tools.SetAlarmUtil;
import com.bz.clock.view.SwitchButton;
import com.bz.clock.view.wheelview.WheelView;

/**
 * Acts as the click listener for every view registered in setOnClick; onClick dispatches on the
 * view ID. The fields selectweak, TYPE, id and path carry state from loading through editing to
 * saving.
 */
public class ActSetAlarm extends ActBaseSetAlarm implements View.OnClickListener {

	/**
	 * One flag per weekday, index 0 for Monday through 6 for Sunday. A day counts as chosen when
	 * its flag is false, and getdate writes index plus one, so Monday and Friday chosen give "15".
	 */
	private boolean[] selectweak;
	private Button btn_save, btn_monday, btn_tuesday, btn_wednesday,
			btn_thursday, btn_friday, btn_saturday, btn_sunday, btn_onece,
			btn_week, btn_month, btn_years, btn_back;
	private SwitchButton btn_switch;
	private RelativeLayout rlringing, rlrzq;
	private TextView tv_ring;
	private EditText et_rtb;
	/**
	 * Request code for the ringtone picker, matched again in onActivityResult.
	 */
	public static final int ButtonAlarm = 1;
	/**
	 * path is the ringtone file path handed to save or update, null until one is loaded or picked;
	 * ling is the label shown in tv_ring.
	 */
	private String path, ling;
	/**
	 * TYPE is the repeat mode and is changed only by the four mode methods; it decides which
	 * wheels show and how getdate builds the date. id is the alarm row taken from the intent,
	 * where 0 means a new alarm.
	 */
	private int TYPE = DbConstant.RZQ_TIME, id;
	private ImageView iv_onece, iv_week, iv_month;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_alarm);
		// Order matters: views are looked up before listeners use them, init allocates selectweak
		// before getpushinfo marks loaded weekdays in it, and getpushinfo runs last so a loaded
		// alarm's mode replaces the once layout set by init.
		findview();
		setOnClick();
		setadapter();
		getring();
		init();
		getpushinfo(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity can be reused with a different alarm ID, so the fields are filled again
		// from the new intent, after the weekdays of the alarm shown before are cleared.
		setweak();
		for (Button day : new Button[] { btn_monday, btn_tuesday, btn_wednesday, btn_thursday,
				btn_friday, btn_saturday, btn_sunday }) {
			day.setBackgroundResource(R.drawable.rzq_bg);
			day.setTextColor(Color.BLACK);
		}
		// With ID 0 in the new intent only the save button text changes, so the previous mode and
		// wheel positions stay on screen.
		getpushinfo(intent);
	}

	private void findview() {
		clock_year = (WheelView) findViewById(R.id.clock_year);
		clock_month = (WheelView) findViewById(R.id.clock_month);
		clock_day = (WheelView) findViewById(R.id.clock_day);
		clock_hours = (WheelView) findViewById(R.id.clock_hours);
		clock_minute = (WheelView) findViewById(R.id.clock_minute);
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_day = (TextView) findViewById(R.id.tv_day);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_switch = (SwitchButton) findViewById(R.id.btn_switch);
		rlringing = (RelativeLayout) findViewById(R.id.rlringing);
		rlrzq = (RelativeLayout) findViewById(R.id.rlrzq);
		tv_ring = (TextView) findViewById(R.id.tv_ring);
		et_rtb = (EditText) findViewById(R.id.et_rtb);
		btn_onece = (Button) findViewById(R.id.btn_onece);
		btn_week = (Button) findViewById(R.id.btn_week);
		btn_month = (Button) findViewById(R.id.btn_month);
		btn_years = (Button) findViewById(R.id.btn_years);
		iv_onece = (ImageView) findViewById(R.id.iv_onece);
		iv_week = (ImageView) findViewById(R.id.iv_week);
		iv_month = (ImageView) findViewById(R.id.iv_month);
		btn_monday = (Button) findViewById(R.id.btn_monday);
		btn_tuesday = (Button) findViewById(R.id.btn_tuesday);
		btn_wednesday = (Button) findViewById(R.id.btn_wednesday);
		btn_thursday = (Button) findViewById(R.id.btn_thursday);
		btn_friday = (Button) findViewById(R.id.btn_friday);
		btn_saturday = (Button) findViewById(R.id.btn_saturday);
		btn_sunday = (Button) findViewById(R.id.btn_sunday);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	private void setOnClick() {
		btn_save.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		rlringing.setOnClickListener(this);
		btn_onece.setOnClickListener(this);
		btn_week.setOnClickListener(this);
		btn_month.setOnClickListener(this);
		btn_years.setOnClickListener(this);
		btn_monday.setOnClickListener(this);
		btn_tuesday.setOnClickListener(this);
		btn_wednesday.setOnClickListener(this);
		btn_thursday.setOnClickListener(this);
		btn_friday.setOnClickListener(this);
		btn_saturday.setOnClickListener(this);
		btn_sunday.setOnClickListener(this);
	}

	private void init() {
		// When onCreate calls this, TYPE still holds its initial RZQ_TIME, so the once layout is
		// applied.
		switch (TYPE) {
		case DbConstant.RZQ_TIME:
			setonecebtn();
			break;
		case DbConstant.RZQ_WEEK:
			setweekbtn();
			break;
		case DbConstant.RZQ_MONTH:
			setmonthbtn();
			break;
		case DbConstant.RZQ_YEAR:
			setyearsbtn();
			break;
		default:
			break;
		}
		setweak();
	}

	// 初始化星期选择状态，true 表示未选中
	private void setweak() {
		selectweak = new boolean[7];
		for (int i = 0; i < 7; i++) {
			selectweak[i] = true;
		}
	}

	/**
	 * 跳转的闹钟信息
	 * 
	 * @param intent
	 */
	private void getpushinfo(Intent intent) {
		// A missing extra gives 0, which is treated as a new alarm.
		id = intent.getIntExtra("ID", 0);
		if (id != 0) {
			SqlliteDBOper db = SqlliteDBOper.create(this);
			Alarmlist alarm = db.findById(id, Alarmlist.class);
			int year, month, day, hour, minute;
			switch (alarm.getRZQ()) {
			case DbConstant.RZQ_TIME:
				setonecebtn();
				// Once mode stores RDA as yyyyMMdd and RTI as HHmm. The year wheel index is the
				// year minus 2013, month and day indexes are one less than their values, and hour
				// and minute are used as they are. RDA "20150307" with RTI "0930" puts the wheels
				// on items 2, 2, 6, 9 and 30.
				year = Integer.parseInt(alarm.getRDA().substring(0, 4))
						- 2013;
				month = Integer.parseInt(alarm.getRDA().substring(4, 6)) - 1;
				day = Integer.parseInt(alarm.getRDA().substring(6, 8)) - 1;
				hour = Integer.parseInt(alarm.getRTI().substring(0, 2));
				minute = Integer.parseInt(alarm.getRTI().substring(2, 4));
				clock_year.setCurrentItem(year);
				clock_month.setCurrentItem(month);
				clock_day.setCurrentItem(day);
				clock_hours.setCurrentItem(hour);
				clock_minute.setCurrentItem(minute);
				break;
			case DbConstant.RZQ_WEEK:
				setweekbtn();
				hour = Integer.parseInt(alarm.getRTI().substring(0, 2));
				minute = Integer.parseInt(alarm.getRTI().substring(2, 4));
				// Weekly RDA is a string of weekday digits such as "135"; setweekday marks each
				// digit in selectweak and colors its button.
				setweekday(alarm.getRDA());
				clock_hours.setCurrentItem(hour);
				clock_minute.setCurrentItem(minute);
				break;
			case DbConstant.RZQ_MONTH:
				setmonthbtn();
				// Monthly RDA holds only the two-digit day, so "15" puts the day wheel on item 14.
				day = Integer.parseInt(alarm.getRDA().substring(0, 2)) - 1;
				hour = Integer.parseInt(alarm.getRTI().substring(0, 2));
				minute = Integer.parseInt(alarm.getRTI().substring(2, 4));
				clock_day.setCurrentItem(day);
				clock_hours.setCurrentItem(hour);
				clock_minute.setCurrentItem(minute);
				break;
			case DbConstant.RZQ_YEAR:
				setyearsbtn();
				// Yearly RDA is MMdd: "1225" gives month item 11 and day item 24.
				month = Integer.parseInt(alarm.getRDA().substring(0, 2)) - 1;
				day = Integer.parseInt(alarm.getRDA().substring(2, 4)) - 1;
				hour = Integer.parseInt(alarm.getRTI().substring(0, 2));
				minute = Integer.parseInt(alarm.getRTI().substring(2, 4));
				clock_month.setCurrentItem(month);
				clock_day.setCurrentItem(day);
				clock_hours.setCurrentItem(hour);
				clock_minute.setCurrentItem(minute);
				break;
			default:
				break;
			}
			et_rtb.setText(alarm.getRTB());
			// The switch is on for RZD_NOT and off otherwise; onClick uses the same mapping when
			// saving.
			if (alarm.getRZD() == DbConstant.RZD_NOT)
				btn_switch.setChecked(true);
			else
				btn_switch.setChecked(false);
			// The alarm keeps its ringtone unless a new one is picked.
			path = alarm.getRing();
			if (null != alarm.getRing()) { // 获取铃声
				ling = getFileName(alarm.getRing());
				ling += getResources().getString(R.string.zixuan);
				tv_ring.setText(ling);
			}
			// onClick compares this text with R.string.update to choose update over a new save, so
			// the label is what ties the loaded id to an update.
			btn_save.setText(getResources().getString(R.string.update));
		} else {
			btn_save.setText(getResources().getString(R.string.save));
		}
	}

	private void setweekday(String RDA) {
		for (int i = 0; i < RDA.length(); i++) {
			// Each character is parsed on its own as one weekday number.
			setcolor(Integer.parseInt(RDA.subSequence(i, i + 1).toString()));
		}
	}

	private void setcolor(int index) {
		// index runs from 1 for Monday to 7 for Sunday; a digit 0, 8 or 9 makes this line throw
		// ArrayIndexOutOfBoundsException before the switch.
		selectweak[index - 1] = false;
		switch (index) {
		case 1:
			btn_monday.setBackgroundResource(R.drawable.btn_green_weak_bg);
			btn_monday.setTextColor(Color.WHITE);
			break;
		case 2:
			btn_tuesday.setBackgroundResource(R.drawable.btn_green_weak_bg);
			btn_tuesday.setTextColor(Color.WHITE);
			break;
		case 3:
			btn_wednesday.setBackgroundResource(R.drawable.btn_green_weak_bg);
			btn_wednesday.setTextColor(Color.WHITE);
			break;
		case 4:
			btn_thursday.setTextColor(Color.WHITE);
			btn_thursday.setBackgroundResource(R.drawable.btn_green_weak_bg);
			break;
		case 5:
			btn_friday.setBackgroundResource(R.drawable.btn_green_weak_bg);
			btn_friday.setTextColor(Color.WHITE);
			break;
		case 6:
			btn_saturday.setBackgroundResource(R.drawable.btn_green_weak_bg);
			btn_saturday.setTextColor(Color.WHITE);
			break;
		case 7:
			btn_sunday.setBackgroundResource(R.drawable.btn_green_weak_bg);
			btn_sunday.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取铃声
	 */
	private void getring() {
		// When onCreate calls this, ling is still null, so the default ringtone label is shown and
		// no path is set.
		path = null;
		if (null != ling) {
			ling = getFileName(path);
		} else {
			ling = getResources().getString(R.string.defult);
		}
		tv_ring.setText(ling);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent(this, ActAlarmMain.class);
			startActivity(intent);
			break;
		case R.id.btn_monday:
			// Each weekday button flips its flag and swaps between the chosen look, a green
			// background with white text, and the plain look, matching what setcolor and
			// onNewIntent paint.
			if (selectweak[0]) {
				selectweak[0] = false;
				btn_monday.setBackgroundResource(R.drawable.btn_green_weak_bg);
				btn_monday.setTextColor(Color.WHITE);
			} else {
				selectweak[0] = true;
				btn_monday.setBackgroundResource(R.drawable.rzq_bg);
				btn_monday.setTextColor(Color.BLACK);
			}
			break;

		case R.id.btn_tuesday:
			if (selectweak[1]) {
				selectweak[1] = false;
				btn_tuesday.setBackgroundResource(R.drawable.btn_green_weak_bg);
				btn_tuesday.setTextColor(Color.WHITE);
			} else {
				selectweak[1] = true;
				btn_tuesday.setBackgroundResource(R.drawable.rzq_bg);
				btn_tuesday.setTextColor(Color.BLACK);
			}
			break;
		case R.id.btn_wednesday:
			if (selectweak[2]) {
				selectweak[2] = false;
				btn_wednesday
						.setBackgroundResource(R.drawable.btn_green_weak_bg);
				btn_wednesday.setTextColor(Color.WHITE);
			} else {
				selectweak[2] = true;
				btn_wednesday.setBackgroundResource(R.drawable.rzq_bg);
				btn_wednesday.setTextColor(Color.BLACK);
			}
			break;
		case R.id.btn_thursday:
			if (selectweak[3]) {
				selectweak[3] = false;
				btn_thursday.setTextColor(Color.WHITE);
				btn_thursday.setBackgroundResource(R.drawable.btn_green_weak_bg);
			} else {
				selectweak[3] = true;
				btn_thursday.setBackgroundResource(R.drawable.rzq_bg);
				btn_thursday.setTextColor(Color.BLACK);
			}
			break;
		case R.id.btn_friday:
			if (selectweak[4]) {
				selectweak[4] = false;
				btn_friday.setBackgroundResource(R.drawable.btn_green_weak_bg);
				btn_friday.setTextColor(Color.WHITE);
			} else {
				selectweak[4] = true;
				btn_friday.setBackgroundResource(R.drawable.rzq_bg);
				btn_friday.setTextColor(Color.BLACK);
			}
			break;
		case R.id.btn_saturday:
			if (selectweak[5]) {
				selectweak[5] = false;
				btn_saturday.setBackgroundResource(R.drawable.btn_green_weak_bg);
				btn_saturday.setTextColor(Color.WHITE);
			} else {
				selectweak[5] = true;
				btn_saturday.setBackgroundResource(R.drawable.rzq_bg);
				btn_saturday.setTextColor(Color.BLACK);
			}
			break;
		case R.id.btn_sunday:
			if (selectweak[6]) {
				selectweak[6] = false;
				btn_sunday.setBackgroundResource(R.drawable.btn_green_weak_bg);
				btn_sunday.setTextColor(Color.WHITE);
			} else {
				selectweak[6] = true;
				btn_sunday.setBackgroundResource(R.drawable.rzq_bg);
				btn_sunday.setTextColor(Color.BLACK);
			}
			break;
		case R.id.rlringing:
			// The picker lists alarm sounds only, and its result comes back to onActivityResult
			// under ButtonAlarm.
			Intent alarmIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			alarmIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
			alarmIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置闹铃铃声");
			startActivityForResult(alarmIntent, ButtonAlarm);
			break;
		case R.id.btn_save:
			// A label longer than 10 characters stops the save with a message; break leaves
			// onClick with nothing stored.
			if (et_rtb.getText().toString().length() > 10) {
				Toast.makeText(this,
						getResources().getString(R.string.cannotexceed10),
						Toast.LENGTH_LONG).show();
				break;
			}
			int rzd;
			// Switch on stores RZD_NOT and off stores RZD_OK, the same mapping getpushinfo reads
			// back.
			if (btn_switch.isChecked())
				rzd = DbConstant.RZD_NOT;
			else
				rzd = DbConstant.RZD_OK;
			SetAlarmUtil util = new SetAlarmUtil();
			String rda = getdate();
			StringBuffer rti = new StringBuffer();
			// rti is the hour entry followed by the minute entry, which getpushinfo later reads
			// back as characters 0 to 2 and 2 to 4.
			rti.append(hours[clock_hours.getCurrentItem()]);
			rti.append(minutes[clock_minute.getCurrentItem()]);
			//检查当前闹钟是否合理
			if(TYPE == DbConstant.RZQ_WEEK && "".equals(rda)) {
				Toast.makeText(this, getResources().getString(R.string.checktimes), Toast.LENGTH_LONG).show();
				break;
			}
			long nextringtime = util.change2long(TYPE, rda, rti.toString());
			// The computed time must be more than 2000 ms past the current time; with the current
			// time at t, a result of t + 1500 is refused with the out-of-time message.
			if(nextringtime > System.currentTimeMillis() + 2 * 1000) {
			// 保存
				if (getResources().getString(R.string.update).equals(
						btn_save.getText())) {
					// 更新
					util.update_myself(this, et_rtb.getText().toString(),
							getdate(), rti.toString(), rzd, path, TYPE, id);
				} else
					// 保存
					util.save_myself(this, et_rtb.getText().toString(),
							getdate(), rti.toString(), rzd, path, TYPE);
			
			} else {
				Toast.makeText(this, getResources().getString(R.string.outtime), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_onece:
			setonecebtn();
			break;
		case R.id.btn_month:
			setmonthbtn();
			break;
		case R.id.btn_week:
			setweekbtn();
			break;
		case R.id.btn_years:
			setyearsbtn();
			break;
		default:
			break;
		}
	}

	private String getdate() {
		// Builds the date in the layouts getpushinfo parses: wheel entries for once, monthly and
		// yearly modes, chosen weekday numbers in Monday-to-Sunday order for weekly. An unknown
		// TYPE gives an empty string.
		StringBuffer sbdate = new StringBuffer();
		switch (TYPE) {
		case DbConstant.RZQ_TIME:
			sbdate.append(years[clock_year.getCurrentItem()]);
			sbdate.append(months[clock_month.getCurrentItem()]);
			sbdate.append(days[clock_day.getCurrentItem()]);
			break;
		case DbConstant.RZQ_WEEK:
			for (int i = 0; i < selectweak.length; i++) {
				if (!selectweak[i]) {
					sbdate.append(i + 1);
				}
			}
			break;
		case DbConstant.RZQ_MONTH:
			sbdate.append(days[clock_day.getCurrentItem()]);
			break;
		case DbConstant.RZQ_YEAR:
			sbdate.append(months[clock_month.getCurrentItem()]);
			sbdate.append(days[clock_day.getCurrentItem()]);
			break;
		default:
			break;
		}

		return sbdate.toString();
	}

	/**
	 * 仅这一次
	 */
	private void setonecebtn() {
		// Once mode shows all five wheels with their labels and hides the weekday row rlrzq.
		TYPE = DbConstant.RZQ_TIME;
		btn_onece.setTextColor(Color.WHITE);
		btn_onece.setBackgroundResource(R.drawable.bg_green_left);
		iv_onece.setVisibility(View.GONE);
		btn_week.setTextColor(Color.BLACK);
		btn_week.setBackgroundResource(R.color.transparent);
		iv_week.setVisibility(View.VISIBLE);
		btn_month.setTextColor(Color.BLACK);
		btn_month.setBackgroundResource(R.color.transparent);
		iv_month.setVisibility(View.VISIBLE);
		btn_years.setTextColor(Color.BLACK);
		btn_years.setBackgroundResource(R.color.transparent);
		clock_year.setVisibility(View.VISIBLE);
		clock_month.setVisibility(View.VISIBLE);
		clock_day.setVisibility(View.VISIBLE);
		clock_hours.setVisibility(View.VISIBLE);
		clock_minute.setVisibility(View.VISIBLE);
		tv_year.setVisibility(View.VISIBLE);
		tv_month.setVisibility(View.VISIBLE);
		tv_day.setVisibility(View.VISIBLE);
		rlrzq.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.titonce));
	}

	/**
	 * 周
	 */
	private void setweekbtn() {
		// Weekly mode hides the year, month and day wheels and their labels and shows the weekday
		// row; the hour and minute wheels keep their current visibility.
		TYPE = DbConstant.RZQ_WEEK;
		btn_week.setTextColor(Color.WHITE);
		btn_week.setBackgroundResource(R.drawable.bg_seting_btn__center_pitchon);
		iv_onece.setVisibility(View.GONE);
		iv_week.setVisibility(View.GONE);
		btn_onece.setTextColor(Color.BLACK);
		btn_onece.setBackgroundResource(R.color.transparent);
		btn_month.setTextColor(Color.BLACK);
		btn_month.setBackgroundResource(R.color.transparent);
		iv_month.setVisibility(View.VISIBLE);
		btn_years.setTextColor(Color.BLACK);
		btn_years.setBackgroundResource(R.color.transparent);
		clock_year.setVisibility(View.GONE);
		clock_month.setVisibility(View.GONE);
		clock_day.setVisibility(View.GONE);
		tv_year.setVisibility(View.GONE);
		tv_month.setVisibility(View.GONE);
		tv_day.setVisibility(View.GONE);
		rlrzq.setVisibility(View.VISIBLE);
		tv_title.setText(getResources().getString(R.string.titweek));
	}

	/**
	 * 月
	 */
	private void setmonthbtn() {
		// Monthly mode keeps only the day wheel among the date wheels and hides the weekday row.
		TYPE = DbConstant.RZQ_MONTH;
		btn_month.setTextColor(Color.WHITE);
		btn_month
				.setBackgroundResource(R.drawable.bg_seting_btn__center_pitchon);
		iv_month.setVisibility(View.GONE);
		iv_week.setVisibility(View.GONE);
		btn_onece.setTextColor(Color.BLACK);
		btn_onece.setBackgroundResource(R.color.transparent);
		iv_onece.setVisibility(View.VISIBLE);
		btn_week.setTextColor(Color.BLACK);
		btn_week.setBackgroundResource(R.color.transparent);
		btn_years.setTextColor(Color.BLACK);
		btn_years.setBackgroundResource(R.color.transparent);
		clock_year.setVisibility(View.GONE);
		clock_month.setVisibility(View.GONE);
		clock_day.setVisibility(View.VISIBLE);
		tv_year.setVisibility(View.GONE);
		tv_month.setVisibility(View.GONE);
		tv_day.setVisibility(View.VISIBLE);
		rlrzq.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.titmonth));
	}

	/**
	 * 年
	 */
	private void setyearsbtn() {
		// Yearly mode shows the month and day wheels but not the year wheel, and hides the weekday
		// row.
		TYPE = DbConstant.RZQ_YEAR;
		btn_years.setTextColor(Color.WHITE);
		btn_years.setBackgroundResource(R.drawable.bg_green_rigt);
		iv_month.setVisibility(View.GONE);
		iv_onece.setVisibility(View.VISIBLE);
		btn_week.setTextColor(Color.BLACK);
		btn_week.setBackgroundResource(R.color.transparent);
		iv_week.setVisibility(View.VISIBLE);
		btn_month.setTextColor(Color.BLACK);
		btn_month.setBackgroundResource(R.color.transparent);
		btn_onece.setTextColor(Color.BLACK);
		btn_onece.setBackgroundResource(R.color.transparent);
		clock_year.setVisibility(View.GONE);
		clock_month.setVisibility(View.VISIBLE);
		clock_day.setVisibility(View.VISIBLE);
		tv_year.setVisibility(View.GONE);
		tv_month.setVisibility(View.VISIBLE);
		tv_day.setVisibility(View.VISIBLE);
		rlrzq.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.tityear));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled picker leaves path and the shown label as they
		// were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ButtonAlarm:
				try {
					 // The picked URI becomes a file path for storage, and its file name plus a
					 // suffix is shown. An exception here is caught, and values not yet reassigned
					 // keep their earlier contents.
					 Uri pickedUri = data.getParcelableExtra(
					 RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					 path = getAbsoluteRingPath(pickedUri);
					 ling = getFileName(path);
					 ling += "(自选)";
					 tv_ring.setText(ling);
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private String getAbsoluteRingPath(Uri uri) {

		String path;
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery leaves the cursor's lifecycle to the activity. The DATA column gives the
		// file path of the media row; with no cursor, the URI's own path is used instead.
		Cursor cursor = managedQuery(uri, proj, null, null, null);

		if (cursor != null) {

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);

		} else {
			path = uri.getPath();
		}

		return path;
	}

	private String getFileName(String path) {
		// Returns the text between the last slash and the last dot, so "/media/alarms/Beep.ogg"
		// gives "Beep"; with no slash or no dot it returns null.
		int start = path.lastIndexOf("/");
		int end = path.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return path.substring(start + 1, end);
		} else {
			return null;
		}
	}
}
