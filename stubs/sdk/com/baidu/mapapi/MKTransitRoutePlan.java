// Stand-in for the Baidu Map SDK transit plan (lines ridden and walking routes between them).
package com.baidu.mapapi;

public class MKTransitRoutePlan {
	private final int distance;
	private final MKLine[] lines;
	private final MKRoute[] routes;

	MKTransitRoutePlan(int distance, MKLine[] lines, MKRoute[] routes) {
		this.distance = distance;
		this.lines = lines;
		this.routes = routes;
	}

	public int getDistance() {
		return distance;
	}

	public int getNumLines() {
		return lines.length;
	}

	public MKLine getLine(int index) {
		return lines[index];
	}

	public int getNumRoute() {
		return routes.length;
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}
}
