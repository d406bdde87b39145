// Stand-in for the Baidu Map SDK route search node.
package com.baidu.mapapi;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
