/*
 * Keeps a static in-memory cache in front of the default SharedPreferences and the user's own
 * Friendship row. The LOCK204, LOCK and ISIN flags are read from preferences on every call and
 * written with commit, which saves synchronously. TIPDATE, MAINFIRST and FRIENDFIRST are loaded
 * lazily and then served from static fields. UID, NAME and NUMBER are filled together from
 * DbUntil.getuserinfo by whichever getter runs first. Their setters change only memory, so
 * DbUntil.savemyinfo calls them after it saves the row.
 */
package com.bz.clock.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import com.bz.clock.R;
import com.bz.clock.db.dbo.Friendship;

public class CacheDB {
	/**
	 * Holds "channel_id,user_id" joined by a comma.
	 */
	private static String UUID=null;
	private static int UID=0;
	private static String NAME=null;
	private static String NUMBER=null;
	private static int MAINFIRST=0;
	private static int FRIENDFIRST=0;
	private static String TIPDATE=null;
	
	public static boolean isLOCK204(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LOCK204", false);
	}

	public static void setLOCK204(Context context,boolean lOCK) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean("LOCK204",lOCK);
		editor.commit();
	}
	
	public static boolean isLOCK(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LOCK", false);
	}

	public static void setLOCK(Context context,boolean lOCK) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean("LOCK",lOCK);
		editor.commit();
	}
	
	public static boolean isISIN(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISIN", false);
	}

	public static void setISIN(Context context,boolean iSIN) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean("ISIN",iSIN);
		editor.commit();
	}
	
	public static String getTIPDATE(Context context){
		// A missing key yields "", which is non-null, so preferences are read only once per
		// process.
		return TIPDATE==null?(TIPDATE=PreferenceManager.getDefaultSharedPreferences(context).getString("TIPDATE", "")):TIPDATE;
	}
	
	public static void setTIPDATE(Context context,String TIP) {
		// Memory is updated before the commit, so getTIPDATE returns the new value at once.
		TIPDATE=TIP;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString("TIPDATE",TIPDATE);
		editor.commit();
	}
	
	public static int getMAINFIRST(Context context){
		// 0 is both the "not loaded" mark and the default, so preferences are read again on each
		// call until the stored value is 1.
		return MAINFIRST==0?(MAINFIRST=PreferenceManager.getDefaultSharedPreferences(context).getInt("mainfirst", 0)):MAINFIRST;
	}
	
	/**
	 * Only preferences get 1; the static field stays 0, so the next getMAINFIRST reads the stored
	 * 1.
	 */
	public static void setMAINFIRST(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putInt("mainfirst",1);
		editor.commit();
	}
	
	public static int getFRIENDFIRST(Context context){
		return FRIENDFIRST==0?(FRIENDFIRST=PreferenceManager.getDefaultSharedPreferences(context).getInt("friendfirst", 0)):FRIENDFIRST;
	}
	
	public static void setFRIENDFIRST(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putInt("friendfirst",1);
		editor.commit();
	}
	
	public static String getUUID(Context context){
		// A bare "," means both preference values were empty, so reading is retried until one of
		// them is present; channel "a" with an empty user gives "a," and that is kept.
		if(UUID==null||",".equals(UUID)){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			UUID=sp.getString("channel_id", "")+","+sp.getString("user_id", "");
		}
		return UUID;
	}

	public static int getUID(Context context){
		// With no user row, UID stays 0 and only NAME gets the placeholder resource, so every
		// later call queries the database again.
		if(UID==0){
			DbUntil db=DbUntil.getInstance(context);
			Friendship friend=db.getuserinfo(context);
			if(friend==null) NAME=context.getResources().getString(R.string.click_setting);
			else{
				UID=friend.getUid();
				NAME=friend.getName();
				NUMBER=friend.getPHONE();
			}
		}
		return UID;
	}
	
	public static void setNAME(String Name){
		NAME=Name;
	}
	
	public static void setNUMBER(String NUMBER){
		CacheDB.NUMBER=NUMBER;
	}
	
	
	public static void setUID(int uid){
		UID=uid;
	}
	
	public static String getNAME(Context context){
		// Loading here also fills UID and NUMBER from the same row.
		if(NAME==null){
			DbUntil db=DbUntil.getInstance(context);
			Friendship friend=db.getuserinfo(context);
			if(friend==null) NAME=context.getResources().getString(R.string.click_setting);
			else{
				UID=friend.getUid();
				NAME=friend.getName();
				NUMBER=friend.getPHONE();
			}
		}
		// A stored empty name is shown as the same placeholder as a missing row.
		if("".equals(NAME))
			NAME=context.getResources().getString(R.string.click_setting);
		return NAME;
	}
	
	public static String getNUMBER(Context context){
		// Both placeholders are non-empty, so once one is set it stays until setNUMBER(null)
		// forces a reload.
		if(NUMBER==null||"".equals(NUMBER)){
			DbUntil db=DbUntil.getInstance(context);
			Friendship friend=db.getuserinfo(context);
			if(friend==null) NUMBER="未注册";
			else{
				UID=friend.getUid();
				NAME=friend.getName();
				NUMBER=friend.getPHONE();
			}
			// A user row without a phone gets a second placeholder.
			if(NUMBER==null||"".equals(NUMBER))
				NUMBER="未绑定";
		}
		return NUMBER;
	}
	
	public static int getVerCode(Context context) {
		// Stays -1 when the package lookup fails.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
		}
		return verCode;
	}
	
	
}
