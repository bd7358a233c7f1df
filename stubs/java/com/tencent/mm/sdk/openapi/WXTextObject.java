/*
 * Stand-in for the WeChat open SDK's WXTextObject (the SDK is not served by any registry here).
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public WXTextObject() {
	}

	public WXTextObject(String text) {
		this.text = text;
	}
}
