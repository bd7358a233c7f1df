/*
 * Main screen showing either the user's own alarms or the alarms received from others, behind a
 * left sliding menu. The static InitPara.click flag chooses the list: button taps, push messages
 * and the double-back exit all set it, and refreshlist re-queries the list and swaps it into the
 * adapter. Push payloads reach the screen on the launch intent and through onNewIntent. pushinfo
 * dispatches on their MTY field and also shows any update prompt carried in MU.
 */
package com.bz.clock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bz.clock.db.CacheDB;
import com.bz.clock.db.DbUntil;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.DbConstant;
import com.bz.clock.inter.IRefreshMainListView;
import com.bz.clock.inter.OpMenu;
import com.bz.clock.net.OpControl;
import com.bz.clock.net.respi.RespM6I;
import com.bz.clock.net.respi.msg.MsgM6;
import com.bz.clock.service.OutThread;
import com.bz.clock.tools.DensityUtil;
import com.bz.clock.tools.InitPara;
import com.bz.clock.tools.UpdateApp;
import com.bz.clock.tools.share.ShareMessage;
import com.bz.clock.view.adapter.MainListAdaper;
import com.bz.clock.view.adapter.util.AlarmListUtil;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActAlarmMain extends ActBase implements View.OnClickListener,
		OpMenu, IRefreshMainListView, RespM6I {

	private Button btnaddmy, btnmore, btnmy, btn_addother, btn_otheralarm,
			btn_weixinq;
	/**
	 * Static, so after each onCreate they refer to the views of the newest instance.
	 */
	public static TextView tv_number, tv_nickname;
	private TextView tv_feedback;
	private View show_left, show_right, show_frist;
	private RelativeLayout mainview;
	private ListView lvmain;
	/**
	 * Replaced wholesale by every refreshlist call; null only before initlist.
	 */
	public List<Map<String, Object>> listItems = null;
	private MainListAdaper ma;
	private SlidingMenu menu;
	/**
	 * Null until the first back press.
	 */
	private OutThread out;
	private ShareMessage share;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		menu = new SlidingMenu(this);
		setContentView(R.layout.main);
		this.initmenu();
		this.findview();
		this.init();
		// initlist has to run before refresh, because refreshlist writes into ma.
		this.initlist();
		refresh(getIntent());
		ManageActivity.finish();
	}

	private void initmenu() {
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setBehindWidth(DensityUtil.dip2px(this, 250));
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.slidingmenu);
		// Created here because the btn_weixinq click uses share.
		this.share = new ShareMessage();
		this.share.initwx(this);
	}

	private void init() {
		this.btnaddmy.setOnClickListener(this);
		this.btnmy.setOnClickListener(this);
		this.btnmore.setOnClickListener(this);
		this.btn_otheralarm.setOnClickListener(this);
		this.btn_addother.setOnClickListener(this);
		this.btn_weixinq.setOnClickListener(this);
		this.tv_number.setOnClickListener(this);
		this.tv_nickname.setOnClickListener(this);
		this.tv_feedback.setOnClickListener(this);
		this.show_left.setVisibility(View.GONE);
		this.show_right.setVisibility(View.GONE);
		// A stored value of 0 shows the guide overlay over the main view. The flag is set at once,
		// so later launches skip the overlay, and a tap on show_frist (see onClick) swaps the
		// views back.
		if (CacheDB.getMAINFIRST(this) == 0) {
			this.show_frist.setVisibility(View.VISIBLE);
			this.mainview.setVisibility(View.GONE);
			this.show_frist.setOnClickListener(this);
			CacheDB.setMAINFIRST(this);
		} else {
			this.show_frist.setVisibility(View.GONE);
			this.mainview.setVisibility(View.VISIBLE);
		}
	}

	private void findview() {
		this.btnaddmy = (Button) findViewById(R.id.btn_addmy);
		this.btnmy = (Button) findViewById(R.id.btn_myalarm);
		this.btn_addother = (Button) findViewById(R.id.btn_addother);
		this.btn_otheralarm = (Button) findViewById(R.id.btn_otheralarm);
		this.btn_weixinq = (Button) findViewById(R.id.btn_weixinq);
		this.lvmain = (ListView) findViewById(R.id.lvmain);
		this.btnmore = (Button) findViewById(R.id.btn_more);
		this.tv_number = (TextView) findViewById(R.id.tv_number);
		this.tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		this.tv_feedback = (TextView) findViewById(R.id.tv_feedback);
		this.show_left = findViewById(R.id.show_left);
		this.show_right = findViewById(R.id.show_right);
		this.show_frist = findViewById(R.id.show_frist);
		this.mainview = (RelativeLayout) findViewById(R.id.mainview);
	}

	/**
	 * The list is refreshed before the push is handled, so cases 2 and 3 refresh a second time
	 * after changing InitPara.click.
	 */
	private void refresh(Intent pushIntent) {
		// 刷新列表
		refreshlist();
		pushinfo(pushIntent);
	}

	private void pushinfo(Intent pushIntent) {
		JSONObject json;
		DbUntil db;
		List<Alarmlist> list;
		Intent intent;
		String extraString = pushIntent
				.getStringExtra("extra_extra_custom_content");
		if (extraString != null) {
			try {
				json = new JSONObject(extraString);
				// MTY 1 opens the alarm with RID, 2 shows the received list, 3 deletes the local
				// alarm with RID and shows the own list, 5 and 6 open the friend dialogs; other
				// values do nothing.
				switch (json.getInt("MTY")) {
				case 1:
					db = DbUntil.getInstance(this);
					list = db.searchAlarmlist(this,
							"rid='" + json.getString("RID").replace("'", "''") + "'");
					if (list != null && list.size() > 0
							&& list.get(0).getRST() == DbConstant.RST_HANDKE) {
						intent = new Intent(this, ActShowToMe.class);
						intent.putExtra("ID", list.get(0).getId());
						startActivity(intent);
					} else {
						intent = new Intent(this, ActShowReceive.class);
						intent.putExtra("RID", json.getString("RID"));
						startActivity(intent);
					}
					break;
				case 2:
					InitPara.click = true;
					refreshlist();
					break;
				case 3:
					SqlliteDBOper.create(this).deleteByWhere(Alarmlist.class,
							"rid='" + json.getString("RID").replace("'", "''") + "'");
					InitPara.click = false;
					refreshlist();
					break;
				case 5:
					// The dialog gets its own intent, so the MU check below still reads the push
					// intent.
					intent = new Intent(this, DialogAddFriend.class);
					intent.putExtra("UID", json.getString("UID"));
					// Only UNAME is optional; if any other key is missing, a JSONException is
					// thrown before startActivity and is swallowed below.
					if (!json.isNull("UNAME")) {
						intent.putExtra("UNAME", json.getString("UNAME"));
					}
					intent.putExtra("UC", json.getString("UC"));
					intent.putExtra("FMO", json.getString("FMO"));
					intent.putExtra("FSE", json.getInt("FSE"));
					startActivity(intent);
					break;
				case 6:
					intent = new Intent(this, DialogAddFriendMessage.class);
					intent.putExtra("FID", json.getString("FID"));
					intent.putExtra("FRS", json.getInt("FRS"));
					intent.putExtra("FNAME", json.getString("FNAME"));
					intent.putExtra("FSE", json.getInt("FSE"));
					startActivity(intent);
					break;
				}
			} catch (JSONException e) {
			}
		}
		// Read even when there is no payload or it fails to parse; -1 (extra absent) and any value
		// other than 0 or 1 show no prompt.
		int mu = pushIntent.getIntExtra("MU", -1);
		if (mu == 0) {
			UpdateApp update = new UpdateApp(this);
			update.mustupdate(pushIntent.getStringExtra("MSG"), this);
		} else if (mu == 1) {
			UpdateApp update = new UpdateApp(this);
			update.update(pushIntent.getStringExtra("MSG"), this);
		}
	}

	private void initlist() {
		// The guard keeps the adapter from being created twice. After the first call, refreshlist
		// replaces the list instead.
		if (listItems == null) {
			listItems = new ArrayList<Map<String, Object>>();
			ma = new MainListAdaper(this, listItems, this, this);
			lvmain.setAdapter(ma);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A UID of 0 shows the no-number text instead of the stored number.
		if (CacheDB.getUID(ActAlarmMain.this) == 0) {
			tv_number.setText(getResources().getString(R.string.no_nao_number));
		} else {
			tv_number.setText(getResources().getString(R.string.nao_number)
					+ CacheDB.getNUMBER(ActAlarmMain.this));
		}
		tv_nickname.setText(getResources().getString(R.string.name)
				+ CacheDB.getNAME(ActAlarmMain.this));
	}

	// 负责切换页面时的刷新
	@Override
	protected void onNewIntent(Intent intent) {
		// Stored so a later getIntent returns this push rather than the launch intent.
		setIntent(intent);
		refresh(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		OpControl control;
		switch (v.getId()) {
		case R.id.show_frist:
			this.show_frist.setVisibility(View.GONE);
			this.mainview.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_more:
			menu.toggle();
			break;
		case R.id.btn_addmy:
			// 添加发射闹钟
			intent = new Intent(ActAlarmMain.this, ActSetAlarm.class);
			startActivity(intent);
			break;
		case R.id.btn_myalarm:
			// 查看我定制的闹钟
			InitPara.click = false;
			refreshlist();
			break;
		case R.id.btn_otheralarm:
			// 查看我收到的闹钟
			InitPara.click = true;
			refreshlist();
			break;
		case R.id.btn_addother:
			// 发射闹钟 给其他人
			if (InitPara.isconnect) {
				// The MsgM6 report is sent before navigating; im6resp is empty, so its reply is
				// ignored.
				control = new OpControl(new MsgM6(ActAlarmMain.this,
						ActAlarmMain.this, 0));
				control.start();
				// A stored number of "未绑定" or "未注册" sends the user to ActCheckPhone before the
				// friend list.
				if ("未绑定".equals(CacheDB.getNUMBER(ActAlarmMain.this))
						|| "未注册".equals(CacheDB.getNUMBER(ActAlarmMain.this))) {
					intent = new Intent(ActAlarmMain.this, ActCheckPhone.class);
					startActivity(intent);
				} else {
					intent = new Intent(ActAlarmMain.this, ActFriendList.class);
					startActivity(intent);
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.please_link_network),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_number:
			// 账号
			if (InitPara.isconnect) {
				intent = new Intent(ActAlarmMain.this, ActCheckPhone.class);
				startActivity(intent);
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.please_link_network),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_nickname:
			// 名字
			if (InitPara.isconnect) {
				intent = new Intent(ActAlarmMain.this, DialogUpdateName.class);
				startActivity(intent);
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.please_link_network),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_weixinq:
			// Same report as btn_addother but with 1, sent before sharing to WeChat moments.
			control = new OpControl(new MsgM6(ActAlarmMain.this,
					ActAlarmMain.this, 1));
			control.start();
			this.share.pushwxq(this);
			break;
		case R.id.tv_feedback:
			intent = new Intent(this, ActFeedBack.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void setMenuisEnable(boolean isenable) {
		menu.setSlidingEnabled(isenable);
	}

	@Override
	public void refreshlist() {
		AlarmListUtil util = new AlarmListUtil();
		// true selects received alarms (RTY 9), false the own alarms (RTY 0 or 1); both filters
		// drop ringstate 3.
		if (InitPara.click) {
			// 通知 铃声监听类型
			btnmy.setBackgroundResource(R.drawable.btn_green_noshadow);
			btn_otheralarm.setBackgroundResource(R.drawable.btn_red_shadow);
			listItems = util.getlistItems(this, "RTY=9 and ringstate!=3");
			// An empty list hides lvmain and shows the placeholder for its side: show_right for
			// received, show_left for own.
			if (listItems.size() == 0) {
				show_left.setVisibility(View.GONE);
				show_right.setVisibility(View.VISIBLE);
				lvmain.setVisibility(View.GONE);
			} else {
				show_left.setVisibility(View.GONE);
				show_right.setVisibility(View.GONE);
				lvmain.setVisibility(View.VISIBLE);
			}
		} else {
			// 显示 本地定制信息+网路定制类型
			btnmy.setBackgroundResource(R.drawable.btn_green_shadow);
			btn_otheralarm.setBackgroundResource(R.drawable.btn_red_noshadow);
			listItems = util
					.getlistItems(this, "(RTY=0 or RTY=1)  and ringstate!=3");
			if (listItems.size() == 0) {
				show_left.setVisibility(View.VISIBLE);
				show_right.setVisibility(View.GONE);
				lvmain.setVisibility(View.GONE);
			} else {
				lvmain.setVisibility(View.VISIBLE);
				show_left.setVisibility(View.GONE);
				show_right.setVisibility(View.GONE);
			}
		}
		// The adapter keeps its own list reference, so it must be reassigned before notifying.
		ma.listItems = listItems;
		ma.notifyDataSetChanged();
	}

	// 实现双击返回键退出应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The first press starts OutThread and shows a hint; a second press before out.isOut()
		// turns true exits. Key repeats from holding the button are passed to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (out == null || out.isOut()) {
				Toast.makeText(ActAlarmMain.this,
						this.getResources().getString(R.string.backagain),
						Toast.LENGTH_SHORT).show();
				out = new OutThread();
				out.start();
			} else {
				// Static state is reset before finishing, so the next launch starts on the
				// received list with sequence 0 and no connection in progress.
				InitPara.click = true;
				InitPara.sequence = 0;
				InitPara.isconnecting = false;
				CacheDB.setISIN(this, false);
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void im6resp(int what, JSONObject json) {
	}

}
