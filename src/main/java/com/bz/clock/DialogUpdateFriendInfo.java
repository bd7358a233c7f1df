/*
 * Edits a friend's remark and the alarm-receiving switch for the Friendship row whose key arrives
 * in the "id" extra. The name and allow extras prefill the form on each intent. Confirming rejects
 * remarks over 10 characters; otherwise it stores the remark, a type derived from the switch and
 * synch 1, then sends msg204_MTY7 and closes.
 */
package com.bz.clock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.net.util.Operation204I;
import com.bz.clock.view.SwitchButton;

import org.json.JSONException;

public class DialogUpdateFriendInfo extends ActBase implements View.OnClickListener {
	private EditText et_update_remarks;
	private SwitchButton btn_switch_allow;// 是否允许接收闹钟
	private Button btn_confim;// 确定
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_updatefriendinfo);
		et_update_remarks = (EditText) findViewById(R.id.et_update_remarks);
		btn_switch_allow = (SwitchButton) findViewById(R.id.btn_switch_allow);
		btn_confim = (Button) findViewById(R.id.btn_confim);
		btn_confim.setOnClickListener(this);
		getpushinfo(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getpushinfo(intent);
	}

	private void getpushinfo(Intent intent) {
		id = intent.getStringExtra("id");
		et_update_remarks.setText(intent.getStringExtra("name"));
		// Any allow value other than exactly "允许", including a missing one, starts the switch
		// checked.
		if ("允许".equals(intent.getStringExtra("allow"))) {
			btn_switch_allow.setChecked(false);
		} else {
			btn_switch_allow.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confim:
			if (et_update_remarks.getText().toString().length() > 10) {
				Toast.makeText(this, R.string.friendsout, Toast.LENGTH_LONG)
						.show();
			} else {
				int type;
				// Checked stores type 0 and unchecked type 1; DialogSetingNumber treats both types
				// as an existing friend.
				if (btn_switch_allow.isChecked()) {
					type = 0;
				} else {
					type = 1;
				}
				SqlliteDBOper db = SqlliteDBOper.create(this);
				Friendship ship = db.findById(id, Friendship.class);
				ship.setRemarks(et_update_remarks.getText().toString());
				ship.setSynch(1);
				ship.setType(type);
				db.update(ship);
				Operation204I operation = new Operation204I(this);
				try {
					operation.msg204_MTY7(ship);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
			}
			break;
		}
	}

}
