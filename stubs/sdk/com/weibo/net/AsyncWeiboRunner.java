// Stand-in for the Sina Weibo SDK request runner: answers on a worker thread with its parameters as JSON.
package com.weibo.net;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;

public class AsyncWeiboRunner {
	public AsyncWeiboRunner(Weibo weibo) {
	}

	public void request(Context context, String url, final WeiboParameters params, String method,
			final RequestListener listener) {
		// The url and method are ignored, and onIOException or onError is never called, unlike the
		// SDK when a request fails.
		new Thread() {
			public void run() {
				listener.onComplete(new JSONObject(params.values).toString());
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
