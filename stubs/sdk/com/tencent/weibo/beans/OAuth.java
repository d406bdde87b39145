// Stand-in for the Tencent Weibo SDK OAuth state (msg holds the access-token answer; non-empty means signed in).
package com.tencent.weibo.beans;

public class OAuth {
	public static String oauth_consumer_key = "";
	public static String oauth_consumer_secret = "";
	private static final OAuth instance = new OAuth();
	private String oauth_token = "";
	private String oauth_verifier = "";
	private String msg = "";
	private int status;

	public static OAuth getInstance() {
		return instance;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_verifier() {
		return oauth_verifier;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isSessionValid() {
		return msg != null && msg.length() > 0;
	}
}
