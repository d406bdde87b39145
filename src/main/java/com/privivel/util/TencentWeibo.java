/*
 * Wraps the Tencent Weibo SDK for OAuth login, posting text or picture statuses, and reading the
 * user profile. login requests a token with the shared OAuth singleton and opens the authorize
 * page in the Web activity. The other calls pass that same singleton to the SDK, so they all work
 * from its token state. update and both upload methods send a default localized message when given
 * empty content.
 */
package com.privivel.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.activity.Web;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.api.User_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.tencent.weibo.utils.OAuthClient;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TencentWeibo {
	public static final String CALLBACK_URL = SNS.SNS_SCHEMA + "tencent";
	public static final String TENCENT_WEIBO = "tencent";
	public static final String TENCENT_WEIBO_NAME = DHotelApplication.getContext().getString(
			R.string.util_tx);

	public static void login(Context context, boolean newTask) {
		try {
			OAuth oauth = OAuth.getInstance();

			OAuthClient client = new OAuthClient();

			client.requestToken(oauth, CALLBACK_URL);

			// A status of 1 is taken as a successful token request; any other value only prints a
			// message and opens nothing.
			if (oauth.getStatus() == 1) {
				String oauthToken = oauth.getOauth_token();

				String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="
						+ oauthToken;

				Intent intent = new Intent(context, Web.class);
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK, so callers in that position pass true.
				if (newTask) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra("path", url);
				context.startActivity(intent);
			} else {
				System.out.println("Get Request Token failed!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void update(String content) {
		T_API api = new T_API();
		// "".equals lets a null content pass through unchanged. In upload and upload1,
		// content.equals instead throws NullPointerException on null, before their try block.
		if ("".equals(content)) {
			content = DHotelApplication.getContext().getString(R.string.send_weibo);
		}
		try {
			String ret = api.add(OAuth.getInstance(), "json",
					content, Configuration.wifiIp, "", "");
			Log.i("TencentWeibo", ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void upload(String content, String url) {
		T_API api = new T_API();
		if (content.equals("")) {
			content = DHotelApplication.getContext().getString(R.string.send_weibo);
		}
		try {
			String ret = api.add_pic(OAuth.getInstance(), "json",
					content, Configuration.wifiIp, url);
			Log.i("TencentWeibo", ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as upload, but SDK exceptions propagate to the caller instead of being printed.
	 */
	public static void upload1(String content, String url) throws Exception {
		T_API api = new T_API();
		if (content.equals("")) {
			content = DHotelApplication.getContext().getString(R.string.send_weibo);
		}

		String ret = api.add_pic(OAuth.getInstance(), "json",
				content, Configuration.wifiIp, url);
		Log.i("TencentWeibo", ret);

	}

	/**
	 * Parses the profile reply; the cast throws ClassCastException if the reply is valid JSON but
	 * not an object.
	 */
	public static JSONObject show() throws Exception {
		String ret = null;
		User_API api = new User_API();
		ret = api.info(OAuth.getInstance(), "json");
		return (JSONObject) new JSONTokener(ret).nextValue();
	}

	/**
	 * Codes 1 and 2 each get their own string, and every other value gets the no-input string.
	 */
	public static String sex2gender(int i) {
		switch (i) {
		case 1:
			return DHotelApplication.getContext().getString(R.string.util_b);
		case 2:
			return DHotelApplication.getContext().getString(R.string.util_g);
		default:
			return DHotelApplication.getContext().getString(R.string.util_noinput);
		}
	}
}
