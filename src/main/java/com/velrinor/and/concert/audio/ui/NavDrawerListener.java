/*
 * Relays each drawer callback from the DrawerLayout to the activity's ActionBarDrawerToggle, which
 * updates the action bar indicator as the drawer moves.
 */
package com.velrinor.and.concert.audio.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class NavDrawerListener implements DrawerLayout.DrawerListener {
    /**
     * drawerToggle is read at each event, so this relies on setupDrawer creating the toggle once
     * it has attached this listener.
     */
    final NavDrawerActivity activity;

    NavDrawerListener(NavDrawerActivity activity) {
        this.activity = activity;
    }

    public void onDrawerClosed(View view) {
        activity.drawerToggle.onDrawerClosed(view);
    }

    public void onDrawerOpened(View view) {
        activity.drawerToggle.onDrawerOpened(view);
    }

    public void onDrawerSlide(View view, float slideOffset) {
        activity.drawerToggle.onDrawerSlide(view, slideOffset);
    }

    public void onDrawerStateChanged(int newState) {
        activity.drawerToggle.onDrawerStateChanged(newState);
    }
}
