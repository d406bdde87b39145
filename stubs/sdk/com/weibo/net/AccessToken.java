// Stand-in for the Sina Weibo SDK access token.
package com.weibo.net;

public class AccessToken {
	private final String token;
	private String expiresIn;

	public AccessToken(String token, String secret) {
		this.token = token;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getToken() {
		return token;
	}
}
