/*
 * Caches request responses on disk under request_cache, keyed by URL plus a parameters key, with
 * entries expiring after 14 days (10080 minutes doubled). insert stores each body prefixed by its
 * write time, and find splits that prefix off again.
 */
package com.privivel.util;

import android.content.Context;

import com.privivel.DHotelApplication;

/**
 * 请求结果缓存机制类
 */
public class RequestCache extends AndroidCache {
	private static RequestCache _instance = null;

	public RequestCache(Context context) {
		super(context);
		enableDiskCache("request_cache");
		setExpirationInMinutes(10080 * 2); //14天
	}

	/**
	 * Lazily creates one shared instance on the application context; synchronized so that
	 * concurrent first calls build only one.
	 */
	public static synchronized RequestCache instance() {
		if (_instance == null) {
			_instance = new RequestCache(DHotelApplication.getContext());
		}
		return _instance;
	}

	public CachedResponse find(String url, String paramsKey) {
		String key = getKey(url, paramsKey);
		byte[] data = get(key);
		if (data != null) {
			// A limit of 2 splits only at the first "::", so a body containing "::" survives, e.g.
			// "1700::a::b" gives time 1700 and content "a::b".
			String[] parts = new String(data).split("::", 2);
			if (parts.length >= 2) {
				String content = parts[1];
				long time = Long.parseLong(parts[0]);
				return new CachedResponse(content, time);
			}
		}
		return null;
	}

	protected String getKey(String url, String paramsKey) {
		return String.format("%s::%s", url, paramsKey);
	}

	public void insert(String url, String paramsKey, String content) {
		String entry = String.format("%d::%s", System.currentTimeMillis(), content);
		String key = getKey(url, paramsKey);
		put(key, entry.getBytes());
	}
}
