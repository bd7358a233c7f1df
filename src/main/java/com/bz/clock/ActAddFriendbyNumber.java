/*
 * Lists the phone's contacts whose cleaned number starts with "1", so the user can add or invite
 * them. getPhoneContacts fills infolist and hashmap first, the adapter shows infolist, and
 * uploadtxl sends the numbers to the server. The reply arrives in i211resp, which tags each
 * contact from hashmap with a state. It then builds newinfolist through searchsorted and swaps it
 * into the adapter. onItemClick reads newinfolist, so taps before the reply end in the catch.
 */
package com.bz.clock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.bz.clock.db.dbo.NumberInfo;
import com.bz.clock.net.OpControl;
import com.bz.clock.net.respi.Resp211I;
import com.bz.clock.net.respi.msg.Msg211;
import com.bz.clock.tools.share.ShareMessage;
import com.bz.clock.view.adapter.AddFriendsAdaper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class ActAddFriendbyNumber extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, Resp211I {

	private ListView lv;
	private Button btn_back;
	private ProgressDialog myDialog;
	/**
	 * Contacts kept by getPhoneContacts, in query order; shown until the server reply arrives, and
	 * the only source for the upload.
	 */
	private ArrayList<NumberInfo> infolist = new ArrayList<NumberInfo>();
	/**
	 * Cleaned number to contact; when two rows share a number, the later row replaces the earlier.
	 */
	private	HashMap<String, NumberInfo> hashmap = new HashMap<String, NumberInfo>();
	/**
	 * Stays null until i211resp handles a reply with what 0.
	 */
	private ArrayList<NumberInfo> newinfolist;
	private AddFriendsAdaper fa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfrindbynumber);
		lv = (ListView) findViewById(R.id.listphonenumber);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		myDialog = ProgressDialog.show(this,
				"正在获取朋友信息..", 
				"获取中...", true, true);
		// Must run before the adapter and uploadtxl, since both read infolist.
		getPhoneContacts();
		fa = new AddFriendsAdaper(this, infolist);
		lv.setAdapter(fa);
		lv.setOnItemClickListener(this);
		uploadtxl();
	}

	// 得到手机通讯录联系人信息
	private void getPhoneContacts() {
		ContentResolver resolver = getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				NumberInfo.PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			NumberInfo info = new NumberInfo();
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				info = new NumberInfo();
				// Columns are read by position in NumberInfo.PHONES_PROJECTION (0 name, 1 number,
				// 3 id); "+86 138 1234 5678" becomes "13812345678".
				info.setNumber(phoneCursor
						.getString(1)
						.replaceFirst("\\+86", "")
						.replaceAll(" ", ""));
				if (!TextUtils.isEmpty(info.getNumber())) {
					// 得到联系人名称
					info.setName(phoneCursor
							.getString(0));
					// 得到联系人ID
					info.setId(phoneCursor
							.getLong(3));
					// The number is non-empty here, so substring(0, 1) always has a character to
					// compare.
					if (info.getNumber().substring(0, 1).equals("1")) {
						hashmap.put(info.getNumber(), info);
						infolist.add(info);
					}
				}
			}
			phoneCursor.close();
		}
	}
	
	
	/**
	 * Appends to newinfolist each contact found in map, in contact sort_key order rather than
	 * server order; a number stored on several contact rows is appended once per row.
	 */
	private void searchsorted(HashMap<String, NumberInfo> map){
		ContentResolver resolver = getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				NumberInfo.PHONES_PROJECTION, null, null,
				"sort_key");
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				NumberInfo info = map.get(
								phoneCursor.getString(1).replace("+86", "").replaceAll(" ", ""));
				if (info != null) {
					if (info.getNumber().substring(0, 1).equals("1")) {
						hashmap.put(info.getNumber(), info);
						newinfolist.add(info);
					}
				}
			}
			phoneCursor.close();
		}
	}

	/**
	 * Sends every kept number as one JSON array; this activity is passed as the Resp211I, so the
	 * answer comes back to i211resp.
	 */
	private void uploadtxl() {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < infolist.size(); i++) {
			ja.put(infolist.get(i).getNumber());
		}
		OpControl control = new OpControl(new Msg211(this, this, ja));
		control.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The state set in i211resp picks the action: "添加" opens DialogSetingNumber with the
			// server id, "邀请" sends a share message, and "已添加" does nothing.
			if ("添加".equals(newinfolist.get(position).getState())) {
				Intent intent = new Intent(this, DialogSetingNumber.class);
				intent.putExtra("NAME", newinfolist.get(position).getName());
				intent.putExtra("UID", newinfolist.get(position).getNid());
				intent.putExtra("NUMBER", newinfolist.get(position).getNumber());
				startActivity(intent);
			} else if ("邀请".equals(newinfolist.get(position).getState())) {
				ShareMessage share = new ShareMessage();
				share.pushMessage(this, newinfolist.get(position).getNumber());
			}
		} catch (Exception e) {
			// Reached when newinfolist is still null or position is outside it.
			Toast.makeText(this, "暂时无法获取好友信息", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void i211resp(int what, JSONObject json) {
		// The progress dialog closes for any reply code.
		myDialog.cancel();
		HashMap<String, NumberInfo> map;
		JSONArray ja;
		NumberInfo info;
		switch (what) {
		case 0:
			newinfolist = new ArrayList<NumberInfo>();
			try {
				// Each YES entry is an object with P, the number as uploaded, and F, the id stored
				// through setNid.
				ja = json.getJSONArray("YES");
				map = new HashMap<String, NumberInfo>();
				for (int i = 0; i < ja.length(); i++) {
					try {
						info = hashmap.get(ja.getJSONObject(i).getString("P"));
						info.setNid(ja
								.getJSONObject(i).getInt("F"));
						info.setState("添加");
						map.put(ja
								.getJSONObject(i).getString("P"), info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The searchsorted calls run YES, then NO, then FRI, so the groups appear in that
				// order, each sorted by sort_key.
				searchsorted(map);

				// NO and FRI are plain arrays of number strings.
				ja = json.getJSONArray("NO");
				map = new HashMap<String, NumberInfo>();
				for (int i = 0; i < ja.length(); i++) {
					try {
						info = hashmap.get(ja
								.getString(i));
						info.setState("邀请");
						map.put(info.getNumber(), info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				searchsorted(map);

				ja = json.getJSONArray("FRI");
				map = new HashMap<String, NumberInfo>();
				for (int i = 0; i < ja.length(); i++) {
					try {
						info = hashmap.get(ja
								.getString(i));
						info.setState("已添加");
						map.put(info.getNumber(), info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				searchsorted(map);
				// Only the adapter's list is replaced; infolist keeps the original contact order.
				fa.infolist = newinfolist;
				fa.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

}
