/*
 * Robolectric tests for the app's network layer. They run against the local ApiServer, which
 * records every request it receives. setUp points the static DHotelRestClient.BASE_URL at that
 * server before any request is made. The post helper sends one request tagged with its case name
 * and waits on the main looper until the handler finishes. It then picks that request out of the
 * shared ApiServer.requests list. Other tests exercise the request parameters on their own (cache
 * keys, Parcel round trip, gzip-and-Base64 values), the cookie store across instances, and the
 * expiry of file-based RequestCache entries.
 */
package com.privivel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.privivel.AppHost;
import com.privivel.stub.ApiServer;
import com.privivel.util.Base64Coder;
import com.privivel.util.CachedResponse;
import com.privivel.util.RequestCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network parts the screens rest on: DHotelRestClient, DHotelRequestParams, the cookie store, RequestCache. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
	private Context context;

	@Before
	public void setUp() {
		AppHost.prepare();
		// BASE_URL is static, so this redirects every later client call and must run before any
		// post.
		DHotelRestClient.BASE_URL = ApiServer.BASE;
		context = RuntimeEnvironment.getApplication();
	}

	/** Posts one request marked with its name; returns what the server received and whether it failed. */
	private ApiServer.Request post(String name, boolean[] failed) {
		// One-element arrays let the anonymous handler write results back, since Java lambdas and
		// inner classes can only capture effectively final locals.
		final boolean[] done = new boolean[1];
		// The "case" parameter carries the name so the matching request can be found among
		// everything the server has recorded.
		DHotelRequestParams params = new DHotelRequestParams("case", name);
		DHotelRestClient.post(context, name, params, new DHotelResponseHandler() {
			@Override
			public void onFailure(Throwable e) {
				failed[0] = true;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				done[0] = true;
			}
		});
		// The message names the case if idleUntil returns false for the done flag.
		assertTrue(name, AppHost.idleUntil(() -> done[0]));
		// The scan keeps the server's order and returns the first match, so a name posted twice
		// yields its earliest request.
		for (ApiServer.Request r : ApiServer.requests) {
			if (name.equals(r.params.get("case")))
				return r;
		}
		throw new AssertionError("the server received no " + name);
	}

	@Test
	public void restClientMapsNamesToPathsAndAddsDeviceParams() {
		String[] names = { "init", "updateversion", "getProvince", "infoTypeList", "informationList", "advList",
				"askbuyList", "askbuyTypeList", "askbuyDetails", "supplyList", "supplyTypeList", "supplyDetails",
				"merchantList", "merchantTypeList", "merchantDetails", "infoDetails", "getMoresDetails",
				"getMsgList", "getMsgDetails", "statevent" };
		// Clearing the list keeps requests from earlier tests from matching a name.
		ApiServer.requests.clear();
		for (String name : names) {
			boolean[] failed = new boolean[1];
			ApiServer.Request request = post(name, failed);
			// For example, "getProvince" must arrive at "/app/getProvince.do".
			assertEquals("/app/" + name + ".do", request.path);
			assertTrue(name + " over TLS", request.secure);
			assertFalse(name, failed[0]);
		}

		// an unknown name goes to /app/null, which the server does not know
		boolean[] failed = new boolean[1];
		assertEquals("/app/null", post("noSuchName", failed).path);
		assertTrue(failed[0]);

		// "init" was already posted in the loop above, so this returns that first recorded init
		// request's parameters.
		Map<String, String> p = post("init", new boolean[1]).params;
		assertEquals("1001", p.get("tenantid"));
		assertEquals("com.privivel", p.get("packagename"));
		assertEquals("android", p.get("systype"));
		assertEquals("0", p.get("userid"));
		for (String key : new String[] { "imei", "imsi", "clientid", "token", "apkversion", "appversion",
				"device", "manufacturer", "sysversion", "operators", "resolution", "mac", "appname", "signature" })
			assertTrue(key, p.containsKey(key));
		assertTrue(p.get("unpackid").length() > 0);
	}

	@Test
	public void requestParamsCacheKeyParcelAndCompressable() throws Exception {
		DHotelRequestParams a = new DHotelRequestParams();
		a.put("type", "2");
		a.put("title", "大米 抛光");
		a.put("pageNo", "1");
		DHotelRequestParams b = new DHotelRequestParams("pageNo", "1");
		b.put("title", "大米 抛光");
		b.put("type", "2");
		// The key must not depend on insertion order: a puts type, title, pageNo and b puts
		// pageNo, title, type.
		assertEquals(a.getCacheKey(), b.getCacheKey());
		b.put("pageNo", "3");
		assertNotEquals(a.getCacheKey(), b.getCacheKey());
		// The values hold the same characters in a different order, so the key must reflect value
		// order and not just content.
		assertNotEquals(new DHotelRequestParams("pageNo", "12").getCacheKey(),
				new DHotelRequestParams("pageNo", "21").getCacheKey());

		String text = "春季农产品交易会在京开幕，三百余家企业参展。";
		a.putCompressable("memo", text);
		Parcel parcel = Parcel.obtain();
		a.writeToParcel(parcel, 0);
		// Reading starts wherever the write left off, so the position is rewound first; otherwise
		// createFromParcel would read past the data.
		parcel.setDataPosition(0);
		DHotelRequestParams copy = DHotelRequestParams.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(a.getCacheKey(), copy.getCacheKey());

		String value = null;
		// Assumes toString joins key=value pairs with "&"; the compressed value sits under the key
		// with "_gz64" appended.
		for (String pair : copy.toString().split("&")) {
			if (pair.startsWith("memo_gz64="))
				value = pair.substring("memo_gz64=".length());
		}
		assertNotNull(value);
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64Coder.decode(value)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		// read returns -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		assertEquals(text, new String(out.toByteArray()));
	}

	@Test
	public void cookieSurvivesANewStore() {
		BasicClientCookie cookie = new BasicClientCookie("JSESSIONID", "a1b2c3");
		cookie.setDomain("b2b.shop.example");
		cookie.setPath("/app");
		new DHotelPersistentCookieStore(context).addCookie(cookie);

		// A second store instance can only see the cookie if addCookie persisted it beyond the
		// first instance.
		List<Cookie> cookies = new DHotelPersistentCookieStore(context).getCookies();
		assertEquals(1, cookies.size());
		assertEquals("JSESSIONID", cookies.get(0).getName());
		assertEquals("a1b2c3", cookies.get(0).getValue());
		assertEquals("b2b.shop.example", cookies.get(0).getDomain());
		assertEquals("/app", cookies.get(0).getPath());
	}

	@Test
	public void requestCacheEntryExpiresAfterFourteenDays() {
		RequestCache cache = new RequestCache(context);
		String key = new DHotelRequestParams("type", "3").getCacheKey();
		cache.insert("informationList", key, "{\"totalcount\":0}");
		// Each entry is one file under cacheDir/request_cache; expecting exactly one requires the
		// directory to start empty.
		File[] files = new File(context.getCacheDir(), "request_cache").listFiles();
		assertEquals(1, files.length);
		// One day is 86,400,000 ms.
		long day = 24 * 3600 * 1000L;

		// Age is taken from the file's modification time; 13 days back is still inside the
		// fourteen-day limit.
		files[0].setLastModified(System.currentTimeMillis() - 13 * day);
		CachedResponse hit = cache.find("informationList", key);
		assertNotNull(hit);
		assertEquals(0, hit.response().optInt("totalcount", -1));
		// find's timestamps are in milliseconds; the age is in seconds
		assertEquals(3600, new CachedResponse("{}", System.currentTimeMillis() - 3600 * 1000L).age(), 1);
		assertNull(cache.find("informationList", "other"));

		// At 15 days the entry is past the limit, so find returns null.
		files[0].setLastModified(System.currentTimeMillis() - 15 * day);
		assertNull(cache.find("informationList", key));
	}
}
