// Stand-in for the Airbrake error-report notifier: logs the error with its extra data.
package com.loopj.android.airbrake;

import android.util.Log;

import java.util.Map;

public class AirbrakeNotifier {
	public static void notify(Throwable e, Map<String, String> extraData) {
		Log.e("AirbrakeNotifier", String.valueOf(extraData), e);
	}
}
