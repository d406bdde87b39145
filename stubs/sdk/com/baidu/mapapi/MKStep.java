// Stand-in for the Baidu Map SDK route step.
package com.baidu.mapapi;

public class MKStep {
	private final String content;
	final GeoPoint pt;

	MKStep(String content, GeoPoint pt) {
		this.content = content;
		this.pt = pt;
	}

	public String getContent() {
		return content;
	}
}
