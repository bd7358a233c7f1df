/*
 * Builds one row of the main alarm list for each map in listItems, taking the Alarmlist stored
 * under "ALARM". The adapter is also the click, switch and touch listener for every row, and it
 * finds the row's alarm through the tag set on the view that was touched. Tapping the sliding
 * layer opens an activity chosen by the alarm's type. The delete area and the switch each save the
 * changed row through SqlliteDBOper, send it through Operation204I and ask IRefreshMainListView to
 * reload. Dragging moves the sliding layer between offset 0 and deletex, and OpMenu is disabled
 * while an open row is touched and enabled again on release.
 */
package com.bz.clock.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bz.clock.ActSetAlarm;
import com.bz.clock.ActShowReceive;
import com.bz.clock.ActShowToFriend;
import com.bz.clock.ActShowToMe;
import com.bz.clock.R;
import com.bz.clock.alarmutil.OpAlarm;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.DbConstant;
import com.bz.clock.inter.IRefreshMainListView;
import com.bz.clock.inter.OpMenu;
import com.bz.clock.net.util.Operation204I;
import com.bz.clock.tools.DensityUtil;
import com.bz.clock.view.LLRelativeLayout;
import com.bz.clock.view.SwitchButton;
import com.bz.clock.view.adapter.util.FormatToShow;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 主界面俩表适配器
 */
public class MainListAdaper extends BaseAdapter implements OnClickListener,
		OnCheckedChangeListener, OnTouchListener {
	private LayoutInflater listContainer;
	/**
	 * Each map must hold an Alarmlist under the key "ALARM", and getCount reports the size of this
	 * list directly.
	 */
	public List<Map<String, Object>> listItems;
	private Context context;
	private OpMenu menu;
	private IRefreshMainListView mainlist;
	/**
	 * Raw X of the last touch point that was applied; it is reset on each down and after each
	 * applied move, so every move adds only the new distance.
	 */
	private float startx;
	/**
	 * Leftmost offset of the sliding layer, in pixels, which is where an open row rests; it is the
	 * value dip2px returns for -40.
	 */
	int deletex = 0;

	public MainListAdaper(Context context,
			List<Map<String, Object>> listItems, OpMenu menu,
			IRefreshMainListView mainlist) {
		this.context = context;
		this.menu = menu;
		this.mainlist = mainlist;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		deletex = DensityUtil.dip2px(context, -40);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Holds the views of one row; getView builds a new one for each call and stores it as the
	 * row's tag.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView time;
		public TextView info;
		public TextView times;
		public RelativeLayout lltimebg;
		public TextView from;
		public SwitchButton btn_switch;
		public LLRelativeLayout llslide;
		public RelativeLayout rldelete;
		public TextView tv_state;
		public RelativeLayout ll_content;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/***
	 * 初始化布局 findview
	 * 
	 * @param listItemView
	 * @param convertView
	 */
	private void initfindview(ListItemView listItemView, View convertView) {
		listItemView.time = (TextView) convertView.findViewById(R.id.time);
		listItemView.info = (TextView) convertView.findViewById(R.id.info);
		listItemView.times = (TextView) convertView.findViewById(R.id.times);
		listItemView.lltimebg = (RelativeLayout) convertView
				.findViewById(R.id.lltimebg);
		listItemView.from = (TextView) convertView.findViewById(R.id.from);
		listItemView.btn_switch = (SwitchButton) convertView
				.findViewById(R.id.btn_switch);
		listItemView.llslide = (LLRelativeLayout) convertView
				.findViewById(R.id.llslide);
		listItemView.rldelete = (RelativeLayout) convertView
				.findViewById(R.id.rldelete);

		listItemView.tv_state = (TextView) convertView
				.findViewById(R.id.tv_state);
		listItemView.ll_content = (RelativeLayout) convertView
				.findViewById(R.id.ll_content);

	}

	/**
	 * 设置监听
	 * 
	 * @param listItemView
	 * @param alarm
	 */
	private void setListener(ListItemView listItemView, Alarmlist alarm) {
		// The same Alarmlist goes on all three views, so the shared listeners know which row
		// fired.
		listItemView.rldelete.setTag(alarm);
		listItemView.llslide.setTag(alarm);
		listItemView.btn_switch.setTag(alarm);
		listItemView.rldelete.setOnClickListener(this);
		listItemView.llslide.setOnTouchListener(this);
		listItemView.llslide.setOnClickListener(this);
		listItemView.btn_switch.setOnCheckedChangeListener(this);
	}

	/**
	 * 设置信息到页面上
	 * 
	 * @param listItemView
	 * @param alarm
	 */
	private void setinfo(ListItemView listItemView, Alarmlist alarm) {
		listItemView.time.setText(FormatToShow.getalarm(alarm.getRTI()));

		listItemView.info.setText(alarm.getRTB());
		listItemView.times.setText(FormatToShow.getdate(context,
				alarm.getRZQ(), alarm.getRDA()));
		String fromtext = FormatToShow.getfrom(context, alarm.getUID(),
				alarm.getFID(), alarm.getRTY());
		// The source label keeps at most four characters: "abcdef" shows as "abcd", while "abcd"
		// is shown unchanged.
		if (fromtext.length() < 5) {
			listItemView.from.setText(fromtext);
		} else {
			listItemView.from.setText(fromtext.substring(0, 4));
		}

		// RIS 1 unchecks the switch; any other value checks it.
		if (alarm.getRIS() == 1) {
			listItemView.btn_switch.setChecked(false);
		} else {
			listItemView.btn_switch.setChecked(true);
		}
		setTitle(listItemView, alarm);

	}

	/**
	 * 设置闹钟类型 显示状态 背景
	 * 
	 * @param listItemView
	 * @param alarm
	 */
	private void setTitle(ListItemView listItemView, Alarmlist alarm) {
		// The type from FormatToShow.gettype picks the row's look. Types 1 and 4 show the switch.
		// Types 3, 14, 21, 23 and 24 hide the switch and show ll_content with a state text. Any
		// other type leaves the layout as it was inflated.
		int type = FormatToShow.gettype(alarm);
		switch (type) {
		case 1:
			listItemView.lltimebg.setBackgroundResource(R.drawable.bg_green_left);
			listItemView.btn_switch.setVisibility(View.VISIBLE);
			listItemView.ll_content.setVisibility(View.GONE);
			break;
		case 3:
			listItemView.lltimebg
					.setBackgroundResource(R.drawable.bg_seting_btn_pinkleft_pitchon);
			listItemView.btn_switch.setVisibility(View.GONE);
			listItemView.ll_content.setVisibility(View.VISIBLE);
			listItemView.tv_state.setText(FormatToShow.getstate(context, alarm));
			listItemView.ll_content.setBackgroundResource(R.drawable.bg_pink);
			break;
		case 4:
			listItemView.lltimebg.setBackgroundResource(R.drawable.bg_orange_left);
			listItemView.btn_switch.setVisibility(View.VISIBLE);
			listItemView.ll_content.setVisibility(View.GONE);
			break;
		case 14:
			listItemView.lltimebg.setBackgroundResource(R.drawable.bg_orange_left);
			listItemView.btn_switch.setVisibility(View.GONE);
			listItemView.ll_content.setVisibility(View.VISIBLE);
			listItemView.tv_state.setText(FormatToShow.getstate(context, alarm));
			listItemView.ll_content.setBackgroundResource(R.drawable.bg_orange);
			break;
		case 21:
		case 23:
		case 24:
			listItemView.lltimebg.setBackgroundResource(R.drawable.bg_gray_left);
			listItemView.btn_switch.setVisibility(View.GONE);
			listItemView.ll_content.setVisibility(View.VISIBLE);
			listItemView.tv_state.setText(FormatToShow.getstate(context, alarm));
			listItemView.ll_content.setBackgroundResource(R.drawable.bg_gray);
			break;
		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = new ListItemView();
		// A fresh row is inflated for every position with no parent, and the recycled convertView
		// passed in is not used.
		convertView = listContainer.inflate(R.layout.list_item, null);
		initfindview(listItemView, convertView);
		Alarmlist alarm = (Alarmlist) listItems.get(position).get("ALARM");
		// The switch shows the stored state before its listener is set, so drawing a row does
		// not count as a tap on it.
		setinfo(listItemView, alarm);
		setListener(listItemView, alarm);
		convertView.setTag(listItemView);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The Alarmlist tag placed by setListener.
		Alarmlist alarm = (Alarmlist) v.getTag();
		switch (v.getId()) {
		case R.id.rldelete:
			SqlliteDBOper db = SqlliteDBOper.create(context);
			// Deleting only marks ringstate 3 on the row as it now stands in the database (its RID
			// may have come after the list was loaded), then notifies the server and asks the host
			// to refresh the list.
			alarm = db.findById(alarm.getId(), Alarmlist.class);
			alarm.setRingstate(3);
			db.update(alarm);
			Operation204I combination = new Operation204I(context);
			try {
				// A JSONException is only printed; the local delete stays saved and the list is
				// still refreshed.
				combination.msg204_MTY0(alarm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mainlist.refreshlist();
			break;
		case R.id.llslide:
			final LLRelativeLayout llv = (LLRelativeLayout) v;
			if (llv.isOpen() && llv != v) {
				TranslateAnimation slide = new TranslateAnimation(
						0, Math.abs(llv.getOffset()), 0, 0);
				slide
						.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								llv.layout(0, 0, llv.getWidth(),
										llv.getHeight());
								llv.setOffset(0);
								llv.setOpen(false);
								TranslateAnimation anim = new TranslateAnimation(
										0, 0, 0, 0);
								llv.startAnimation(anim);

							}
						});
				slide.setDuration(10);
				llv.startAnimation(slide);
				break;

			}
			// Type picks the screen: 1 and 21 open ActSetAlarm, 3 and 23 open ActShowToFriend, 4
			// and 24 open ActShowToMe, and 14 opens ActShowReceive.
			int type = FormatToShow.gettype(alarm);
			Intent intent = null;
			switch (type) {
			case 1:
			case 21:
				intent = new Intent(context, ActSetAlarm.class);
				break;
			case 3:
			case 23:
				intent = new Intent(context, ActShowToFriend.class);

				break;
			case 4:
			case 24:
				intent = new Intent(context, ActShowToMe.class);

				break;
			case 14:
				intent = new Intent(context, ActShowReceive.class);
				// Only the receive screen is given the RID, in addition to the ID every screen
				// gets.
				intent.putExtra("RID", alarm.getRID());
				break;
			}

			// ID is the row's local database id, so the opened screen can load the alarm itself.
			intent.putExtra("ID", alarm.getId());
			context.startActivity(intent);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Alarmlist alarm = (Alarmlist) buttonView.getTag();
		if (alarm.getRTY() == DbConstant.RTY_TOOTHER) {// 历史消息 不可打开或关闭

		} else {
			// The row as it now stands in the database: its RID may have come after the list was
			// loaded.
			SqlliteDBOper db = SqlliteDBOper.create(context);
			alarm = db.findById(alarm.getId(), Alarmlist.class);
			OpAlarm opalarm = new OpAlarm();
			if (isChecked) {
				// RIS 0 means switched off, matching setinfo where RIS 1 shows the switch unchecked.
				alarm.setRIS(0);
				// Only this branch cancels through OpAlarm before saving; setallalarm then
				// schedules again from the saved rows.
				opalarm.cancelalarm(context, alarm);

			} else {
				alarm.setRIS(1);

			}
			// Marks the row as needing sync before it is saved and sent; saved before the next
			// alarm is picked, which reads RIS from the database.
			alarm.setSynch(1);
			db.update(alarm);
			opalarm.setallalarm(context);
			Operation204I combination = new Operation204I(context);
			try {
				// A failed JSON build is only printed; the new RIS and sync flag are already
				// saved.
				combination.msg204_MTY1(alarm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The list is loaded again, so its rows show the alarm as it was saved.
			mainlist.refreshlist();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down returns false so the view keeps its own press handling; moves are consumed; a
		// release returns false only for a short tap on a closed row.
		final LLRelativeLayout llv = (LLRelativeLayout) v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startx = event.getRawX();
			if (llv.isOpen()) {
				menu.setMenuisEnable(false);
			}
			return false;
		case MotionEvent.ACTION_MOVE: {
			int hdx = (int) (event.getRawX() - startx);
			// Moves of 1 px or less are skipped without resetting startx, so tiny moves add up
			// until they pass 1 px.
			if (Math.abs(hdx) > 1) {
				llv.setOffset(llv.getOffset() + hdx);
				// The offset is held within deletex and 0, so the layer never moves right of its
				// rest place or past the delete area.
				if (llv.getOffset() < deletex) {
					llv.setOffset(deletex);

				} else if (llv.getOffset() > 0) {
					llv.setOffset(0);
				}
				llv.layout(llv.getOffset(), 0, llv.getWidth() + llv.getOffset(),
						llv.getHeight());
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
				anim.setDuration(1);
				llv.startAnimation(anim);
				startx = event.getRawX();
			}
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// The state from before this release, used below to close a row that was already open
			// and to spot a tap.
			boolean open = llv.isOpen();
			int offset = llv.getOffset();
			// The threshold is 30 raw pixels, not dp. With deletex at -80, dragging to -55 snaps
			// open, while -20 snaps back to 0.
			if (llv.getOffset() < -30) {

				TranslateAnimation slide = new TranslateAnimation(
						0, (deletex - llv.getOffset()), 0, 0);
				slide
						.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

								llv.layout(deletex, 0, llv.getWidth() + deletex,
										llv.getHeight());
								TranslateAnimation anim = new TranslateAnimation(
										0, 0, 0, 0);

								llv.startAnimation(anim);

							}
						});
				// The offset and open flag take their final values at once, before the 10 ms slide
				// ends, so the next touch starts from the snapped place.
				llv.setOffset(deletex);
				llv.setOpen(true);

				slide.setDuration(10);
				llv.startAnimation(slide);

			} else {

				TranslateAnimation slide = new TranslateAnimation(
						0, Math.abs(llv.getOffset()), 0, 0);
				slide
						.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								llv.layout(0, 0, llv.getWidth(),
										llv.getHeight());
								TranslateAnimation anim = new TranslateAnimation(
										0, 0, 0, 0);
								llv.startAnimation(anim);

							}
						});
				llv.setOffset(0);
				llv.setOpen(false);
				slide.setDuration(10);
				llv.startAnimation(slide);
			}
			// A row that was open when touched and is still open after the snap is closed, so any
			// touch on an open row that leaves it open closes it instead.
			if (llv.isOpen() && open) {

				TranslateAnimation slide = new TranslateAnimation(
						0, Math.abs(llv.getOffset()), 0, 0);
				slide
						.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								llv.layout(0, 0, llv.getWidth(),
										llv.getHeight());
								TranslateAnimation anim = new TranslateAnimation(
										0, 0, 0, 0);
								llv.startAnimation(anim);

							}
						});
				llv.setOffset(0);
				llv.setOpen(false);
				slide.setDuration(10);
				llv.startAnimation(slide);
			} else if (!llv.isOpen()) {
				// Offset is the value saved before snapping. Less than 10 px of travel counts as a
				// tap: returning false lets the view handle the release as a click, which reaches
				// onClick.
				if (Math.abs(offset) < 10) {
					menu.setMenuisEnable(true);
					return false;
				}
			}

			// Every other release enables the menu again and consumes the event, so a drag does
			// not also count as a click.
			menu.setMenuisEnable(true);
			break;
		}
		return true;
	}
}
