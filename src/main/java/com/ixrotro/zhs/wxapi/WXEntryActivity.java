/*
 * Receives results back from the SDK. onCreate and onNewIntent pass the intent to the SDK, which
 * calls onReq or onResp on this activity. onResp sends a "WX_BACK" broadcast that only this app
 * can receive. The broadcast carries the error code and response type, plus the auth code as
 * "token" for type 1. The activity then closes.
 */
package com.ixrotro.zhs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixrotro.common.ConfigUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import okhttp3.OkHttpClient;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "savion";
	private IWXAPI api;
	
	private OkHttpClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ConfigUtil.APPID, true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updating the intent matters because onResp reads the auth code from getIntent().
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		req.getType();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.d(TAG, "onShareAndAuthFinish, errCode = " + baseResp.errCode
				+ ",errInfo = " + baseResp.errStr);
		Intent it = new Intent();
		it.setAction("WX_BACK");
		// Setting the package limits delivery to receivers inside this app.
		it.setPackage(getPackageName());
		it.putExtra("code", baseResp.errCode);
		it.putExtra("type", baseResp.getType());

		switch (baseResp.getType()) {
		case 1:
			// 授权登录的回调，取出授权码
			Bundle bundle = getIntent().getExtras();
			SendAuth.Resp resp = new SendAuth.Resp(bundle);
			// For every other type the "token" extra is not added.
			it.putExtra("token", resp.code);
			break;
		default:
			break;
		}
		sendBroadcast(it);
		// The activity finishes right after broadcasting, so it never stays on screen.
		finish();
	}

}
