// Stand-in for the Baidu Map SDK overlay base class.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
