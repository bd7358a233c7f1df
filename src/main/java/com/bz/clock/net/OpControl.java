/*
 * Sends msga through URLConnect.connect on its own thread and posts the reply bytes, keyed "resp",
 * to a RespHandler.
 */
package com.bz.clock.net;

import android.os.Bundle;
import android.os.Message;

import com.bz.clock.net.respi.msg.MsgA;

public class OpControl extends Thread {

	private MsgA msga = null;
	private RespHandler mhandler = null;
	private byte[] resp = null;
	// 线程间的消息传递
	private Message msg;
	// 创建请求线程及其响应处理器
	public OpControl(MsgA msgs) {
		msga = msgs;
		// Created in the constructor, so the handler binds to the creating thread's looper rather
		// than to this worker thread.
		mhandler = new RespHandler(msga);
	}
	// 发送请求并把响应交给处理器
	@Override
	public void run() {
		super.run();
		msg = new Message();
		data = new Bundle();
		resp = URLConnect.connect(msga);
		data.putByteArray("resp", resp);
		msg.setData(data);
		mhandler.sendMessage(msg);
	}

	// 线程间的消息传递
	private Bundle data;
}
