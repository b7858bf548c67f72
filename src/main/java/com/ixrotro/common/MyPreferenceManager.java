/*
 * Keeps one shared holder of a SharedPreferences file whose name the caller picks through init,
 * then reads and writes string values in it. getInstance creates the holder lazily under a class
 * lock. init must run before getString or setString; until then they only log an error, getString
 * returns null and setString writes nothing. Because the holder is shared, a later init with
 * another name switches every caller to that file.
 */
package com.ixrotro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/**
 * preference 封装类，提供对sharedpreference封装，
 * 外部创建preference文件，方便sp灵活性
 *
 */
public class MyPreferenceManager {
	private static MyPreferenceManager instance = null;
	private SharedPreferences sp;
	public static final String SP_MAIN = "main";
	
	private MyPreferenceManager(){
	}
	
	public static MyPreferenceManager getInstance(){
		synchronized (MyPreferenceManager.class) {
			if (instance == null) {
				instance = new MyPreferenceManager();
			}
			return instance;
		}
	}
	
	/**
	 * 初始化sp
	 * @param context
	 * @param sp_name
	 */
	public synchronized MyPreferenceManager init(Context context,String sp_name){
		// An empty or null name leaves sp as it was, which may still be null.
		if(!TextUtils.isEmpty(sp_name))
			sp = context.getSharedPreferences(sp_name, context.MODE_PRIVATE);
		else
			Log.e(ConfigUtil.TAG, "sharedprefernce name can not be null when create sharedpreference");
		return this;
	}
	
	
	public synchronized String getString(String key){
		String result = null;
		if(null != sp){
			// A missing key yields "" here, so a null result means only that sp was never set.
			result = sp.getString(key, "");
		} else
			Log.e(ConfigUtil.TAG, "sharedprefernce can not be null before using is");
		return result;
	}
	
	
	public synchronized void setString(String key,String value){
		if(null != sp){
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(key, value);
			// commit writes synchronously on the calling thread, and its boolean result is
			// dropped.
			edit.commit();
		} else
			Log.e(ConfigUtil.TAG, "sharedprefernce can not be null before using is");
	}
	
}
