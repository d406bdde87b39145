// Stand-in for the Baidu Map SDK route search: answers on the main thread with a straight route between the two nodes.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int setTransitPolicy(int policy) {
		return 0;
	}

	/**
	 * Unlike the SDK, which asks its online service, these searches never fail here. Each one
	 * ignores the city arguments and posts a result with error 0 to the main thread. The result is
	 * built from a straight line between the two nodes' points.
	 */
	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		handler.post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, new MKRoutePlan(route(start, end))), 0);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		handler.post(new Runnable() {
			public void run() {
				listener.onGetWalkingRouteResult(new MKWalkingRouteResult(start, new MKRoutePlan(route(start, end))), 0);
			}
		});
		return 0;
	}

	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		handler.post(new Runnable() {
			public void run() {
				MKLine line = new MKLine(1, "直达", 0, new MKPoiInfo(name(start), start.pt), new MKPoiInfo(name(end), end.pt));
				MKTransitRoutePlan plan = new MKTransitRoutePlan(distance(start.pt, end.pt), new MKLine[] { line }, new MKRoute[0]);
				listener.onGetTransitRouteResult(new MKTransitRouteResult(start, plan), 0);
			}
		});
		return 0;
	}

	static MKRoute route(MKPlanNode start, MKPlanNode end) {
		return new MKRoute(distance(start.pt, end.pt), new MKStep[] {
				new MKStep("从" + name(start) + "出发", start.pt), new MKStep("到达" + name(end), end.pt) });
	}

	static String name(MKPlanNode node) {
		return node.name != null ? node.name : node.pt.getLatitudeE6() / 1E6 + "," + node.pt.getLongitudeE6() / 1E6;
	}

	/** Great-circle distance in metres. */
	static int distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6), lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1, dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
