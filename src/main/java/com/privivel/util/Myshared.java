/*
 * Static helpers over one private SharedPreferences file named by DHotelApplication.PREFS_NAME,
 * reached through the application context so callers need no Context of their own. Writes use
 * commit, which returns only after the file is written, so saved values survive an immediate
 * process exit.
 */
package com.privivel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.privivel.DHotelApplication;

/**
 * The app's "DHotelService" preferences, where LogoActivity keeps what init returns.
 */
public class Myshared {

	private static SharedPreferences getPreferences() {
		return DHotelApplication.getContext().getSharedPreferences(DHotelApplication.PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static void saveData(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static void removeData(String key) {
		getPreferences().edit().remove(key).commit();
	}
}
