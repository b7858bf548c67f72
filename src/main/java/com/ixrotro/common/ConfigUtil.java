/*
 * Holds the app's settings as static fields; each of the four request URLs is SERVER with a path
 * appended, so changing SERVER moves them all together, and UseCustomHotUpdate is the only field
 * that is not final, so code can switch it while running.
 */
package com.ixrotro.common;

/**
 * 应用配置：微信参数与游戏服务器地址。服务器地址指向本机的替身服务器（stubs/StandInServers）。
 */
public class ConfigUtil {
	public static final String TAG = "zhs";
	public static final String APPID = "wx0a1b2c3d4e5f6a7b";
	public static final String SECRET = "lonjs5jndweq6phk8veg9mdrac4eb19";
	/** 游戏服务器 */
	public static final String SERVER = "http://localhost:18080/";
	public static final String check_url = SERVER + "check";
	public static final String weixinproduct_url = SERVER + "order";
	public static final String httpUploadUrl = SERVER + "upload";
	/** 热更新包所在目录，包名为 gameId + ".zip" */
	public static final String hotUpdateUrl = SERVER + "files/";
	/** 录音文件夹，相对于外部存储根目录 */
	public static final String RECORD_PATH = "record/";
	/** 是否使用自定义热更新 */
	public static boolean UseCustomHotUpdate = false;
	/** 热更新界面背景图，位于assets */
	public static final String hotBackground = "hot_background.png";
}
