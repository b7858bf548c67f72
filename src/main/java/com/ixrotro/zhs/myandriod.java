/*
 * Hosts a game engine in a full-screen activity and connects it to native features: WeChat login,
 * sharing and payment, device location, voice recording and playback, the clipboard, and an
 * app-version check. The game calls native code through named runtime interfaces registered in
 * setInterfaces. Each callback gets a "{key=value,...}" string, which getValueBykey reads. Native
 * code answers through callEgretInterface, passing a HashMap's toString text. OkHttp callbacks,
 * the recorder, the timer and the location listener post Messages to the one shared handler, which
 * turns them into toasts or engine calls. The engine starts either directly in onCreate or, when
 * custom hot update is on, later in runGameAfterHotUpdate.
 */
package com.ixrotro.zhs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ixrotro.GameLoadingView;
import com.ixrotro.common.ConfigUtil;
import com.ixrotro.common.HttpPostArgument;
import com.ixrotro.common.LocationUtils;
import com.ixrotro.common.MP3Recorder;
import com.ixrotro.common.MediaPlayerServices;
import com.ixrotro.common.MyPreferenceManager;
import com.ixrotro.common.RecorderAndPlayUtil;
import com.ixrotro.common.WXPrepayEntitiy;
import com.ixrotro.common.WXUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the engine, the HTTP client and its latest call, the recording timers and the pending
 * order id. Lifecycle methods, handler messages and engine callbacks all read and write these same
 * fields.
 */
@SuppressLint("SdCardPath")
@SuppressWarnings("deprecation")
public class myandriod extends BaseActivity{

	/**
	 * 设置游戏数据存放路径，此路径不要有中文符号，不然运行游戏会失败，所有需要存放数据的文件必须保证在这个路径下
	 */
	private static final String EGRET_ROOT = "egret";
	/**
	 * setLoaderUrl uses this zip name in mode 1, where it is appended to a remote base, and in its
	 * default mode, where it is used on its own.
	 */
	private static final String EGRET_PUBLISH_ZIP = "game_code_0123456789.zip";
	/**
	 * Absolute path under the app's internal files directory. onCreate sets it before
	 * getGameOptions copies it into the engine options.
	 */
	private String egretRoot;

	/**
	 * 设置游戏id
	 */
	private String gameId;
	/**
	 * 设置此项实现更新功能，发布游戏关闭更新的时候带上此参数，下载地址就是你的游戏发布路径 格式如http://www.example.com
	 */
	private String loaderUrl;
	/**
	 * 设置此项实现更新功能，发布游戏时带上此参数，下载地址就是你的游戏资源更新路径 格式如http://www.example.com
	 */
	@SuppressWarnings("unused")
	private String updateUrl;
	/**
	 * Created in onCreate on both start paths. runGameAfterHotUpdate uses this same instance and
	 * does not create a new one.
	 */
	private EgretGameEngine gameEngine;
	private View gameEngineView;
	/**
	 * 是否使用插件，默认为否，如果设置为否，则游戏插件逻辑不起作用
	 */
	private boolean bUsingPlugin = false;
	/**
	 * Target of the POST sent by checkUpdate.
	 */
	private String check_url = ConfigUtil.check_url;
	/**
	 * The message codes here share a single switch in handler with the WXUtil and MP3Recorder
	 * codes and the literal 5. Since case labels must differ, these values must stay distinct from
	 * all of those.
	 */
	private static final int SHOW_VERSION_UPDATE = 1000;
	private static final int RECORD_TIME_OUT = 1001;
	private static final int LOCATE_OK = 1002;
	private static final int LOCATE_ERROR = 1003;
	private static final int LOCATE_TIME_OUT = 1004;
	private static final int CHAT_UPLOAD_RESULT = 1005;
	private static final int CHAT_UPLOAD_FAILED = 10086;
	
	
	private boolean locateStarted = false;
	protected static final String TAG = ConfigUtil.TAG;

	private boolean engineInited = false;
	/**
	 * The timer and task that count recording time. Each MSG_STARTED replaces them, and
	 * MSG_STOPPED and onDestroy cancel them.
	 */
	private Timer mRecordTimer;
	private TimerTask mRecordTask;
	public static String RECORD_PATH = ConfigUtil.RECORD_PATH;
	/**
	 * Created in setInterfaces. The handler cases for 5 and MSG_STOPPED call it on the assumption
	 * that setInterfaces has already run.
	 */
	private RecorderAndPlayUtil util;
	
	/**
	 * Each request method assigns a new call here. onDestroy can therefore cancel only the most
	 * recent request.
	 */
	OkHttpClient client;
	Call call;
	/**
	 * Chooses between the two branches of onCreate: start the engine at once, or let HotUpdate run
	 * first.
	 */
	private static boolean UseCustomHotUpdate = ConfigUtil.UseCustomHotUpdate;
	private HotUpdate hotUpdate = null;
	/**
	 * Set to the server's tranid only when startPay returns true. A cancelled payment (code -2)
	 * clears it.
	 */
	private String mOrderID = "";
	/**
	 * Both views exist only after runGameAfterHotUpdate, where the button covers the game until
	 * the game calls "removeView". On the direct path they stay null.
	 */
	private Button btn = null;
	private FrameLayout frameLayout = null;
	
	/**
	 * Sets up a full-screen, screen-on, immersive window. It then either starts the engine at
	 * once, or shows a loading layout and hands control to HotUpdate; in that case
	 * runGameAfterHotUpdate finishes the start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before any setContentView, and both branches call
		// setContentView further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏模式
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮
		Window _window = getWindow();
		WindowManager.LayoutParams params = _window.getAttributes();
		// Hides the navigation bar. The IMMERSIVE flag keeps it hidden until the user swipes from
		// the screen edge.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
	    _window.setAttributes(params);
		// 初始化游戏存放路径
		egretRoot = new File(getFilesDir(), EGRET_ROOT).getAbsolutePath();
		// 发布调试
		gameId = "local";
		// Mode 2 sets both loaderUrl and updateUrl to empty strings before the engine is created.
		setLoaderUrl(2);
		// 创建游戏引擎
		gameEngine = new EgretGameEngine();//创建引擎
		if(!UseCustomHotUpdate)
		{
			setLoaderUrl(2);
			// 配置游戏启动数据
			HashMap<String, Object> options = getGameOptions();
			// The options and the loading view are given to the engine before game_engine_init.
			// setInterfaces also runs before init, so every callback is registered when the game
			// starts, and it creates util, which the recorder messages need.
			gameEngine.game_engine_set_options(options);//配置启动参数
			// 先创建加载视图。和启动参数一起配置到游戏引擎。
			gameEngine.game_engine_set_loading_view(new GameLoadingView(this));//设置加载View
			setInterfaces();//设置interface
			gameEngine.game_engine_init(this);//初始化引擎，使用参数配置好的游戏
			engineInited = true;
			View gameEngineView = gameEngine.game_engine_get_view();
			setContentView(gameEngineView);
			//增加更新
			checkUpdate();
			//初始化http client
			client = new OkHttpClient();
			//注册广播
			registeReceiver();
			// Starts a location lookup right away. The fix reaches the game as a LOCATE_OK
			// message.
			getLocation();
		}else
		{
			// Hot-update path: shows the loading layout, gives its progress bar to HotUpdate, and
			// sets a background image read from assets.
			setContentView(R.layout.loading_view);
			hotUpdate = new HotUpdate(this, gameId);//检测更新
			hotUpdate.doLoadGame();
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.bar);
			hotUpdate.setProgressBar(progressBar);
			LinearLayout linearLayoutBg = (LinearLayout) findViewById(R.id.bg_linearLayout);
			// getImageFromAssetsFile returns null when the asset cannot be opened or decoded.
			Bitmap bitImage = getImageFromAssetsFile(ConfigUtil.hotBackground);
			Drawable drawable = new BitmapDrawable(bitImage);
			linearLayoutBg.setBackgroundDrawable(drawable);
		}
	}
	/**
	 * Clears loaderUrl and stores the given URL as updateUrl, so getGameOptions copies these
	 * values into the engine options. Unlike the direct path, no loading view is set here. An
	 * image button is laid over the game view instead.
	 */
	public void runGameAfterHotUpdate(String _updateUrl)
	{
		
		loaderUrl = "";
		updateUrl = _updateUrl;
		// 配置游戏启动数据
		HashMap<String, Object> options = getGameOptions();
		gameEngine.game_engine_set_options(options);
			
		setInterfaces();
		gameEngine.game_engine_init(this);
		engineInited = true;
		View gameEngineView = gameEngine.game_engine_get_view();
		// FrameLayout draws its children in the order they are added, so the button, added second,
		// sits on top of the game view.
		frameLayout = new FrameLayout(this);
		frameLayout.addView(gameEngineView);
		btn = new Button(this);
		Bitmap bitImage = getImageFromAssetsFile(ConfigUtil.hotBackground);
		Drawable drawable = new BitmapDrawable(bitImage);
		btn.setBackgroundDrawable(drawable);
		
		frameLayout.addView(btn);
		
		setContentView(frameLayout);
		
		// The same follow-up steps as the direct path: version check, new HTTP client, broadcast
		// receiver, location.
		checkUpdate();
		//初始化http CLIENT
		client = new OkHttpClient();
		//注册广播
		registeReceiver();
		getLocation();
		
	}
	
	/**
	 * Opens the path relative to the assets root and decodes it. On an IOException it prints the
	 * trace and returns null. decodeStream also returns null for data that is not an image.
	 */
	private Bitmap getImageFromAssetsFile(String fileName)  
	 {  
	     Bitmap image = null;  
	    
	     AssetManager am = getResources().getAssets();  
	     try  
	     {  

	       InputStream is = am.open(fileName);  
	       image = BitmapFactory.decodeStream(is);  
	       is.close();  
	     }  
	     catch (IOException e)  
	     {  
	       e.printStackTrace();  
	     }  

	     return image;  

	   }  
	/**
	 * One receiver covers two WeChat result actions and two media-player events. Each engine start
	 * calls this once, and onDestroy unregisters it.
	 */
	private void registeReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("WX_BACK");
		filter.addAction("WX_PAY_RESULT");
		filter.addAction(MediaPlayerServices.ACTION_ON_PREPERED);
		filter.addAction(MediaPlayerServices.ACTION_ON_COMPLETION);
		registerReceiver(broadcastReceiver, filter);
	}
	
	/**
	 * Dispatches on the intent action. Any other action is ignored.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("WX_PAY_RESULT")){
				handlerWXPay(intent);
			}else if (action.equals("WX_BACK")){
				handlerWXBack(intent);
			}else if(action.equals(MediaPlayerServices.ACTION_ON_COMPLETION)){
				handlerMediaComplete(intent);
			}else if(action.equals(MediaPlayerServices.ACTION_ON_PREPERED)){
				handlerMediaPrepered(intent);
			}
		}
	};
	/**
	 * A missing "code" extra defaults to -100, which matches no case, so nothing is shown. Only -2
	 * clears mOrderID; -1 and 0 leave it as it is.
	 */
	private void handlerWXPay(Intent intent){
		int code = intent.getIntExtra("code", -100);
		switch(code){
		case -2:
			Log.e("savion", "wxpay error code -2");
			Toast.makeText(getApplicationContext(),"用户取消支付",Toast.LENGTH_LONG).show();
			if(!TextUtils.isEmpty(mOrderID)){
			}
			mOrderID="";
			break;
		case -1:
			Log.e("savion", "wxpay error code -1");
			Toast.makeText(getApplicationContext(),"用户支付失败",Toast.LENGTH_LONG).show();
			break;
		case 0:
			Log.e("savion", "wxpay error code 0");
			Toast.makeText(getApplicationContext(),"用户支付成功",Toast.LENGTH_LONG).show();
			break;
		}
	}
	/**
	 * A type of 1 carries a login result and a type of 2 a share result; both default to -100 and
	 * are then ignored. A successful login (code 0) passes the "token" extra on as the
	 * authorization code for getToken. A successful share calls getSPinfo.
	 */
	private void handlerWXBack(Intent intent){
		int code = intent.getIntExtra("code", -100);
		int type = intent.getIntExtra("type", -100);
		switch(type){
		case 1:
			switch(code){
			case 0:
				String authCode = intent.getStringExtra("token");
				getToken(authCode);
				break;
			case -2:
				handler.sendEmptyMessage(WXUtil.AUTH_CANCEL);
				break;
			case -4:
				handler.sendEmptyMessage(WXUtil.AUTH_REJECT);
				break;
			}
			break;
		case 2:
			switch(code){
			case 0:
				Toast.makeText(getApplicationContext(),"完成分享",Toast.LENGTH_LONG).show();
				getSPinfo();
				break;
			case -1:
				Toast.makeText(getApplicationContext(),"一般错误",Toast.LENGTH_LONG).show();
				break;
			case -2:
				Toast.makeText(getApplicationContext(),"用户取消分享",Toast.LENGTH_LONG).show();
				break;
			case -3:
				Toast.makeText(getApplicationContext(),"发送失败",Toast.LENGTH_LONG).show();
				break;
			case -5:
				Toast.makeText(getApplicationContext(),"不支持错误",Toast.LENGTH_LONG).show();
				break;
			}
			break;
		}
	}
	/**
	 * key and param are only logged. The game always receives chat_end_receive with state 0. The
	 * payload is HashMap.toString(), in the form "{k=v, k=v}", and its entry order is not
	 * specified.
	 */
	private void handlerMediaComplete(Intent it){
		if(it != null){
			String key = it.getStringExtra(MediaPlayerServices.MEDIAPLAY_POOL_KEY);
			String param = it.getStringExtra(MediaPlayerServices.MEDIAPLAY_POOL_PARAM);
			Log.w(TAG, "handlerMediaComplete send to front:" + key + ",param:" + param);
			Map<String,String> data = new HashMap<String, String>();
			data.put("code", "chat_end_receive");
			data.put("state", "0");
			gameEngine.callEgretInterface("sendToJSChat", data.toString());
		}
	}
	/**
	 * Only a param equal to SEND_TO_FRONT_REMOTE produces chat_start_remote_receive. Any other
	 * value, null included, produces chat_start_receive.
	 */
	private void handlerMediaPrepered(Intent it){
		if(it != null){
			String key = it.getStringExtra(MediaPlayerServices.MEDIAPLAY_POOL_KEY);
			String param = it.getStringExtra(MediaPlayerServices.MEDIAPLAY_POOL_PARAM);
			Log.w(TAG, "handlerMediaPrepered send to front:" + key+ ",param:" + param);
			Map<String,String> data = new HashMap<String, String>();
			if(!TextUtils.isEmpty(param) && MediaPlayerServices.SEND_TO_FRONT_REMOTE.equals(param)){
				data.put("code", "chat_start_remote_receive");
			}else{
				data.put("code", "chat_start_receive");
			}
			data.put("state", "0");
			gameEngine.callEgretInterface("sendToJSChat", data.toString());
		}
	}
	
	/**
	 * 获取令牌
	 * @param code 微信授权回传的code
	 */
	private void getToken(String code){
		// Step one of login: exchanges the authorization code for an access token and, on success,
		// chains into getUserInfo. Every failure path posts AUTH_ERROR, which the handler only
		// logs.
		final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+ConfigUtil.APPID 
				+ "&secret=" + ConfigUtil.SECRET + "&code="
				+ code + "&grant_type=authorization_code";
		Request request = new Request.Builder().url(url).build();
		call = client.newCall(request);
		// OkHttp runs enqueue callbacks on a background thread. Results are therefore handed to
		// handler instead of touching the UI or the engine from here.
		call.enqueue(new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String string = response.body().string();
				Log.i("savion", "getToken onResponse");
				try {
					// A reply that lacks access_token or openid, such as an error object, throws
					// JSONException here and ends as AUTH_ERROR.
					JSONObject obj = new JSONObject(string);
					String token = obj.getString("access_token");
					String openid = obj.getString("openid");
					getUserInfo(token,openid);
				} catch (JSONException e) {
					Log.e("savion","getToken onResponse Exception " + e.getClass() + "," + e.getMessage());
					Message msg = new Message();
					msg.what = WXUtil.AUTH_ERROR;
					msg.obj = "getToken onfailure:" + e.getClass() + "," + e.getMessage();
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("savion","getToken onFailure" + e.getClass() + "," + e.getMessage());
				Message msg = new Message();
				msg.what = WXUtil.AUTH_ERROR;
				msg.obj = "getToken onfailure:" + e.getClass() + "," + e.getMessage();
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 获取用户信息
	 * @param token 令牌
	 * @param openID 用户的唯一标识
	 */
	private void getUserInfo(String token,String openID){
		// Step two of login. The raw body goes to the handler as AUTH_SUCCESS without any status
		// check; the handler parses it, and if fields are missing it shows a JSONException toast.
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+token+"&openid="+openID;
		Request request = new Request.Builder().url(url).build();
		call = client.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String str = response.body().string();
				Log.i("savion", "getUserInfo success:" + str);
				Message msg = new Message();
				msg.what = WXUtil.AUTH_SUCCESS;
				msg.obj = str;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("savion","getUserInfo onFailure" + e.getClass() + "," + e.getMessage());
				Message msg = new Message();
				msg.what = WXUtil.AUTH_ERROR;
				msg.obj = "getToken onfailure:" + e.getClass() + "," + e.getMessage();
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * 供主线程使用
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message gets a new map; only the cases that talk to the game fill it.
			Map<String,String> data = new HashMap<String, String>();
			switch(msg.what){
				case WXUtil.SHARE_ERROR:
					Toast.makeText(getApplicationContext(),"分享失败",Toast.LENGTH_SHORT).show();
					break;
			// Each time recording starts, the timer is rebuilt. A cancelled java.util.Timer or
			// TimerTask cannot be scheduled again, so both are created anew after the old ones are
			// cancelled, which leaves a single counter running.
			case MP3Recorder.MSG_STARTED:
				Log.i("savion", "MP3Recorder onstarted ");
				if(mRecordTimer != null){
					mRecordTimer.cancel();
				}
				if(mRecordTask != null){
					mRecordTask.cancel();
				}
				mRecordTask = new MyTimeTask();
		        mRecordTimer = new Timer();
		        // First tick after 1 s, then one every second. MyTimeTask posts RECORD_TIME_OUT
		        // from the 15th tick, about 15 s after recording starts.
		        mRecordTimer.schedule(mRecordTask, 1000, 1000);
				break;
			case MP3Recorder.MSG_STOPPED:
				Log.i("savion", "MP3Recorder onstoped");
				util.stopRecording();
				if(mRecordTask != null){
					mRecordTask.cancel();
				}
				if(mRecordTimer != null){
					mRecordTimer.cancel();
				}
				break;
			// Stops the recorder only. The timer itself is cancelled when MSG_STOPPED arrives.
			case RECORD_TIME_OUT:
				if(util != null){
					util.stopRecording();
				}
				break;
			// Message 5 starts recording through util.
			case 5:
				util.startRecording();
				break;
			case WXUtil.AUTH_ERROR:
				Log.e(ConfigUtil.TAG,"授权登陆失败");
				break;
			case WXUtil.AUTH_CANCEL:
				Log.e(ConfigUtil.TAG,"授权登陆被取消");
				break;
			case WXUtil.AUTH_REJECT:
				Log.e(ConfigUtil.TAG,"授权登陆被拒绝");
				break;
			// Parses the user-info JSON. org.json's getString also returns numeric fields such as
			// sex as text, but throws if a field is missing, which leads to the toast in the
			// catch. The payload also carries a fixed server host and port.
			case WXUtil.AUTH_SUCCESS:
				Toast.makeText(getApplicationContext(),"授权登陆成功",Toast.LENGTH_SHORT).show();
				String info = msg.obj.toString();
				if(!TextUtils.isEmpty(info)){
					JSONObject json;
					try {
						json = new JSONObject(info);
						String openID = json.getString("openid");
						String nickName= json.getString("nickname");
						String sex = json.getString("sex");
						String headUrl = json.getString("headimgurl");
						data.put("code", "weixinlogin_receive");
						data.put("openid", openID);
						data.put("nickname", nickName);
						data.put("sex", sex);
						data.put("headimgurl", headUrl);
						data.put("ip", "server.example");
						data.put("port", "21456");
						gameEngine.callEgretInterface("sendToJSWeixinLogin", data.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),"JSONException:" + e.getClass() + "," + e.getMessage(),Toast.LENGTH_LONG).show();
					}
				}
				break;
			// The raw body from checkUpdate is passed on to showUpdate.
			case SHOW_VERSION_UPDATE:
				showUpdate(msg.obj.toString());
				break;
			// msg.obj is the BDLocation: longitude goes to jingdu and latitude to weidu. Because
			// the address is concatenated onto "", a null address reaches the game as the text
			// "null".
			case LOCATE_OK:
				data.put("code", "getJingWeiduReceive");
				data.put("state", "0");
				data.put("jingdu", ""+((BDLocation) msg.obj).getLongitude());
				data.put("weidu", ""+((BDLocation) msg.obj).getLatitude());
				data.put("address", ""+((BDLocation) msg.obj).getAddrStr());
				gameEngine.callEgretInterface("sendToJSJingWeidu", data.toString());
				Log.i(TAG,((BDLocation) msg.obj).getLatitude()+","+((BDLocation) msg.obj).getLongitude());
				break;
			// Both upload outcomes send the code chat_receive; state is 0 on success and 1 on
			// failure.
			case CHAT_UPLOAD_RESULT:
				data.put("code", "chat_receive");
				data.put("state", "0");
				gameEngine.callEgretInterface("sendToJSChat", data.toString());
				break;
			case CHAT_UPLOAD_FAILED:
				data.put("code", "chat_receive");
				data.put("state", "1");
				gameEngine.callEgretInterface("sendToJSChat", data.toString());
				break;
			// Handles the order-server reply. Status "100" means the reply carries prepay fields,
			// which are copied into WXPrepayEntitiy and handed to startPay. Any other status shows
			// the server's msg, or "服务器超时" when msg is empty. A missing field or a parse error
			// shows that same timeout text.
			case WXUtil.HTTP_SUCCESS:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if(json.getString("status").equals("100")){
						WXPrepayEntitiy wxpay = new WXPrepayEntitiy();
						wxpay.setAppid(json.getString("appid"));
						wxpay.setPartnerid(json.getString("partnerid"));
						wxpay.setSign(json.getString("sign"));
						wxpay.setPrepay_id(json.getString("prepayid"));
						wxpay.setNonce_str(json.getString("noncestr"));
						wxpay.setTimestamp(json.getString("timestamp"));
						wxpay.setPackages(json.getString("package"));
						boolean flag = WXUtil.getInstance(getApplicationContext()).startPay(wxpay);
						if(flag){
							mOrderID = json.getString("tranid");
						}
					}else{
						String returnmsg = json.getString("msg");
						Toast.makeText(getApplicationContext(), TextUtils.isEmpty(returnmsg)?"服务器超时":returnmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "服务器超时", Toast.LENGTH_SHORT).show();
				} 
				break;
			case WXUtil.HTTP_ERROR:
				Toast.makeText(getApplicationContext(), "服务器超时", Toast.LENGTH_SHORT).show();
				Log.e("savion",msg.obj.toString());
				break;
			}
		};
	};
	/**
	 * 获取微信商品Order
	 * @param openid
	 * @param product
	 */
	private void getWXOrder(String openid,String product){
		// Replaces client, then posts openid and productID as form fields. OkHttp calls onResponse
		// for any HTTP reply, so the body goes on as HTTP_SUCCESS whatever the status code. Only a
		// transport failure gives HTTP_ERROR.
		client = new OkHttpClient();
		FormBody fb = new FormBody.Builder().add("openid", openid).add("productID", product).build();
		Request request = new Request.Builder().url(ConfigUtil.weixinproduct_url).post(fb).build();
		call = client.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				Message msg = handler.obtainMessage();
				msg.what = WXUtil.HTTP_SUCCESS;
				msg.obj = result;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(WXUtil.HTTP_ERROR);
			}
		});
	}
	
	/**
	 * 更新版本
	 */
	private void showUpdate(String jsonstr){
		// Reads four fields. A missing field or a VERSION_NO that is not a number falls into the
		// catch, and no dialog appears. VERSION_NO is compared as a float with the integer
		// versionCode: server "12" against app 11 gives 12 <= 11, which is false, so the dialog
		// shows; "11" against 11 does not.
		try {
            //解析检查更新的返回值
            JSONObject json = new JSONObject(jsonstr);
            final String APP_URL = json.getString("APP_URL");
            String UDPTE = json.getString("UDPTE");
            String VERSION_MSG = json.getString("VERSION_MSG");
            String VERSION_NO = json.getString("VERSION_NO");
            //如果服务器版本大于当前版本，则弹出更新提示
            if( ! (Float.valueOf(VERSION_NO) <= getVersionCode(getApplicationContext())) ){
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle("更新提示");
                builder
                .setMessage(TextUtils.isEmpty(VERSION_MSG)?"有新的更新":VERSION_MSG)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                })
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	// Opens APP_URL in whatever app handles ACTION_VIEW. If no app can
                        	// take it, the exception is caught and only printed.
                        	try{
                        		Intent it = new Intent();
                        		Uri uri = Uri.parse(APP_URL);
                        		it.setAction(Intent.ACTION_VIEW);
                        		it.setData(uri);
    							startActivity(it);
                        	}catch(Exception e){
                        		e.printStackTrace();
                        	}
                        }
                })
                .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * Returns 0 if the package lookup throws NameNotFoundException.
	 */
	private int getVersionCode(Context context) {
		int appversion = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appversion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return appversion;
	}
	/**
	 * 检查app当前版本
	 */
	private void checkUpdate() {
		// Sends the OS name and the versionCode as a form. A failure is only logged, so the check
		// ends silently and no dialog is shown.
		int version = getVersionCode(getApplicationContext());
		final String type = "Android";//操作系统
		client = new OkHttpClient();
		FormBody fb = new FormBody.Builder().add("type",type).add("clientVer", "" + version).build();
		Request request = new Request.Builder().url(check_url).post(fb).build();
		call = client.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				Message msg = handler.obtainMessage();
				msg.what = SHOW_VERSION_UPDATE;
				msg.obj = result;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(TAG,"check update version failed:" + e.getClass() + "," + e.getMessage());
			}
		});
	}
	/**
	 * Registers a listener and starts locating. The first fix whose latitude and longitude both
	 * differ from Double.MIN_VALUE stops updates and is posted as LOCATE_OK. Fixes that fail this
	 * check are ignored while updates continue.
	 */
	private void getLocation(){
		LocationUtils.getInstance().setBDLocationListenet(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
            	Log.e(ConfigUtil.TAG, bdLocation.getLocType() + "," + bdLocation.getAddrStr() + "," + bdLocation.getLocationDescribe() + bdLocation.getLongitude() + "," + bdLocation.getLatitude());
                if (null != bdLocation && bdLocation.getLatitude() != Double.MIN_VALUE && bdLocation.getLongitude() != Double.MIN_VALUE) {
                    LocationUtils.getInstance().stop();
                	Message msg = handler.obtainMessage(LOCATE_OK);
			    	msg.obj = bdLocation;
			    	msg.sendToTarget();
                    
                }
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        });
		LocationUtils.getInstance().start();
	}
	/**
	 * Registers every named callback the game can invoke. It also creates util and points the
	 * recorder's messages at handler. Both start paths run this before game_engine_init.
	 */
	private void setInterfaces(){
		// A round-trip test: logs the message and answers on "EgretInterface" with fixed text.
		gameEngine.setRuntimeInterface("RuntimeInterface",
				new IRuntimeInterface() {
					@Override
					public void callback(String message) {
						Log.d(TAG, message);
						gameEngine.callEgretInterface("EgretInterface",
								"A message from runtime");
					}
				});
		// frameLayout and btn exist only after runGameAfterHotUpdate has built the overlay.
		gameEngine.setRuntimeInterface("removeView",//移除覆盖按钮
				new IRuntimeInterface() {
					@Override
					public void callback(String message) {
						Log.d(TAG, message);
						frameLayout.removeView(btn);
					}
				});
		// Treats the whole message as a URI and opens it in an external viewer.
		gameEngine.setRuntimeInterface("loadUrl",//浏览器加载url
				new IRuntimeInterface() {
					@Override
					public void callback(String message) {
						Log.d(TAG, message);
						Intent intent= new Intent();        
						intent.setAction(Intent.ACTION_VIEW);    
						Uri content_url = Uri.parse(message);   
						intent.setData(content_url);  
						startActivity(intent);
						return ;
						
					}
				});
		// First uses the stored "oneKeyPara" preference and clears it, so it is delivered only
		// once. Failing that, it takes the clipboard text, replaces the clipboard with empty text
		// so the same text is not used twice, and sends it as copyOnekeyJoinRoomReceive. If both
		// are empty, nothing is sent.
		gameEngine.setRuntimeInterface("getOnekeyJoinRoom",//获取一键加入房间信息
				new IRuntimeInterface() {
					@Override
					public void callback(String message) {
						Log.d(TAG, message);
						String codeValue = getValueBykey("code",message);
						if(codeValue != null && codeValue.equals("onekeyJoinRoom")){
							String oneKeyPara = MyPreferenceManager.getInstance().getString("oneKeyPara");
							if(oneKeyPara != null && !oneKeyPara.equals("")){
								Map<String,String> data = new HashMap<String, String>();
								data.put("oneKeyPara", oneKeyPara);
								data.put("code", "htmlOnekeyJoinRoomReceive");
								MyPreferenceManager.getInstance().setString("oneKeyPara", "");
								gameEngine.callEgretInterface("sendToJSgetOnekeyJoinRoom", data.toString());
							}else{
								ClipboardManager myClipboard;  
				                myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);  
				                // 剪贴板可能为空或不含文本
				                ClipData clip = myClipboard.getPrimaryClip();
				                CharSequence clipText = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
				                String textS = clipText != null ? clipText.toString() : null;
				                if(textS!=null && !textS.equals("")){
					                ClipData myClip = ClipData.newPlainText("text", "");  
					                myClipboard.setPrimaryClip(myClip);
					                Map<String,String> data = new HashMap<String, String>();
									data.put("text", textS);
									data.put("code", "copyOnekeyJoinRoomReceive");
									gameEngine.callEgretInterface("sendToJSgetOnekeyJoinRoom", data.toString());
				                }
							}
						}
						return ;
						
					}
				});
		
		// Copies the raw message, not a parsed value, to the clipboard.
		gameEngine.setRuntimeInterface("copyText",//复制信息
				new IRuntimeInterface() {
					@Override
					public void callback(String message) {
						ClipboardManager myClipboard; 
						myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
						ClipData myClip = ClipData.newPlainText("text", message);  
						myClipboard.setPrimaryClip(myClip);
						Toast.makeText(getApplicationContext(), "复制信息成功！", Toast.LENGTH_LONG).show();
						
					}
		});
		// Sends the clipboard text only when it is non-empty. The success toast is shown either
		// way.
		gameEngine.setRuntimeInterface("pasteText",//从剪贴板取出信息通知web
				new IRuntimeInterface() {
					@Override
					public void callback(String message) {
						ClipboardManager myClipboard;  
		                myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		                // 剪贴板可能为空或不含文本
		                ClipData clip = myClipboard.getPrimaryClip();
		                CharSequence clipText = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
		                String textS = clipText != null ? clipText.toString() : null;
		                if(!(textS==null) && !textS.equals("")){
		                	Map<String,String> data = new HashMap<String, String>();
							data.put("text", textS);
							data.put("code", "copyTextReceive");
							gameEngine.callEgretInterface("sendToJSCopyTextReceive", data.toString());
		                }
						Toast.makeText(getApplicationContext(), "粘贴信息成功！", Toast.LENGTH_LONG).show();
					}
		});
		// Branches on the "code" value: weixinlogin, weixinShare, shareJiePing, weixinpay or
		// shareYouli. getValueBykey returns "" for a missing key, so no branch matches and nothing
		// happens.
		gameEngine.setRuntimeInterface("sendToNativeWeixinLogin",//微信操作
				new IRuntimeInterface() {
					@Override
					public void callback(String message) {
						Log.d("externalInterface", "message : " + message);
						String codeValue = getValueBykey("code",message);
						if(codeValue != null && codeValue.equals("weixinlogin")){
							WXUtil.getInstance(getApplicationContext()).login();
						}else if(codeValue != null && codeValue.equals("weixinShare")){
							String text = getValueBykey("text", message);
							String title = getValueBykey("title", message);
							String url = getValueBykey("url", message);
							String imgStr = getValueBykey("image", message);
							String code = getValueBykey("code", message);
							String openid = getValueBykey("openid", message);
							String share_state = getValueBykey("share_state", message);
							String isCallInterface = getValueBykey("isCallInterface", message);
							// An empty share_state defaults to "0", meaning friend. Any other
							// value, such as "1", selects SHARE_TYPE_CERCLE.
							if(share_state == null || share_state.equals("")){
								share_state = "0";
							}
							WXUtil.getInstance(getApplicationContext()).sharePic(
									code,
									openid,
									title,
									text,
									url,
									imgStr,
									(share_state.equals("0")?WXUtil.ShareType.SHARE_TYPE_FRIEND:WXUtil.ShareType.SHARE_TYPE_CERCLE), 
									isCallInterface,
									getApplicationContext(),
									handler);
						}else if(codeValue != null && codeValue.equals("shareJiePing")){
							String text = getValueBykey("text", message);
							String title = getValueBykey("title", message);
							String url = getValueBykey("url", message);
							String imgStr = getValueBykey("image", message);
							String code = getValueBykey("code", message);
							String openid = getValueBykey("openid", message);
							String share_state = getValueBykey("share_state", message);
							String isCallInterface = getValueBykey("isCallInterface", message);
							// Always shares the file share.png from the root of external storage,
							// to a friend.
							WXUtil.getInstance(getApplicationContext()).shareOnlyPic(
									code, 
									openid, 
									title,
									text, 
									url, 
									Environment.getExternalStorageDirectory() + File.separator + "share.png", 
									WXUtil.ShareType.SHARE_TYPE_FRIEND, 
									isCallInterface, 
									getApplicationContext());
						}else if(codeValue != null && codeValue.equals("weixinpay")){
							String openid = getValueBykey("openid", message);
							String productID = getValueBykey("productId", message);
							// Needs both openid and productId. The order chain runs getWXOrder,
							// then HTTP_SUCCESS, then startPay. handlerWXPay handles the outcome
							// when a WX_PAY_RESULT broadcast arrives.
							if(TextUtils.isEmpty(openid) || TextUtils.isEmpty(productID)){
								Toast.makeText(getApplicationContext(), "null params", Toast.LENGTH_LONG).show();
								Log.e(TAG, "null params");
							}else{
								getWXOrder(openid,productID);
							}
						}else if(codeValue != null && codeValue.equals("shareYouli")){
							String text = getValueBykey("text", message);
							String title = getValueBykey("title", message);
							String url = getValueBykey("url", message);
							String imgStr = getValueBykey("image", message);
							String code = getValueBykey("code", message);
							String openid = getValueBykey("openid", message);
							String share_state = getValueBykey("share_state", message);
							String isCallInterface = getValueBykey("isCallInterface", message);
							// Shares an image taken from a URL; share_state "0" selects friend and
							// any other value selects circle.
							WXUtil.getInstance(getApplicationContext()).sharePicFromUrl(
									code,
									openid,
									title,
									text,
									url,
									imgStr,
									share_state.equals("0")?WXUtil.ShareType.SHARE_TYPE_FRIEND:WXUtil.ShareType.SHARE_TYPE_CERCLE, 
									isCallInterface,
									getApplicationContext());
						}
					}
		});
		
		// On "getJingWeidu" it starts locating again. The answer reaches the game later as
		// sendToJSJingWeidu through LOCATE_OK.
		gameEngine.setRuntimeInterface("sendToNativeJingWeiDu",//发送经度纬度信息
				new IRuntimeInterface() {
					@Override
					public void callback(String message) {
						Log.d("externalInterface", "message : " + message);
						String codeValue = getValueBykey("code",message);
						if(codeValue != null && codeValue.equals("getJingWeidu")){
							getLocation();
						}
					}
		});
		// createRecordPath makes sure the folder exists and returns the relative RECORD_PATH, not
		// an absolute path. The recorder reports MSG_STARTED and MSG_STOPPED to handler.
		util = new RecorderAndPlayUtil(createRecordPath());
		util.getRecorder().setHandle(handler);
		gameEngine.setRuntimeInterface("chatRecord", new IRuntimeInterface() {
			@SuppressWarnings("static-access")
			@Override
			public void callback(String message) {
				String codeValue = getValueBykey("code",message);
				String open_id = getValueBykey("open_id",message);
				// open_id comes from the game. Before it is used as a file name, isInsideFolder
				// rejects names that resolve outside the record folder, such as "../x".
				String recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + RECORD_PATH;
				if((codeValue.equals("startRecord") || codeValue.equals("stopRecord"))
						&& !isInsideFolder(recordDir, open_id + ".mp3")){
					Log.e(TAG, "invalid record name:" + open_id);
					return;
				}
				if(codeValue.equals("startRecord")){
					Log.d("savion", "receive start recording from engine");
					util.setmRecordName(open_id);
					// The name must be set before stopAndStartRecording so the new recording uses
					// it.
					util.stopAndStartRecording();
				}else if(codeValue.equals("stopRecord")){
					try {
						// Waits 200 ms on the calling thread before stopping the recorder.
						Thread.currentThread().sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(util != null){
						util.stopRecording();
					}
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + RECORD_PATH + open_id + ".mp3";
					Log.d("savion", "receive stop recording from engine:" + path );
					// Plays the local file first with SEND_TO_FRONT_SELF, so the prepared event
					// reports chat_start_receive, then uploads it. The upload result returns as
					// chat_receive.
					MediaPlayerServices.startActionSTART(getApplicationContext(), path,MediaPlayerServices.SEND_TO_FRONT_SELF);//先播放本地
					uploaFile(open_id + ".mp3");
				}
			}
		});
		//播放web传来的远程录音
		gameEngine.setRuntimeInterface("sendToNativeStartPlay", new IRuntimeInterface() {
			@Override
			public void callback(String message) {
				// Plays the URL the game sent, tagged SEND_TO_FRONT_REMOTE, so the prepared event
				// reports chat_start_remote_receive.
				String codeValue = getValueBykey("code",message);
				String url = getValueBykey("url",message);
				Log.i(TAG, "sendToNativeStartPlay codeValue:" + codeValue + ",url:" + url);
				MediaPlayerServices.startActionSTART(getApplicationContext(), url,MediaPlayerServices.SEND_TO_FRONT_REMOTE);
			}
		});
	}
	/**
	 * 判断文件名解析后是否位于指定目录内
	 */
	private static boolean isInsideFolder(String baseDir, String fileName){
		// Canonical paths resolve ".." and symbolic links. Adding the separator to the prefix
		// stops a sibling such as "rec2" from matching "rec", and it also rejects the base folder
		// itself. With base /sdcard/rec, "a.mp3" passes and "../b.mp3" (giving /sdcard/b.mp3)
		// fails. An IOException yields false.
		try {
			File base = new File(baseDir).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * 创建录音文件夹
	 * @return
	 */
	private String createRecordPath(){
		// The result of mkdirs is not checked; the return value is the relative path.
		File file = new File(Environment.getExternalStorageDirectory(), RECORD_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
		return RECORD_PATH;
	}
	
	/**
	 * 上传录音文件
	 * fileName:需要上传的文件名
	 */
	private void uploaFile(final String fileName){
		// Runs on its own thread and checks that the record folder exists, not the file itself. A
		// reply of "0" gives CHAT_UPLOAD_RESULT; "1" or null gives CHAT_UPLOAD_FAILED. The message
		// is obtained before the try, so the finally block always posts exactly one message,
		// whatever the outcome.
		new Thread(){
			public void run() {
				super.run();
				Message msg = handler.obtainMessage();
				try {
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + RECORD_PATH;
					File file = new File(path);
					if(file.exists()){
						HttpPostArgument httpPost = new HttpPostArgument();
						String flag = httpPost.SubmitPost(ConfigUtil.httpUploadUrl, fileName, path);
						/**
						 * 规定，当返回的String为0时，表明上传成功；其他返回为上传失败：
						 */
						boolean success = flag != null && flag.equals("0");
						msg.what = success?CHAT_UPLOAD_RESULT:CHAT_UPLOAD_FAILED;
						msg.obj = success?"上传成功:"+fileName:"上传失败";
						
					}else{
						msg.what = CHAT_UPLOAD_FAILED;
						msg.obj = " 无可上传的文件 ";
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = CHAT_UPLOAD_FAILED;
					msg.obj = "上传异常"+e.getClass()+","+e.getMessage();
				}finally{
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * 以下为EgretEngine的默认配置
	 */

	/**
	 * @return 配置游戏启动参数
	 */
	private HashMap<String, Object> getGameOptions() {
		// Reads the fields as they are at call time, so setLoaderUrl or runGameAfterHotUpdate must
		// assign the URLs first. The plugin entries are added only when bUsingPlugin is true, and
		// it is never set in this class.
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("egret.runtime.egretRoot", egretRoot);// 游戏存放根目录
		options.put("egret.runtime.gameId", gameId);// 游戏gameId
		options.put("egret.runtime.loaderUrl", loaderUrl);// 游戏更新路径，不需要的时候不带此参数
		options.put("egret.runtime.updateUrl", updateUrl);

		if (bUsingPlugin) {
			String pluginConf = "{" + "'plugins':" +
					"[{'name':'androidca','class':'org.egret.egretframeworknative.CameraAudio','types':'jar,so'}]"
					+ "}";
			options.put("egret.runtime.gl2jniview", "true");// 设置是否使用GL2JNIVIEW,使用插件一定要设置成true
			options.put("egret.runtime.pluginconfiguration", pluginConf);// 插件配置项
		}
		return options;
	}

	/**
	 * 配置热更新地址
	 */
	private void setLoaderUrl(int mode) {
		// Mode 1 uses a remote zip plus an update base, mode 2 empties both URLs, and any other
		// mode uses the bare zip name with no update URL. onCreate only ever passes 2.
		switch (mode) {
		case 1:
			loaderUrl = "http://www.example.com/" + EGRET_PUBLISH_ZIP;
			updateUrl = "http://www.example.com/";
			break;
		case 2:
			loaderUrl = "";
			updateUrl = "";
			break;
		default:
			loaderUrl = EGRET_PUBLISH_ZIP;
			updateUrl = "";
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// gameEngine is created in onCreate, so it exists before any pause or resume arrives.
		gameEngine.game_engine_onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		gameEngine.game_engine_onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered. That happens when the
		// hot-update path never started the game, or when onKeyDown has already called onDestroy.
		// Only that case is swallowed, and any other IllegalArgumentException is rethrown.
		if(broadcastReceiver != null){
			try {
				unregisterReceiver(broadcastReceiver);
			} catch (IllegalArgumentException e) {
				if (e.getMessage().contains("Receiver not registered")) {
				} else {
					throw e;
				}
			}
		}
		// Cancels only the latest request, stops the record timer, and asks the media service to
		// stop all playback.
		if(call != null){
			call.cancel();
		}
		if(mRecordTimer != null){
			mRecordTimer.cancel();
		}
    	MediaPlayerServices.startActionSTOPALL(getApplicationContext());
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // The back key opens a confirm dialog and returns true, which consumes the key. On
	    // confirm, onDestroy is called directly and then System.exit(0) ends the process. A
	    // failure is shown as a toast.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	        new AlertDialog.Builder(this)
	        .setTitle("温馨提示")
	        .setMessage("是否退出系统？")
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        })
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {
	                try{
		    	            onDestroy();
		    	            System.exit(0);
	                }catch(Exception e){
	                    Log.e("退出", e.getMessage(), e);
	                    Toast.makeText(  myandriod.this,e.getMessage(),
	                            Toast.LENGTH_LONG).show();
	                }
	            }
	        })
		        .show();
		        return true;
	    }else{
	        return super.onKeyDown(keyCode, event);
	    }
	}
	/**
	 * 从共享存储中获取分享信息并反馈给egret引擎
	 */
	private void getSPinfo(){
		// Reads the share fields kept under "ShareInfo", where a missing key reads as "", and
		// returns them to the game after a share succeeds.
		SharedPreferences sharedPreferences= getSharedPreferences("ShareInfo", Context.MODE_PRIVATE);
		String codeInfo = sharedPreferences.getString("code", "");
		String operIdInfo = sharedPreferences.getString("openid", "");
		String titleInfo = sharedPreferences.getString("title", "");
		String textInfo = sharedPreferences.getString("text", "");
		String urlInfo = sharedPreferences.getString("url", "");
		String imageInfo = sharedPreferences.getString("image", "");
		String share_stateInfo = sharedPreferences.getString("share_state", "");
		String isCallInterfaceInfo = sharedPreferences.getString("isCallInterface", "");
		Map<String,String> data = new HashMap<String, String>();
		data.put("code", codeInfo);
		data.put("openid", operIdInfo);
		data.put("title", titleInfo);
		data.put("text", textInfo);
		data.put("url", urlInfo);
		data.put("image", imageInfo);
		data.put("share_state", share_stateInfo);
		data.put("isCallInterface", isCallInterfaceInfo);
		gameEngine.callEgretInterface("sendToJSShareYouli", data.toString());
	}
	/**
	 * 解析形如{key=value,key=value}的字符串，值中的=以!@@@@!转义
	 */
	public static String getValueBykey(String key, String allinfo){
		// Drops the first and last characters (the braces), splits on commas, and splits each
		// entry on its "=" signs, keeping empty parts. The value of the first entry whose key
		// matches exactly is returned. "{code=weixinlogin,openid=abc}" with key openid returns
		// "abc"; a key that is not present returns "". Keys are not trimmed, so in "{a=1, b=2}"
		// the second key is " b". A comma inside a value splits the entry. "!@@@@!" inside a value
		// is turned back into "=".
		String[] entries = allinfo.substring(1, allinfo.length() - 1).split(",");
		String returnvalue = "";
		for(int i = 0; i < entries.length; i++){
			String[] pair = entries[i].split("=", -1);
			if(pair[0].equals(key)){
				returnvalue = pair[1];
				break;
			}
		}
		return returnvalue.replaceAll("!@@@@!", "=");
	}
	/**
	 * The shape of each callback passed to setRuntimeInterface; it receives the raw string the
	 * game sent.
	 */
	private interface IRuntimeInterface {
		void callback(String message);
	}
	/**
	 * Counts ticks on the Timer thread and posts RECORD_TIME_OUT through handler on every tick
	 * from the 15th until the task is cancelled. Each new task starts counting again from 0.
	 */
	class MyTimeTask extends TimerTask{
		int time_count=0;
		public MyTimeTask(){
			
		}
		@Override
		public void run() {
			time_count++;
			if(time_count>=15){
				Log.e("savion","MyTimeTask time out ,stop recording");
				handler.sendEmptyMessage(RECORD_TIME_OUT);
			}
			Log.e("savion","MyTimeTask"+time_count);
		}
		
	}
}
