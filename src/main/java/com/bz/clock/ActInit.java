/*
 * Splash screen. onCreate registers push work using the api_key meta value, records the start time
 * and stores the network state in InitPara.isconnect. onResume sets CacheDB's ISIN flag, runs
 * InitUtil.getunring and deletetimeout, then starts a thread. That thread waits until at least
 * three seconds have passed since onCreate and then signals mhandler to open ActAlarmMain. onStart
 * and onStop report the activity lifecycle to PushManager.
 */
package com.bz.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.bz.clock.db.CacheDB;
import com.bz.clock.db.DbUntil;
import com.bz.clock.tools.InitPara;
import com.bz.clock.tools.InitUtil;
import com.bz.clock.tools.Utils;

@SuppressLint("HandlerLeak")
public class ActInit extends ActBase {
	/**
	 * Minimum time, in milliseconds, before leaving the splash screen.
	 */
	private static final long sleeptime = 3000;
	private long begintime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_init);
		begintime = System.currentTimeMillis();
		PushManager.startWork(getApplicationContext(),
		                0,
		                Utils.getMetaValue(ActInit.this, "api_key"));

		ManageActivity.add(this);
		isConnectionAvailable(this);
	}
     /**
      * Stores whether the active network is connected, or false when there is none. If
      * ConnectivityManager is null, the flag is left unchanged.
      */
     public  void isConnectionAvailable(Context context){
		ConnectivityManager con=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(con != null){
			   NetworkInfo network = con.getActiveNetworkInfo();
			   if(network != null){
				   InitPara.isconnect= network.isConnected();
			   }else{
				   InitPara.isconnect = false;
			   }
		}
     }
	@Override
	protected void onResume() {
		super.onResume();
		CacheDB.setISIN(this,true);
		InitUtil iniutil = new InitUtil();
		iniutil.getunring(this);
		DbUntil.getInstance(this).deletetimeout(this);
		new Thread() {
			public void run() {
				try {
					// Sleeps only for the remainder. If onResume work ends 1200 ms after onCreate,
					// the thread sleeps 1800 ms; after 3 s or more it posts at once.
					if ((System.currentTimeMillis() - begintime) < sleeptime) {
						Thread.sleep(sleeptime
								- (System.currentTimeMillis() - begintime));
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = mhandler.obtainMessage();
				mhandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Runs on the main thread and starts ActAlarmMain; this activity does not call finish() here.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent(ActInit.this, ActAlarmMain.class);
			ActInit.this.startActivity(intent);
		}
	};

	@Override
	public void onStart() {
		super.onStart(); 
		PushManager.activityStarted(this);
	}

	@Override
	public void onStop() {
		super.onStop(); 
		PushManager.activityStoped(this);
	}
}
