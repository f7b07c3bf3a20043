package net.daum.adam.publisher.log;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger: writes to the system log.
 */
public class AdLog {

	public static void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
