/*
 * Stand-in for the WeChat SDK (not served under these names): the WeChat client is a sign-in,
 * share and pay service, so only the members the app calls are here. See WXAPIFactory.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Sign-in: type 1. */
public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return 1;
		}
	}

	public static class Resp extends BaseResp {
		public String code;

		public Resp() {
		}

		/** Reads the reply from the extras the WeChat client started the app with. */
		public Resp(Bundle bundle) {
			errCode = bundle.getInt(WXAPIFactory.EXTRA_ERR_CODE);
			errStr = bundle.getString(WXAPIFactory.EXTRA_ERR_STR);
			code = bundle.getString(WXAPIFactory.EXTRA_AUTH_CODE);
		}

		@Override
		public int getType() {
			return 1;
		}
	}
}
