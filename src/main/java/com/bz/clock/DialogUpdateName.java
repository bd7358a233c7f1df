/*
 * Lets the user rename the Friendship row stored with type=9. The field is prefilled from the name
 * in CacheDB unless that name equals the click_setting string. On confirm, empty input just closes
 * and names over 10 characters get a warning. A changed name is sent through Operation204I and
 * written to CacheDB before the dialog closes.
 */
package com.bz.clock;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bz.clock.db.CacheDB;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.net.util.Operation204I;

import org.json.JSONException;

public class DialogUpdateName extends ActBase implements OnClickListener {
	private Button btn_confirm;// 修改按钮
	private EditText et_rename;// 修改名称框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_updatename);
		// 名称修改框
		et_rename = (EditText) findViewById(R.id.et_rename);

		// The click_setting string counts as no name yet, so the field stays empty instead of
		// showing it.
		if (!this.getString(R.string.click_setting).equals(
				CacheDB.getNAME(DialogUpdateName.this))) {
			et_rename.setText(CacheDB.getNAME(DialogUpdateName.this));
		}
		// 名称修改确认按钮
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// If the text is unchanged, the dialog closes without sending anything.
		case R.id.btn_confirm:
			/* 点击按钮，提交名称修改 */
			if ("".equals(et_rename.getText().toString())) {
				// 结束
				finish();
			} else {
				// Too long a name only shows a toast, and the dialog stays open so the user can
				// shorten it.
				if (et_rename.getText().toString().length() > 10) {
					Toast.makeText(DialogUpdateName.this,
							getResources().getString(R.string.nameout),
							Toast.LENGTH_LONG).show();
				} else {
					SqlliteDBOper db = SqlliteDBOper
							.create(DialogUpdateName.this);
					try {
						// get(0) throws when no type=9 row exists, and the outer catch then shows
						// the network toast and closes.
						Friendship dbo = db.findAllByWhere(Friendship.class,
								"type=9").get(0);
						// 总控名字发生改变
						if (!dbo.getName().equals(et_rename.getText().toString())) {
							// 给名称赋值
							dbo.setName(et_rename.getText().toString());
							// 发送名称更改消息
							Operation204I opr204 = new Operation204I(DialogUpdateName.this);
							// A JSON failure is only logged, and the cache is still updated and
							// the dialog closed.
							try {
								opr204.msg204_MTY8(dbo);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							CacheDB.setNAME(dbo.getName());// 修改名称信息缓存
							// 结束
							finish();
						} else {
							finish();
						}
					} catch (Exception e) {
						Toast.makeText(DialogUpdateName.this, "请链接网络后使用该功能",
								Toast.LENGTH_LONG).show();
						finish();
					}
				}
			}
			break;
		}
	}

}
