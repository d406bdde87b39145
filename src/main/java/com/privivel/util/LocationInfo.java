/*
 * Immutable latitude and longitude pair, both in degrees as taken from android.location.Location.
 */
package com.privivel.util;

public class LocationInfo {
	private double lat;
	private double lon;

	public LocationInfo(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
