/*
 * Forwards each message's what code to the constructor's callback on the handler's looper thread;
 * a null callback throws on first use.
 */
package com.bz.clock.inter;

import android.os.Handler;
import android.os.Message;

public class UpdateHandler extends Handler {
	private UpdateCallBackI callback;

	public UpdateHandler(UpdateCallBackI callback) {
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		callback.updateinfo(msg.what);
	}
}
