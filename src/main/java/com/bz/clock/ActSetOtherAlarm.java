/*
 * Lets the user compose an alarm for one or more friends and send it to the server, then stores a
 * local copy for each friend the server accepted. The recipients come from the launching intent,
 * through getpushinfo in both onCreate and onNewIntent. The one-time or monthly choice lives in
 * TYPE; that choice decides which wheels are shown, which ones feed the date string and whether
 * the future-time check runs. A save builds a JSON request and hands it to Msg205 with this
 * activity as the Resp205I callback. i205resp then closes the progress dialog opened on save and
 * either saves the rows or re-enables the save button.
 */
package com.bz.clock;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bz.clock.db.CacheDB;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.DbConstant;
import com.bz.clock.net.OpControl;
import com.bz.clock.net.respi.Resp205I;
import com.bz.clock.net.respi.msg.Msg205;
import com.bz.clock.tools.InitPara;
import com.bz.clock.tools.SetAlarmUtil;
import com.bz.clock.view.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSetOtherAlarm extends ActBaseSetAlarm implements View.OnClickListener, Resp205I{
	private Button btn_save;
	private Button btn_back;
	private Button btn_onece;
	private Button btn_month;
	private TextView tv_title;
	private EditText et_rtb;
	private EditText et_remark;
	private TextView tv_towhom;
	private ProgressDialog myDialog;
	/**
	 * Changed only by setonecebtn and setmonthbtn; read when saving to pick the wheels and the
	 * checks.
	 */
	private int TYPE = DbConstant.RZQ_TIME;//设置定制类型,一次性：0 每月：2
	
	/**
	 * Recipient ids from the "ids" extra; each one becomes an element of the FID array in the
	 * request.
	 */
	private int[] fids;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_other_alarm);
		init();
		// Must run after init, because it writes to tv_towhom and btn_save, which findview
		// assigns.
		getpushinfo(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused activity reloads its recipients here, so a save goes to the friends of the
		// latest intent.
		getpushinfo(intent);
	}


	private void init(){
		findview();
		setOnClick();
		setadapter();
		// The screen always opens in one-time mode, with every wheel visible.
		setonecebtn();
	}
	
	private void findview(){
		clock_year = (WheelView)findViewById(R.id.clock_year);
		clock_month = (WheelView)findViewById(R.id.clock_month);
		clock_day = (WheelView)findViewById(R.id.clock_day);
		clock_hours = (WheelView)findViewById(R.id.clock_hours);
		clock_minute = (WheelView)findViewById(R.id.clock_minute);
		
		clock_year.setdrawble(R.drawable.pink_wheel_val);
		clock_month.setdrawble(R.drawable.pink_wheel_val);
		clock_day.setdrawble(R.drawable.pink_wheel_val);
		clock_hours.setdrawble(R.drawable.pink_wheel_val);
		clock_minute.setdrawble(R.drawable.pink_wheel_val);
		
		tv_year = (TextView)findViewById(R.id.tv_year);
		tv_month = (TextView)findViewById(R.id.tv_month);
		tv_day = (TextView)findViewById(R.id.tv_day);
		
		btn_save = (Button)findViewById(R.id.btn_save);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_onece = (Button)findViewById(R.id.btn_onece);
		btn_month = (Button)findViewById(R.id.btn_month);
		
		et_rtb =(EditText)findViewById(R.id.et_rtb);
		et_remark= (EditText)findViewById(R.id.et_remark);
		
		tv_towhom = (TextView)findViewById(R.id.tv_towhom);
		tv_title = (TextView)findViewById(R.id.tv_title);
	}

	private void setOnClick(){
		btn_save.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_onece.setOnClickListener(this);
		btn_month.setOnClickListener(this);
	}

	private void getpushinfo(Intent intent){
		fids = intent.getIntArrayExtra("ids");
		tv_towhom.setText(intent.getStringExtra("tofriend"));
		// Re-enabling save here allows a new send after an earlier save disabled the button.
		btn_save.setEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回好友列表
		{
			Intent intent = new Intent(this, ActFriendList.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_save:
		{
			// Checks run in order: title over 10 chars, remark over 60, then empty title, then
			// ring time; each failure shows a toast and leaves save enabled.
			if(et_rtb.getText().toString().length()>10){
				Toast.makeText(this, getResources().getString(R.string.cannotexceed10), Toast.LENGTH_LONG).show();
				break;
			}
			
			if(et_remark.getText().toString().length()>60){
				Toast.makeText(this, getResources().getString(R.string.cannotexceed60), Toast.LENGTH_LONG).show();
				break;
			}
			StringBuffer rda = new StringBuffer();
			StringBuffer rti = new StringBuffer();
			switch (TYPE) {
			// One-time mode joins the selected year, month and day entries into RDA, and hour and
			// minute into RTI.
			case DbConstant.RZQ_TIME:
			{
				rda.append(years[clock_year.getCurrentItem()]);
				rda.append(months[clock_month.getCurrentItem()]);
				rda.append(days[clock_day.getCurrentItem()]);
				rti.append(hours[clock_hours.getCurrentItem()]);
				rti.append(minutes[clock_minute.getCurrentItem()]);
				break;
			}
			// Monthly mode sends only the day in RDA, since the alarm repeats each month.
			case DbConstant.RZQ_MONTH:
			{
				rda.append(days[clock_day.getCurrentItem()]);
				rti.append(hours[clock_hours.getCurrentItem()]);
				rti.append(minutes[clock_minute.getCurrentItem()]);
				break;
			}
			// Any other TYPE leaves both strings empty.
			default:
				break;
			}
			SetAlarmUtil util = new SetAlarmUtil();
			long nextringtime = util.change2long(TYPE, rda.toString(), rti.toString());
			if("".equals(et_rtb.getText().toString())){
				Toast.makeText(this, getResources().getString(R.string.notitle), Toast.LENGTH_LONG).show();
				break;
			}
				
			// 300000 ms is 5 minutes: a one-time alarm must ring later than now plus 5 minutes, so
			// with now at 10:00:00 a 10:05:00 ring time is refused; monthly alarms skip this
			// check.
			if((nextringtime <= (System.currentTimeMillis()+300000))&&(TYPE!=DbConstant.RZQ_MONTH)){
				Toast.makeText(this, getResources().getString(R.string.outtimeforother), Toast.LENGTH_LONG).show();
				break;
			}
			
			// Disabled before the request so a second tap can't send it twice; i205resp enables it
			// again only on failure.
			btn_save.setEnabled(false);
			
			try {
				JSONObject json = new JSONObject();
				json.put("RTB", et_rtb.getText().toString());
				json.put("RZQ", TYPE);
				json.put("RDA", rda.toString());
				json.put("RTI", rti.toString());
				json.put("RZD", DbConstant.RZD_OK);
				// An empty remark is replaced by the nobeizhu string, so RNO is never sent empty.
				if("".equals(et_remark.getText().toString())){
					json.put("RNO", getResources().getString(R.string.nobeizhu));
				}else{
					json.put("RNO", et_remark.getText().toString());
				
				}
				json.put("UID", CacheDB.getUID(this));
				JSONArray array = new JSONArray();
				for (int i = 0; i < fids.length; i++) {
					array.put(fids[i]);
				}
				json.put("FID", array);
				json.put("RTY", DbConstant.RTY_TOOTHER);
				
				// The dialog is assigned before the request starts, because i205resp cancels it
				// first thing.
				myDialog = ProgressDialog.show(ActSetOtherAlarm.this, "正在连接服务器..",
						"发送中......", true, true);
				// Msg205 gets this activity both as context and as the Resp205I that receives
				// i205resp.
				OpControl control =new OpControl(new Msg205(this, this, json));
				control.start();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			break;
				
		}
		case R.id.btn_onece:
		{
			setonecebtn();
			break;
		}
		case R.id.btn_month:
		{
			setmonthbtn();
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Highlights the left button and shows all five wheels and the year, month and day labels,
	 * undoing setmonthbtn.
	 */
	private void setonecebtn(){
		TYPE = DbConstant.RZQ_TIME;
		btn_onece.setTextColor(Color.WHITE);
		btn_onece.setBackgroundResource(R.drawable.bg_seting_btn_pinkleft_pitchon);
		btn_month.setTextColor(Color.BLACK);
		btn_month.setBackgroundResource(R.color.transparent);
		
		clock_year.setVisibility(View.VISIBLE);
		clock_month.setVisibility(View.VISIBLE);
		clock_day.setVisibility(View.VISIBLE);
		clock_hours.setVisibility(View.VISIBLE);
		clock_minute.setVisibility(View.VISIBLE);
		
		tv_year.setVisibility(View.VISIBLE);
		tv_month.setVisibility(View.VISIBLE);
		tv_day.setVisibility(View.VISIBLE);
		
		tv_title.setText(getResources().getString(R.string.titonce));
	}
	
	/**
	 * Hides only the year and month wheels and labels; the day, hour and minute wheels keep the
	 * visibility set earlier.
	 */
	private void setmonthbtn(){
		TYPE = DbConstant.RZQ_MONTH;
		btn_month.setTextColor(Color.WHITE);
		btn_month.setBackgroundResource(R.drawable.bg_seting_btn_pinkright_pitchon);
		btn_onece.setTextColor(Color.BLACK);
		btn_onece.setBackgroundResource(R.color.transparent);
		
		clock_year.setVisibility(View.GONE);
		clock_month.setVisibility(View.GONE);
		clock_day.setVisibility(View.VISIBLE);
		
		tv_year.setVisibility(View.GONE);
		tv_month.setVisibility(View.GONE);
		tv_day.setVisibility(View.VISIBLE);
		
		tv_title.setText(getResources().getString(R.string.titmonth));
	}

	@Override
	public void i205resp(int what, JSONObject json, JSONObject backjson) {
		myDialog.cancel();
		switch (what) {
		case 0:
		{
			try {
				// LIST holds one entry per accepted friend with its FID and RID; the shared fields
				// come from backjson, which carries the keys the request sent.
				JSONArray jarray = json.getJSONArray("LIST");
				SetAlarmUtil util = new SetAlarmUtil();
				for (int i = 0; i < jarray.length(); i++) {
					Alarmlist alarm = new Alarmlist();
					alarm.setRTB(backjson.getString("RTB"));
					alarm.setRZQ(backjson.getInt("RZQ"));
					alarm.setRDA(backjson.getString("RDA"));
					alarm.setRTI(backjson.getString("RTI"));
					alarm.setRZD(DbConstant.RZD_OK);
					alarm.setRNO(backjson.getString("RNO"));
					alarm.setUID(backjson.getInt("UID"));
					alarm.setFID(jarray.getJSONObject(i).getInt("FID"));
					alarm.setRTY(DbConstant.RTY_TOOTHER);
					alarm.setRID(jarray.getJSONObject(i).getString("RID"));
					alarm.setRST(DbConstant.RST_UNHANDKE);
					// The mode sent (RZQ from backjson), not the screen's current TYPE, which the
					// user may have switched while the request was running.
					alarm.setNextring(util.change2long(alarm));
					
					
					SqlliteDBOper db = SqlliteDBOper.create(ActSetOtherAlarm.this);
					db.save(alarm);
				}
				
				// The count shown is the LIST length, e.g. 3 entries report 3 friends.
				Toast.makeText(this, String.format(getResources().getString(R.string.tofriendsnumber), jarray.length()) , Toast.LENGTH_LONG)
				.show();
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.friendsrefulse), Toast.LENGTH_LONG)
				.show();
			}
			
			// Reached after success and after a JSON error alike; the main screen opens with
			// InitPara.click set to true.
			Intent intent = new Intent(this, ActAlarmMain.class);
			InitPara.click = true;
			startActivity(intent);
			break;
		}
		case -1:
		{
			btn_save.setEnabled(true);
			Toast.makeText(this, getResources().getString(R.string.cannotconnection), Toast.LENGTH_LONG)
			.show();
			break;
		}
		default:
			btn_save.setEnabled(true);
			// The numeric code is appended to the message, e.g. code 5 shows the save_errror text
			// followed by "5".
			Toast.makeText(this, getResources().getString(R.string.save_errror)+what, Toast.LENGTH_LONG).show();
			break;
		}
	}

}
