/*
 * Broadcast receiver that refreshes the connect tab's selection highlight when a broadcast carries
 * a profile id.
 */
package com.velrinor.and.concert.audio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectPriorityReceiver extends BroadcastReceiver
{
    final ConnectTabFragment fragment;

    ConnectPriorityReceiver(ConnectTabFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onReceive(Context context, Intent intent)
    {
        // The broadcast is ignored when the intent is null or when profile_id is absent or equal
        // to -1, because -1 is also the default for a missing extra.
        if ((intent != null) && (intent.getIntExtra("profile_id", -1) != -1))
            this.fragment.updateSelection();
    }
}
