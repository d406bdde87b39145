// Stand-in for the Baidu Map SDK transit search result (one plan here).
package com.baidu.mapapi;

public class MKTransitRouteResult {
	private final MKPlanNode start;
	private final MKTransitRoutePlan plan;

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
		this.start = start;
		this.plan = plan;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public int getNumPlan() {
		return 1;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plan;
	}
}
