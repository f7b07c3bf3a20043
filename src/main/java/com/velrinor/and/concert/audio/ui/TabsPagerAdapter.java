/*
 * Keeps action bar tabs and a ViewPager in step. Each added tab records a fragment class name and
 * argument bundle, and the pager builds its pages from them. Selecting a tab moves the pager, and
 * swiping a page selects the tab. The constructor attaches this object to the pager as adapter and
 * page listener, so tabs are added afterwards through addTab. Tab events also close an open
 * navigation drawer.
 */
package com.velrinor.and.concert.audio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentPagerAdapter
    implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
    /**
     * Parallel lists: index i of tabClassNames and tabArgs describe page i, which matches the
     * tab's position because both are appended together in addTab.
     */
    private final ArrayList tabClassNames = new ArrayList();
    private final ArrayList tabArgs = new ArrayList();
    private final NavDrawerActivity activity;
    private final ActionBar actionBar;
    private final ViewPager pager;

    public TabsPagerAdapter(NavDrawerActivity activity, ActionBar actionBar, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.actionBar = actionBar;
        this.pager = pager;
        this.pager.setAdapter(this);
        this.pager.setOnPageChangeListener(this);
    }

    /**
     * Swiping to a page selects the tab at the same position.
     */
    public void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void addTab(ActionBar.Tab tab, Class tabClass, Bundle args) {
        tabClassNames.add(tabClass.getName());
        tabArgs.add(args);
        actionBar.addTab(tab.setTabListener(this));
        // Tells the pager that the count changed so the new page can be shown.
        notifyDataSetChanged();
    }

    public void onPageScrollStateChanged(int state) {
    }

    public int getCount() {
        return tabClassNames.size();
    }

    public Fragment getItem(int position) {
        // Instantiates the fragment by class name with the arguments given to addTab.
        return Fragment.instantiate(activity, (String) tabClassNames.get(position), (Bundle) tabArgs.get(position));
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (activity.isDrawerOpen())
            activity.closeDrawer();
    }

    /**
     * Selecting a tab moves the pager to the same position, so tab and page indices must stay
     * aligned.
     */
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        pager.setCurrentItem(tab.getPosition());
        if (this.activity.isDrawerOpen())
            activity.closeDrawer();
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
