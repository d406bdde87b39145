// Stand-in for the Sina Weibo SDK entry point: authorize completes at once with a token made from the consumer key.
package com.weibo.net;

import android.app.Activity;
import android.os.Bundle;

public class Weibo {
	public static final String SERVER = "https://api.weibo.com/2/";
	private static final Weibo instance = new Weibo();
	private static String appKey;
	private AccessToken accessToken;

	public static Weibo getInstance() {
		return instance;
	}

	public static String getAppKey() {
		return appKey;
	}

	public void setupConsumerConfig(String key, String secret) {
		appKey = key;
	}

	public void setRedirectUrl(String url) {
	}

	public void authorize(Activity activity, WeiboDialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "token-" + appKey);
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
