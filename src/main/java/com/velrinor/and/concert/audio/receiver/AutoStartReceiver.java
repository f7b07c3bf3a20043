/*
 * Starts AudioConcertService on the broadcast it gets, but only while the saved connect-service
 * setting is on; when nothing has turned that setting off, the service starts.
 */
package com.velrinor.and.concert.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrinor.and.concert.audio.device.SettingsPrefs;
import com.velrinor.and.concert.audio.service.AudioConcertService;

/**
 * Starts the connect service after boot, when the Connect tab's switch left it on.
 */
public class AutoStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SettingsPrefs.isConnectServiceEnabled(context)) {
			context.startService(new Intent(context, AudioConcertService.class));
		}
	}
}
