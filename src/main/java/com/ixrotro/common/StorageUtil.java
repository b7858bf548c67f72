/*
 * Checks whether external storage is mounted and, when it is, returns its absolute path with a
 * trailing slash; otherwise getSDPath returns null.
 */
package com.ixrotro.common;

import android.os.Environment;
import android.util.Log;

public class StorageUtil {

	private static String TAG = StorageUtil.class.getName();
	
	/**
	 * 判断是否有SDcard存在
	 * @return
	 */
	public static boolean isStorageAvailable(){
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Log.v(TAG,"SD卡不可用");
			return false;
		}
		return true;
	}
	
	public static String getSDPath(){
		String sdPath = null;
		if(isStorageAvailable())
			sdPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
		return sdPath;
	}
}
