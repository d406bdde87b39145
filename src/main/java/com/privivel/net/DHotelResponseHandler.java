/*
 * Extends the library's JSON handler with delivery of cached replies, storage of successful
 * replies, a shared error toast, loading indicators and crash reporting. A request runs onStart,
 * then success or onFailure, then onFinish, which balances the action-bar loading counter and
 * closes any dialog from setLoadingText. Cached replies arrive through sendCacheResponseMessage
 * and handleMessage as onCacheSuccess or onCacheFailure. When cacheable, each successful body is
 * stored in RequestCache under the url and the params cache key given to setExtraData.
 */
package com.privivel.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.text.format.Time;
import android.widget.Toast;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.util.RequestCache;
import com.privivel.util.Utils;
import com.privivel.view.ActionBarView;
import com.loopj.android.airbrake.AirbrakeNotifier;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DHotelResponseHandler extends JsonHttpResponseHandler {
	
	/**
	 * Shared by all handlers, so a new error message replaces the toast on screen instead of
	 * stacking another.
	 */
	private static Toast toast = null;
	public static Time serverTimeNow = null;
	/**
	 * -1 is the value when setMaxCacheAge is never called; in this class only the getter reads it.
	 */
	private int maxCacheAge = -1;
	private boolean cacheable = false;
	private boolean notifyOnError = true;
	private DHotelRequestParams params = null;
	private String url = null;
	private ProgressDialog loadingDialog;
	
	static {
		serverTimeNow = new Time();
		serverTimeNow.setToNow();
	}
	
	public int getMaxCacheAge() {
		return this.maxCacheAge;
	}

	private static final int RESPONSE_CACHE = 23;
	
	@Override
	public void handleMessage(Message msg) {
		try {
			// Message id 23 carries a cached reply; a null payload means no cache entry and goes
			// to onCacheFailure.
			if (msg.what == RESPONSE_CACHE) {
				if ((msg.obj == null)) {
					onCacheFailure();
				} else {
					onCacheSuccess((JSONObject)msg.obj);
				}
			}
			// Every message, including cache ones, still goes to the library handler for its
			// normal dispatch.
			super.handleMessage(msg);
		} catch (final Throwable e) {
			String paramsString = "null";
			if (this.params != null)
				paramsString = this.params.toString();
			
			HashMap<String, String> extraData = new HashMap<String, String>();
			extraData.put("http_client_url", this.url);
			extraData.put("http_client_params", paramsString);
			AirbrakeNotifier.notify(e, extraData);
			Context c = DHotelApplication.getContext();
			showErrorMessage(c.getString(R.string.net_server_error));
			
			if (Utils.isDev())
				throw new RuntimeException(e);
		}
	}

	public void onCacheSuccess(JSONObject response) {
    }

    public void onCacheFailure() {
    }
    
	
	@Override
	public void onFailure(Throwable e) {
		// In dev builds a ClientProtocolException crashes instead of showing the toast.
		if (Utils.isDev() && e instanceof ClientProtocolException) {
			throw new RuntimeException(e);
		}
		if(this.notifyOnError){
			e.printStackTrace();
			this.showErrorMessage("No internet connection");
		}
	}

	@Override
	public void onFinish() {
		ActionBarView.decrementLoadingCount();
		if (loadingDialog != null) {
			try {
				// Dismiss errors are swallowed so onFinish still completes.
				loadingDialog.dismiss();
			} catch (Throwable t) {
				
			}
		}
	}
	
	@Override
	public void onStart() {
		ActionBarView.incrementLoadingCount();
	}

	@Override
	public Object parseResponse(String response) throws JSONException {
		return super.parseResponse(response);
	}

	/**
	 * Goes through this handler's message queue, so the cache callbacks run on the same thread as
	 * the other callbacks.
	 */
	public void sendCacheResponseMessage(JSONObject response) {
		Message msg = obtainMessage(RESPONSE_CACHE, response);
		sendMessage(msg);
	}

	@Override
	public void sendSuccessMessage(int statusCode, String responseBody) {
		if (this.cacheable) {
			String paramsHash = "";
			if (this.params != null)
				paramsHash = params.getCacheKey();
			// Written before the success callback runs; null params give an empty key part.
			RequestCache.instance().insert(this.url, paramsHash, responseBody);
		}
		super.sendSuccessMessage(statusCode, responseBody);
	}

	public void setCacheable(Boolean cacheable) {
		this.cacheable = cacheable;		
	}
	
	public void setExtraData(String url, DHotelRequestParams params) {
		this.params = params;
		this.url = url;
	}

	public DHotelResponseHandler setLoadingText(Context context, String message) {
		try {
			// Indeterminate, cancelable dialog with an empty title; if showing fails,
			// loadingDialog keeps its previous value.
			loadingDialog = ProgressDialog.show(context, "", message, true, true);
		} catch (Throwable t) {
			
		}
		return this;
	}

	public DHotelResponseHandler setMaxCacheAge(int cacheTime) {
		this.maxCacheAge = cacheTime;
		return this;
	}

	public DHotelResponseHandler setNotifyOnError(boolean notifyOnError) {
		this.notifyOnError = notifyOnError;
		return this;
	}

	protected void showErrorMessage(String message) {
		if (this.notifyOnError) {
			try {
				if (toast == null)
					toast = Toast.makeText(DHotelApplication.getContext(), message, Toast.LENGTH_LONG);
				// The reused toast gets the new text; cancel before show hides any copy still
				// visible and shows it anew.
				toast.setText(message);
				toast.cancel();
				toast.show();
			} catch (Throwable t) {
				
			}
		}
	}
}
