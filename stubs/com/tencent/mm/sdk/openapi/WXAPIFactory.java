/*
 * Stand-in for the WeChat SDK (not served under these names): the WeChat client is a sign-in,
 * share and pay service, so only the members the app calls are here. See WXAPIFactory.
 * A pay reply (type 5) answers one PayReq that the client was handed and has not answered yet;
 * it reaches the app with errCode 0 only for such a pay. Any other pay reply of 0 reaches the
 * app as -1, failed; replies other than 0 stay as given.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in WeChat client. It keeps every request the app hands it, for a test or a run to
 * read, and reports the API level in supportApi: 0 by default, so pay is unsupported and
 * nothing is paid unless a test's own call sets a level. Its replies reach the app as the
 * extras below of the intent that starts the app's wxapi activity.
 */
public class WXAPIFactory {
	public static final String EXTRA_TYPE = "wxapi_type";
	public static final String EXTRA_ERR_CODE = "wxapi_errcode";
	public static final String EXTRA_ERR_STR = "wxapi_errstr";
	public static final String EXTRA_AUTH_CODE = "wxapi_auth_code";

	public static final List<BaseReq> requests = Collections.synchronizedList(new ArrayList<BaseReq>());
	public static int supportApi = 0;
	private static final AtomicInteger unansweredPays = new AtomicInteger();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				requests.add(req);
				if (req instanceof PayReq) {
					unansweredPays.incrementAndGet();
				}
				System.out.println("to WeChat: " + req.getClass().getName() + " type " + req.getType());
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return supportApi;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent.getExtras();
				if (extras == null || !extras.containsKey(EXTRA_TYPE)) {
					return false;
				}
				final int type = extras.getInt(EXTRA_TYPE);
				BaseResp resp;
				if (type == 1) {
					resp = new SendAuth.Resp(extras);
				} else {
					resp = type == 2 ? new SendMessageToWX.Resp() : new BaseResp() {
						@Override
						public int getType() {
							return type;
						}
					};
					resp.errCode = extras.getInt(EXTRA_ERR_CODE);
					resp.errStr = extras.getString(EXTRA_ERR_STR);
				}
				if (type == 5 && unansweredPays.getAndUpdate(n -> Math.max(n - 1, 0)) == 0 && resp.errCode == 0) {
					resp.errCode = -1;
				}
				handler.onResp(resp);
				return true;
			}
		};
	}
}
