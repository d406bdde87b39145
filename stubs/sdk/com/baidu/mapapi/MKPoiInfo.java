// Stand-in for the Baidu Map SDK point of interest (a transit stop here).
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public GeoPoint pt;

	MKPoiInfo(String name, GeoPoint pt) {
		this.name = name;
		this.pt = pt;
	}
}
