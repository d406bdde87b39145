// Stand-in for the Tencent Weibo SDK OAuth client: hands out tokens locally instead of asking the server.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {
	public void requestToken(OAuth oauth, String callback) throws Exception {
		oauth.setOauth_token("request-" + OAuth.oauth_consumer_key + "-" + System.currentTimeMillis());
		oauth.setStatus(1);
	}

	public void accessToken(OAuth oauth) throws Exception {
		String token = "access-" + oauth.getOauth_verifier();
		oauth.setOauth_token(token);
		oauth.setMsg("oauth_token=" + token + "&oauth_token_secret=" + OAuth.oauth_consumer_secret);
		oauth.setStatus(1);
	}
}
