/*
 * Thin wrappers over android.util.Base64: encode passes the caller's flags through, while decode
 * always uses DEFAULT.
 */
package com.privivel.util;

import android.util.Base64;

public class Base64Coder {

	public static byte[] encode(byte[] input, int flags) {
		return Base64.encode(input, flags);
	}

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
