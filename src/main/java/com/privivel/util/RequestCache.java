package com.privivel.util;

import android.content.Context;

import com.privivel.DHotelApplication;

/**
 * 请求结果缓存机制类
 */
public class RequestCache extends AndroidCache {
	private static RequestCache _instance = null;

	public RequestCache(Context paramContext) {
		super(paramContext);
		enableDiskCache("request_cache");
		setExpirationInMinutes(10080 * 2); //14天
	}

	public static synchronized RequestCache instance() {
		if (_instance == null) {
			_instance = new RequestCache(DHotelApplication.getContext());
		}
		return _instance;
	}

	public CachedResponse find(String url, String paramString2) {
		String str = getKey(url, paramString2);
		byte[] arrayOfByte = get(str);
		Object localObject = null;
		if (arrayOfByte != null) {
			String[] arrayOfString = new String(arrayOfByte).split("::", 2);
			localObject = null;
			if (arrayOfString.length >= 2) {
				String content = arrayOfString[1];
				long time = Long.valueOf(arrayOfString[0]).longValue();
				return new CachedResponse(content, time);
			}
		}
		return (CachedResponse) localObject;
	}

	protected String getKey(String url, String paramString2) {
		return String.format("%s::%s", new Object[] { url, paramString2 });
	}

	public void insert(String url, String paramString2, String content) {
		String str1 = String.format("%d::%s", new Object[] {
				Long.valueOf(System.currentTimeMillis()), content });
		String str2 = getKey(url, paramString2);
		byte[] arrayOfByte = str1.getBytes();
		put(str2, arrayOfByte);
	}
}
