/*
 * Wraps the WeChat SDK's IWXAPI for OAuth login, for sharing text, music, video, web pages and
 * images, and for payment, and builds sorted order strings, order XML and MD5 signatures for
 * payment requests. One instance, made by getInstance from the first Context it receives, holds
 * the shared api and context. Each share method builds a WXMediaMessage, picks the timeline or
 * chat scene from ShareType, and passes a SendMessageToWX.Req to sendReq, reporting the outcome as
 * a status string or boolean. The image shares create and register their own IWXAPI and record
 * their arguments in the "ShareInfo" preferences through saveSp. sharePic downloads on an
 * AsyncTask and reports the send to a Handler.
 */
package com.ixrotro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixrotro.zhs.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.OkHttpClient;

public class WXUtil {
	public static final int AUTH_SUCCESS = 10;
	public static final int AUTH_ERROR = 11;
	public static final int AUTH_CANCEL = 12;
	public static final int AUTH_REJECT = 13;
	public static final int HTTP_SUCCESS = 100;
	public static final int HTTP_ERROR = 101;
	public static final String WX_LOGIN_STATE = "wxlogin_test_state";

	/**
	 * This is the first Context given to getInstance; saveSp and the launcher-icon thumbnails use
	 * it, not the context arguments of later calls.
	 */
	private Context context;
	private static WXUtil instance;
	private OkHttpClient client;

	private IWXAPI api;

	private WXUtil(Context context) {
		api = WXAPIFactory.createWXAPI(context, ConfigUtil.APPID, true);
		client = new OkHttpClient();
		this.context = context;
	}

	private WXUtil() {
	}

	/**
	 * Later calls return the first instance and ignore their argument. Creation takes no lock.
	 */
	public static WXUtil getInstance(Context context) {
		if (instance == null) {
			instance = new WXUtil(context);
		}
		return instance;
	}

	public String login() {
		// send oauth request
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The returned text only says whether sendReq accepted the request; the authorization
		// reply itself is not returned by this method.
		req.state = WX_LOGIN_STATE;
		if (api.sendReq(req)) {
			return "调用授权登陆成功";
		} else {
			return "调用授权登陆失败";
		}
	}

	/**
	 * DownloadImageTask posts one of these values to the Handler given to sharePic.
	 */
	public final static int SHARE_SUCCESS = 0;
	public final static int SHARE_ERROR = -1;
	/**
	 * In every scene choice below, SHARE_TYPE_CERCLE selects the timeline and any other value,
	 * null included, selects the chat session.
	 */
	public enum ShareType {
		SHARE_TYPE_CERCLE,SHARE_TYPE_FRIEND
	}

	
	/*	分享文字*/
	public String shareTxt(String txt,ShareType shareType) {
		// Unlike the other shares, no transaction id is set here. Any exception raised while
		// building or sending becomes a failure string naming its class and message.
		try{
			// 初始化一个WXTextObject对象
			WXTextObject textObj = new WXTextObject();
			textObj.text = txt;
	
			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			// 发送文本类型的消息时，title字段不起作用
			msg.description = txt;
	
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			req.scene = shareType == ShareType.SHARE_TYPE_CERCLE ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
	
			// 调用api接口发送数据到微信
			boolean sended = api.sendReq(req);
			return "调用发送"+ (sended?"成功":"失败，您可能还未安装微信客户端");

		}catch(Exception e){
			return "调用发送失败:"+e.getClass()+","+e.getMessage();
		}
	}

	// 分享音乐
	public String shareMusic(String musicurl, ShareType shareType) {
		// Title and description are fixed text. The thumbnail is the launcher icon, which
		// bmpToByteArray2 compresses and then recycles.
		try{
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = musicurl;
	
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = "音乐标题";
			msg.description = "音乐描述";
	
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = bmpToByteArray2(bmp,true);
	
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			req.transaction = buildTransaction("music");
			req.scene = shareType == ShareType.SHARE_TYPE_CERCLE ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;// 分享到朋友圈0x1;分享到好友会话0x0
	
			// A null api is recreated here, though registerApp is not called on it. The other
			// share methods use api without this check.
			if (api == null) {
				api = WXAPIFactory.createWXAPI(context, ConfigUtil.APPID, true);
			}
			boolean sended = api.sendReq(req);
			return sended  ? "调用分享成功": "调用分享失败";
		}catch(Exception e){
			return "调用分享失败:"+e.getClass()+","+e.getMessage();
		}
	}


	// 分享视频
	public String shareVedio(String vediourl,ShareType shareType) {
		// Follows the same flow as shareMusic, with a video object and a fixed long title and
		// description. A null api ends in the caught failure string.
		try {
			WXVideoObject video = new WXVideoObject();
			video.videoUrl = vediourl;

			WXMediaMessage msg = new WXMediaMessage(video);
			msg.title = "Video Title Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long";
			msg.description = "Video Description Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long";

			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = bmpToByteArray2(bmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			req.scene = shareType == ShareType.SHARE_TYPE_CERCLE ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;// 分享到朋友圈0x1;分享到好友会话0x0

			boolean sended = api.sendReq(req);
			return sended != false ? "调用分享成功": "调用分享失败,您有可能还未安装微信客户端";
		} catch (Exception e) {
			e.printStackTrace();
			return "调用分享失败:" + e.getClass() + "," + e.getMessage();
		}
	}

	// 分享超链接
	public String shareHtml(String htmlurl,ShareType shareType) {
		// Only the link comes from the caller; the title, description and icon thumbnail are
		// fixed.
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = htmlurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long";
			msg.description = "WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description Very Long Very Long Very Long Very Long Very Long Very Long Very Long";
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = bmpToByteArray2(bmp,true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = shareType == ShareType.SHARE_TYPE_CERCLE ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;// 分享到朋友圈0x1;分享到好友会话0x0
	
			boolean sended = api.sendReq(req);
			return sended != false ? "调用分享成功": "调用分享失败,您有可能还未安装微信客户端";
		} catch (Exception e) {
			e.printStackTrace();
			return "调用分享失败:" + e.getClass() + "," + e.getMessage();
		}
	}

	/**
	 * 图片压缩并发送图片分享,并且把图片含义信息保存到sharepreference中
	 * 
	 * @param code
	 * @param openid
	 * @param title
	 * @param text
	 * @param url
	 * @param image
	 * @param type
	 * @param isCallInterface
	 * @param context
	 * @param handler
	 */
	public void sharePic(String code, String openid, String title,
			String text, String url, String image, ShareType type,
			String isCallInterface, Context context,Handler handler) {
		// The download runs in the background and the share is sent when it ends. The argument
		// order must match the indices read in doInBackground: text 0, url 1, image 2, type 3,
		// context 4, title 5.
		DownloadImageTask task = new DownloadImageTask(handler);
		task.execute(text, url, image, type,
				context,title);
		// Runs at once, before the download finishes, so the preferences hold these arguments
		// whether or not the share is later sent. type must not be null here, since toString is
		// called on it.
		saveSp(code, openid, title, text, url, image, type.toString(),
				isCallInterface);
	}

	/**
	 * 分享本地图片
	 * 
	 * @param code
	 * @param openid
	 * @param title
	 * @param text
	 * @param url
	 * @param image
	 * @param share_state
	 * @param isCallInterface
	 * @param context
	 * @return
	 */
	public boolean shareOnlyPic(String code, String openid, String title,
			String text, String url, String image,
			ShareType share_state, String isCallInterface, Context context) {
		// If the file is missing, a toast is shown and false is returned, with no preferences
		// saved and nothing sent.
		File testFile = new File(image);
		boolean result = false;
		if (testFile.exists()) {
			final String APP_ID = ConfigUtil.APPID;
			// A freshly created and registered api from the given context is used, not the shared
			// one.
			IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
			api.registerApp(APP_ID);

			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(image);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			Bitmap bmp = BitmapFactory.decodeFile(image);
			// The thumbnail is stretched to exactly 150 by 90 whatever the source's aspect ratio,
			// while the full image is passed by its file path.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
					90, true);
			// A source of that size comes back as the thumbnail itself.
			if (thumbBmp != bmp)
				bmp.recycle();
			msg.thumbData = bmpToByteArray2(thumbBmp,true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = share_state == ShareType.SHARE_TYPE_CERCLE ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			// 图片，保存到sharepreference中
			saveSp(code, openid, title, text, url, image,
					share_state.toString(), isCallInterface);
			// The preferences are written before sendReq, so they are kept even when the send
			// fails.
			result = api.sendReq(req);
		} else {
			Toast.makeText(context, "图片不存在 ", Toast.LENGTH_LONG).show();
		}
		return result;
	}

	/**
	 * 分享网络图片
	 * 
	 * @param code
	 * @param openid
	 * @param title
	 * @param text
	 * @param url
	 * @param image
	 *            ,网络图片
	 * @param share_state
	 * @param isCallInterface
	 * @param context
	 * @return
	 */
	public boolean sharePicFromUrl(String code, String openid, String title,
			String text, String url, String image,
			ShareType share_state, String isCallInterface, Context context) {
		Bitmap bitmap = null;
		try {
			// Replaces the calling thread's StrictMode policy with one that detects disk and
			// network use and only logs it; this policy stays in place after return. The fetch
			// below blocks the calling thread for both the connection and the download.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			// 获取网络图片
			URL urlImage = new URL(image);
			HttpURLConnection conn = (HttpURLConnection) urlImage
					.openConnection();
			// Only the connect time is limited, to 5 seconds; the read has no limit set here.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// A status other than 200, a malformed URL, an I/O error or an undecodable body leaves
			// bitmap null, so the method returns false before saving preferences.
			if (conn.getResponseCode() == 200) {
				bitmap = BitmapFactory.decodeStream(conn.getInputStream());
			}
			conn.disconnect();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null)
			return false;
		// 写入微信平台
		final String APP_ID = ConfigUtil.APPID;
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);

		WXImageObject imgObj = new WXImageObject(bitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 90, true);
		if (thumbBmp != bitmap)
			bitmap.recycle();
		msg.thumbData = bmpToByteArray2(thumbBmp,true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the bare millisecond time, with no type prefix.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = share_state == ShareType.SHARE_TYPE_CERCLE ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// 图片，保存到sharepreference中
		saveSp(code, openid, title, text, url, image, share_state.toString(),
				isCallInterface);
		return api.sendReq(req);
	}

	/*	 * 
	 * *判断当前的微信版本是否支持微信支付
	 * * @return true，支持微信支付，否则false*/
	public boolean isSupportWXPay() {
		return api.getWXAppSupportAPI() >= 0x22000001;
	}

	/*	 * 调用微信支付	 *	 * @return true，调用成功，否则false
	 * 	 */
	public boolean startPay(WXPrepayEntitiy entity) {
		boolean result = false;
		// When entity is null or the support check fails, false is returned without sending.
		// Otherwise the entity's fields are copied one to one into PayReq.
		if (entity != null && isSupportWXPay()) {
			PayReq req = new PayReq();
			req.appId = entity.getAppid();
			req.partnerId = entity.getPartnerid();
			req.prepayId = entity.getPrepay_id();
			req.packageValue = entity.getPackages();
			req.nonceStr = entity.getNonce_str();
			req.timeStamp = entity.getTimestamp();
			req.sign = entity.getSign();
			result = api.sendReq(req);
		}
		return result;
	}

	public byte[] bmpToByteArray2(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		// 第一次压缩，quality为100，不压缩；按目标大小约32K计算压缩质量
		int options = 3276800 / output.toByteArray().length;
		if (options < 100) { // 判断是否需要压缩
			output.reset(); // 重设ByteArrayOutputStream
			bmp.compress(Bitmap.CompressFormat.JPEG, options, output);
		}
		// Callers that pass true must not use bmp afterwards; every caller in this class passes
		// true.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Downloads the image on a background thread, then on the UI thread sends a web-page share
	 * whose thumbnail is that image or, if the download failed, the launcher icon.
	 */
	private class DownloadImageTask extends
			AsyncTask<Object, Void, Bitmap> {
		Context mConetxt = null;
		ShareType shareType = ShareType.SHARE_TYPE_FRIEND;
		String text = "";
		String url = "";
		String mtitle = "";
		Handler handler;
		public DownloadImageTask(Handler handler){
			this.handler = handler;
		}

		protected Bitmap doInBackground(Object... params) {
			URL imageUrl = null;
			try {
				// These fields are set before the URL is parsed, so onPostExecute still has the
				// text, link, scene, context and title when a malformed URL makes this return
				// null.
				text = (String) params[0];
				url = (String) params[1];
				shareType = (ShareType) params[3];
				mConetxt = (Context) params[4];
				mtitle = (String) params[5];
				imageUrl = new URL((String) params[2]);
			} catch (MalformedURLException e) {
				return null;
			}

			HttpURLConnection urlConn = null;
			try {
				urlConn = (HttpURLConnection) imageUrl
						.openConnection();
				// Connecting may take 2 seconds and each read 4 seconds. An IOException, a non-200
				// status or an undecodable body yields null, which selects the icon fallback.
				urlConn.setConnectTimeout(2000);
				urlConn.setReadTimeout(4000);
				urlConn.setDoInput(true);
				urlConn.connect();
				InputStream is = urlConn.getInputStream();
				if (urlConn.getResponseCode() != 200)
					return null;
				Bitmap mDownLoadBtBitmap = BitmapFactory.decodeStream(is);
				is.close();
				return mDownLoadBtBitmap;
			} catch (IOException e) {
			} finally {
				// Runs on every path, including the early return on a bad status.
				if (urlConn != null)
					urlConn.disconnect();
			}
			return null;
		}

		protected void onPostExecute(Bitmap result) {
			final String APP_ID = ConfigUtil.APPID;
			IWXAPI api = WXAPIFactory.createWXAPI(mConetxt, APP_ID, true);
			api.registerApp(APP_ID);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.description = text;
			msg.title = mtitle;

			// A null result selects the launcher icon. In both cases the 120 by 120 thumbnail is
			// compressed and then recycled by bmpToByteArray2.
			Bitmap bmp = result == null ? BitmapFactory.decodeResource(
					mConetxt.getResources(), R.drawable.ic_launcher) : result;
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120,
					true);
			if (thumbBmp != bmp)
				bmp.recycle();
			msg.thumbData = bmpToByteArray2(thumbBmp,true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("pic");
			req.scene = shareType == ShareType.SHARE_TYPE_CERCLE ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			req.message = msg;
			boolean isSended = api.sendReq(req);
			// The handler learns only whether sendReq accepted the request.
			if(handler != null){
				handler.sendEmptyMessage(isSended?SHARE_SUCCESS:SHARE_ERROR);
			}
		}
	}

	/**
	 * For example, type "music" at time 123 ms gives "music123"; a null type gives just "123".
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Passes the decimal text of a random int from 0 to 9999 to MD5.getMessageDigest, so at most
	 * 10000 distinct values can come out.
	 */
	private String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * Same computation as genNonceStr.
	 */
	private String genOutTradNo() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * Takes the already sorted parameter string, appends "&key=" and the key, hashes the result
	 * with MD5.getMessageDigest and upper-cases it. For example, "a=1&c=3" with key K hashes
	 * "a=1&c=3&key=K". The signature is written to the info log.
	 */
	public String sign(String orderInfo, String key) {

		String signTemp = orderInfo + "&key=" + key;
		String sign = MD5.getMessageDigest(signTemp.getBytes()).toUpperCase();

		Log.i("savion", "sign = " + sign);
		return sign;
	}

	public String buildOrderXML(Map<String, String> params) {

		List<String> keys = new ArrayList<String>(params.keySet());
		// Map keys are distinct, so the comparator never compares equal strings, and the keys end
		// up in ascending String.compareTo order.
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs) > 0 ? 1 : -1;
			}
		});

		String key = "";
		StringBuffer orderInfo = new StringBuffer("<xml>");
		String sign = "";
		for (String tmp : keys) {
			// The sign entry is held back and written last, after all other keys. Without one, a
			// sign element with an empty value is still written.
			if (tmp.equals("sign")) {
				sign = params.get(tmp);
			} else {
				key = tmp;
				String value = params.get(key);
				// Keys with a null or empty value are left out. For example, b=2, a=1, sign=S
				// gives an a element with 1, then a b element with 2, then a sign element with S,
				// each value in CDATA, all inside the xml root.
				if (!TextUtils.isEmpty(value))
					orderInfo.append("<" + key + "><![CDATA["
							+ params.get(key) + "]]></" + key + ">");
			}
		}
		orderInfo.append("<sign><![CDATA[" + sign + "]]></sign>");
		orderInfo.append("</xml>");
		String orderInfoStr = "";
		try {
			// Encodes with the platform default charset and decodes the bytes as ISO8859-1, so
			// each byte becomes one char; text in the ASCII range is unchanged. If this fails, the
			// empty string is returned.
			orderInfoStr = new String(orderInfo.toString().getBytes(),
					"ISO8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i("savion", "orderInfo=" + orderInfoStr);
		return orderInfoStr;
	}

	/**
	 * params must hold at least one key, because the last key is read by index. Unlike
	 * buildOrderXML, a sign key gets no special handling here and is sorted with the rest.
	 */
	public String buildOrderParam(Map<String, String> params) {

		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs) > 0 ? 1 : -1;
			}
		});
		StringBuilder orderInfo = new StringBuilder();
		String key = "";
		// Every key except the last is joined with & only when its value is non-empty.
		for (int i = 0; i < keys.size() - 1; i++) {
			key = keys.get(i);
			String value = params.get(key);
			if (!TextUtils.isEmpty(value)) {
				orderInfo.append(buildKeyValue(key, value)).append("&");
			}
		}
		// The last key in sort order is always appended, even when its value is empty. For
		// example, a=1, b=, c=3 gives "a=1&c=3", but a=1, c= gives "a=1&c=".
		key = keys.get(keys.size() - 1);
		String value = params.get(key);
		orderInfo.append(buildKeyValue(key, value));
		Log.i("savion", "buildOrderParam = " + orderInfo.toString());
		return orderInfo.toString();
	}

	private static String buildKeyValue(String key, String value) {
		return key + "=" + value;
	}

	public String formatTime(String format, long dateMill) {
		// A new formatter is built on each call, using the default locale and time zone.
		SimpleDateFormat dateformat = new SimpleDateFormat(format);
		Date date = new Date(dateMill);
		return dateformat.format(date);
	}

	/**
	 * Overwrites the same eight keys in the "ShareInfo" file on each call, so only the latest
	 * share is kept. It uses the instance context, and commit writes synchronously.
	 */
	private void saveSp(String code, String openid, String title,
			String msg, String url, String image, String sharetype,
			String isCallInterface) {
		SharedPreferences sp = context.getSharedPreferences("ShareInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		try {
			edit.putString("code", code);
			edit.putString("openid", openid);
			edit.putString("title", title);
			edit.putString("text", msg);
			edit.putString("url", url);
			edit.putString("image", image);
			edit.putString("share_state", sharetype);
			edit.putString("isCallInterface", isCallInterface);
			edit.commit();
		} catch (Exception e) {
			Log.i("", "Exception " + e.toString());
		}
	}

}
