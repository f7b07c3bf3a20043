/*
 * Maps a tapped drawer row to its entry value through the activity's drawerItems list and passes
 * that value to onDrawerItemSelected.
 */
package com.velrinor.and.concert.audio.ui;

import android.view.View;
import android.widget.AdapterView;

class NavDrawerItemClickListener implements AdapterView.OnItemClickListener {
    final NavDrawerActivity activity;

    NavDrawerItemClickListener(NavDrawerActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes drawerItems because the adapter titles were built from it in the same
        // order.
        activity.onDrawerItemSelected(((Integer) activity.drawerItems.get(position)).intValue());
    }
}
