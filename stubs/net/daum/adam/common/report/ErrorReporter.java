package net.daum.adam.common.report;

import android.util.Log;

/**
 * Stand-in for the ad SDK's error reporter: it logs the error instead of sending it anywhere.
 */
public class ErrorReporter {
	private static final ErrorReporter instance = new ErrorReporter();

	public static ErrorReporter getInstance() {
		return instance;
	}

	public void report(Throwable error) {
		Log.e("ErrorReporter", "Reported error", error);
	}
}
