/*
 * Process-wide count of requests in progress, changed under the class lock so updates from
 * concurrent threads are not lost.
 */
package com.privivel.view;

public class ActionBarView {
	// 正在进行的请求数
	private static int loadingCount = 0;

	public static synchronized void incrementLoadingCount() {
		loadingCount++;
	}

	public static synchronized void decrementLoadingCount() {
		loadingCount--;
	}
}
