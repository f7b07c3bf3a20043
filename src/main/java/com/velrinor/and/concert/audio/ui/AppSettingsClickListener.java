/*
 * Opens the system app details screen for the running package when a preference is clicked,
 * building a package URI from the fragment's activity and starting it from the fragment.
 */
package com.velrinor.and.concert.audio.ui;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.provider.Settings;

class AppSettingsClickListener implements Preference.OnPreferenceClickListener {
    final AudioPreferenceFragment fragment;

    AppSettingsClickListener(AudioPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // The package: scheme URI tells the settings action which app's details page to show.
        Uri packageURI = Uri.parse("package:" + fragment.getActivity().getPackageName());
        Intent settingsIntent =
            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);

        fragment.startActivity(settingsIntent);
        return true;
    }
}
