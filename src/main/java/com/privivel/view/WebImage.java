/*
 * Downloads a picture from its address and keeps decoded bitmaps in one LruCache shared by every
 * instance; a cached entry is handed out as a copy.
 */
package com.privivel.view;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

public class WebImage implements SmartImage {
	// 下载过的图片按地址缓存，列表复用
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		// The cache is sized in bytes: each bitmap counts its byte count against an eighth of the
		// heap limit, e.g. 32 MB when the limit is 256 MB.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final String url;

	public WebImage(String url) {
		this.url = url;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		if (url == null || url.length() == 0) {
			return null;
		}
		// 调用方拿到的是副本，可以自行 recycle（如 PopuWindowShare 的微信缩略图）
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			return bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap != null) {
				// The cache gets its own copy, so the bitmap returned here can be recycled by the
				// caller without spoiling the cached one.
				cache.put(url, bitmap.copy(Bitmap.Config.ARGB_8888, false));
			}
		} catch (Exception e) {
			bitmap = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}
}
