// Stand-in for the Baidu Map SDK map controller (moves and zooms the MapView at once).
package com.baidu.mapapi;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			view.center = point;
			view.requestLayout();
			view.invalidate();
		}
	}

	public int setZoom(int level) {
		view.zoom = level;
		view.requestLayout();
		view.invalidate();
		return level;
	}
}
