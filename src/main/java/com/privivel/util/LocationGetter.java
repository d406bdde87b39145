/*
 * Picks the freshest cached fix across every location provider without asking for a new one. A
 * provider whose read is refused with a SecurityException is logged and skipped.
 */
package com.privivel.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationGetter {
	private static final String TAG = "LocationGetter";

	/**
	 * The newest last known location among all providers, or null when none has one.
	 */
	public static LocationInfo AllGet(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			try {
				Location loc = lm.getLastKnownLocation(provider);
				// Location.getTime is the fix time, so the most recent fix wins; on a tie the
				// provider seen first is kept.
				if (loc != null && (best == null || loc.getTime() > best.getTime())) {
					best = loc;
				}
			} catch (SecurityException e) {
				Utils.Log(TAG, e.toString());
			}
		}
		return best == null ? null : new LocationInfo(best.getLatitude(), best.getLongitude());
	}
}
