// Stand-in for the Tencent Weibo SDK posting API: answers with the posted text as JSON.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import org.json.JSONObject;

public class T_API {
	public String add(OAuth oauth, String format, String content, String clientip, String jing, String wei)
			throws Exception {
		return answer(new JSONObject().put("text", content));
	}

	public String add_pic(OAuth oauth, String format, String content, String clientip, String picpath)
			throws Exception {
		return answer(new JSONObject().put("text", content).put("pic", picpath));
	}

	static String answer(JSONObject data) throws Exception {
		return new JSONObject().put("ret", 0).put("msg", "ok").put("data", data).toString();
	}
}
