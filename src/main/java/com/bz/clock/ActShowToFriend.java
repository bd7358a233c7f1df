/*
 * Shows, read-only, an alarm the user sent to a friend, loaded from the local database by the "ID"
 * extra. getpushinfo fills the views both on creation and when a reused activity receives a new
 * intent. The recipient name is looked up from the alarm's FID, and FormatToShow turns the stored
 * date, time and state into display text.
 */
package com.bz.clock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bz.clock.db.DbUntil;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.view.adapter.util.FormatToShow;

public class ActShowToFriend extends ActBase implements View.OnClickListener{


	private TextView ring_date;
	private TextView ring_time;
	private TextView ring_tag;
	private TextView tv_remark;
	private TextView tv_send_to;
	private TextView tv_look_state;
	private RelativeLayout rl_info_title;
	private Button btn_write_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_look_send);
		
		rl_info_title = (RelativeLayout)findViewById(R.id.rl_info_title);
		ring_date = (TextView)findViewById(R.id.ring_date);
		ring_time = (TextView)findViewById(R.id.ring_time);
		ring_tag = (TextView)findViewById(R.id.ring_tag);
		tv_remark = (TextView)findViewById(R.id.tv_remark);
		tv_send_to = (TextView)findViewById(R.id.tv_send_to);
		tv_look_state = (TextView)findViewById(R.id.tv_look_state);
		btn_write_back = (Button)findViewById(R.id.btn_write_back);
		btn_write_back.setOnClickListener(this);
		getpushinfo(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		getpushinfo(intent);
	}
	
	private void getpushinfo(Intent intent){
		
		rl_info_title.setBackgroundResource(R.color.pink);
		// An id of 0, including a missing extra, loads nothing and leaves the earlier text in
		// place.
		int id = intent.getIntExtra("ID", 0);
		if(id != 0){
			SqlliteDBOper db = SqlliteDBOper.create(this);
			Alarmlist alarm = db.findById(id, Alarmlist.class);
			ring_date.setText(FormatToShow.getdate(this, alarm.getRZQ(), alarm.getRDA()));
			ring_time.setText(FormatToShow.getalarm(alarm.getRTI()));
			ring_tag.setText(alarm.getRTB());
			tv_remark.setText(alarm.getRNO());
			// The name comes from FID, the recipient, whereas ActShowReceive names the sender from
			// UID.
			tv_send_to.setText(DbUntil.getInstance(this).getfrindsname(this,alarm.getFID()));
			// getstate receives the whole alarm, so the shown status depends on the stored row.
			tv_look_state.setText(FormatToShow.getstate(this, alarm));
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		//返回
		case R.id.btn_write_back:
			finish();
			break;

		default:
			break;
		}
	}

}
