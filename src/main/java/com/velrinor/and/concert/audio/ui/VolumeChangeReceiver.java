package com.velrinor.and.concert.audio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for changes to the ringer mode and the audio volume
 * levels
 *
 */
class VolumeChangeReceiver extends BroadcastReceiver {

    /**
     * Holds the fragment strongly; refreshVolumes itself ignores broadcasts that arrive once the
     * activity is gone or finishing.
     */
    final VolumeTabFragment fragment;
    VolumeChangeReceiver(VolumeTabFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {

       // Refresh all of our seekbars, icons, etc.
       fragment.refreshVolumes();
    }

}
