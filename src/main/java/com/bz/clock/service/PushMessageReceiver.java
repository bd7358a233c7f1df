/*
 * Receives the push service's broadcasts and boot completion, and passes each on with a new
 * intent. Pass-through messages and notification clicks open an activity. Bind and token responses
 * go to DbService as "bccsclient.action.RESPONSE". Shown notifications go to
 * HandleNotificationService with their custom JSON, and boot calls OpAlarm.setallalarm.
 */
package com.bz.clock.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bz.clock.ActAlarmMain;
import com.bz.clock.MyWebView;
import com.bz.clock.alarmutil.OpAlarm;

import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver{
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	AlertDialog.Builder builder;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) { 
			/*--------------------------------------------------*
		     * 透传消息 
		     *--------------------------------------------------*/
			//接受透传的消息请到ActAlarmMain
			String msg = intent.getExtras().getString("message_string");
			
			// The message string goes to ActAlarmMain under "message". NEW_TASK is required
			// because a receiver's context is not an activity.
			Intent aIntent =new Intent("com.baiud.pushdemo.action.MESSAGE");
			aIntent.putExtra("message", msg);
			aIntent.setClass(context, ActAlarmMain.class);
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(aIntent);
			
	        
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			 /*--------------------------------------------------*
		     * apikey绑定和token过期时返回
		     *--------------------------------------------------*/ 
			String method = intent
						.getStringExtra("method");
				// The code is read from the "error_msg" extra and passed on as "errcode", which
				// DbService compares with 0 and 30607. A missing extra reads as 0.
				int errorCode = intent.getIntExtra("error_msg", 0);
				String content = "";
				// content arrives as bytes and is decoded with the platform default charset.
				// Without it an empty string is passed, which DbService fails to parse as JSON, so
				// nothing is saved.
				if (intent.getByteArrayExtra("content") != null){
				    content = new String (intent.getByteArrayExtra("content"));
				}
				Intent aIntent =new Intent("bccsclient.action.RESPONSE");
				aIntent.putExtra("method", method);
				aIntent.putExtra("errcode", errorCode);
				aIntent.putExtra("content", content);
				aIntent.setClass(context, DbService.class);
				aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(aIntent);
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			/*--------------------------------------------------*
		     * 通知点击处理
		     *--------------------------------------------------*/
			//处理消息请到ActAlarmMain
			Intent aIntent =new Intent();
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The target defaults to ActAlarmMain, and MTY 7 switches it to MyWebView. The title,
			// content and raw custom string are passed along either way.
			String custom = intent.getStringExtra("extra_extra_custom_content");
			aIntent.setClass(context, ActAlarmMain.class);
			try{
				JSONObject json =new JSONObject(custom); 
				switch(json.getInt("MTY")){
					case 1:case 2:case 3:case 4:case 5:case 6:
						aIntent.setClass(context, ActAlarmMain.class);
						break;
					case 7:
						aIntent.setClass(context, MyWebView.class);
						break;
				}
			}catch (Exception e) {
				// A notification without custom content (null) opens the main screen.
				e.printStackTrace();
			}
		    
			//标题
			String title = intent.getStringExtra("notification_title");
			aIntent.putExtra("notification_title", title);
			//内容
			String content = intent.getStringExtra("notification_content");
			aIntent.putExtra("notification_content", content);
			aIntent.putExtra("extra_extra_custom_content", custom);
			context.startActivity(aIntent);
			
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.SHOW")) {
			/*--------------------------------------------------*
		     * 通知到达处理
		     *--------------------------------------------------*/
				Bundle bundle = intent.getExtras();
				// The custom JSON is cut out of public_msg's string form. For text like
				// ...mCustomContent = {"MTY":2,"RID":"a"}..., splitting after the marker and at
				// the first } gives {"MTY":2,"RID":"a", and the appended } closes it. Content with
				// a nested object is cut at its inner brace.
				String publicmsg =bundle.get("public_msg").toString();
			    String msgjson =	publicmsg.split("mCustomContent = ")[1].split("\\}")[0];
			    msgjson+="}";
				Intent aIntent =new Intent("action.HANDLE");
				aIntent.putExtra("CUSTOM", msgjson);
				aIntent.setClass(context, HandleNotificationService.class);
				aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(aIntent);
			
		}else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {      
			// After boot, OpAlarm.setallalarm is called with the receiver's context. It is the
			// same call HandleNotificationService makes after deleting an alarm.
			OpAlarm opAlarm = new OpAlarm();
			opAlarm.setallalarm(context);
		}

	}
}
