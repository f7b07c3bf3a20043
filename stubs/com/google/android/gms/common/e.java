package com.google.android.gms.common;

/**
 * Stand-in for the Play services exception thrown when the services need a repair or update.
 */
public class e extends Exception {
	public e(String message) {
		super(message);
	}
}
