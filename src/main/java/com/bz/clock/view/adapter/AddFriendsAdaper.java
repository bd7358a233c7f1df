/*
 * Renders each NumberInfo in infolist as a row that shows its state text and name, with the state
 * coloured by its value. Rows are recycled through a ListItemView holder kept in the view's tag,
 * so inflation and findViewById run only for new views.
 */
package com.bz.clock.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bz.clock.R;
import com.bz.clock.db.dbo.NumberInfo;

import java.util.ArrayList;

/**
 * 重写继承BaseAdapter
 */
public class AddFriendsAdaper extends BaseAdapter {

	/**
	 * This is the caller's own list, not a copy, and getCount and getView read it on every call.
	 */
	public ArrayList<NumberInfo> infolist;
	private LayoutInflater listContainer;
	private Context context; // 定义整个对象

	public AddFriendsAdaper(Context context, ArrayList<NumberInfo> data) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.infolist =  data;
		this.context =context;
	}

	@Override
	public int getCount() {
		return infolist.size();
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
	ListItemView  listItemView=null;
	// convertView is null only when there is no view to reuse; otherwise the holder stored in its
	// tag is taken back.
	if (convertView == null) {
		// 获取list_item布局文件的视图
		listItemView = new ListItemView();
		// 获取控件对象
		convertView = listContainer.inflate(R.layout.list_addfrienditem, null);
		listItemView.bg = (RelativeLayout) convertView.findViewById(R.id.bg);
		listItemView.state = (TextView) convertView.findViewById(R.id.state);
		listItemView.friendname = (TextView) convertView.findViewById(R.id.friendname);
		
		convertView.setTag(listItemView);
	}else{
		listItemView = (ListItemView)convertView.getTag();
	}
		listItemView.state.setText(infolist.get(position).getState());
		// State "添加" is green, "邀请" is bule, and any other value, including null, is qbule.
		// Calling equals on the literal keeps a null state from throwing.
		if("添加".equals(infolist.get(position).getState())){
			listItemView.state.setTextColor(context.getResources().getColor(R.color.green));
		}else if("邀请".equals(infolist.get(position).getState())){
			listItemView.state.setTextColor(context.getResources().getColor(R.color.bule));
		}else{
			listItemView.state.setTextColor(context.getResources().getColor(R.color.qbule));
		}
		
		listItemView.friendname.setText(infolist.get(position).getName());
	return convertView;
   
	}
	public final class ListItemView {
		public RelativeLayout bg;
		public TextView state;
		public TextView friendname;
	}


}
