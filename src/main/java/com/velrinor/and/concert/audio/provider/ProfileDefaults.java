package com.velrinor.and.concert.audio.provider;

import android.media.AudioManager;

/**
 * Interface fields are implicitly static and final, but the array elements can still be changed.
 */
public interface ProfileDefaults {
	
	// -1 marks an index without a mode
	public final int[] modes = {
			-1,
			AudioManager.RINGER_MODE_NORMAL,
			AudioManager.RINGER_MODE_SILENT,
			AudioManager.RINGER_MODE_VIBRATE,
			-1,
	};
}
