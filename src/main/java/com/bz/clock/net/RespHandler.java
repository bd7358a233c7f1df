/*
 * On its looper thread, hands the "resp" bytes to the MsgA's unmasharl, including the "-1" bytes
 * URLConnect returns on failure; any exception is printed and dropped.
 */
package com.bz.clock.net;

import android.os.Handler;
import android.os.Message;

import com.bz.clock.net.respi.msg.MsgA;

public class RespHandler extends Handler {

	private MsgA msgs;

	public RespHandler(MsgA msgs) {
		this.msgs = msgs;
	}

	public MsgA getMsgs() {
		return msgs;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			msgs.unmasharl(msg.getData().getByteArray("resp"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
