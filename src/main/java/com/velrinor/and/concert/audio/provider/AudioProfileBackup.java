/*
 * Wraps an AudioProfile so it crosses a Parcel as one string; writeToParcel and the Parcel
 * constructor must agree on the serialize() format.
 */
package com.velrinor.and.concert.audio.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one AudioProfile through a Parcel, in its serialize() form.
 */
public class AudioProfileBackup implements Parcelable {

	public static final Parcelable.Creator<AudioProfileBackup> CREATOR = new AudioProfileCreator();

	public final AudioProfile profile;

	public AudioProfileBackup(AudioProfile profile) {
		this.profile = profile;
	}

	/**
	 * Reads back the single string that writeToParcel wrote; too few fields yield id -1.
	 */
	AudioProfileBackup(Parcel in) {
		profile = new AudioProfile(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(profile.serialize());
	}
}
