/*
 * Lists friends whose rows have type 0 or 1, built by FriendsUtil and shown through FriendsAdaper.
 * The user ticks entries, and the add-ring button passes the ticked names and fids to
 * ActSetOtherAlarm. An empty-state view replaces the list when there are no friends. A guide view
 * covers the list when CacheDB's FRIENDFIRST flag is 0, and tapping it reveals the list.
 */
package com.bz.clock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bz.clock.db.CacheDB;
import com.bz.clock.tools.FriendsUtil;
import com.bz.clock.view.adapter.FriendsAdaper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActFriendList extends ActBase implements View.OnClickListener {

	private Button btn_addring;
	private Button btn_addfriend;
	private Button btn_back;
	private FriendsAdaper fa;
	private ListView lvfriends;
	public List<Map<String, Object>> listItems;
	private View show_nofriends;
	private Intent intent;
	private List<Integer> list;
	private View frindfrist;
	private RelativeLayout frindslistview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frindslist);
		btn_addring = (Button) findViewById(R.id.btn_addring);
		btn_addfriend = (Button) findViewById(R.id.btn_addfriend);
		btn_back = (Button) findViewById(R.id.btn_back);
		show_nofriends = findViewById(R.id.show_nofriends);
		frindfrist = findViewById(R.id.frindfrist);
		frindslistview = (RelativeLayout) findViewById(R.id.frindslistview);
		btn_addring.setOnClickListener(this);
		btn_addfriend.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		lvfriends = (ListView) findViewById(R.id.lvfriends);
		initlist();
		// setFRIENDFIRST is called as soon as the guide is shown, before any tap, so the flag does
		// not depend on the user dismissing the guide.
		if (CacheDB.getFRIENDFIRST(this) == 0) {
			frindslistview.setVisibility(View.GONE);
			frindfrist.setVisibility(View.VISIBLE);
			frindfrist.setOnClickListener(this);
			CacheDB.setFRIENDFIRST(this);
		} else {
			frindslistview.setVisibility(View.VISIBLE);
			frindfrist.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initlist();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up friends added on the ActAddFriendbyNumber screen.
		refreshlist();
	}

	private void initlist() {
		listItems = new ArrayList<Map<String, Object>>();
		fa = new FriendsAdaper(this, listItems);
		lvfriends.setAdapter(fa);
		refreshlist();
	}

	/**
	 * Replaces the adapter's rows with a fresh query and shows either the list or the no-friends
	 * view depending on whether rows came back. notifyDataSetChanged is called last, after the new
	 * rows are in place.
	 */
	private void refreshlist() {
		FriendsUtil util = new FriendsUtil();
		fa.listItems = util.getlistItems(this, "type=0 or type=1");
		if (fa.listItems.size() == 0) {
			show_nofriends.setVisibility(View.VISIBLE);
			lvfriends.setVisibility(View.GONE);
		} else {
			lvfriends.setVisibility(View.VISIBLE);
			show_nofriends.setVisibility(View.GONE);
		}
		fa.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		StringBuffer sb;
		switch (v.getId()) {
		case R.id.btn_back:

			// Back starts ActAlarmMain instead of calling finish(), so this activity is not closed
			// here.
			intent = new Intent(this, ActAlarmMain.class);
			startActivity(intent);
			break;
		case R.id.btn_addfriend:
			intent = new Intent(this, ActAddFriendbyNumber.class);
			startActivity(intent);
			break;
		case R.id.btn_addring:
			// Names are joined in list order, with a comma added only before the second and later
			// names. Ticking A and C gives "A,C" and ids [fid of A, fid of C].
			sb = new StringBuffer();
			list = new ArrayList<Integer>();
			for (int i = 0; i < fa.listItems.size(); i++) {
				if (Boolean.parseBoolean(fa.listItems.get(i).get("isclick")
						.toString())) {
					if (!sb.toString().equals("")) {
						sb.append(',');
					}
					sb.append(fa.listItems.get(i).get("name").toString());
					list.add(Integer.parseInt(fa.listItems.get(i).get("fid")
							.toString()));
				}
			}
			// With nothing ticked, a toast is shown and no activity is started.
			if (list.size() == 0) {
				Toast.makeText(this, this.getResources().getString(R.string.please_check_friends), Toast.LENGTH_LONG)
						.show();
				return;
			}
			intent = new Intent(this, ActSetOtherAlarm.class);
			intent.putExtra("tofriend", sb.toString());
			// The boxed Integer list is copied into an int[] so it travels as the int-array extra
			// "ids".
			int[] ids = new int[list.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = list.get(i);
			}
			intent.putExtra("ids", ids);
			startActivity(intent);
			break;
		case R.id.frindfrist:
			frindslistview.setVisibility(View.VISIBLE);
			frindfrist.setVisibility(View.GONE);
			break;
		}
	}
}
