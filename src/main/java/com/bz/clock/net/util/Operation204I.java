/*
 * Queues pending alarm and friendship changes, sends them to the server as msg204 arrays, and
 * applies the server's receipts to the local database. Each record keeps its unsent change codes
 * in a comma-separated MTY string and a synch flag. The public msg204_MTYn methods add a code with
 * add, save the record and mostly send a one-entry array at once. combination_to_service resends
 * everything still flagged. Each Msg204 is started through OpControl with this object as its
 * callback, so i204resp gets the sent array back and strips each acknowledged code with remove.
 */
package com.bz.clock.net.util;

import android.content.Context;

import com.bz.clock.alarmutil.OpAlarm;
import com.bz.clock.db.CacheDB;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.db.dbo.DbConstant;
import com.bz.clock.db.dbo.Friendship;
import com.bz.clock.net.OpControl;
import com.bz.clock.net.respi.Resp204I;
import com.bz.clock.net.respi.msg.Msg204;
import com.bz.clock.tools.InitPara;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every Msg204 built here is given this object as its Resp204I, so receipts for both bulk and
 * single sends arrive in i204resp.
 */
public class Operation204I implements Resp204I {

	/**
	 * Used for every database lookup, for the CacheDB lock and for each Msg204 this object
	 * creates.
	 */
	private Context context;

	public Operation204I(Context context) {
		this.context = context;
	}

	/**
	 * 将没有同步的alarm内容发送给服务器
	 */
	public synchronized void combination_to_service() {
		// synchronized only orders calls on this one instance; other Operation204I objects
		// (Operation205I makes a fresh one per receipt) are held off only by the LOCK204 flag,
		// which stays set until i204resp or the no-send branch below clears it.
		if (CacheDB.isLOCK204(context) != true) {
			CacheDB.setLOCK204(context, true);
			// Set once a msg204 goes out; when none does, no receipt comes to release the lock.
			boolean sent = false;
			SqlliteDBOper db = SqlliteDBOper.create(context);
			// Only alarms the server already knows (non-empty RID) are picked; a flagged alarm
			// without a RID keeps its codes queued until it gets one.
			List<Alarmlist> list_alarm = db.findAllByWhere(Alarmlist.class,
					"synch=1 and rid not null and rid!=''");
			for (int i = 0; i < list_alarm.size(); i++) {
				Alarmlist alarm = list_alarm.get(i);
				// MTY holds codes such as "0,4"; each code adds one entry, so that value puts a
				// delete entry and an update entry for the same alarm into one array.
				String[] mtys = alarm.getMTY().split(",");
				JSONArray jsonsend = new JSONArray();
				for (int j = 0; j < mtys.length; j++) {
					// A code with no case in this switch adds nothing to the array.
					int mty = Integer.parseInt(mtys[j]);
					switch (mty) {
					case DbConstant.MTY_DELETE:
						try {
							jsonsend.put(combination_msg204_MTY0(alarm));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case DbConstant.MTY_OPEN_STOP:
						try {
							jsonsend.put(combination_msg204_MTY1(alarm));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case DbConstant.MTY_RECIVE:
						try {
							jsonsend.put(combination_msg204_MTY2(alarm));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case DbConstant.MTY_REFUSE:
						try {
							jsonsend.put(combination_msg204_MTY3(alarm));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case DbConstant.MTY_UPDATE:
						try {
							jsonsend.put(combination_msg204_MTY4(alarm));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case DbConstant.MTY_REFUSEALLTIME:
						try {
							jsonsend.put(combination_msg204_MTY10(alarm));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case DbConstant.MTY_RINGNOTICE:
						try {
							jsonsend.put(combination_msg204_MTY11(alarm));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
				}
				// Each alarm gets its own Msg204 and so its own receipt, while friendship changes
				// are collected into one shared array below.
				if (jsonsend != null && jsonsend.length() > 0) {
					OpControl control = new OpControl(new Msg204(context, this,
							jsonsend));
					control.start();
					sent = true;
				}
			}

			// Friendships are chosen by the synch flag alone, with no RID condition.
			List<Friendship> list_ship = db.findAllByWhere(Friendship.class,
					"synch=1");
			JSONArray jsonsend = new JSONArray();
			for (int i = 0; i < list_ship.size(); i++) {
				Friendship ship = list_ship.get(i);
				String[] mtys = ship.getMTY().split(",");
				for (int j = 0; j < mtys.length; j++) {
					int mty = Integer.parseInt(mtys[j]);
					switch (mty) {
					case DbConstant.MTY_AGREE:
						try {
							jsonsend.put(combination_msg204_MTY5(ship));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case DbConstant.MTY_REFUSE_FRIEND:
						try {
							jsonsend.put(combination_msg204_MTY6(ship));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case DbConstant.MTY_UPDATE_FRIENDNAME:
						try {
							jsonsend.put(combination_msg204_MTY7(ship));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case DbConstant.MTY_UPDATE_MYNAME:
						try {
							jsonsend.put(combination_msg204_MTY8(ship));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
			// One request carries every pending friendship change, so a single receipt clears them
			// all.
			if (jsonsend != null && jsonsend.length() > 0) {
				OpControl control = new OpControl(new Msg204(context, this,
						jsonsend));
				control.start();
				sent = true;
			}
			if (!sent) {
				CacheDB.setLOCK204(context, false);
			}
		}
	}

	/**
	 * 封装msg204
	 * 
	 * @param alarm
	 * @return
	 * @throws JSONException
	 */
	private JSONObject combination_msg204_MTY0(Alarmlist alarm)
			throws JSONException {
		JSONObject json = new JSONObject();
		// The local ID is sent with each entry because i204resp uses it to find the same row again
		// when the receipt returns.
		json.put("ID", alarm.getId());
		json.put("RID", alarm.getRID());
		json.put("MTY", DbConstant.MTY_DELETE);
		return json;
	}

	/**
	 * 删除服务器闹钟
	 * 
	 * @param alarm
	 */
	public void msg204_MTY0(Alarmlist alarm) throws JSONException {
		// The code is saved before sending, so if the send fails, or the alarm has no RID yet,
		// combination_to_service can resend it later once a RID exists.
		addAlarmMTY(alarm, DbConstant.MTY_DELETE);
		if (alarm.getRID() != null && !"".equals(alarm.getRID())) {
			JSONArray ja = new JSONArray();
			ja.put(combination_msg204_MTY0(alarm));
			OpControl control = new OpControl(new Msg204(context, this, ja));
			control.start();
		}
	}

	/**
	 * 封装msg204
	 * 
	 * @param alarm
	 * @return
	 * @throws JSONException
	 */
	private JSONObject combination_msg204_MTY1(Alarmlist alarm)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ID", alarm.getId());
		json.put("RID", alarm.getRID());
		json.put("RIS", alarm.getRIS());
		json.put("MTY", DbConstant.MTY_OPEN_STOP);
		return json;
	}

	/**
	 * 暂停闹钟
	 * 
	 * @param alarm
	 */
	public void msg204_MTY1(Alarmlist alarm) throws JSONException {
		addAlarmMTY(alarm, DbConstant.MTY_OPEN_STOP);
		if (alarm.getRID() != null && !"".equals(alarm.getRID())) {
			JSONArray ja = new JSONArray();
			ja.put(combination_msg204_MTY1(alarm));
			OpControl control = new OpControl(new Msg204(context, this, ja));
			control.start();
		}
	}

	/**
	 * 封装msg204
	 * 
	 * @param alarm
	 * @return
	 * @throws JSONException
	 */
	private JSONObject combination_msg204_MTY2(Alarmlist alarm)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ID", alarm.getId());
		json.put("RID", alarm.getRID());
		json.put("MTY", DbConstant.MTY_RECIVE);
		return json;
	}

	/**
	 * 同意
	 * 
	 * @param alarm
	 */
	public void msg204_MTY2(Alarmlist alarm) throws JSONException {
		addAlarmMTY(alarm, DbConstant.MTY_RECIVE);
		// Without a RID the code is only queued: OpAlarm is not called and no message goes out.
		if (alarm.getRID() != null && !"".equals(alarm.getRID())) {
			JSONArray array = new JSONArray();
			array.put(combination_msg204_MTY2(alarm));
			// 同意就启动闹钟
			OpAlarm opalarm = new OpAlarm();
			opalarm.setalarm(context, alarm, true);
			opalarm.setallalarm(context);
			OpControl control = new OpControl(new Msg204(context, this, array));
			control.start();
		}
	}

	/**
	 * 封装msg204
	 * 
	 * @param alarm
	 * @return
	 * @throws JSONException
	 */
	private JSONObject combination_msg204_MTY3(Alarmlist alarm)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ID", alarm.getId());
		json.put("RID", alarm.getRID());
		json.put("MTY", DbConstant.MTY_REFUSE);
		return json;
	}

	/**
	 * 反对
	 * 
	 * @param alarm
	 */
	public void msg204_MTY3(Alarmlist alarm) throws JSONException {
		addAlarmMTY(alarm, DbConstant.MTY_REFUSE);
		if (alarm.getRID() != null && !"".equals(alarm.getRID())) {
			JSONArray ja = new JSONArray();
			ja.put(combination_msg204_MTY3(alarm));
			OpControl control = new OpControl(new Msg204(context, this, ja));
			control.start();
		}
	}

	/**
	 * 封装msg204
	 * 
	 * @param alarm
	 * @return
	 * @throws JSONException
	 */
	private JSONObject combination_msg204_MTY4(Alarmlist alarm)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ID", alarm.getId());
		json.put("RID", alarm.getRID());
		// An update entry carries the same six alarm fields (RTB through RNO) that msg205 sends
		// when the alarm is first created.
		json.put("RTB", alarm.getRTB());
		json.put("RZQ", alarm.getRZQ());
		json.put("RDA", alarm.getRDA());
		json.put("RTI", alarm.getRTI());
		json.put("RZD", alarm.getRZD());
		json.put("RNO", alarm.getRNO());
		json.put("MTY", DbConstant.MTY_UPDATE);
		return json;
	}

	/**
	 * 修改闹钟基本信息
	 * 
	 * @param alarm
	 */
	public void msg204_MTY4(Alarmlist alarm) throws JSONException {
		addAlarmMTY(alarm, DbConstant.MTY_UPDATE);
		if (alarm.getRID() != null && !"".equals(alarm.getRID())) {
			JSONArray ja = new JSONArray();
			ja.put(combination_msg204_MTY4(alarm));
			OpControl control = new OpControl(new Msg204(context, this, ja));
			control.start();
		}
	}

	/**
	 * 封装msg204
	 * 
	 * @param ship
	 * @return
	 * @throws JSONException
	 */
	private JSONObject combination_msg204_MTY5(Friendship ship)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ID", ship.getId());
		json.put("FSE", ship.getFSE());
		// FID takes the friendship's uid and FNA its remarks.
		json.put("FID", ship.getUid());
		json.put("FNA", ship.getRemarks());
		json.put("MTY", DbConstant.MTY_AGREE);
		return json;
	}

	/**
	 * 添加好友备注
	 * 
	 * @param ship
	 */
	public void msg204_MTY5(Friendship ship) throws JSONException {
		// Friendship changes have no RID check; each is queued and then sent at once.
		addShipMTY(ship, DbConstant.MTY_AGREE);
		JSONArray ja = new JSONArray();
		ja.put(combination_msg204_MTY5(ship));
		OpControl control = new OpControl(new Msg204(context, this, ja));
		control.start();
	}

	/**
	 * 封装msg204
	 * 
	 * @param ship
	 * @return
	 * @throws JSONException
	 */
	private JSONObject combination_msg204_MTY6(Friendship ship)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ID", ship.getId());
		json.put("FSE", ship.getFSE());
		json.put("MTY", DbConstant.MTY_REFUSE_FRIEND);
		return json;
	}

	/**
	 * 删除好友
	 * 
	 * @param ship
	 */
	public void msg204_MTY6(Friendship ship) throws JSONException {
		addShipMTY(ship, DbConstant.MTY_REFUSE_FRIEND);
		JSONArray ja = new JSONArray();
		ja.put(combination_msg204_MTY6(ship));
		OpControl control = new OpControl(new Msg204(context, this, ja));
		control.start();
	}

	/**
	 * 封装msg204
	 * 
	 * @param ship
	 * @return
	 * @throws JSONException
	 */
	private JSONObject combination_msg204_MTY7(Friendship ship)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ID", ship.getId());
		json.put("FID", ship.getUid());
		json.put("FNA", ship.getRemarks());
		// RSE carries the friendship's type, the field i204resp sets to 0 after an
		// MTY_REFUSEALLTIME receipt.
		json.put("RSE", ship.getType());
		json.put("MTY", DbConstant.MTY_UPDATE_FRIENDNAME);
		return json;
	}

	/**
	 * @param ship
	 */
	public void msg204_MTY7(Friendship ship) throws JSONException {
		addShipMTY(ship, DbConstant.MTY_UPDATE_FRIENDNAME);
		JSONArray ja = new JSONArray();
		ja.put(combination_msg204_MTY7(ship));
		OpControl control = new OpControl(new Msg204(context, this, ja));
		control.start();
	}

	/**
	 * 封装msg204
	 * 
	 * @param ship
	 * @return
	 * @throws JSONException
	 */
	private JSONObject combination_msg204_MTY8(Friendship ship)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ID", ship.getId());
		json.put("UNA", ship.getName());
		json.put("MTY", DbConstant.MTY_UPDATE_MYNAME);
		return json;
	}

	/**
	 * 添加姓名
	 * 
	 * @param ship
	 */
	public void msg204_MTY8(Friendship ship) throws JSONException {
		addShipMTY(ship, DbConstant.MTY_UPDATE_MYNAME);
		JSONArray array = new JSONArray();
		array.put(combination_msg204_MTY8(ship));
		OpControl control = new OpControl(new Msg204(context, this, array));
		control.start();
	}

	/**
	 * 发送INFO信息给服务器
	 */
	public void msg204_MTY9(String info) throws JSONException {
		// No record is tagged for this message, so a failed send is not repeated by
		// combination_to_service.
		JSONArray ja = new JSONArray();
		JSONObject json = new JSONObject();
		json.put("INFO", info);
		json.put("MTY", 9);
		ja.put(json);
		OpControl control = new OpControl(new Msg204(context, this, ja));
		control.start();
	}

	/**
	 * 封装msg204
	 * 
	 * @param alarm
	 */
	private JSONObject combination_msg204_MTY10(Alarmlist alarm) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ID", alarm.getId());
		json.put("RID", alarm.getRID());
		json.put("MTY", DbConstant.MTY_REFUSEALLTIME);
		return json;
	}

	/**
	 * 发送给服务器已加入协助模式
	 */
	public void msg204_MTY10(Alarmlist alarm) throws JSONException {
		// Unlike msg204_MTY0 to msg204_MTY4, no RID check is made here, so the entry is sent even
		// when RID is empty.
		addAlarmMTY(alarm, DbConstant.MTY_REFUSEALLTIME);
		JSONArray ja = new JSONArray();
		ja.put(combination_msg204_MTY10(alarm));
		OpControl control = new OpControl(new Msg204(context, this, ja));
		control.start();
	}

	/**
	 * 封装msg204
	 * 
	 * @param alarm
	 * @return
	 * @throws JSONException
	 */
	private JSONObject combination_msg204_MTY11(Alarmlist alarm)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ID", alarm.getId());
		json.put("RID", alarm.getRID());
		json.put("MTY", DbConstant.MTY_RINGNOTICE);
		return json;
	}

	/**
	 * 发送给服务器结束协助模式
	 * 
	 * @param alarm
	 */
	public void msg204_MTY11(Alarmlist alarm) throws JSONException {
		addAlarmMTY(alarm, DbConstant.MTY_RINGNOTICE);
		JSONArray ja = new JSONArray();
		ja.put(combination_msg204_MTY11(alarm));
		OpControl control = new OpControl(new Msg204(context, this, ja));
		control.start();
	}

	/**
	 * 204消息的回执
	 */
	@Override
	public void i204resp(int what, JSONObject json, JSONArray jsonsend) {
		// what -1 releases the lock and retries the whole queue when InitPara.isconnect is set.
		// Cases 0 and 1 apply the receipt in the same way.
		switch (what) {
		case -1:
			CacheDB.setLOCK204(context, false);
			if (InitPara.isconnect) {
				combination_to_service();
			}
			break;
		case 0:
			// Receipts are applied from jsonsend, the array that was sent, not from the server's
			// json; each entry is matched to its row by the local ID the builder methods put in.
			SqlliteDBOper db = SqlliteDBOper.create(context);
			for (int i = 0; i < jsonsend.length(); i++) {
				JSONObject pushjson;

				try {
					pushjson = jsonsend.getJSONObject(i);
					switch (pushjson.getInt("MTY")) {
					case DbConstant.MTY_DELETE:
					case DbConstant.MTY_OPEN_STOP:
					case DbConstant.MTY_RECIVE:
					case DbConstant.MTY_REFUSE:
					case DbConstant.MTY_UPDATE:
					case DbConstant.MTY_REFUSEALLTIME: // 进入协助模式
					case DbConstant.MTY_RINGNOTICE://退出协助模式
						Alarmlist alarm = db.findById(pushjson.getInt("ID"),
								Alarmlist.class);
						// removeAlarmMTY only edits the object and the branches below write it.
						// For example, MTY "1,4" acknowledged for 4 leaves "1" with synch still 1;
						// acknowledging the last code leaves "" and synch 0, which drops the alarm
						// out of the synch=1 query.
						alarm = removeAlarmMTY(alarm, pushjson.getInt("MTY"));
						// A delete receipt removes the row outright, along with any other codes it
						// still carried.
						if (pushjson.getInt("MTY") == DbConstant.MTY_DELETE) {
							db.delete(alarm);
						}// 退出协助模式
						else if(pushjson.getInt("MTY") == DbConstant.MTY_REFUSEALLTIME) {
							// This expects at least one friendship whose uid equals the alarm's
							// sender (UID). An empty result makes get(0) throw, and that exception
							// is not caught here.
							List<Friendship> fslist = db.findAllByWhere(Friendship.class, "uid='" + escapeLiteral(alarm.getUID()) + "'");
							Friendship ship = fslist.get(0);
							// Only the first matching friendship has its type reset to 0.
							ship.setType(0);
							db.update(ship);
							// After the friendship is updated the alarm row itself is deleted, so
							// any other codes left on it are dropped.
							db.delete(alarm);
						} else {
							db.update(alarm);
						}
						break;
					case DbConstant.MTY_AGREE:
					case DbConstant.MTY_REFUSE_FRIEND:
					case DbConstant.MTY_UPDATE_FRIENDNAME:
					case DbConstant.MTY_UPDATE_MYNAME:
						Friendship ship = db.findById(pushjson.getInt("ID"),
								Friendship.class);
						// The friendship is saved with the acknowledged code removed, and with
						// synch 0 if none remain.
						ship = removeShipMTY(ship, pushjson.getInt("MTY"));
						db.update(ship);
						break;
					}
				} catch (JSONException e) {
					// A malformed entry is skipped; the loop goes on with the next entry and the
					// lock is still released below.
					e.printStackTrace();
				}
			}
			break;
		case 1:
			// Case 1 applies each entry exactly as case 0 does, through its own database handle.
			SqlliteDBOper db_j = SqlliteDBOper.create(context);
			for (int i = 0; i < jsonsend.length(); i++) {
				JSONObject pushjson;
				try {
					pushjson = jsonsend.getJSONObject(i);
					switch (pushjson.getInt("MTY")) {
					case DbConstant.MTY_DELETE:
					case DbConstant.MTY_OPEN_STOP:
					case DbConstant.MTY_RECIVE:
					case DbConstant.MTY_REFUSE:
					case DbConstant.MTY_UPDATE:
					case DbConstant.MTY_REFUSEALLTIME: // 进入协助模式结果
					case DbConstant.MTY_RINGNOTICE://退出协助模式结果
						Alarmlist alarm = db_j.findById(pushjson.getInt("ID"),
								Alarmlist.class);
						alarm = removeAlarmMTY(alarm, pushjson.getInt("MTY"));
						if (pushjson.getInt("MTY") == DbConstant.MTY_DELETE) {
							db_j.delete(alarm);
						}
						// 退出协助模式结果
						else if(pushjson.getInt("MTY") == DbConstant.MTY_REFUSEALLTIME) {
							List<Friendship> fslist = db_j.findAllByWhere(Friendship.class, "uid='" + escapeLiteral(alarm.getUID()) + "'");
							Friendship ship = fslist.get(0);
							ship.setType(0);
							db_j.update(ship);
							db_j.delete(alarm);
						}
						else {
							db_j.update(alarm);
						}
						break;
					case DbConstant.MTY_AGREE:
					case DbConstant.MTY_REFUSE_FRIEND:
					case DbConstant.MTY_UPDATE_FRIENDNAME:
					case DbConstant.MTY_UPDATE_MYNAME:
						Friendship ship = db_j.findById(pushjson.getInt("ID"),
								Friendship.class);
						ship = removeShipMTY(ship, pushjson.getInt("MTY"));
						db_j.update(ship);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		// Runs after every branch of the switch and clears LOCK204, so a later
		// combination_to_service call can start a new pass.
		CacheDB.setLOCK204(context, false);
	}

	/**
	 * 将值转为SQL字符串字面量内容（单引号加倍）
	 */
	private static String escapeLiteral(Object value) {
		// String.valueOf turns null into "null"; doubling quotes keeps a value such as a'b inside
		// the quoted SQL literal as a''b.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 删除同步类型
	 */
	private Alarmlist removeAlarmMTY(Alarmlist alarm, int mty) {
		alarm.setMTY(remove(alarm.getMTY(), mty));
		// An empty list means nothing is left to report, so synch goes to 0; the caller still has
		// to save the object.
		if ("".equals(alarm.getMTY())) {
			alarm.setSynch(0);
		}
		return alarm;
	}

	/**
	 * 增加alarm同步类型
	 */
	private void addAlarmMTY(Alarmlist alarm, int mty) {
		SqlliteDBOper db = SqlliteDBOper.create(context);
		// add ignores a code that is already present, so queuing the same change twice leaves one
		// entry. Saving right away keeps the change visible to combination_to_service even if the
		// send that follows fails.
		alarm.setMTY(add(alarm.getMTY(), mty));
		alarm.setSynch(1);
		db.update(alarm);
	}

	/**
	 * 增加ship同步类型
	 * 
	 * @param ship
	 * @param mty
	 */
	private void addShipMTY(Friendship ship, int mty) {
		SqlliteDBOper db = SqlliteDBOper.create(context);
		// Same as addAlarmMTY: the code is added once, synch is set to 1 and the friendship is
		// saved before any send.
		ship.setMTY(add(ship.getMTY(), mty));
		ship.setSynch(1);
		db.update(ship);
	}

	/**
	 * 删除ship中的同步类型
	 * 
	 * @param ship
	 * @param mty
	 * @return
	 */
	private Friendship removeShipMTY(Friendship ship, int mty) {
		ship.setMTY(remove(ship.getMTY(), mty));
		if ("".equals(ship.getMTY())) {
			ship.setSynch(0);
		}
		return ship;
	}

	/**
	 * Rebuilds the comma list without any token equal to delete. "0,4,1" minus 4 gives "0,1", "4"
	 * minus 4 gives "", and null or "" gives "". Every duplicate of the code is dropped, and each
	 * token must parse as an integer.
	 */
	public String remove(String str, int delete) {
		StringBuffer sb = new StringBuffer();
		sb.append("");
		if (str != null && !"".equals(str)) {
			String[] strs = str.split(",");
			for (int i = 0; i < strs.length; i++) {
				String index = strs[i];
				if (Integer.parseInt(index) != delete) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(index);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 添加同步类型
	 * 
	 * @param str
	 * @param add
	 * @return
	 */
	public String add(String str, int add) {
		// Examples: null plus 4 gives "4"; "1,4" plus 10 gives "1,4,10"; "1,4" plus 4 stays "1,4".
		StringBuffer sb = new StringBuffer("");
		if (str == null || "".equals(str)) {
			sb.append(add);
		} else {
			sb = new StringBuffer(str);
			// 按逗号分隔逐项比较，避免"10"被当作包含"1"
			boolean exists = false;
			String[] strs = str.split(",");
			for (int i = 0; i < strs.length; i++) {
				if (strs[i].equals(Integer.toString(add))) {
					exists = true;
				}
			}
			if (!exists) {
				sb.append(",");
				sb.append(add);
			}
		}
		return sb.toString();
	}
}
