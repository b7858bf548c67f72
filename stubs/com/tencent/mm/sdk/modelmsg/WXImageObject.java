/*
 * Stand-in for the WeChat SDK (not served under these names): the WeChat client is a sign-in,
 * share and pay service, so only the members the app calls are here. See WXAPIFactory.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** A picture to share: a file path, or the bytes of a bitmap (taken at once). */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;
	public byte[] imageData;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}

	public void setImagePath(String path) {
		imagePath = path;
	}
}
