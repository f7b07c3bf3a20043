package com.velrinor.and.concert.audio.ui;

import android.preference.PreferenceActivity;

import com.velrinor.and.concert.audio.device.AdController;

public abstract class BasePreferenceActivity extends PreferenceActivity {
    final AdController helper = AdController.create(this);

    protected AdController getHelper() {
        return helper;
    }

    /**
     * An exception from super.onDestroy is swallowed so the helper is still destroyed.
     */
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception ignore) {
        }
        helper.destroy();
    }

    protected void onPause() {
        super.onPause();
        helper.pause();
    }

    protected void onResume() {
        super.onResume();
        helper.resume();
    }
}
