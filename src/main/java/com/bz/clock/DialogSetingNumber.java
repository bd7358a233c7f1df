/*
 * Composes and sends a friend request to the user given by the UID extra. On send it rejects empty
 * text and text over 10 characters, and stops if a local Friendship row for that user already has
 * type 1, 0 or 9. Otherwise it writes the row with type 3, shows a progress dialog, disables the
 * button and starts OpControl with a Msg206 request. i206resp receives the outcome, closes the
 * dialog, re-enables the button and either shows an error toast or opens the friend list on code
 * 0.
 */
package com.bz.clock;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bz.clock.db.CacheDB;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.net.OpControl;
import com.bz.clock.net.respi.Resp206I;
import com.bz.clock.net.respi.msg.Msg206;

import java.util.List;

import org.json.JSONObject;

/***
 * 设置号码，向指定好友添加的弹出框页面
 * 
 * 
 */

public class DialogSetingNumber extends ActBase implements View.OnClickListener,
		Resp206I {
	private TextView tv_fid; // 手机号
	private EditText et_remarks;// 请求内容
	private Button btn_send; // 发送
	private ProgressDialog myDialog;
	private int fid;
	private String uname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setingnumber);
		tv_fid = (TextView) findViewById(R.id.tv_finfo);
		et_remarks = (EditText) findViewById(R.id.et_remarks);
		btn_send = (Button) findViewById(R.id.btn_num_sub);
		btn_send.setOnClickListener(this);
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
	 * 从Intent得到数据 UID,NUMBER,NAME
	 */
	private void getpushinfo(Intent intent) {
		fid = intent.getIntExtra("UID", 0);
		tv_fid.setText(intent.getStringExtra("NUMBER") + "  "
				+ intent.getStringExtra("NAME"));
		uname = intent.getStringExtra("NAME");
		if (uname != null) {
			// The request text is prefilled with the im text and the user's own cached name only
			// when a NAME extra is present.
			et_remarks.setText(getResources().getString(R.string.im)
					+ CacheDB.getNAME(this));
		}
	}

	/***
	 * 发送好友申请
	 */

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_num_sub:
				if (et_remarks.getText().toString().equals("")) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.please_check_info), Toast.LENGTH_LONG)
							.show();
				} else {
					// 发送消息，Mst206
					try {
						SqlliteDBOper db = SqlliteDBOper.create(this);
						List<Friendship> list = db.findAllByWhere(
								Friendship.class, "uid=" + fid);
						// Types 1, 0 and 9 count as already linked; the break leaves the switch so
						// nothing is sent.
						if (list.size() > 0) {
							if (list.get(0).getType() == 1
									|| list.get(0).getType() == 0
									|| list.get(0).getType() == 9) {
								Toast.makeText(
										this,
										getResources().getString(
												R.string.alreadyfriends),
										Toast.LENGTH_LONG).show();
								break;
							}
						}
						// 添加过好友 或取消好友不可以再修改昵称等

						if (et_remarks.getText().toString().length() > 10) {
							Toast.makeText(this,
									getResources().getString(R.string.yzxxout),
									Toast.LENGTH_LONG).show();
							break;
						} else {
							// The row is marked type 3 before the request goes out, and i206resp
							// does not change it afterwards.
							if (list != null && list.size() > 0) {
								Friendship fship = list.get(0);
								fship.setUid(fid);
								fship.setType(3);
								fship.setName(uname);
								db.update(fship);
							} else {
								Friendship fship = new Friendship();
								fship.setUid(fid);
								fship.setType(3);
								fship.setName(uname);
								db.save(fship);
							}
						}
						myDialog = ProgressDialog.show(this, "正在连接服务器..",
								"发送中......", true, true);
						btn_send.setEnabled(false);
						// Msg206 reports back through i206resp on this activity; the button stays
						// disabled until that callback runs.
						OpControl control = new OpControl(new Msg206(this,
								this, fid, uname, et_remarks.getText()
										.toString()));
						control.start();
					} catch (Exception e) {
						Toast.makeText(
								this,
								getResources().getString(R.string.errorfid),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void i206resp(int what, JSONObject json, JSONObject send) {
		// myDialog is created in onClick just before the request starts, so this callback depends
		// on that order; codes other than -1, 0, 1 and 201 only close the dialog and re-enable the
		// button.
		myDialog.cancel();
		btn_send.setEnabled(true);
		switch (what) {
		case -1:
			Toast.makeText(this,
					getResources().getString(R.string.send_error1),
					Toast.LENGTH_LONG).show();
			break;
		case 0:
			// 成功后跳转到好友申请列表界面
			Intent intent = new Intent(this, ActFriendList.class);
			finish();
			startActivity(intent);
			Toast.makeText(this,
					getResources().getString(R.string.waitting_callback),
					Toast.LENGTH_LONG).show();
			break;

		case 1:
			Toast.makeText(this,
					getResources().getString(R.string.send_error2),
					Toast.LENGTH_LONG).show();
			break;

		case 201:
			Toast.makeText(this,
					getResources().getString(R.string.send_error3),
					Toast.LENGTH_LONG).show();
			break;
		}

	}
}
