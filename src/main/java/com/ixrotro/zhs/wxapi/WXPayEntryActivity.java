/*
 * Logs each WeChat response; those of type 5 are broadcast as WX_PAY_RESULT with the error code,
 * limited to this app's package, and the activity finishes in every case.
 */
package com.ixrotro.zhs.wxapi;

import android.content.Intent;
import android.util.Log;

import com.ixrotro.common.ConfigUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付回调activity：把支付结果广播给应用
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp baseResp) {
		Log.d(ConfigUtil.TAG, "onPayFinish, errCode = " + baseResp.errCode);
		if (baseResp.getType() == 5) {
			Intent it = new Intent("WX_PAY_RESULT");
			it.setPackage(getPackageName());
			it.putExtra("code", baseResp.errCode);
			sendBroadcast(it);
		}
		finish();
	}
}
