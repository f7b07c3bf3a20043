/*
 * Dialog button handler that resets stored preferences while keeping certain flags, then has the
 * legacy settings activity reload its displayed states.
 */
package com.velrinor.and.concert.audio.ui;

import android.content.DialogInterface;

import com.velrinor.and.concert.audio.device.SettingsPrefs;

class ResetDialogClickListener implements DialogInterface.OnClickListener {
    final AudioPreferencesLegacyActivity activity;

    ResetDialogClickListener(AudioPreferencesLegacyActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        SettingsPrefs.resetPreferencesKeepingFlags(activity.getApplicationContext());
        // Reloading after the reset makes the on-screen controls match the new stored values.
        activity.loadSettingStates();
    }
}
