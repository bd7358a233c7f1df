package com.bz.clock.net.util;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.db.SqlliteDBOper;
import com.bz.clock.db.dbo.Alarmlist;
import com.bz.clock.net.OpControl;
import com.bz.clock.net.respi.Resp205I;
import com.bz.clock.net.respi.msg.Msg205;
import com.bz.clock.tools.InitPara;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads alarms that have no server RID yet as msg205 and stores the RID that the server returns.
 */
public class Operation205I implements Resp205I {

	private Context context;

	public Operation205I(Context context) {
		this.context = context;
	}

	/**
	 * 将还没有RID的alarm发送给服务器
	 */
	public synchronized void combination_to_service() {
		if (CacheDB.isLOCK(context) != true) {
			CacheDB.setLOCK(context, true);
			SqlliteDBOper db = SqlliteDBOper.create(context);
			List<Alarmlist> list_alarm = db.findAllByWhere(Alarmlist.class,
					"rid is null or rid=''");
			// With nothing to send no receipt comes, so the lock is released here.
			if (list_alarm.size() == 0) {
				CacheDB.setLOCK(context, false);
			}
			for (int i = 0; i < list_alarm.size(); i++) {
				try {
					OpControl control = new OpControl(new Msg205(context, this,
							combination_msg205_my(list_alarm.get(i))));
					control.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将单个alarm封装后发送给服务器
	 */
	public void combination_to_service_my(Alarmlist alarm) {
		try {
			OpControl control = new OpControl(new Msg205(context, this,
					combination_msg205_my(alarm)));
			control.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 封装msg205
	 * 
	 * @param alarm
	 * @return
	 * @throws JSONException
	 */
	private JSONObject combination_msg205_my(Alarmlist alarm)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("RTB", alarm.getRTB());
		json.put("RZQ", alarm.getRZQ());
		json.put("RDA", alarm.getRDA());
		json.put("RTI", alarm.getRTI());
		json.put("RZD", alarm.getRZD());
		json.put("RNO", alarm.getRNO());
		json.put("UID", alarm.getUID());
		JSONArray array = new JSONArray();
		// FID is sent as an array holding this alarm's single FID.
		array.put(alarm.getFID());
		json.put("FID", array);
		json.put("RTY", alarm.getRTY());
		// The local ID is included so the receipt can find the row this RID belongs to.
		json.put("ID", alarm.getId());
		return json;
	}

	@Override
	public void i205resp(int what, JSONObject json, JSONObject jsonsend) {
		switch (what) {
		// On failure, LOCK is released and the upload is retried if a connection is available.
		case -1:
			CacheDB.setLOCK(context, false);
			if (InitPara.isconnect) {
				combination_to_service();
			}
			break;
		case 0:

			// 将205消息回执结果处理，并更新数据库数据
			JSONArray ja;
			try {
				ja = json.getJSONArray("LIST");
				SqlliteDBOper db = SqlliteDBOper.create(context);
				Alarmlist alarm = db.findById(jsonsend.getInt("ID"),
						Alarmlist.class);
				// An alarm without a RID (null or empty) simply receives one. An alarm that already
				// has a RID is saved again as a new row with the returned RID and MTY "0", queued for
				// a delete through msg204.
				if (alarm.getRID() == null || "".equals(alarm.getRID())) {
					alarm.setRID(ja.getJSONObject(0).getString("RID"));
					db.update(alarm);
				} else {
					alarm.setRID(ja.getJSONObject(0).getString("RID"));
					alarm.setMTY("0");
					alarm.setRingstate(3);
					alarm.setSynch(1);
					db.save(alarm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 继续发送到服务器
			Operation204I op204i = new Operation204I(context);
			op204i.combination_to_service();
			// LOCK is released after every receipt, so the next sync sends what is still without
			// a RID.
			CacheDB.setLOCK(context, false);
			break;
		default:
			break;
		}
	}
}
