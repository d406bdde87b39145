// Stand-in for the Tencent Weibo SDK configuration (client IP sent with posts).
package com.tencent.weibo.utils;

public class Configuration {
	public static String wifiIp = "127.0.0.1";
}
