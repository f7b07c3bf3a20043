/*
 * On a preference click, writes the fragment's alarm-in-silent checkbox state through DeviceUtils.
 */
package com.velrinor.and.concert.audio.ui;

import android.preference.Preference;

import com.velrinor.and.concert.audio.device.DeviceUtils;

class AudioToggleClickListener implements Preference.OnPreferenceClickListener {
    final AudioPreferenceFragment fragment;

    AudioToggleClickListener(AudioPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // The checkbox state is read when the click arrives, and returning true marks the click as
        // handled.
        DeviceUtils.setAlarmUnaffectedByRinger(fragment.getActivity(), fragment.alarmInSilentPref.isChecked());
        return true;
    }
}
