// Stand-in for the Baidu Map SDK suggestion result (never produced by the stand-in search).
package com.baidu.mapapi;

public class MKSuggestionResult {
}
