/*
 * Answers an incoming friend request whose data arrives in intent extras: UID, phone number,
 * verification text, name and source. The header shows the matching contact name from the phone's
 * address book when one exists. Rejecting sends msg204_MTY6 with type 2 and touches no local data.
 * Accepting saves a new local Friendship row or updates the existing one with type 1 and the
 * edited remark, then sends msg204_MTY5. Each new intent overwrites the fields, so only the latest
 * request can be answered.
 */
package com.bz.clock;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.db.dbo.NumberInfo;
import com.bz.clock.net.util.Operation204I;

import java.util.List;

@SuppressLint("InlinedApi")
public class DialogAddFriend extends ActBase implements View.OnClickListener {
	private String phonenumber, uname, fid;
	/**
	 * Source code from the FSE extra, 0 when missing; it is passed on as text in the Friendship's
	 * FSE.
	 */
	private int friendSource;
	private TextView tv_fid, // 手机号
			tv_verification_info;// 验证信息
	private EditText et_remarks;// 好友备注
	private Button btn_unagree, btn_agree;// 拒绝，同意

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addfriends);
		tv_fid = (TextView) findViewById(R.id.tv_fid);
		tv_verification_info = (TextView) findViewById(R.id.tv_verification_info);
		et_remarks = (EditText) findViewById(R.id.et_remarks);
		btn_unagree = (Button) findViewById(R.id.btn_unagree);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		btn_unagree.setOnClickListener(this);
		btn_agree.setOnClickListener(this);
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
	 * 从好友申请推送处得到数据 UID,FMO,UC,UNAME,FSE
	 */
	private void getpushinfo(Intent intent) {
		fid = intent.getStringExtra("UID");
		phonenumber = intent.getStringExtra("FMO");
		// The header shows the contact name when the number is in the phone's contacts, otherwise
		// the raw number after the nao_number text.
		String names=searchname(phonenumber);
		if(names==null){
			tv_fid.setText( getResources().getString(R.string.nao_number)+phonenumber);
		}else{
			tv_fid.setText(getResources().getString(R.string.nao_friend)+ names);
		}
		uname = intent.getStringExtra("UNAME");
		tv_verification_info.setText(getResources().getString(R.string.verification)
				+ intent.getStringExtra("UC"));
		friendSource=intent.getIntExtra("FSE", 0);
		// Without a UNAME extra the remark field keeps its earlier text.
		if (uname != null) {
			et_remarks.setText(uname);
		}
	}

	/***
	 * 回复好友申请
	 */

	@Override
	public void onClick(View v) {
		// A missing or non-numeric UID makes Integer.parseInt throw; the catch only logs it, so
		// nothing is sent and the dialog stays open.
		try{
			switch (v.getId()) {
			case R.id.btn_unagree:
				//透传拒绝 MTY6 权限为2
				Friendship fship=new Friendship();
				fship.setUid(Integer.parseInt(fid));
				fship.setName(uname);
				fship.setRemarks(et_remarks.getText().toString());
				fship.setType(2);
				fship.setFSE(Integer.toString(friendSource));
				Operation204I operation = new Operation204I(this);
				operation.msg204_MTY6(fship);
				finish();
				break;
			case R.id.btn_agree:
				//保存数据库，并告诉服务器，添加成功 MTY5, 权限为1
				SqlliteDBOper db = SqlliteDBOper.create(this);
				// Only the first matching row is used; an existing row keeps its stored FSE, and
				// only a newly created row takes the one from the intent.
				List<Friendship> list = db.findAllByWhere(Friendship.class, "uid=" + Integer.parseInt(fid));
				Friendship fship1 ;
				if (list == null || list.isEmpty()) {
					fship1 = new Friendship();
					fship1.setUid(Integer.parseInt(fid));
					fship1.setFSE(Integer.toString(friendSource));
					fship1.setName(uname);
					fship1.setRemarks(et_remarks.getText().toString());
					fship1.setType(1);
					db.save(fship1);
				}else{
					fship1 = list.get(0);
					fship1.setName(uname);
					fship1.setRemarks(et_remarks.getText().toString());
					fship1.setType(1);
					db.update(fship1);
				}
				Operation204I operation1 = new Operation204I(this);
				operation1.msg204_MTY5(fship1);
				finish();
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 查找通讯录根据号码得到姓名
	 */
	private String searchname( String number) {
		String name = null;
		try {
			ContentResolver resolver = getContentResolver();
			// data1 is the number column of phone data rows; the loop overwrites name for each
			// row, so the last row in sort_key order wins, and null is returned when nothing
			// matches or the query throws.
			Cursor phoneCursor = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, NumberInfo.PHONES_PROJECTION,
					"data1=?", new String[] { number }, "sort_key");// 查询数据库
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					name = phoneCursor.getString(0);// 姓名
				}
				phoneCursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
}
