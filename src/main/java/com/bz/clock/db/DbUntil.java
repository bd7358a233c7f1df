/*
 * Gives access to Alarmlist and Friendship rows: the user's own info, merging server JSON into
 * local rows, and cleanup of expired alarms. getInstance keeps one instance, and the constructor
 * fills the static db that getDb also creates lazily, so most methods share one SqlliteDBOper.
 * Some friend and sync helpers call SqlliteDBOper.create themselves. For syncing, getalarmlist and
 * getfriends compare server lists with local rows, update matches and return the IDs missing
 * locally; insertlist and insertfriends then store the full records. savemyinfo writes the type 9
 * row and refreshes CacheDB.
 */
package com.bz.clock.db;

import android.content.Context;

import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.DbConstant;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.tools.SetAlarmUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbUntil {
	
	private static DbUntil dbuntil=null;
	
	private DbUntil(Context context){
		DbUntil.db=SqlliteDBOper.create(context);
	}
	
	public static DbUntil getInstance(Context context){
		return dbuntil==null?(dbuntil=new DbUntil(context)):dbuntil;
	}
	
	//获取用户个人信息
	public Friendship getuserinfo(Context context){
		// Type 9 marks the user's own row, as savemyinfo writes it; the first match is used.
		List<Friendship>  userinfo=getDb(context).findAllByWhere(Friendship.class, "type=9");
		if(userinfo==null||userinfo.size()==0){
			return null;
		}else{
			return userinfo.get(0);
		}
	}
	
	//修改到期没有关闭的闹铃
	public void updatenextring(Context context){
		// Rows with a nonzero RZQ whose nextring has passed get a new time from
		// SetAlarmUtil.change2long and are saved one by one.
		List<Alarmlist> timeout=getDb(context).findAllByWhere(Alarmlist.class, ("RZQ!=0 and nextring<"+System.currentTimeMillis()));
		if(timeout.size()>0){
			SetAlarmUtil setalarm=new SetAlarmUtil();
			for (int i=0;i<timeout.size();i++){
				Alarmlist ring=timeout.get(i);
				ring.setNextring(setalarm.change2long(ring));
				getDb(context).update(ring);
			}
		}
	}
	
	//删除过期一个周的闹钟
	public void deletetimeout(Context context){
		// 604800000 ms is 7 × 24 × 3600 × 1000, so RZQ-0 alarms more than a week past their
		// nextring are removed.
		getDb(context).deleteByWhere(Alarmlist.class, ("RZQ=0 and nextring<"+(System.currentTimeMillis()-604800000)));
	}
	
	public JSONArray getalarmlist(Context context,JSONArray allalarm) throws JSONException{
		// Local rows are indexed by RID; if two share an RID, the later one wins.
		HashMap<String, Alarmlist> alarms=new HashMap<String, Alarmlist>();
		List<Alarmlist> alarmlist = getDb(context).findAll(Alarmlist.class);
		for (int i=0;i<alarmlist.size();i++)
			alarms.put(alarmlist.get(i).getRID(), alarmlist.get(i));
		//判断是否有数据更新
		JSONArray synchronous=new JSONArray();
		for(int i=0;i<allalarm.length();i++){
			JSONObject onealarm=(JSONObject) allalarm.get(i);
			int RST=onealarm.getInt("RST");
			String RID =onealarm.getString("RID");
			if(RST==DbConstant.RST_DELETE){
				// Single quotes are doubled so the RID stays one SQL string literal.
				if(alarms.get(RID)!=null) getDb(context).deleteByWhere(Alarmlist.class, (" rid='"+RID.replace("'", "''")+"'"));
			}else{
				Alarmlist local=alarms.get(RID);
				if(local==null){
					// An RID unknown locally is collected so that its full record can be fetched.
					synchronous.put(RID);
				}else{
					// RST only rises: a server value of 2 against a local 1 is saved, while a
					// lower server value is ignored.
					if(local.getRST()<RST){
						local.setRST(RST);
						getDb(context).update(local);
					}
				}
			}
		}
		return synchronous;
	}
	
	public JSONArray getfriends(Context context,JSONArray allfriends) throws JSONException{
		JSONArray synchronous=new JSONArray();
		for(int i=0;i<allfriends.length();i++){
			// Known rows become friends (type 1), except a friend the user refused (type 0); unknown
			// uids are returned for fetching.
			List<Friendship> friendby=getDb(context).findAllByWhere(Friendship.class, "uid="+allfriends.getInt(i));
			if(friendby!=null&&friendby.size()!=0){
				Friendship friendlocal=friendby.get(0);
				if(friendlocal.getType()!=0){
					friendlocal.setType(1);
					getDb(context).update(friendlocal);
				}
			}else{
				synchronous.put(allfriends.get(i));
			}
		}
		return synchronous;
	}
	
	//服务器端同步本地数据
	public void insertlist(Context context,JSONArray ja){
		SetAlarmUtil alarm=new SetAlarmUtil();
		try{
			for (int i = 0; i < ja.length(); i++) {
				// A missing key or wrong type throws, which ends the loop; rows inserted before
				// that point stay.
				JSONObject list=ja.getJSONObject(i);
				alarm.insert_alarm_list(context, list.getString("RID"), list.getString("RTB"), list.getInt("RZQ"),list.getString("RDA"), 
						list.getString("RTI"), list.getInt("RZD"), list.getString("RNO"),list.getInt("RTY"), list.getInt("RST"), list.getInt("RIS"), 
						list.getInt("UID"), list.getInt("FID"));
				
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void insertfriends(Context context,JSONArray ja){
		try{
			for(int i=0;i<ja.length();i++){
				// Server field RSE becomes the friendship type; a bad item silently stops the
				// rest.
				JSONObject allfriends=ja.getJSONObject(i);
				Friendship friend=new Friendship();
				friend.setName(allfriends.getString("FNA"));
				friend.setUid(allfriends.getInt("FID"));
				friend.setType(allfriends.getInt("RSE"));
				getDb(context).save(friend);
			}
		}catch (Exception e){
		}
	}
	
	public Alarmlist getalarmbyrid(Context context,String RID){
		List<Alarmlist> alarm=getDb(context).findAllByWhere(Alarmlist.class, "rid='"+String.valueOf(RID).replace("'", "''")+"'");
		// Expects at least one row with this RID; an empty result throws.
		return alarm.get(0);
	}
	
	public void update_alarm(Context context,Alarmlist alarmlist){ 
		getDb(context).update(alarmlist);
	}
	
	//删除闹铃
	public void deletealarm(Context context,Alarmlist alarmlist){
		// Deletion is soft: ringstate 3 keeps the row, and setallalarm skips it because it picks
		// only ringstate 0.
		alarmlist.setRingstate(3);
		getDb(context).update(alarmlist);
	}
	
	/**
	 * 增加好友
	 * @param context
	 * @param friend
	 */
	public void savefrind(Context context,Friendship friend){
		getDb(context).save(friend);
	}
	
	//保存用户信息
	public String savemyinfo(Context context,int Uid,String Name){
		Friendship myinfo=new Friendship();
		myinfo.setName(Name);
		myinfo.setUid(Uid);
		myinfo.setType(9);
		getDb(context).save(myinfo);
		// The cache is updated right away so getUID and getNAME do not read stale values, and the
		// number (maybe the unregistered placeholder) is read again.
		CacheDB.setNAME(Name);
		CacheDB.setUID(Uid);
		CacheDB.setNUMBER(null);
		List<Friendship> user=getDb(context).findAllByWhere(Friendship.class, "type=9","nextring");
		if(user!=null&&user.size()!=0){
			// Returns the uid of the first type 9 row as text, or "" when none is found.
			return Integer.toString(user.get(0).getUid());
		}
		return "";
		
	}
	
	//查找所有的闹钟
	public List<Alarmlist> searchAlarmlist (Context context,String condition){
		return getDb(context).findAllByWhere(Alarmlist.class,condition);
	}
	
	/**
	 * 将用户自己的闹钟更新
	 * @param context
	 */
	public void updateAlarmlist(Context context) {
		// The UID column is compared to the cached UID as a string; every differing row gets both
		// FID and UID set to it.
		List<Alarmlist> alarmlist = getDb(context).findAllByWhere(Alarmlist.class, "UID!='"+CacheDB.getUID(context)+"'");
		for (int i = 0; i < alarmlist.size(); i++) {
			Alarmlist dbo = alarmlist.get(i);
			dbo.setFID(CacheDB.getUID(context));
			dbo.setUID(CacheDB.getUID(context));
			getDb(context).update(dbo);
		}
	}
	
	//查找好友
	public List<Friendship> searchfriendlist(Context context,String condition){
		return getDb(context).findAllByWhere(Friendship.class,condition);
	}
	
	public String getfrindsname(Context context,int fid){
		SqlliteDBOper db = SqlliteDBOper.create(context);
		List<Friendship> allfriends = db.findAllByWhere(Friendship.class, "uid="+fid);
		if(allfriends!=null&&allfriends.size()!=0){
			// The display name prefers remarks, then name, then the uid as text; with no row a
			// fixed unknown label is returned.
			return allfriends.get(0).getRemarks()==null?
					(allfriends.get(0).getName()==null?Integer.toString(allfriends.get(0).getUid()):allfriends.get(0).getName()):allfriends.get(0).getRemarks();
		}
		return "未知";
	}
	
	public Friendship getfriendbyid(Context context,String id){
		SqlliteDBOper db=SqlliteDBOper.create(context);
		return db.findById(id, Friendship.class);
	}
	
	public void synchbyfid(Context context ,String id){
		SqlliteDBOper db = SqlliteDBOper.create(context);
		Alarmlist alarm=db.findById(id, Alarmlist.class);
		alarm.setSynch(0);
		db.update(alarm);
	}
	
	public void unablefriendship(Context context ,int fid){
		try{
			SqlliteDBOper db = SqlliteDBOper.create(context);
			// With no row, get(0) throws, and the catch below prints it; type 0 is the refused
			// state that getfriends leaves unchanged.
			Friendship fri=db.findAllByWhere(Friendship.class, "uid="+fid).get(0);
			fri.setType(0);
			db.update(fri);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void updatefriendship(Context context ,Friendship friend){
		SqlliteDBOper db=SqlliteDBOper.create(context);
		db.update(friend);
	}
	
	private static SqlliteDBOper db=null;
	/**
	 * Creates the shared SqlliteDBOper on first use if the constructor has not already done so.
	 */
	public static SqlliteDBOper getDb(Context context){
		return db==null?(db=SqlliteDBOper.create(context)):db;
	}
	
}
