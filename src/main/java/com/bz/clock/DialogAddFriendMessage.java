/*
 * Shows the answer to a friend request the user sent earlier, taken from the FID, FNAME and FRS
 * intent extras. getpushinfo looks up the local Friendship row for FID and applies the answer at
 * once: result 1 updates the row and shows the remark field, any other result deletes the row and
 * hides it. The button then saves an edited remark with synch 1 and sends msg204_MTY7, but only
 * for an accepted request.
 */
package com.bz.clock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.net.util.Operation204I;

import java.util.List;

import org.json.JSONException;

public class DialogAddFriendMessage extends ActBase implements View.OnClickListener {
	private TextView tv_verification_info;// 验证信息
	private EditText et_remarks;// 好友备注
	private LinearLayout ll_remark;
	private Button btn_know;// 确定
	private String fid, fname;
	private SqlliteDBOper db;
	private int friendResult;
	private Friendship fship;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addfriendmessage);
		tv_verification_info = (TextView) findViewById(R.id.tv_fmessage);
		et_remarks = (EditText) findViewById(R.id.et_remarks);
		ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
		btn_know = (Button) findViewById(R.id.btn_know);
		btn_know.setOnClickListener(this);
		db = SqlliteDBOper.create(this);
		getpushinfo(getIntent());
	}

	/**
	 * 推送进来的消息会覆盖
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getpushinfo(intent);
	}

	/**
	 * 从好友申请结果推送处得到数据 FID,FRS,FNAME
	 */
	private void getpushinfo(Intent intent) {
		fid = intent.getStringExtra("FID");
		fname = intent.getStringExtra("FNAME");
		// A missing FRS defaults to 0 and is handled as a refusal, so the row gets deleted.
		friendResult = intent.getIntExtra("FRS", 0);
		List<Friendship> list = db.findAllByWhere(Friendship.class,
				"uid=" + Integer.parseInt(fid));
		// Expects at least one local row for FID; the first one takes the pushed name and result
		// before it is updated or deleted.
		fship = list.get(0);
		fship.setUid(Integer.parseInt(fid));
		fship.setName(fname);
		fship.setRemarks(fname);
		fship.setType(friendResult);
		String showmessage = null;
		if (friendResult == 1) {
			showmessage = getResources().getString(R.string.agreeaddfriend);
			ll_remark.setVisibility(View.VISIBLE);
			db.update(fship);
		} else {
			showmessage = getResources().getString(R.string.refuseaddfriend);
			ll_remark.setVisibility(View.GONE);
			db.delete(fship);

		}
		tv_verification_info.setText(fname + "(" + fid + ")" + showmessage);
		if (fname != null) {
			et_remarks.setText(fname);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_know:
			SqlliteDBOper db = SqlliteDBOper.create(this);
			// Remarks were set to FNAME when loading, so the save and the MTY7 message happen only
			// for an accepted request whose remark the user changed.
			if (friendResult == 1
					&& !(et_remarks.getText().toString())
							.equals(fship.getRemarks())) {
				fship.setSynch(1);
				fship.setRemarks(et_remarks.getText().toString());
				db.update(fship);
				Operation204I operation = new Operation204I(this);
				try {
					operation
							.msg204_MTY7(fship);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			finish();
			break;
		}
	}

}
