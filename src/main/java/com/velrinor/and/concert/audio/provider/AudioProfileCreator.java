/*
 * Parcelable factory that rebuilds AudioProfileBackup objects from a Parcel and allocates typed
 * arrays of them.
 */
package com.velrinor.and.concert.audio.provider;

import android.os.Parcel;
import android.os.Parcelable;

class AudioProfileCreator implements Parcelable.Creator<AudioProfileBackup> {

	@Override
	public AudioProfileBackup createFromParcel(Parcel in) {
		return new AudioProfileBackup(in);
	}

	@Override
	public AudioProfileBackup[] newArray(int length) {
		return new AudioProfileBackup[length];
	}
	
}
