/*
 * Shows one row per map in listItems, with a name, an allow status and a checkbox whose state is
 * held in the map's "isclick" entry. Tapping the background opens DialogUpdateFriendInfo with that
 * row's id, name and allow values, and ticking the box writes the new state back into the map.
 */
package com.bz.clock.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bz.clock.DialogUpdateFriendInfo;
import com.bz.clock.R;

import java.util.List;
import java.util.Map;

/**
 * 重写继承BaseAdapter
 */
public class FriendsAdaper extends BaseAdapter {

	public List<Map<String, Object>> listItems;
	private LayoutInflater listContainer;
	private Context context; // 定义整个对象

	public FriendsAdaper(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This final copy lets the listeners capture the position; both listeners are replaced on
		// each call, so a recycled view acts on its current row.
		final int fposition = position;
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			listItemView = new ListItemView();
			// 获取控件对象
			convertView = listContainer.inflate(R.layout.list_frienditem, null);
			listItemView.bg = (RelativeLayout) convertView.findViewById(R.id.bg);

			listItemView.state = (TextView) convertView.findViewById(R.id.state);
			listItemView.friendname = (TextView) convertView
					.findViewById(R.id.friendname);
			listItemView.cbselect = (CheckBox) convertView
					.findViewById(R.id.cbselect);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						DialogUpdateFriendInfo.class);
				// id, name and allow must all be present in the map, since calling toString on a
				// missing entry throws.
				intent.putExtra("id", listItems.get(fposition).get("id")
						.toString());
				intent.putExtra("name", listItems.get(fposition).get("name")
						.toString());
				intent.putExtra("allow", listItems.get(fposition).get("allow")
						.toString());
				context.startActivity(intent);
			}
		});

		// The listener is set before setChecked below, so setChecked fires this row's listener and
		// only writes the same value back. If it were set afterwards, the recycled view's old
		// listener would write into the previous row's map.
		listItemView.cbselect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		      
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	 listItems.get(fposition).put("isclick", isChecked);
             }
         });
		// isclick must be non-null; Boolean true or the string "true" in any case reads as
		// checked.
		if(Boolean.parseBoolean(listItems.get(position).get("isclick").toString())){
			listItemView.cbselect.setChecked(true);
		}else{
			listItemView.cbselect.setChecked(false);
		}
		listItemView.state.setText((String) listItems.get(position).get("allow"));
		listItemView.friendname
				.setText((String) listItems.get(position).get("name"));
		return convertView;

	}

	public final class ListItemView {
		public RelativeLayout bg;
		public TextView state;
		public TextView friendname;
		public CheckBox cbselect;
	}

}
