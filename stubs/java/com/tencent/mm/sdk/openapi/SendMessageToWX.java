/*
 * Stand-in for the WeChat open SDK's SendMessageToWX (the SDK is not served by any registry
 * here). Only the request type is offered.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		/** Share to a chat. */
		public static final int WXSceneSession = 0;
		/** Share to the timeline (moments). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
