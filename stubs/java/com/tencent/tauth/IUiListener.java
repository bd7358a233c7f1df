/*
 * Stand-in for the QQ open SDK's IUiListener (the SDK is not served by any registry here).
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
