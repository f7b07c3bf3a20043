package com.google.android.gms.common;

/**
 * Stand-in for the Play services exception thrown when the services are not available.
 */
public class d extends Exception {
	public d(String message) {
		super(message);
	}
}
