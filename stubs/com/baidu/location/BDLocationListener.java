/*
 * Stand-in for the Baidu location SDK (not served): it positions with the device itself, taking
 * Android's last known fix and Geocoder's address for it. See LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
