/*
 * Schedules one upcoming alarm with AlarmManager so that ActRing opens with that alarm's ID at its
 * nextring time, and builds the countdown text shown to the user. setalarm may show that text as a
 * toast, then calls setallalarm, which queries for the earliest eligible Alarmlist row and hands
 * it to settruealarm. settruealarm and cancelalarm build the same ActRing PendingIntent with
 * request code 0, and extras do not count when PendingIntents are matched. So at most one alarm is
 * pending at a time, each schedule replaces the one before, and cancelalarm removes it whatever ID
 * is passed.
 */
package com.bz.clock.alarmutil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bz.clock.ActRing;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;

import java.util.List;

public class OpAlarm {
	
	/** 
	 * 处理下一个最近的闹钟
	 */
	public void setallalarm(Context context){
		SqlliteDBOper db = SqlliteDBOper.create(context);
		// Rows need ringstate 0, RST 1, RIS 1 and RTY other than 9; ascending nextring puts the
		// soonest one at index 0.
		List<Alarmlist> alarmlist = db.findAllByWhere(Alarmlist.class, "ringstate=0 and RST=1 and RIS=1 and RTY!=9 order by nextring asc");
	    // With no matching row nothing is scheduled, and an alarm set earlier stays pending.
	    if(alarmlist!=null&&alarmlist.size()>0){
	    	settruealarm(context, alarmlist.get(0));//设置响铃闹钟
	    }
	}

	/**
	 * 设置闹钟
	 * @param context
	 * @param alarmlist
	 * @param isshow
	 */
	public void setalarm(Context context,Alarmlist alarmlist,boolean isshow){
    	// The toast counts down to the passed alarm's nextring, while setallalarm schedules
    	// whichever eligible row is earliest.
    	if(isshow) Toast.makeText(context, ringtime(alarmlist.getNextring()), Toast.LENGTH_LONG).show();  
    	setallalarm(context);
    }
	
	/**
	 * 开启闹铃
	 * @param context
	 * @param alarmlist
	 */
	public void settruealarm(Context context,Alarmlist alarmlist){
    	Intent intent = new Intent(context, ActRing.class); 
    	intent.putExtra("ID", alarmlist.getId());
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // Request code 0 with the same target makes this PendingIntent match the one cancelalarm
	    // builds, so cancel finds it; a new schedule replaces the extras of the one before.
	    PendingIntent pi = PendingIntent.getActivity(context, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    am.set(AlarmManager.RTC_WAKEUP,alarmlist.getNextring(), pi);  
    }
	
	/**
	 * 闹钟设置成功，计算倒计时
	 * @param nexttime
	 */
	public String ringtime(long nexttime){
		StringBuffer time=new StringBuffer();
		time.append("设置成功");
    	// Integer division truncates, so 1.9 s ahead gives s = 1.
    	long s=(nexttime-System.currentTimeMillis())/1000;
    	// Each unit is appended only when nonzero; for 90061 s this yields 1 day, 25 % 24 = 1
    	// hour, 1501 % 60 = 1 minute and 1 second, while 3600 s gives only the hour part.
    	if(s>86399){
    		time.append(s/86400);
    		time.append("天");
    	}
    	if(s>3599&&s/3600%24!=0){
    		time.append(s/3600%24);
    		time.append("小时");
    	}
    	if(s>59&&s/60%60!=0){
    		time.append(s/60%60);
    		time.append("分钟");
    	}
    	if(s%60!=0){
    		time.append(s%60);
    		time.append("秒");
    	}
    	time.append("后响");
		return time.toString();
	}
	
	/**
	 * 取消闹钟
	 * @param context
	 * @param alarmlist
	 */
	public void cancelalarm(Context context,Alarmlist alarmlist){
    	// Rebuilding the same target and request code lets the system match the PendingIntent made
    	// in settruealarm.
    	Intent intent = new Intent(context, ActRing.class);
    	intent.putExtra("ID", alarmlist.getId());
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    PendingIntent pi = PendingIntent.getActivity(context, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); 
	    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);  
	    am.cancel(pi); 
	    
    }
	
}
