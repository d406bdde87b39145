// Stand-in for the Baidu Map SDK bus line result (never produced by the stand-in search).
package com.baidu.mapapi;

public class MKBusLineResult {
}
