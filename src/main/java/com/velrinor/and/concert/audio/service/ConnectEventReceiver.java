/*
 * Forwards every broadcast it gets to AudioConcertService.onEvent, along with
 * isInitialStickyBroadcast, so that the replay delivered at registration can be told apart from a
 * real change.
 */
package com.velrinor.and.concert.audio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands every connection, volume and ringer broadcast to the service that registered it, telling it
 * whether the broadcast is the sticky one that the registration handed back.
 */
class ConnectEventReceiver extends BroadcastReceiver {
	final AudioConcertService service;

	ConnectEventReceiver(AudioConcertService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.onEvent(intent, isInitialStickyBroadcast());
	}
}
