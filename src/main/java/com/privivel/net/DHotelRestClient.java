/*
 * Static entry point that sends the app's API calls through one shared AsyncHttpClient. Callers
 * name an endpoint with one of the constants. post resolves that name to a full URL with
 * getAbsoluteUrl and adds device, app, user and location fields with augmentParams. Before
 * sending, it gives the handler the endpoint name and params for caching and error reports. The
 * static block attaches the persistent cookie store, a five-thread pool and, where the device
 * supports it, the location manager.
 */
package com.privivel.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.privivel.DHotelApplication;
import com.privivel.util.Myshared;
import com.privivel.util.Utils;
import com.loopj.android.http.AsyncHttpClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DHotelRestClient {
	private static final String TAG = "DHotelRestClient";
	public static final String apivcode = "";
	/**
	 * Not final; getAbsoluteUrl reads it on each call, so relative endpoints use its value at
	 * request time.
	 */
	public static String BASE_URL = "https://b2b.shop.example";

	public static final String UPDATE = "updateversion";
	/**
	 * Endpoint names passed to post; getAbsoluteUrl maps each to a ".do" path, except UPDATE,
	 * which maps to a fixed absolute URL on another host.
	 */
	public static final String GETPROVINCE = "getProvince"; //获取省
	public static final String INFORMATIONLIST = "informationList"; // 单位信息列表
	public static final String INFOTYPELIST = "infoTypeList"; // 单位信息类型列表
	public static final String INFODETAILS = "infoDetails"; // 单位信息详情
	public static final String ASKBUYLIST = "askbuyList"; // 求购列表
	public static final String ASKBUYTYPELIST = "askbuyTypeList"; // 求购类型列表
	public static final String ASKBUYDETAILS = "askbuyDetails"; // 求购详情
	public static final String SUPPLYLIST = "supplyList"; // 供应列表
	public static final String SUPPLYTYPELIST = "supplyTypeList"; // 供应类型列表
	public static final String SUPPLYDETAILS = "supplyDetails"; // 供应详情
	public static final String MERCHANTLIST = "merchantList"; // 商家列表 
	public static final String MERCHANTTYPELIST = "merchantTypeList"; // 商家类型列表
	public static final String MERCHANTDETAILS = "merchantDetails";// 商家详情
	public static final String ADVLIST = "advList";//广告列表
	public static final String GETMORESDETAILS = "getMoresDetails";//更多详情
	public static final String GETMSGLIST = "getMsgList";//消息列表
	public static final String GETMSGDETAILS = "getMsgDetails";//消息详情
	public static final String INIT = "init";
	
    public static final String TEST = "";

	public static final int REQUESTCODE = 100;
	
	/**
	 * One client for all requests, so its cookie store, thread pool and user agent are shared by
	 * every call.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	private static ThreadPoolExecutor cacheThreadPool;

	private static Location loc = null;
	private static LocationListener locationListener = null;
	/**
	 * Stays null on devices without network location, which makes augmentParams skip the location
	 * field.
	 */
	private static LocationManager locationManager = null;

	static {
		client.setCookieStore(new DHotelPersistentCookieStore(DHotelApplication.getContext()));
		// Five fixed threads run all requests; further requests wait in the pool's queue.
		cacheThreadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(5);
		client.setThreadPool(cacheThreadPool);
		
		Context c = DHotelApplication.getContext();
		if (c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK)) {
			locationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	/**
	 * Fills params in place, creating it when null, and returns the same object. Because post
	 * passes the caller's object, a handler given that object also sees these fields.
	 */
	public static DHotelRequestParams augmentParams(String url, DHotelRequestParams params) {
		if(params==null) params = new DHotelRequestParams();
		
		Utils.getNumFromTel();
		// The shared client's user agent is set to the current network type on each call, which
		// affects all requests.
		client.setUserAgent(Utils.network_type);
		
		//Send auth parameters
		if (apivcode.length() > 0)
			params.put("apivcode", apivcode.substring(0, apivcode.length() - 1));//get apivcode
		params.put("imei", Utils.imei);
		params.put("imsi", Utils.imsi);
		params.put("clientid", Utils.uid);
		params.put("tenantid", Utils.channel);
		// Missing saved values fall back to an empty token and a userid of "0".
		String tokenStr = Myshared.getString("token", "");
		params.put("token", tokenStr);
		params.put("userid", String.valueOf(Myshared.getInt("userid", 0)));

		Utils.Log("food", "clientid = " + Utils.uid + " tenantid = " + Utils.channel);

		params.put("apkversion", Utils.cversion);
		params.put("appversion", Utils.versionName);
		params.put("packagename", Utils.packagename);
		params.put("networking",Utils.network_type);
		params.put("device",Utils.device);
		params.put("manufacturer",Utils.manufacturer);
		params.put("sysversion",Utils.version_release);
		params.put("systype","android");
		params.put("operators", Utils.Utf8URLencode(Utils.operator));
		params.put("resolution",Utils.screen);
		params.put("mac",Utils.mac);
		params.put("appname",Utils.Utf8URLencode(Utils.appname));
		params.put("signature",Utils.signature);
		params.put("unpackid",Utils.unpackid);
		
		if (locationManager != null) {
			loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			if (loc != null) {
				// Longitude comes first, e.g. longitude 116.4 and latitude 39.9 give "116.4,39.9".
				params.put("xylocation", loc.getLongitude() + "," + loc.getLatitude());
			}
		}
		
		return params;
	}

    public static void cancelRequests(Context c) {
    	// Cancels every request started with this context and allows running ones to be
    	// interrupted.
    	client.cancelRequests(c, true);
    }
	
	/**
	 * Maps an endpoint name to its URL by exact match, e.g. GETPROVINCE gives BASE_URL +
	 * "/app/getProvince.do". UPDATE and "statevent" return fixed absolute URLs on other hosts
	 * without using BASE_URL.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		if (INIT.equals(relativeUrl)) {
			relativeUrl = "init.do";
		}else if (UPDATE.equals(relativeUrl)) {
			return "https://api.mb.service.example/app/updateversion.do";
		} else if (INFOTYPELIST.equals(relativeUrl)) {
			relativeUrl = "infoTypeList.do";
		} else if (INFORMATIONLIST.equals(relativeUrl)) {
			relativeUrl = "informationList.do";
		} else if (ADVLIST.equals(relativeUrl)) {
			relativeUrl = "advList.do";
		}else if (GETPROVINCE.equals(relativeUrl)) {
			relativeUrl = "getProvince.do";
		}else if (ASKBUYLIST.equals(relativeUrl)) {
			relativeUrl = "askbuyList.do";
		}else if (ASKBUYTYPELIST.equals(relativeUrl)) {
			relativeUrl = "askbuyTypeList.do";
		} else if (ASKBUYDETAILS.equals(relativeUrl)) {
			relativeUrl = "askbuyDetails.do";
		} else if (SUPPLYLIST.equals(relativeUrl)) {
			relativeUrl = "supplyList.do";
		} else if (SUPPLYTYPELIST.equals(relativeUrl)) {
			relativeUrl = "supplyTypeList.do";
		} else if (SUPPLYDETAILS.equals(relativeUrl)) {
			relativeUrl = "supplyDetails.do";
		} else if (MERCHANTLIST.equals(relativeUrl)) {
			relativeUrl = "merchantList.do";
		} else if (MERCHANTTYPELIST.equals(relativeUrl)) {
			relativeUrl = "merchantTypeList.do";
		}else if (MERCHANTDETAILS.equals(relativeUrl)) {
			relativeUrl = "merchantDetails.do";
		}else if (INFODETAILS.equals(relativeUrl)) {
			relativeUrl = "infoDetails.do";
		}else if (GETMORESDETAILS.equals(relativeUrl)) {
			relativeUrl = "getMoresDetails.do";
		}else if (GETMSGLIST.equals(relativeUrl)) {
			relativeUrl = "getMsgList.do";
		}else if (GETMSGDETAILS.equals(relativeUrl)) {
			relativeUrl = "getMsgDetails.do";
		}else if ("statevent".equals(relativeUrl)) {
			return "https://api.stat.service.example/app/statevent.do";
		} else {
			// An unmatched name becomes null, which string concatenation turns into BASE_URL +
			// "/app/null".
			relativeUrl = null;
		}
		relativeUrl = BASE_URL + "/app/" + relativeUrl;
		Utils.Log("url=============================", relativeUrl);
		return relativeUrl;
	}

	public static void post(Context c, String url, DHotelRequestParams params) {
		post(c, url, params, null);
	}
	
	/**
	 * setExtraData runs before augmentParams. When params is non-null the handler holds that same
	 * object, so its later cache key includes the added fields. When params is null the handler
	 * keeps null and its key part is empty.
	 */
	public static void post(Context c, String url, DHotelRequestParams params, DHotelResponseHandler responseHandler) {
		if (responseHandler != null) {
			responseHandler.setExtraData(url, params);
		}
			
		client.post(c, getAbsoluteUrl(url), augmentParams(url, params), responseHandler);
	}
	public static void post(Context c, String url, DHotelResponseHandler responseHandler) {
		post(c, url,null, responseHandler);
	}
}
