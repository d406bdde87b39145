/*
 * Request parameters that can travel between Android components as a Parcelable and can produce an
 * order-independent cache key. writeToParcel and the private Parcel constructor mirror each other.
 * Both use an outer Bundle that holds a nested "paramsBundle" with only the urlParams string
 * entries. saveExtraData and loadExtraData are empty hooks that a subclass can override to store
 * more in that same outer Bundle.
 */
package com.privivel.net;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.privivel.util.Base64Coder;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class DHotelRequestParams extends RequestParams implements Parcelable {
    public DHotelRequestParams(String key, String value) {
		super(key, value);
	}

	public DHotelRequestParams(Map params) {
		super(params);
	}

	public DHotelRequestParams() {
	}

	/**
	 * Sorting the key=value pairs makes the key independent of insertion order, e.g. "b=2&a=1" and
	 * "a=1&b=2" both give "a=1&b=2".
	 */
	public String getCacheKey() {
	    String[] cacheKeyPairs = getParamString().split("&");
	    Arrays.sort(cacheKeyPairs);
	    return TextUtils.join("&", cacheKeyPairs);
	}

	/**
	 * Stores str gzip-compressed and Base64Coder-encoded under key + "_gz64", so
	 * putCompressable("data", s) adds "data_gz64"; the bytes come from the platform default
	 * charset.
	 */
	public void putCompressable(String key, String str) throws IOException {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    GZIPOutputStream gzout = new GZIPOutputStream(baos);
	    BufferedOutputStream bout = new BufferedOutputStream(gzout, 2048);
	    byte[] buf = str.getBytes();
	    bout.write(buf);
	    // Closing flushes the buffer and finishes the gzip stream; reading baos before this would
	    // miss buffered data and the gzip trailer.
	    bout.close();
	    key += "_gz64";
	    String base64 = new String(Base64Coder.encode(baos.toByteArray(), Base64.NO_WRAP));
	    put(key, base64);
	    baos.close();
	}

	public static final Parcelable.Creator<DHotelRequestParams> CREATOR = new Creator<DHotelRequestParams>() {
        
        @Override
        public DHotelRequestParams[] newArray(int size) {
            return new DHotelRequestParams[size];
        }
        
        @Override
        public DHotelRequestParams createFromParcel(Parcel source) {
            return new DHotelRequestParams(source);
        }
    };
    
    private DHotelRequestParams(Parcel source) {
        this();
        
        // Must read exactly what writeToParcel wrote: one Bundle, then its nested "paramsBundle".
        Bundle bundle = Bundle.CREATOR.createFromParcel(source);
        Bundle paramsBundle = bundle.getBundle("paramsBundle");
        Iterator<String> iterator = paramsBundle.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            urlParams.put(key, paramsBundle.getString(key));
        }
        
        // The hook runs only after the plain params have been restored.
        loadExtraData(bundle);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    public void saveExtraData(Bundle bundle) { }

    public void loadExtraData(Bundle bundle) { }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle paramsBundle = new Bundle();
        Iterator<Map.Entry<String, String>> iterator = urlParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            paramsBundle.putString(key, value);
        }
        Bundle bundle = new Bundle();
        bundle.putBundle("paramsBundle", paramsBundle);
        saveExtraData(bundle);
        bundle.writeToParcel(dest, flags);
    }
}
