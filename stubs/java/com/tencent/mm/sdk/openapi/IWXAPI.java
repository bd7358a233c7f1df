/*
 * Stand-in for the WeChat open SDK's IWXAPI (the SDK is not served by any registry here).
 * Made by WXAPIFactory; the object it returns plays the WeChat app's side on this device.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** Keeps the app id; answers true. */
	boolean registerApp(String appId);

	/** 0 if WeChat is not installed on the device, else the installed WeChat's versionCode. */
	int getWXAppSupportAPI();

	/** Hands the request to the installed WeChat; false if it is not installed. */
	boolean sendReq(BaseReq req);
}
