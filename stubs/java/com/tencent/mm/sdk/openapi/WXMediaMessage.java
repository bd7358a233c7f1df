/*
 * Stand-in for the WeChat open SDK's WXMediaMessage (the SDK is not served by any registry
 * here).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String description;

	/** What a message carries, e.g. WXTextObject. */
	public interface IMediaObject {
	}
}
