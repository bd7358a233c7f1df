/*
 * Stand-in for the WeChat open SDK's BaseReq (the SDK is not served by any registry here).
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
