// Stand-in for the app's API server (b2b.shop.example, api.mb.service.example, api.stat.service.example): answers from data.json beside it, serves its pictures and update APK, over http on port 80 and https on 443.
package com.privivel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	public static class Request {
		public final String path;
		public final Map<String, String> params;
		/** Whether it came over TLS (port 443). */
		public final boolean secure;

		Request(String path, Map<String, String> params, boolean secure) {
			this.path = path;
			this.params = params;
			this.secure = secure;
		}

		@Override
		public String toString() {
			return path + " " + params;
		}
	}

	/** Every request received, oldest first: its path (e.g. /app/supplyList.do) and its form- or query-decoded parameters. */
	public static final List<Request> requests = new CopyOnWriteArrayList<Request>();
	/** data.json as read by start(); tests may change it (e.g. settings.init.updateurl) while the server runs. */
	public static JSONObject data;
	public static final int PORT = 80;
	public static final int TLS_PORT = 443;
	public static final String BASE = "https://b2b.shop.example";
	static final File DIR = new File("stubs/server/com/privivel/stub");
	/** The build's keystore (pom.xml) with the certificate for the app's host names; the tests' JVM trusts it. */
	static final File KEYSTORE = new File("target/stub-tls.p12");
	private static HttpServer server, tls;

	public static synchronized void start() {
		if (server != null && System.getProperties().get(ApiServer.class.getName()) == server)
			return;
		try {
			// A copy of this class in another Robolectric sandbox may hold the ports: it gives way.
			for (String key : new String[] { ApiServer.class.getName(), ApiServer.class.getName() + ".tls" }) {
				Object other = System.getProperties().get(key);
				if (other instanceof HttpServer)
					((HttpServer) other).stop(0);
			}
			data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", ApiServer::handle);
			server.start();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(KEYSTORE)) {
				keys.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
			((HttpsServer) tls).setHttpsConfigurator(new HttpsConfigurator(ssl));
			tls.createContext("/", ApiServer::handle);
			tls.start();
			System.getProperties().put(ApiServer.class.getName(), server);
			System.getProperties().put(ApiServer.class.getName() + ".tls", tls);
		} catch (Exception e) {
			throw new IllegalStateException("API server stand-in: " + e, e);
		}
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		tls.stop(0);
		System.getProperties().remove(ApiServer.class.getName(), server);
		System.getProperties().remove(ApiServer.class.getName() + ".tls", tls);
		server = null;
		tls = null;
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new LinkedHashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			requests.add(new Request(path, p, ex instanceof HttpsExchange));
			String name = path.substring(path.lastIndexOf('/') + 1);
			File file = new File(DIR, name);
			if (path.equals("/pic/" + name) && name.matches("[\\w-]+\\.png") && file.isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
			} else if (path.equals("/apk/" + name) && name.matches("[\\w.-]+\\.apk") && file.isFile()) {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
			} else if (path.equals("/app/getMores.do")) {
				send(ex, 200, "text/html; charset=utf-8", moresPage().getBytes(StandardCharsets.UTF_8));
			} else {
				JSONObject answer = path.equals("/app/" + name) && name.endsWith(".do") ? answer(name.substring(0, name.length() - 3), p) : null;
				if (answer == null)
					send(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static JSONObject answer(String name, Map<String, String> p) throws JSONException {
		JSONObject settings = data.getJSONObject("settings");
		switch (name) {
		case "init":
			return new JSONObject().put("init", copy(settings.getJSONObject("init")).put("server", BASE));
		case "updateversion":
			return new JSONObject().put("updateversion", update(p).put("server", BASE));
		case "getProvince":
			return new JSONObject().put("getProvince", data.getJSONArray("provinces"));
		case "infoTypeList":
			return new JSONObject().put("infotypeList", data.getJSONArray("infoTypes"));
		case "askbuyTypeList":
			return new JSONObject().put("infotypeList", data.getJSONArray("askbuyTypes"));
		case "supplyTypeList":
			return new JSONObject().put("supplyTypeList", data.getJSONArray("supplyTypes"));
		case "merchantTypeList":
			return new JSONObject().put("merchantTypeList", data.getJSONArray("merchantTypes"));
		case "advList":
			return new JSONObject().put("advList", data.getJSONArray("adverts"));
		case "informationList":
			return list(name, "informations", p);
		case "supplyList":
			return list(name, "supplies", p);
		case "askbuyList":
			return list(name, "askbuys", p);
		case "merchantList":
			return list(name, "merchants", p);
		case "infoDetails":
			return find("informations", "id", p.get("infoid"));
		case "supplyDetails":
			return find("supplies", "id", p.get("supplyid"));
		case "askbuyDetails":
			return find("askbuys", "id", p.get("askbuyid"));
		case "merchantDetails":
			return find("merchants", "id", p.get("merchantid"));
		case "getMsgDetails":
			return find("messages", "id", p.get("infoid"));
		case "getMsgList":
			return messages(p);
		case "getMoresDetails":
			if (num(p, "infotype") == 9)
				return new JSONObject().put("version", update(p));
			JSONObject more = find("mores", "infoid", p.get("infoid"));
			return more.has("showdydinfo") ? new JSONObject().put("showdydinfo", more.get("showdydinfo")) : new JSONObject();
		case "statevent":
			return new JSONObject().put("result", "ok");
		default:
			return null;
		}
	}

	/** The stored update, offered (updateflag true, its updateurl) only when its apkversion is newer than the request's. */
	private static JSONObject update(Map<String, String> p) throws JSONException {
		JSONObject update = copy(data.getJSONObject("settings").getJSONObject("updateversion"));
		if (update.optInt("apkversion") > num(p, "apkversion"))
			return update.put("updateflag", true);
		return update.put("updateflag", false).put("updateurl", "");
	}

	/** type 0 all, 1 title search, 2 category and/or province, 3 headlines (or, with mid, the merchant's own). */
	private static JSONObject list(String key, String table, Map<String, String> p) throws JSONException {
		int type = num(p, "type"), category = num(p, "categoryid"), province = num(p, "provinceid"), mid = num(p, "mid");
		String title = decode(p.get("title"));
		List<JSONObject> hits = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray(table);
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (mid != 0 && o.optInt("userid") != mid)
				continue;
			if (type == 1 && !o.optString("title").contains(title))
				continue;
			if (type == 2 && (category != 0 && o.optInt("categoryid") != category || province != 0 && o.optInt("provinceid") != province))
				continue;
			if (type == 3 && mid == 0 && o.optInt("headline") != 1)
				continue;
			hits.add(o);
		}
		return page(key, hits, p);
	}

	/** type 0 current, 1 history; only those newer than time, newest first; "time" is the newest one's. */
	private static JSONObject messages(Map<String, String> p) throws JSONException {
		int type = num(p, "type"), time = num(p, "time"), newest = time;
		List<JSONObject> hits = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("messages");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (o.optInt("type") == type && o.optInt("createtime") > time) {
				hits.add(o);
				newest = Math.max(newest, o.optInt("createtime"));
			}
		}
		Collections.sort(hits, (a, b) -> b.optInt("createtime") - a.optInt("createtime"));
		return page("msglist", hits, p).put("time", newest);
	}

	private static JSONObject page(String key, List<JSONObject> hits, Map<String, String> p) throws JSONException {
		int pageNo = Math.max(1, num(p, "pageNo")), pageSize = num(p, "pageSize");
		if (pageSize <= 0)
			pageSize = 10;
		JSONArray page = new JSONArray();
		for (int i = (pageNo - 1) * pageSize; i < hits.size() && i < pageNo * pageSize; i++)
			page.put(hits.get(i));
		return new JSONObject().put(key, page).put("totalcount", hits.size());
	}

	private static JSONObject find(String table, String key, String value) throws JSONException {
		JSONArray all = data.getJSONArray(table);
		for (int i = 0; i < all.length(); i++) {
			if (String.valueOf(all.getJSONObject(i).opt(key)).equals(value))
				return all.getJSONObject(i);
		}
		return new JSONObject();
	}

	private static String moresPage() throws JSONException {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>更多</title></head><body><ul>");
		JSONArray mores = data.getJSONArray("mores");
		for (int i = 0; i < mores.length(); i++) {
			JSONObject m = mores.getJSONObject(i);
			sb.append("<li><a href=\"javascript:more.getMores('").append(m.getInt("infotype")).append("','")
					.append(m.getString("title")).append("','").append(m.getInt("infoid")).append("')\">")
					.append(m.getString("title")).append("</a></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		if (s == null)
			return "";
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
