/*
 * Checks the app's WeChat sign-in, share and pay paths from end to end. The game calls
 * sendToNativeWeixinLogin with a code= action, and the app hands its requests to the client from
 * WXAPIFactory, which records them in the static requests list. reply() plays the client's answer
 * by starting a wxapi activity. StandInServers supplies the users, pictures and orders behind
 * these calls, and results come back as sendToJS messages, toasts or log lines. orderRules checks
 * WXUtil's signing and order building and XMLDOMParser on their own.
 */
package com.ixrotro.zhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.ixrotro.common.ConfigUtil;
import com.ixrotro.common.MD5;
import com.ixrotro.common.WXPrepayEntitiy;
import com.ixrotro.common.WXUtil;
import com.ixrotro.common.XMLDOMParser;
import com.ixrotro.zhs.wxapi.WXEntryActivity;
import com.ixrotro.zhs.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest extends AppTestSupport {
	private static final String WX = "sendToNativeWeixinLogin";

	@Before
	public void resetWeChat() {
		// requests is static and shared by all tests, so it is cleared so that each test's indexes
		// and counts start at 0.
		WXAPIFactory.requests.clear();
	}

	@Test
	public void loginTradesTheAuthCodeForTheUserOnce() throws Exception {
		launch();
		game(WX, "{code=weixinlogin}");
		SendAuth.Req req = (SendAuth.Req) WXAPIFactory.requests.get(0);
		assertEquals("snsapi_userinfo", req.scope);

		// nanoTime makes the code new on each run, so the first trade below is not refused for a
		// code that was used before.
		String code = "c" + System.nanoTime();
		reply(WXEntryActivity.class, 1, 0, code);
		waitFor(() -> sentAs("sendToJSWeixinLogin").size() == 1);
		Map<String, String> user = parse(sentAs("sendToJSWeixinLogin").get(0));
		// The expected user is derived from the code: openid is "o" plus the first 27 hex digits
		// of the code's MD5, 28 characters in all, and the nickname is "user" plus openid's
		// characters 1 to 6, the first six of those digits.
		String openid = "o" + MD5.getMessageDigest(code.getBytes("UTF-8")).substring(0, 27);
		assertEquals(openid, user.get("openid"));
		assertEquals("user" + openid.substring(1, 7), user.get("nickname"));
		assertEquals("1", user.get("sex"));
		assertEquals(ConfigUtil.SERVER + "files/share.png", user.get("headimgurl"));

		// A cancelled reply (-2) is only logged, and sending the same code again fails because it
		// was already traded, so the game still holds exactly one user.
		reply(WXEntryActivity.class, 1, -2, null);
		reply(WXEntryActivity.class, 1, 0, code);
		waitFor(() -> logged("授权登陆失败"));
		// The failure log is awaited first, then settle drains whatever is still posted before the
		// cancel log and the count are checked.
		settle();
		assertTrue(logged("授权登陆被取消"));
		assertEquals(1, sentAs("sendToJSWeixinLogin").size());
	}

	@Test
	public void shareSavesAndSendsTheWebPageThenReportsTheSavedShare() throws Exception {
		launch();
		SharedPreferences sp = activity.getSharedPreferences("ShareInfo", Activity.MODE_PRIVATE);
		game(WX, "{code=shareJiePing,openid=o1,title=T,text=X,url=u,share_state=0}");
		// shareJiePing finds no picture and only toasts, and shareYouli names the image none.png;
		// as checked after both, neither reaches WeChat or writes ShareInfo.
		assertEquals("图片不存在", ShadowToast.getTextOfLatestToast().trim());
		game(WX, "{code=shareYouli,openid=o1,title=T,text=X,url=u,share_state=0,image="
				+ ConfigUtil.SERVER + "files/none.png}");
		assertTrue(WXAPIFactory.requests.isEmpty());
		assertTrue(sp.getAll().isEmpty());

		String url = ConfigUtil.SERVER + "?room=7";
		// The game's message format puts = between key and value, so an = inside the url is sent
		// as !@@@@! and must come back restored in the saved url.
		game(WX, "{code=weixinShare,openid=o1,title=T,text=X,url=" + url.replace("=", "!@@@@!")
				+ ",image=" + ConfigUtil.SERVER + "files/share.png,share_state=1,isCallInterface=1}");
		assertEquals(url, sp.getString("url", null));
		// share_state=1 is saved as SHARE_TYPE_CERCLE and sent to the timeline scene.
		assertEquals("SHARE_TYPE_CERCLE", sp.getString("share_state", null));
		waitFor(() -> !WXAPIFactory.requests.isEmpty());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.requests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("T", req.message.title);
		assertEquals("X", req.message.description);
		assertTrue(req.message.thumbData.length > 0);

		// A share reply (type 2, errCode 0) makes the app send the game everything saved in
		// ShareInfo.
		reply(WXEntryActivity.class, 2, 0, null);
		waitFor(() -> sentAs("sendToJSShareYouli").size() == 1);
		Map<String, String> share = parse(sentAs("sendToJSShareYouli").get(0));
		assertEquals(sp.getAll(), share);
		assertEquals("o1", share.get("openid"));
		assertEquals(ConfigUtil.SERVER + "files/share.png", share.get("image"));

		WXUtil wx = WXUtil.getInstance(activity);
		assertEquals("调用发送成功", wx.shareTxt("t", WXUtil.ShareType.SHARE_TYPE_CERCLE));
		assertEquals("调用分享成功", wx.shareMusic("m", null));
		assertEquals("调用分享成功", wx.shareVedio("v", null));
		assertEquals("调用分享成功", wx.shareHtml("h", null));
		// Five requests: the webpage share above, then text, music, video and page in the order
		// called, which fixes indexes 3 and 4.
		assertEquals(5, WXAPIFactory.requests.size());
		assertEquals("v", ((WXVideoObject) ((SendMessageToWX.Req) WXAPIFactory.requests.get(3)).message.mediaObject).videoUrl);
		assertEquals("h", ((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.requests.get(4)).message.mediaObject).webpageUrl);
	}

	/** Pictures already of the thumbnail's size, and a share whose image is no address. */
	@Test
	public void picturesOfTheThumbnailSizeAndNoImageStillShare() throws Exception {
		launch();
		// A temporary folder is served in place of StandInServers.files for these shares; the
		// field is static, so it is restored in finally.
		File served = Files.createTempDirectory("files").toFile();
		File shot = new File(Environment.getExternalStorageDirectory(), "share.png");
		png(new File(served, "p120.png"), 120, 120);
		png(new File(served, "p150.png"), 150, 90);
		png(shot, 150, 90);
		File files = StandInServers.files;
		StandInServers.files = served;
		try {
			game(WX, "{code=weixinShare,openid=o1,title=T,text=X,url=u,image=" + ConfigUtil.SERVER
					+ "files/p120.png,share_state=0}");
			waitFor(() -> WXAPIFactory.requests.size() == 1);
			game(WX, "{code=shareYouli,openid=o1,title=T,text=X,url=u,image=" + ConfigUtil.SERVER
					+ "files/p150.png,share_state=0}");
			game(WX, "{code=shareJiePing,openid=o1,title=T,text=X,url=u,share_state=0}");
			assertEquals(3, WXAPIFactory.requests.size());
		} finally {
			StandInServers.files = files;
			shot.delete();
		}
		// An empty image still sends a timeline share, and the loop checks that all four requests
		// carry a thumbnail.
		game(WX, "{code=weixinShare,openid=o1,title=T,text=X,url=u,image=,share_state=1}");
		waitFor(() -> WXAPIFactory.requests.size() == 4);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.requests.get(3);
		assertEquals("T", req.message.title);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		for (BaseReq each : WXAPIFactory.requests) {
			assertTrue(((SendMessageToWX.Req) each).message.thumbData.length > 0);
		}
	}

	private static void png(File file, int width, int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored; RGB_565 gives a blank picture of
			// the requested size.
			Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void payAsksTheServerForAnOrderAndHandsItToWeChat() throws Exception {
		launch();
		// An empty productId is refused at once with a toast, before any order is asked for.
		game(WX, "{code=weixinpay,openid=o1,productId=}");
		assertEquals("null params", ShadowToast.getTextOfLatestToast());

		game(WX, "{code=weixinpay,openid=o1,productId=gold60}");
		OkHttpClient client = ReflectionHelpers.getField(activity, "client");
		// The order call runs on the OkHttp client's dispatcher, and once no call is running,
		// settle lets its result reach the main thread.
		waitFor(() -> client.dispatcher().runningCallsCount() == 0);
		settle();
		// supportApi is still 0, so this attempt adds no toast to the first one, hands nothing to
		// WeChat and leaves mOrderID empty.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(WXAPIFactory.requests.isEmpty());
		assertEquals("", ReflectionHelpers.getField(activity, "mOrderID"));

		// supportApi is static, so it is reset in finally for the tests that follow.
		WXAPIFactory.supportApi = 0x22000001;
		try {
			game(WX, "{code=weixinpay,openid=o1,productId=gold60}");
			waitFor(() -> !WXAPIFactory.requests.isEmpty());
		} finally {
			WXAPIFactory.supportApi = 0;
		}
		PayReq req = (PayReq) WXAPIFactory.requests.get(0);
		assertEquals(ConfigUtil.APPID, req.appId);
		// The expected signature is rebuilt from the six fields the request carries, under the
		// order's key names, and must equal req.sign.
		Map<String, String> order = new TreeMap<String, String>();
		order.put("appid", req.appId);
		order.put("partnerid", req.partnerId);
		order.put("prepayid", req.prepayId);
		order.put("noncestr", req.nonceStr);
		order.put("timestamp", req.timeStamp);
		order.put("package", req.packageValue);
		assertTrue(!order.containsValue(null) && !order.containsValue(""));
		WXUtil wx = WXUtil.getInstance(activity);
		assertEquals(wx.sign(wx.buildOrderParam(order), ConfigUtil.SECRET), req.sign);
		assertTrue(!"".equals(ReflectionHelpers.getField(activity, "mOrderID")));

		// WXAPIFactory passes a pay reply of 0 only while a PayReq is unanswered. The first reply
		// succeeds, the second becomes -1 and fails, -2 stays a cancel, and the order ID is
		// cleared afterwards.
		reply(WXPayEntryActivity.class, 5, 0, null);
		assertEquals("用户支付成功", ShadowToast.getTextOfLatestToast());
		reply(WXPayEntryActivity.class, 5, 0, null);
		assertEquals("用户支付失败", ShadowToast.getTextOfLatestToast());
		reply(WXPayEntryActivity.class, 5, -2, null);
		assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
		assertEquals("", ReflectionHelpers.getField(activity, "mOrderID"));
	}

	@Test
	public void orderRules() {
		WXUtil wx = WXUtil.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("F8F06AFA2E241A36469B9DAC959B3474", wx.sign("a=1&b=2", "k"));
		Map<String, String> p = new HashMap<String, String>();
		p.put("c", "3");
		p.put("a", "1");
		p.put("b", "");
		p.put("d", "");
		// From keys c, a, b and d the result lists a, c and d in key order, leaving out b's empty
		// value but keeping d=.
		assertEquals("a=1&c=3&d=", wx.buildOrderParam(p));
		p.put("sign", "S");
		// In the XML both empty values are left out and each value sits in CDATA, in key order
		// with sign among them.
		assertEquals("<xml><a><![CDATA[1]]></a><c><![CDATA[3]]></c><sign><![CDATA[S]]></sign></xml>",
				wx.buildOrderXML(p));

		XMLDOMParser parser = new XMLDOMParser();
		String reply = "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg><appid>wx1</appid>"
				+ "<mch_id>m1</mch_id><nonce_str>n1</nonce_str><sign>S1</sign><result_code>%s</result_code>"
				+ "<trade_type>APP</trade_type><prepay_id>p1</prepay_id><err_code>E</err_code>"
				+ "<err_code_des>D</err_code_des></xml>";
		// mch_id is read as the partner ID.
		WXPrepayEntitiy ok = parser.domResolveXML(String.format(reply, "SUCCESS"));
		assertEquals("wx1", ok.getAppid());
		assertEquals("m1", ok.getPartnerid());
		assertEquals("p1", ok.getPrepay_id());
		assertEquals("APP", ok.getTrade_type());
		// A result_code of FAIL keeps the reply's appid but gives no prepay ID, while a
		// return_code of FAIL or a DOCTYPE below leaves even appid unread.
		WXPrepayEntitiy failed = parser.domResolveXML(String.format(reply, "FAIL"));
		assertEquals("wx1", failed.getAppid());
		assertNull(failed.getPrepay_id());
		assertNull(parser.domResolveXML("<xml><return_code>FAIL</return_code><return_msg>bad</return_msg>"
				+ "<appid>wx1</appid></xml>").getAppid());
		assertNull(parser.domResolveXML("<!DOCTYPE xml>" + String.format(reply, "SUCCESS")).getAppid());

		ok.setPrepay_id(null);
		// createXML skips the null prepay ID and the return, result and error fields, and
		// whitespace is removed before comparing.
		assertEquals("<xml><appid>wx1</appid><mch_id>m1</mch_id><nonce_str>n1</nonce_str><sign>S1</sign>"
				+ "<trade_type>APP</trade_type></xml>", parser.createXML(ok).replaceAll("\\s", ""));
	}

	/** The WeChat client answers by starting the app's wxapi activity. */
	private static void reply(Class<? extends Activity> entry, int type, int err, String authCode) {
		// These are the extras that WXAPIFactory's handleIntent reads; an intent without
		// EXTRA_TYPE is ignored.
		Intent intent = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, type)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, err).putExtra(WXAPIFactory.EXTRA_AUTH_CODE, authCode);
		// setup creates, starts and resumes the activity, and settle then drains what its handling
		// of the reply posted.
		Robolectric.buildActivity(entry, intent).setup();
		settle();
	}

	private static boolean logged(String msg) {
		// Only entries under ConfigUtil.TAG count, and the message must match in full.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ConfigUtil.TAG)) {
			if (msg.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}

	/** A map as the app prints it: {k=v, k=v}. */
	private static Map<String, String> parse(String data) {
		Map<String, String> map = new HashMap<String, String>();
		// The outer braces are stripped, pairs are split on ", " and each pair at its first =, so
		// "{url=?room=7, a=b}" gives url → ?room=7 and a → b.
		for (String pair : data.substring(1, data.length() - 1).split(", ")) {
			String[] kv = pair.split("=", 2);
			map.put(kv[0], kv[1]);
		}
		return map;
	}
}
