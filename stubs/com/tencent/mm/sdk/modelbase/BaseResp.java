/*
 * Stand-in for the WeChat SDK (not served under these names): the WeChat client is a sign-in,
 * share and pay service, so only the members the app calls are here. See WXAPIFactory.
 */
package com.tencent.mm.sdk.modelbase;

/** The WeChat client's reply: 0 is success, -2 cancelled by the user, -4 refused. */
public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
