// Stand-in for the Tencent Weibo SDK user API: answers with an empty profile as JSON.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import org.json.JSONObject;

public class User_API {
	public String info(OAuth oauth, String format) throws Exception {
		return T_API.answer(new JSONObject());
	}
}
