/*
 * Holds the URL scheme prefix used for social login callbacks and numeric codes for four networks.
 */
package com.privivel.util;

public class SNS {
	public static final String SNS_SCHEMA                      = "ebusinessschema://";
	public static final int TYPE_KAIXIN = 3; // 开心网
	public static final int TYPE_SINA = 1; // 新浪微博
	public static final int TYPE_TENCENT = 2; // 腾讯微博
	public static final int TYPE_RENREN = 4; // 人人网
}
