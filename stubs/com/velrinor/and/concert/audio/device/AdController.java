package com.velrinor.and.concert.audio.device;

import android.app.Activity;

/**
 * Stand-in for the ad banner and its network, which are not rebuilt here: it takes the calls the
 * activities make through their life cycle and shows no ad.
 */
public class AdController {

	/**
	 * Called from a field initialiser, before the activity has a context, so it touches nothing.
	 */
	public static AdController create(Activity activity) {
		return new AdController();
	}

	public void setUp() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
