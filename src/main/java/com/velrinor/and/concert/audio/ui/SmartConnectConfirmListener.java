/*
 * Handles the smart connect dialog's OK button by stopping the connect service through the
 * fragment.
 */
package com.velrinor.and.concert.audio.ui;

import android.content.DialogInterface;

class SmartConnectConfirmListener
    implements DialogInterface.OnClickListener
{
    final ConnectTabFragment fragment;

    SmartConnectConfirmListener(ConnectTabFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // which is ignored, so this is only attached to the positive button.
        this.fragment.stopConnectService();
    }
}
