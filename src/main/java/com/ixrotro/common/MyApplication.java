/*
 * At process start, creates the WeChat open-API client for ConfigUtil.APPID and registers the app
 * with it, then initializes the LocationUtils singleton with the application context.
 */
package com.ixrotro.common;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public  class MyApplication extends Application
{
	//IWXAPI是第三方app和微信通信的openapi接口
	IWXAPI api;

	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, ConfigUtil.APPID, true);
		//将该app注册到微信
		api.registerApp(ConfigUtil.APPID);
		
		LocationUtils.getInstance().init(getApplicationContext());
		
	}
	
	}
