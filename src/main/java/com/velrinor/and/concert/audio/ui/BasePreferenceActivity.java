/*
 * Base preference screen that owns one AdController and forwards the pause, resume and destroy
 * lifecycle steps to it after the framework's own handling.
 */
package com.velrinor.and.concert.audio.ui;

import android.preference.PreferenceActivity;

import com.velrinor.and.concert.audio.device.AdController;

public abstract class BasePreferenceActivity extends PreferenceActivity {
    /**
     * Created during field initialization, so it exists before onCreate runs and lasts as long as
     * the activity.
     */
    final AdController adController = AdController.create(this);

    protected AdController getAdController() {
        return adController;
    }

    /**
     * An exception from super.onDestroy is swallowed so the ad controller is still destroyed.
     */
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception ignore) {
        }
        adController.destroy();
    }

    protected void onPause() {
        super.onPause();
        adController.pause();
    }

    protected void onResume() {
        super.onResume();
        adController.resume();
    }
}
