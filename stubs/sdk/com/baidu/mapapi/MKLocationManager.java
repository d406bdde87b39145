// Stand-in for the Baidu Map SDK location manager: feeds the newest last known Android location.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MKLocationManager {
	private final Context context;

	MKLocationManager(Context context) {
		this.context = context;
	}

	/**
	 * This reports once, synchronously, unlike the SDK, which keeps sending updates.
	 */
	public boolean requestLocationUpdates(LocationListener listener) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime())) {
					newest = l;
				}
			} catch (SecurityException e) {
				// no location permission: nothing to report
			}
		}
		if (newest != null && listener != null) {
			listener.onLocationChanged(newest);
		}
		return true;
	}

	public boolean removeUpdates(LocationListener listener) {
		return true;
	}
}
