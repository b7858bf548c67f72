/*
 * Stand-in for the two servers the app talks to, which this machine doesn't have: the game's
 * own server (version check, pay orders, voice uploads, files) over HTTP on localhost:18080,
 * where ConfigUtil points, and WeChat's sign-in API over HTTPS on 127.0.0.1:443, reached under
 * its own host name through stubs/hosts and trusted through stubs/wechat-api.p12 (see pom.xml).
 */
package standin;

import com.ixrotro.common.ConfigUtil;
import com.ixrotro.common.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServers {
	/** The newest version code the game's server offers. */
	public static int newestVersion = Integer.getInteger("standin.version", 1);
	/** Where pictures and hot-update packages are served from, under /files/. */
	public static File files = new File(System.getProperty("standin.files", "stubs/files"));
	/** Where uploads are stored. */
	public static File uploads;
	/** Products that can be ordered, with their price in fen. */
	public static final Map<String, String> products = new HashMap<String, String>();
	static final String PARTNER_ID = "1900000109";

	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private static boolean started;

	static {
		products.put("gold60", "600");
		products.put("gold300", "3000");
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		uploads = Files.createTempDirectory("uploads").toFile();
		HttpServer game = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
		game.createContext("/check", new Handler() {
			String answer(HttpExchange exchange, Map<String, String> form) throws Exception {
				return new JSONObject().put("APP_URL", ConfigUtil.SERVER + "files/app.apk").put("UDPTE", "1")
						.put("VERSION_MSG", "新版本 " + newestVersion).put("VERSION_NO", "" + newestVersion).toString();
			}
		});
		game.createContext("/order", new Handler() {
			String answer(HttpExchange exchange, Map<String, String> form) throws Exception {
				return order(form.get("openid"), form.get("productID")).toString();
			}
		});
		game.createContext("/upload", new Handler() {
			String answer(HttpExchange exchange, Map<String, String> form) throws Exception {
				return upload(exchange) ? "0" : "1";
			}
		});
		game.createContext("/files/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(files, exchange.getRequestURI().getPath().substring("/files/".length()));
				if (!file.isFile()) {
					reply(exchange, 404, new byte[0]);
					return;
				}
				reply(exchange, 200, Files.readAllBytes(file.toPath()));
			}
		});
		game.start();

		HttpsServer wechat = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		wechat.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		wechat.createContext("/sns/oauth2/access_token", new Handler() {
			String answer(HttpExchange exchange, Map<String, String> query) throws Exception {
				String code = query.get("code");
				// Any non-empty code that hasn't been used before is accepted, and the openid is
				// made from the code alone. WeChat instead accepts only codes it issued itself and
				// rejects all others with 40029.
				if (!ConfigUtil.APPID.equals(query.get("appid")) || !ConfigUtil.SECRET.equals(query.get("secret"))
						|| code == null || code.isEmpty() || codes.containsKey(code)) {
					return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code").toString();
				}
				String openid = "o" + MD5.getMessageDigest(code.getBytes(StandardCharsets.UTF_8)).substring(0, 27);
				String token = UUID.randomUUID().toString().replace("-", "");
				codes.put(code, openid);
				tokens.put(token, openid);
				// This answer has no refresh_token, which WeChat's answer carries. The token also
				// stays valid in the tokens map for as long as the process runs, while WeChat's
				// access token lapses after the 7200 seconds given in expires_in.
				return new JSONObject().put("access_token", token).put("expires_in", 7200).put("openid", openid)
						.put("scope", "snsapi_userinfo").toString();
			}
		});
		wechat.createContext("/sns/userinfo", new Handler() {
			String answer(HttpExchange exchange, Map<String, String> query) throws Exception {
				String openid = tokens.get("" + query.get("access_token"));
				if (openid == null || !openid.equals(query.get("openid"))) {
					return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential").toString();
				}
				// Only openid, nickname, sex and headimgurl are returned. WeChat's userinfo answer
				// also carries further fields such as province, city, country and privilege.
				return new JSONObject().put("openid", openid).put("nickname", "user" + openid.substring(1, 7))
						.put("sex", 1).put("headimgurl", ConfigUtil.SERVER + "files/share.png").toString();
			}
		});
		wechat.start();
		started = true;
	}

	/** An order for a known product gives status 100 and the signed pay parameters. */
	static JSONObject order(String openid, String productId) throws Exception {
		if (openid == null || openid.isEmpty()) {
			return new JSONObject().put("status", "101").put("msg", "缺少openid");
		}
		if (!products.containsKey(productId)) {
			return new JSONObject().put("status", "102").put("msg", "商品不存在");
		}
		TreeMap<String, String> pay = new TreeMap<String, String>();
		pay.put("appid", ConfigUtil.APPID);
		pay.put("partnerid", PARTNER_ID);
		pay.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
		pay.put("noncestr", MD5.getMessageDigest(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)));
		pay.put("timestamp", "" + System.currentTimeMillis() / 1000);
		pay.put("package", "Sign=WXPay");
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : pay.entrySet()) {
			signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		signed.append("key=").append(ConfigUtil.SECRET);
		return new JSONObject(pay).put("status", "100").put("tranid", "T" + System.nanoTime())
				.put("sign", MD5.getMessageDigest(signed.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
	}

	/** Stores the first part of a multipart upload; true when it held a non-empty file. */
	private static boolean upload(HttpExchange exchange) throws IOException {
		String type = "" + exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type.indexOf("boundary=");
		if (at < 0) {
			return false;
		}
		byte[] body = readAll(exchange.getRequestBody());
		String boundary = "\r\n--" + type.substring(at + "boundary=".length());
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int headerEnd = text.indexOf("\r\n\r\n");
		int nameAt = text.indexOf("filename=\"");
		if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
			return false;
		}
		String name = new File(text.substring(nameAt + 10, text.indexOf('"', nameAt + 10))).getName();
		int end = text.indexOf(boundary, headerEnd);
		if (end <= headerEnd + 4 || name.isEmpty()) {
			return false;
		}
		OutputStream out = new java.io.FileOutputStream(new File(uploads, name));
		out.write(body, headerEnd + 4, end - headerEnd - 4);
		out.close();
		return true;
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
		InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/wechat-api.p12"));
		try {
			store.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Answers a request from its query and url-encoded form fields. */
	private abstract static class Handler implements HttpHandler {
		abstract String answer(HttpExchange exchange, Map<String, String> fields) throws Exception;

		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> fields = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				query = (query == null ? "" : query + "&")
						+ new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			}
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			try {
				reply(exchange, 200, answer(exchange, fields).getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				reply(exchange, 500, ("" + e).getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
