/*
 * Stand-in for the WeChat SDK (not served under these names): the WeChat client is a sign-in,
 * share and pay service, so only the members the app calls are here. See WXAPIFactory.
 */
package com.tencent.mm.sdk.modelmsg;

/** What a share carries. */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
