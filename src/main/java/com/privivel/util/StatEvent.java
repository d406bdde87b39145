/*
 * Reports an analytics event to the server. doStatEvent packs industry, event id, mid, pid, a
 * URL-encoded memo and Utils.unpackid into request params. It posts them to the statevent endpoint
 * only when Utils.isNetWork reports a connection, and otherwise the event is dropped. The handler
 * only logs the returned result or the failure message, and nothing reaches the caller.
 */
package com.privivel.util;

import android.content.Context;

import com.privivel.net.DHotelRequestParams;
import com.privivel.net.DHotelResponseHandler;
import com.privivel.net.DHotelRestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class StatEvent {
	public final static String STATEVENT = "statevent";	
	public final static String DH01 = "DH01";	
	public final static String INDUSTRY = "hy";
	
	public static void doStatEvent(final Context context, String industry, final String eventid, String mid, String pid, String memo){
		DHotelRequestParams params = new DHotelRequestParams();
		params.put("industry", industry);
		params.put("eventid", eventid);
		params.put("mid", mid);
		params.put("pid", pid);
		try {
			// If encoding fails, the memo parameter is left out and the rest is still sent.
			params.put("memo", URLEncoder.encode(memo, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("username", "");
		params.put("unpackid", Utils.unpackid);
		Utils.Log("StatEvent", "industry = " + industry + " eventid = " + eventid + " mid = " + mid + " pid = " + pid + " memo = " + memo + "unpackid = "+ Utils.unpackid);
		
		DHotelResponseHandler handler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject response) {
				// Cached responses are logged exactly like fresh ones.
				onSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
				if (response.has("result")) {	
					String result = response.optString("result", "");
					Utils.Log("StatEvent", "eventid = " + eventid + " result = " + result);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e) {
				Utils.Log("StatEvent", e.getMessage());
			}	
		};
		
		if (Utils.isNetWork(context)) {
			  DHotelRestClient.post(context, STATEVENT, params, handler);
		}
	}
}
