/*
 * Reads an Android system property through reflection on android.os.SystemProperties, caching the
 * looked-up Method statically; any failure returns the empty string.
 */
package com.privivel.util;

import java.lang.reflect.Method;

public class SystemProperties {
	private static Method get_Method = null;
	public static String get(String key) {
		String value = "";
		try{
			try 
			{
				if(get_Method == null)
				{
					Class<?> c = Class.forName("android.os.SystemProperties");
					get_Method = c.getMethod("get", String.class);
				}
				value = (String)get_Method.invoke(null, new String(key));                
			} 
			catch(Exception ex)
			{ 
                ex.printStackTrace();
			} 
		}catch (Throwable ex) { 
		} 
		return value;
	}
}
