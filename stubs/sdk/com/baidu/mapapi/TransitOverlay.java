// Stand-in for the Baidu Map SDK transit overlay: draws a line through the plan's stops.
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends RouteOverlay {
	public TransitOverlay(Activity activity, MapView mapView) {
		super(activity, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		points.clear();
		for (int i = 0; i < plan.getNumLines(); i++) {
			points.add(plan.getLine(i).getGetOnStop().pt);
			points.add(plan.getLine(i).getGetOffStop().pt);
		}
	}
}
