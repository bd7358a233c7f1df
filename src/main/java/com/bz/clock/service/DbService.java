/*
 * Runs the app's sync with the server as a chain of numbered requests. Each request is sent
 * through OpControl and answered on the matching iNNNresp callback of this service. The chain goes
 * 200 (only when no UID is stored) or 201, then 202 and optionally 203 for alarms, then 207 and
 * optionally 208 for friends. Each success handler records the last step reached in
 * InitPara.sequence and starts the next request. InitPara.isconnecting marks a running chain so
 * connectivity starts do not begin a second one, and InitPara.isconnect decides whether a failed
 * request (what == -1) is resent at once or the chain pauses until a later "connchange" start
 * resumes it from InitPara.sequence. The service also handles push bind results and login starts
 * relayed to it.
 */
package com.bz.clock.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.baidu.android.common.logging.Log;
import com.baidu.android.pushservice.PushManager;
import com.bz.clock.ActAlarmMain;
import com.bz.clock.db.CacheDB;
import com.bz.clock.db.DbUntil;
import com.bz.clock.net.OpControl;
import com.bz.clock.net.respi.Resp200I;
import com.bz.clock.net.respi.Resp201I;
import com.bz.clock.net.respi.Resp202I;
import com.bz.clock.net.respi.Resp203I;
import com.bz.clock.net.respi.Resp207I;
import com.bz.clock.net.respi.Resp208I;
import com.bz.clock.net.respi.msg.Msg200;
import com.bz.clock.net.respi.msg.Msg201;
import com.bz.clock.net.respi.msg.Msg202;
import com.bz.clock.net.respi.msg.Msg203;
import com.bz.clock.net.respi.msg.Msg207;
import com.bz.clock.net.respi.msg.Msg208;
import com.bz.clock.net.util.Operation204I;
import com.bz.clock.net.util.Operation205I;
import com.bz.clock.tools.InitPara;
import com.bz.clock.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DbService extends Service implements Resp200I,Resp201I,Resp202I,Resp203I,Resp207I,Resp208I {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Each start, whatever its source, is dispatched by its action in bundbaidu before the default
	 * start result is returned.
	 */
	public int onStartCommand (Intent intent, int flags, int startId){
		bundbaidu(intent);
		return super.onStartCommand(intent, flags, startId);
		
	}
	private void bundbaidu(Intent intent){
		// An empty action matches none of the branches below, so a null intent or one without an
		// action does nothing.
		String action = "";
        if (intent != null && intent.getAction()!=null){
        	action = intent.getAction();
        }
        if ("bccsclient.action.RESPONSE".equals(action)) {
        	String	method = intent.getStringExtra("method");
        	// Only the bind method is handled. An errcode of 0 means success, 30607 is only
        	// logged, and any other code is ignored.
        	if ("method_bind".equals(method)) {
        		int errorCode = intent.getIntExtra("errcode", 0);
        		if (errorCode == 0) {
        			String content = intent.getStringExtra("content");

        			// The three push identifiers go to the default SharedPreferences. Malformed
        			// content skips saving, but init() still runs afterwards.
        			try {
        				JSONObject jsonContent = new JSONObject(content);
        				JSONObject params = jsonContent
        						.getJSONObject("response_params");
        				SharedPreferences sp = PreferenceManager
        						.getDefaultSharedPreferences(this);
        				SharedPreferences.Editor editor = sp.edit();
        				editor.putString("appid", params.getString("appid"));
        				editor.putString("channel_id", params.getString("channel_id"));
        				editor.putString("user_id", params.getString("user_id"));
        				editor.commit();
        			} catch (JSONException e) {
        			}
        			init();
        		} else if (errorCode == 30607) {
        			Log.d("Bind Fail", "update channel token-----!");
        		}
        	}
        }else if ("com.baidu.pushdemo.action.LOGIN".equals(action)) {
        	String accessToken = intent.getStringExtra("access_token");
        	// Starts push work with the login access token, passing 1 as the second argument (the
        	// connchange branch passes 0 with the api_key), then begins the sync chain.
        	PushManager.startWork(getApplicationContext(),
        			1, accessToken);
        	init();
        }else if("connchange".equals(action)){
        	// When CacheDB.getUUID returns just "," and no chain is running, push work is started
        	// with the api_key meta-data value instead of syncing; a successful bind response
        	// later reaches init(). Otherwise the chain resumes only if it is unfinished, idle and
        	// CacheDB.isISIN holds.
        	if(",".equals(CacheDB.getUUID(this))&&!InitPara.isconnecting){
        		PushManager.startWork(getApplicationContext(),
        				0,
        				Utils.getMetaValue(DbService.this, "api_key"));
        	}else if(InitPara.sequence<208&&!InitPara.isconnecting&&CacheDB.isISIN(this)){
        		// resume the sync chain at the step that was last reached
        		switch(InitPara.sequence){
        		// Steps before 202 restart through init(), which picks 200 or 201 again by stored
        		// UID. From 202 or 203 the alarm step is redone from its 202 request, and from 207
        		// the friend step from its 207 request. For example, a chain whose 203 request
        		// failed while offline has sequence 202 and resumes with Msg202.
        		case 0: case 200:case 201:
        			init();
        			break;
        		case 202:case 203:
        			// The flag is set before start() so that a connchange arriving meanwhile fails
        			// the guard above.
        			InitPara.isconnecting = true;
        			OpControl op202 = new OpControl(new Msg202(DbService.this, this));
					op202.start();
        			break;
        		case 207:case 208:
        			InitPara.isconnecting = true;
					OpControl op207 = new OpControl(new Msg207(DbService.this, this));
					op207.start();
        			break;
        		}
        	}
        }
	}
	@Override
	public void onDestroy (){
		super.onDestroy();
	}
	private void init(){
		// Set before any request so that connectivity starts skip resuming. It is cleared only by
		// a failure while offline or by the end handling in i207resp and i208resp.
		InitPara.isconnecting = true;
		if(InitPara.sequence<208){
			// A UID of 0 means no account is stored. Both CacheDB locks are reset and the 200
			// request is sent, whose reply supplies UID and NAME; otherwise the chain starts at
			// 201.
			if(CacheDB.getUID(DbService.this)==0){
	    		CacheDB.setLOCK(this, false);
	    		CacheDB.setLOCK204(this, false);
	    		OpControl op200 = new OpControl(new Msg200(DbService.this, this));
				op200.start();
	    	}else{
	    		OpControl op201 = new OpControl(new Msg201(DbService.this, this));
				op201.start();
	    	}
		}
	}
	
	
	@Override
	public void i200resp(int what, JSONObject json) {
		switch(what){
			case 0:
				// UID and NAME stay 0 and empty when the reply lacks them; they are saved anyway
				// and the chain still advances.
				int UID=0;
				String NAME="";
				try {
					UID = json.getInt("UID");
					NAME = json.getString("NAME");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DbUntil.getInstance(DbService.this).savemyinfo(this, UID, NAME);
				InitPara.sequence=200;
				// The next request starts first. Then the alarm list is updated, and
				// ActAlarmMain's static nickname and number views show the stored values.
				OpControl op = new OpControl(new Msg201(DbService.this, this));
				op.start();
				DbUntil.getInstance(DbService.this).updateAlarmlist(this);
				ActAlarmMain.tv_nickname.setText(CacheDB.getNAME(DbService.this));
				ActAlarmMain.tv_number.setText(String.valueOf(CacheDB.getUID(DbService.this)));
				break;
			case -1:
				// On failure the same request is resent while InitPara.isconnect is true. Offline,
				// the chain is marked idle with sequence unchanged, so the next connchange resumes
				// from it. The handlers below follow this pattern.
				if(InitPara.isconnect){
					OpControl opc = new OpControl(new Msg200(DbService.this, this));
					opc.start();
				}else{
					InitPara.isconnecting = false;
				}
				
				break;
		}
	}

	@Override
	public void i201resp(int what, JSONObject json) {
		switch(what){
			case 0:
				try{
					// tipday is today's date as yyyy-MM-dd. With MU 1 the ActAlarmMain message
					// opens at most once per day, because the stored TIPDATE is compared and then
					// updated. With MU 0 it opens on every 201 reply.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
					String tipday=format.format(new Date());
					if(json.getInt("MU")==1&&!CacheDB.getTIPDATE(DbService.this).equals(tipday)){
						CacheDB.setTIPDATE(DbService.this, tipday);
						Intent aIntent =new Intent();
						aIntent.setClass(DbService.this, ActAlarmMain.class);
						aIntent.putExtra("MU", json.getInt("MU"));
						aIntent.putExtra("MSG", json.getString("MSG"));
						aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DbService.this.startActivity(aIntent);
					}else if(json.getInt("MU")==0){
						Intent aIntent =new Intent();
						aIntent.setClass(DbService.this, ActAlarmMain.class);
						aIntent.putExtra("MU", json.getInt("MU"));
						aIntent.putExtra("MSG", json.getString("MSG"));
						aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DbService.this.startActivity(aIntent);
					}
					// Only a positive MU moves on to the alarm step; otherwise no further request
					// is started from this reply.
					if(json.getInt("MU")>0){
						InitPara.sequence=201;
						OpControl op = new OpControl(new Msg202(this, this));
						op.start();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Both combination_to_service calls run after every successful 201 reply, even
				// when reading MU or MSG threw.
				Operation205I op205 = new Operation205I(this);
				op205.combination_to_service();
				Operation204I op204 = new Operation204I(this);
				op204.combination_to_service();
				break;
			case -1:
				if(InitPara.isconnect){
					OpControl opc = new OpControl(new Msg201(DbService.this, this));
					opc.start();
				}else{
					InitPara.isconnecting = false;
				}
				
				break;
		}
	}

	@Override
	public void i202resp(int what, JSONObject json) {
		switch(what){
			case 0:
				try {
					// getalarmlist turns the server LIST into the entries to request with 203. A
					// null or empty result, or any exception, skips to the friend step with
					// sequence 203.
					JSONArray ja = DbUntil.getInstance(DbService.this).getalarmlist(this, json.getJSONArray("LIST"));
					if(ja!=null&&ja.length()>0){
						OpControl op203 = new OpControl(new Msg203(DbService.this, this, ja));
						op203.start();
						InitPara.sequence=202;
					}else{
						InitPara.sequence=203;
						OpControl op207 = new OpControl(new Msg207(DbService.this, this));
						op207.start();
					}
				} catch (Exception e) {
					InitPara.sequence=203;
					OpControl op207 = new OpControl(new Msg207(DbService.this, this));
					op207.start();
				}
				break;
			case -1:
				if(InitPara.isconnect){
					OpControl opc = new OpControl(new Msg202(DbService.this, this));
					opc.start();
				}else{
					InitPara.isconnecting = false;
				}
				
				break;
		}
	}

	@Override
	public void i203resp(int what, JSONObject json) {
		switch(what){
			case 0:
				try {
					// Even when LIST cannot be read, the handler records 203 and moves on to 207,
					// so a bad reply does not stall the chain.
					DbUntil.getInstance(DbService.this).insertlist(this, json.getJSONArray("LIST"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				InitPara.sequence=203;
				OpControl op207 = new OpControl(new Msg207(DbService.this, this));
				op207.start();
				break;
			case -1:
				// A failed 203 is retried by resending 202, so the whole alarm step repeats rather
				// than the 203 request alone.
				if(InitPara.isconnect){
					OpControl opc = new OpControl(new Msg202(DbService.this, this));
					opc.start();
				}else{
					InitPara.isconnecting = false;
				}
				break;
		}
	}

	@Override
	public void i207resp(int what, JSONObject json) {
		switch(what){
			case 0:
				// The 205 and 204 combination_to_service calls run again here, before the friend
				// list is processed.
				Operation205I op205 = new Operation205I(this);
				op205.combination_to_service();
				Operation204I op204 = new Operation204I(this);
				op204.combination_to_service();
				try {
					// A non-empty result from getfriends is sent with 208, and the chain waits for
					// i208resp; an empty one finishes the chain at sequence 208. An exception
					// marks the chain idle but leaves sequence as it was, so a later connchange
					// resumes from that earlier step.
					JSONArray ja = DbUntil.getInstance(DbService.this).getfriends(this, json.getJSONArray("LIST"));
					if(ja!=null&&ja.length()>0){
						OpControl op208 = new OpControl(new Msg208(DbService.this, this, ja));
						op208.start();
						InitPara.sequence=207;
					}else{
						InitPara.sequence=208;
						InitPara.isconnecting = false;
					}
				} catch (Exception e) {
					InitPara.isconnecting = false;
				}
				break;
			case -1:
				if(InitPara.isconnect){
					OpControl opc = new OpControl(new Msg207(DbService.this, this));
					opc.start();
				}else{
					InitPara.isconnecting = false;
				}
				
				break;
		}
	}

	@Override
	public void i208resp(int what, JSONObject json) {
		switch(what){
			// Replies with what 1 and 0 are handled alike. Friends are stored and sequence 208
			// stops later connchange starts from resuming the chain.
			case 1:
			case 0:
				try {
					DbUntil.getInstance(DbService.this).insertfriends(this, json.getJSONArray("LIST"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				InitPara.sequence=208;
				InitPara.isconnecting = false;
				break;
			case -1:
				if(InitPara.isconnect){
					// A failed 208 resends 207 while online, repeating the whole friend step.
					OpControl opc = new OpControl(new Msg207(DbService.this, this));
					opc.start();
				}else{
					InitPara.isconnecting = false;
				}
				
				break;
		}
	}
}
