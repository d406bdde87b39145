// Stand-in for the Baidu Map SDK POI search result (never produced by the stand-in search).
package com.baidu.mapapi;

public class MKPoiResult {
}
