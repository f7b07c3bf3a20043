/*
 * Adds a left navigation drawer with three entries to subclasses and owns an AdController tied to
 * the activity lifecycle. Subclasses opt in by overriding getDrawerItemIndex; the default -1
 * removes the drawer list and leaves drawerLayout null, which every drawer helper checks. The
 * drawer is set up in onPostCreate, after the subclass's onCreate has set the content view.
 * drawerItems holds the entry values that index drawerItemTitles and reach onDrawerItemSelected by
 * list position, and drawerToggle exists only when a drawer is set up.
 */
package com.velrinor.and.concert.audio.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.AdController;
import com.velrinor.and.concert.audio.device.TaskDescriptionHelper;
import com.velrinor.and.concert.audio.ui.dialog.AboutDialogFragment;
import com.velrinor.and.concert.audio.ui.dialog.UpgradeDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class NavDrawerActivity extends ActionBarActivity {
    // Title string resource for each drawer item, indexed by drawer item
    private static final int[] drawerItemTitles = new int[] {R.string.navdrawer_item_settings,
        R.string.navdrawer_item_upgrade, R.string.navdrawer_item_app_info};

    /**
     * Entry values in display order; NavDrawerItemClickListener maps a list position to a value
     * through this list.
     */
    ArrayList drawerItems = new ArrayList();

    /* package */ ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;

    private ListView drawerList;

    protected final AdController adController = AdController.create(this);

    /**
     * Value 0 opens AudioPreferencesActivity, 1 shows the upgrade dialog and 2 the about dialog,
     * each dialog under its own fragment tag; any other value does nothing.
     */
    private void selectDrawerItem(int drawerItemIndex) {
        switch(drawerItemIndex) {
            case 0:
                startActivity(new Intent(this, AudioPreferencesActivity.class));
                break;
            case 1:
                UpgradeDialogFragment newFragment = UpgradeDialogFragment.newInstance();
                newFragment.show(getSupportFragmentManager(), "upgrade_dialog");
                break;
            case 2:
                DialogFragment dialog = AboutDialogFragment.newInstance();
                dialog.show(getSupportFragmentManager(), "app_info_dialog");
                break;
        }

    }

    /**
     * Choosing the entry for the current screen only closes the drawer; any other entry acts first
     * and then closes it.
     */
    void onDrawerItemSelected(int drawerItemIndex) {
        if (drawerItemIndex == getDrawerItemIndex()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            selectDrawerItem(drawerItemIndex);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * A layout without drawer_layout gets no drawer, and drawerToggle then stays null.
     */
    private void setupDrawer() {
        int drawerItemIndex = getDrawerItemIndex();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerList = (ListView) findViewById(R.id.start_drawer);

            // -1 means the subclass shows no drawer: the list is detached from its parent and
            // drawerLayout is cleared, so isDrawerOpen and closeDrawer do nothing.
            if (drawerItemIndex == -1) {
                if (drawerList != null) {
                    ((ViewGroup)drawerList.getParent()).removeView(drawerList);
                }
                drawerLayout = null;
                return;
            }

            // The listener forwards drawer events to drawerToggle, which is assigned below before
            // the user can move the drawer.
            drawerLayout.setDrawerListener(new NavDrawerListener(this));
            drawerLayout.setDrawerTitle(GravityCompat.START, getTitle());
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            loadDrawerItems();

            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open
                ,
                R.string.navigation_drawer_close);


            // syncState matches the toggle indicator to the drawer's current open or closed state,
            // which is why setup runs in onPostCreate.
            drawerToggle.syncState();
        }
    }

    private void loadDrawerItems() {
        drawerItems.clear();

        drawerItems.add(Integer.valueOf(0));
        drawerItems.add(Integer.valueOf(1));
        drawerItems.add(Integer.valueOf(2));

        populateDrawerList();
    }

    /**
     * Skipped when the layout has no start_drawer list; otherwise each entry value becomes its
     * title string, so values 0, 1, 2 give the three titles in table order.
     */
    private void populateDrawerList() {
        if (drawerList != null) {
            ArrayList drawerItemNames = new ArrayList();
            Iterator iter = drawerItems.iterator();

            while(iter.hasNext()) {
                int drawerItem = ((Integer) iter.next()).intValue();
                drawerItemNames.add(getResources().getString(drawerItemTitles[drawerItem]));
            }

            drawerList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                drawerItemNames));
            drawerList.setOnItemClickListener(new NavDrawerItemClickListener(this));
        }
    }

    /**
     * Subclasses return the value of their own drawer entry; -1 means no drawer.
     */
    protected int getDrawerItemIndex() {
        return -1;
    }

    protected boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    protected AdController getAdController() {
        return adController;
    }

    /**
     * Back closes an open drawer before it leaves the screen.
     */
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Up navigation is enabled on the action bar; drawerToggle handles presses of that button in
     * onOptionsItemSelected.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskDescriptionHelper.applyTaskDescription(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        adController.destroy();
    }

    /**
     * The toggle handles an item first, and any item it does not handle goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle != null && drawerToggle.onOptionsItemSelected(item)
            ? true : super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        adController.pause();
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupDrawer();
    }

    protected void onResume() {
        super.onResume();
        adController.resume();
    }
}
