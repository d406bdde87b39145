// Stand-in for the Baidu Map SDK driving/walking plan (one route here).
package com.baidu.mapapi;

public class MKRoutePlan {
	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	public int getDistance() {
		return route.getDistance();
	}

	public MKRoute getRoute(int index) {
		return route;
	}
}
