/*
 * Tracks network connectivity for the app. On each connectivity broadcast it records in the shared
 * InitPara.isconnect flag whether an active network is available. When one is, it starts DbService
 * with a "connchange" action carrying the network type name, so the service can start push binding
 * or resume its sync chain.
 */
package com.bz.clock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bz.clock.tools.InitPara;

public class ConnectionChangeReceiver extends BroadcastReceiver  {

	@Override
	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            	connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        		info = connectivityManager.getActiveNetworkInfo();
        		// getActiveNetworkInfo gives null when no network is active, so the null check
        		// makes that case count as disconnected. DbService's failure handlers read this
        		// flag to choose between resending a request and pausing.
        		if(info != null && info.isAvailable())
                {	
        			InitPara.isconnect = true;
        			Intent aIntent =new Intent("connchange");
        			aIntent.putExtra("conntype", info.getTypeName());
        			aIntent.setClass(context, DbService.class);
        	        context.startService(aIntent);
                }else{
                	InitPara.isconnect = false;
                }
		}
	}
	private ConnectivityManager connectivityManager;   
	private NetworkInfo info;

}
