// Stand-in for the Sina Weibo SDK exception.
package com.weibo.net;

public class WeiboException extends Exception {
}
