// Stand-in for the Sina Weibo SDK authorization dialog error.
package com.weibo.net;

public class DialogError extends Throwable {
}
