package com.velrinor.and.concert.audio.ui;

import android.view.View;
import android.widget.AdapterView;

class ProfileSpinnerListener
    implements AdapterView.OnItemSelectedListener
{
    final ProfileDetailActivity activity;

    ProfileSpinnerListener(ProfileDetailActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Positions outside profileIds are ignored. Otherwise the profile type becomes the id at that
     * position.
     */
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
    {
        if ((position >= 0) && (position < this.activity.profileIds.size()))
        {
            this.activity.profile.type = ((Integer)this.activity.profileIds.get(position)).intValue();
        }
    }

    public void onNothingSelected(AdapterView<?> parentView)
    {
    }
}
