/*
 * Applies one server change, pushed in a notification, to the local database. It is started with
 * the notification's custom JSON under "CUSTOM", and handle() dispatches on its MTY field. Types
 * 1, 2, 3, 5 and 6 fetch, update or delete an alarm, or add or update a friendship; any other MTY
 * does nothing. Only type 1 sends a request, and its reply arrives on i203resp, which inserts the
 * returned list.
 */
package com.bz.clock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bz.clock.alarmutil.OpAlarm;
import com.bz.clock.db.DbUntil;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.net.OpControl;
import com.bz.clock.net.respi.Resp203I;
import com.bz.clock.net.respi.msg.Msg203;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandleNotificationService extends Service implements Resp203I {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public int onStartCommand (Intent intent, int flags, int startId){
		String json_str=null;
		// A null intent leaves json_str null, so building the JSONObject throws. That, a malformed
		// string or a missing field is caught and logged, and the start is still stopped below.
		try {
		if(intent!=null)
			json_str = intent.getStringExtra("CUSTOM");
        handle(new JSONObject(json_str));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each notification is handled on its own start; the service does not stay running.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}
	private void handle(JSONObject json) throws Exception{
		switch(json.getInt("MTY")){
			case 1:
				// Type 1 wraps the single RID in an array and requests it with 203.
				JSONArray ja = new JSONArray();
				ja.put(json.getString("RID"));
				OpControl op = new OpControl(new Msg203(this, this, ja));
				op.start();
				break;
			case 2:
				String rid = json.getString("RID");
				Alarmlist alarm = DbUntil.getInstance(this).getalarmbyrid(this, rid);
				// Type 2 copies RRS into the stored alarm's RST field and saves it.
				alarm.setRST(json.getInt("RRS"));
				DbUntil.getInstance(this).update_alarm(this, alarm);
				break;
			case 3:
				rid = json.getString("RID");
				alarm = DbUntil.getInstance(this).getalarmbyrid(this, rid);
				// Type 3 deletes the alarm from the database, cancels it through OpAlarm, then
				// calls setallalarm.
				DbUntil.getInstance(this).deletealarm(this, alarm);
				OpAlarm opAlarm = new OpAlarm();
				opAlarm.cancelalarm(this, alarm);
				opAlarm.setallalarm(this);
		    	break;
			case 5:
				Friendship friend = new Friendship();
				friend.setUid(json.getInt("UID"));
				friend.setFSE(json.getString("FSE"));
				friend.setName(json.getString("UNAME"));
				friend.setUC(json.getString("UC"));
				friend.setSynch(0);
				// A friend from type 5 is stored with type 4 and synch 0.
				friend.setType(4);
				DbUntil.getInstance(this).savefrind(this, friend);
				break;
			case 6:
				// Type 6 matches an existing friendship by UID. The first match gets the new name,
				// UC and FRS type; when none exists, a new one is saved with the same fields.
				List<Friendship> friends = DbUntil.getInstance(this).searchfriendlist(this, "UID="+json.getInt("UID"));
				if(!friends.isEmpty()){
					friend = friends.get(0);
					friend.setName(json.getString("UNAME"));
					friend.setUC(json.getString("UC"));
					friend.setType(json.getInt("FRS"));
					friend.setSynch(0);
					DbUntil.getInstance(this).updatefriendship(this, friend);
				}else{
					friend = new Friendship();
					friend.setUid(json.getInt("UID"));
					friend.setFSE(json.getString("FSE"));
					friend.setName(json.getString("UNAME"));
					friend.setUC(json.getString("UC"));
					friend.setType(json.getInt("FRS"));
					friend.setSynch(0);
					DbUntil.getInstance(this).savefrind(this, friend);
				}
				break;
		}
	}
	@Override
	public void i203resp(int what, JSONObject json) {
		// Only a successful reply is stored; a failed 203 is dropped without a retry.
		switch(what){
			case 0:
				try{
					DbUntil.getInstance(HandleNotificationService.this).insertlist(this, json.getJSONArray("LIST"));
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
		}
	}
}
