/*
 * Each start releases any player still held, then either plays the new clip or stops the service.
 * Completion also stops the service, and onDestroy releases the player.
 */
package com.velrinor.and.concert.audio.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays one raw voice clip, named by EXTRA_VOICE_ID, and stops itself when it is done. An id of
 * -1 plays nothing.
 */
public class VoicePlaybackService extends Service implements MediaPlayer.OnCompletionListener {
	private MediaPlayer player;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is treated like a missing id, so nothing plays.
		int voiceId = intent == null ? -1
				: intent.getIntExtra("com.velrinor.and.concert.audio.EXTRA_VOICE_ID", -1);
		releasePlayer();
		if (voiceId != -1) {
			// MediaPlayer.create returns null when the resource cannot be prepared, which also
			// ends in stopSelf below.
			player = MediaPlayer.create(this, voiceId);
		}
		if (player == null) {
			stopSelf();
		} else {
			player.setOnCompletionListener(this);
			player.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopSelf();
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
