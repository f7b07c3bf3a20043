/*
 * Click handler for one connect list row; it keeps the row's item value and asks the fragment to
 * open that profile's detail screen.
 */
package com.velrinor.and.concert.audio.ui;

import android.view.View;

class ConnectItemClickListener
    implements View.OnClickListener
{
    final ConnectTabFragment fragment;
    /**
     * This is the item value from the fragment's list, not a view position; openProfile maps it to
     * a profile id.
     */
    private final int position;

    ConnectItemClickListener(ConnectTabFragment fragment, int position)
    {
        this.fragment = fragment;
        this.position = position;
    }

    public void onClick(View v)
    {
        this.fragment.openProfile(this.position);
    }
}
