/*
 * A lazily created singleton around one LocationClient: init must run first to build the client,
 * after which listener, start and stop calls all go to that same client.
 */
package com.ixrotro.common;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位工具：持有唯一的定位客户端，同一时间只有一个监听者
 */
public class LocationUtils {
	private static LocationUtils instance;
	private LocationClient mLocationClient;
	private BDLocationListener mListener;

	public static synchronized LocationUtils getInstance() {
		if (instance == null) {
			instance = new LocationUtils();
		}
		return instance;
	}

	public void init(Context context) {
		mLocationClient = new LocationClient(context);
	}

	/**
	 * 设置定位监听，替换之前的监听
	 */
	public void setBDLocationListenet(BDLocationListener listener) {
		// Unregistering the previous listener first keeps at most one listener attached; on the
		// first call there is none to remove.
		if (mListener != null) {
			mLocationClient.unRegisterLocationListener(mListener);
		}
		mListener = listener;
		mLocationClient.registerLocationListener(listener);
	}

	public void start() {
		mLocationClient.start();
	}

	public void stop() {
		mLocationClient.stop();
	}
}
