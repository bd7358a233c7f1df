/*
 * Verifies a phone number before saving the user's name and number. The code button validates the
 * number and sends a Msg209 request through OpControl. The reply arrives in i209resp, which on
 * success starts a one-second worker countdown that uhandler shows on the button. The confirm
 * button sends the number, the 4-digit code and the name as a Msg210 request. Its reply, i210resp,
 * writes the name and number into the type=9 Friendship row and into CacheDB. Both requests open
 * myDialog, and each reply method cancels it for the codes it handles.
 */
package com.bz.clock;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bz.clock.db.CacheDB;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.net.OpControl;
import com.bz.clock.net.respi.Resp209I;
import com.bz.clock.net.respi.Resp210I;
import com.bz.clock.net.respi.msg.Msg209;
import com.bz.clock.net.respi.msg.Msg210;
import com.bz.clock.service.DbService;
import com.bz.clock.tools.InitPara;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ActCheckPhone extends ActBase implements View.OnClickListener,
		Resp209I, Resp210I {
	private EditText et_rename;
	private EditText et_phonenumber;
	private Button btn_confirm;
	private Button btn_getyzm;
	private EditText et_yzm;
	private Button btn_back;
	private TextView tv_title;
	private ProgressDialog myDialog;
	/**
	 * Seconds left before another code can be requested. i209resp resets it to 60, the countdown
	 * thread decrements it, and uhandler displays it.
	 */
	private int second = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_supplement_info);
		et_rename = (EditText) findViewById(R.id.et_rename1);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		// Fields are prefilled only when the cached name differs from the click_setting string.
		// The number is copied unless it equals one of the two status strings, in which case the
		// field is cleared.
		if(!(this.getString(R.string.click_setting)).equals(CacheDB.getNAME(this))){
			et_rename.setText(CacheDB.getNAME(this));
			if(!"未绑定".equals(CacheDB.getNUMBER(this)) && !"未注册".equals(CacheDB.getNUMBER(this))){
				et_phonenumber.setText(CacheDB.getNUMBER(this));
			}else{
				et_phonenumber.setText("");
			}
		}
		btn_confirm = (Button) findViewById(R.id.btn_confirm1);
		btn_getyzm = (Button) findViewById(R.id.btn_getyzm);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("验证手机");
		btn_confirm.setOnClickListener(this);
		btn_getyzm.setOnClickListener(this);
		btn_back.setOnClickListener(this);

	}

	/**
	 * Gets one empty message per countdown tick and shows the remaining seconds. When second is 0,
	 * it re-enables the button with the green background and its normal label in place of "0".
	 */
	Handler uhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			btn_getyzm.setText("" + second + "");
			if (second < 1) {
				btn_getyzm.setEnabled(true);
				btn_getyzm.setBackgroundResource(R.drawable.btn_green_);
				btn_getyzm.setText(getResources().getString(R.string.getyzm));
			}
		}
	};

	public void onClick(View v) {
		String phonenumber;
		String renames;
		String yzm;
		OpControl control;
		switch (v.getId()) {
		case R.id.btn_confirm1:
			phonenumber = et_phonenumber.getText().toString();
			renames = et_rename.getText().toString();
			yzm = et_yzm.getText().toString();
			// Checks run in order: non-empty number, then the 11-digit pattern, then a code of
			// exactly 4 characters. Only when all three pass is the Msg210 request started and the
			// cancelable progress dialog shown.
			if (!("".equals(phonenumber))) {
				if (isMobileNO(phonenumber)) {
					if (!(yzm.length() == 4)) {
						Toast.makeText(this, "请输入正确验证码", Toast.LENGTH_LONG).show();
					}else{
						control = new OpControl(new Msg210(this, this, phonenumber, yzm,renames));
						control.start();
						myDialog = ProgressDialog.show(this, "正在连接服务器..", "发送中......",
								true, true);

					}

				} else {
					Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}
			break;
		// Requesting a code needs only a valid number; i209resp dismisses the dialog shown here.
		case R.id.btn_getyzm:
			phonenumber = et_phonenumber.getText().toString();
			if (!("".equals(phonenumber))) {
				if (isMobileNO(phonenumber)) {
					control = new OpControl(new Msg209(this, this, phonenumber));
					control.start();
					myDialog = ProgressDialog.show(this, "获取中..", "发送中......",
							true, true);
				} else {
					Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_back:
			finish();

			break;

		}
	}

	/**
	 * The whole string must be "1" followed by exactly 10 digits. "13800000000" matches, while
	 * "+8613800000000" or a 10-digit number does not.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * The what argument is the result code: 0 starts the cooldown, while 202 and 203 show error
	 * toasts. Any other code leaves the dialog open.
	 */
	@Override
	public void i209resp(int what, JSONObject json) {
		switch (what) {
		case 0:
			myDialog.cancel();
			// The button is disabled and grayed before the thread starts, so no second request can
			// be sent during the cooldown.
			btn_getyzm.setEnabled(false);
			btn_getyzm.setBackgroundResource(R.drawable.bg_gray);
			second = 60;
			// Each pass decrements second first and then posts, so the handler sees 59, 58, … 0.
			// The loop stops after about 60 seconds, once second reaches 0.
			new Thread() {
				public void run() {
					super.run();
					while (second > 0) {
						second = second - 1;
						Message msg = new Message();
						uhandler.sendMessage(msg);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			}.start();
			break;
		case 202:
			myDialog.cancel();
			Toast.makeText(this, "手机号码错误", Toast.LENGTH_LONG).show();
			break;
		case 203:
			myDialog.cancel();
			Toast.makeText(this, "超出验证最大次数", Toast.LENGTH_LONG).show();

			break;
		}
	}

	/**
	 * The fields are read again here, so the values saved are whatever they hold when the reply
	 * arrives. The first type=9 row gets the new name and phone, and the same values go into
	 * CacheDB.
	 */
	@Override
	public void i210resp(int what, JSONObject json) {
		switch (what) {
		case 0:
			try {
				myDialog.cancel();
				String	phonenumber = et_phonenumber.getText().toString();
				String rename = et_rename.getText().toString();
				SqlliteDBOper db = SqlliteDBOper.create(this);
				List<Friendship> myinfo = db.findAllByWhere(Friendship.class,
				"type=9");		
				Friendship fi = myinfo.get(0);
				fi.setName(rename);
				fi.setPHONE(phonenumber);
				CacheDB.setNAME(rename);
				CacheDB.setNUMBER(phonenumber);
				db.update(fi);
				// The row and cache updates happen before UUP is read. If the key is missing, the
				// JSONException skips only the service start, and finish() still runs.
				int UUP = json.getInt("UUP");
				if(UUP==1){
					// When UUP is 1 and InitPara.isconnect is true, sequence is reset to 0 and
					// DbService is started with a "connchange" intent whose conntype is empty.
					InitPara.sequence = 0;
					if (InitPara.isconnect == true) {
						Intent intent2 = new Intent("connchange");
						intent2.putExtra("conntype", "");
						intent2.setClass(this, DbService.class);
						startService(intent2);
					}
				}
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finish();
			break;
		// With code 204 the screen stays open and the dialog closes, so the user can correct the
		// input and retry.
		case 204:
			myDialog.cancel();
			Toast.makeText(this, "验证码或手机号不一至", Toast.LENGTH_LONG).show();
			break;
		}
	}
}
