/*
 * Stand-in for the WeChat SDK (not served under these names): the WeChat client is a sign-in,
 * share and pay service, so only the members the app calls are here. See WXAPIFactory.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoUrl;
}
