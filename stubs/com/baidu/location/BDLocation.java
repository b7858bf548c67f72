/*
 * Stand-in for the Baidu location SDK (not served): it positions with the device itself, taking
 * Android's last known fix and Geocoder's address for it. See LocationClient.
 */
package com.baidu.location;

/** One fix; latitude and longitude are Double.MIN_VALUE when the position is unknown. */
public class BDLocation {
	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private String addrStr;
	private String locationDescribe;
	private int locType = TypeNone;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}

	public int getLocType() {
		return locType;
	}

	void set(double latitude, double longitude, int locType, String addrStr, String locationDescribe) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.addrStr = addrStr;
		this.locationDescribe = locationDescribe;
	}
}
