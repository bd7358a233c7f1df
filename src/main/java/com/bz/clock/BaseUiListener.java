package com.bz.clock;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Receives the result of a QQ share; the app does nothing with it.
 */
public class BaseUiListener implements IUiListener {

	/**
	 * All three callbacks are empty, so an error or a cancel has no effect.
	 */
	@Override
	public void onComplete(Object response) {
	}

	@Override
	public void onError(UiError e) {
	}

	@Override
	public void onCancel() {
	}
}
