/*
 * Spinner selection listener that copies the chosen ringer mode into the profile being edited in
 * the detail activity.
 */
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
     * Positions outside ringerModeValues are ignored. Otherwise the profile type becomes the mode at that
     * position.
     */
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
    {
        // Spinner positions line up with ringerModeValues entries, so position 1 selects whichever
        // mode value is stored second.
        if ((position >= 0) && (position < this.activity.ringerModeValues.size()))
        {
            this.activity.editedProfile.type = this.activity.ringerModeValues.get(position).intValue();
        }
    }

    /**
     * Clearing the selection leaves the edited profile's type unchanged.
     */
    public void onNothingSelected(AdapterView<?> parentView)
    {
    }
}
