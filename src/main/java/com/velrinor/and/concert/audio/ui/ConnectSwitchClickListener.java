/*
 * Handles taps on the connect service switch and treats the stored preference, not the switch's
 * toggled state, as the truth.
 */
package com.velrinor.and.concert.audio.ui;

import android.view.View;

import com.velrinor.and.concert.audio.device.SettingsPrefs;

class ConnectSwitchClickListener
    implements View.OnClickListener
{
    final ConnectTabFragment fragment;

    ConnectSwitchClickListener(ConnectTabFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View v)
    {
        boolean serviceEnabled = SettingsPrefs.isConnectServiceEnabled(this.fragment.getActivity());
        // The tap has already flipped the switch, so it is reset to the stored flag and only moves
        // once the service is actually started or the stop is confirmed.
        this.fragment.serviceSwitch.setChecked(serviceEnabled);
        if (serviceEnabled)
            this.fragment.showSmartConnectConfirm();
        else
            this.fragment.startConnectService();
    }
}
