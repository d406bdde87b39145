// Stand-in for the Baidu Map SDK transit line segment.
package com.baidu.mapapi;

public class MKLine {
	private final int type;
	private final String title;
	private final int numViaStops;
	private final MKPoiInfo getOnStop;
	private final MKPoiInfo getOffStop;

	MKLine(int type, String title, int numViaStops, MKPoiInfo getOnStop, MKPoiInfo getOffStop) {
		this.type = type;
		this.title = title;
		this.numViaStops = numViaStops;
		this.getOnStop = getOnStop;
		this.getOffStop = getOffStop;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getNumViaStops() {
		return numViaStops;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}
}
