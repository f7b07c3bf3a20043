/*
 * Shows the main screen as two action-bar tabs, a volume tab and a connect tab, paged by a
 * ViewPager through TabsPagerAdapter. The tab selected at start comes from saved instance state if
 * there is any, otherwise from the last-screen index stored in SettingsPrefs. onCreate also starts
 * AudioConcertService when the connect service is enabled and not running, and turns
 * AutoStartReceiver back on if it is disabled. The selected index is written to the "index" key on
 * save and stored in SettingsPrefs on destroy when the last-screen option is on.
 */
package com.velrinor.and.concert.audio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.DeviceUtils;
import com.velrinor.and.concert.audio.device.SettingsPrefs;
import com.velrinor.and.concert.audio.receiver.AutoStartReceiver;
import com.velrinor.and.concert.audio.service.AudioConcertService;

public class MainActivity extends NavDrawerActivity {

	ViewPager viewPager;
	TabsPagerAdapter tabManager;

	private void setupTabs(Bundle savedInstanceState) {
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		viewPager = (ViewPager)findViewById(R.id.pager);

		// Create tabs for the action bar
		ActionBar.Tab volumeTab = getSupportActionBar().newTab()
				.setText(R.string.volume_tab);
		ActionBar.Tab connectTab = getSupportActionBar().newTab()
				.setText(R.string.connect_tab);

		// Tabs are added in order, so index 0 is volume and index 1 is connect; both saved indexes
		// refer to this order.
		tabManager = new TabsPagerAdapter(this, getSupportActionBar(), viewPager);
		tabManager.addTab(volumeTab, VolumeTabFragment.class, null);
		tabManager.addTab(connectTab, ConnectTabFragment.class, null);

		// A recreated activity keeps its current tab, and this takes precedence over the stored
		// last screen.
		if (savedInstanceState != null) {
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt("index"));
		} else {
			getSupportActionBar().setSelectedNavigationItem(SettingsPrefs.getLastScreenIndex(this));
		}
	}

	private void setupConnectService() {
		// start the service if it is not running yet
		if (SettingsPrefs.isConnectServiceEnabled(this)) {
			// This check stops a second start request when the service is already running.
			if (!DeviceUtils.isServiceRunning(this, AudioConcertService.class)) {
				startService(new Intent(this, AudioConcertService.class));
			}
		}

		// re-enable the AutoStartReceiver if it is disabled
		if (!DeviceUtils.isComponentEnabled(this, AutoStartReceiver.class)) {
			DeviceUtils.setComponentEnabled(this, AutoStartReceiver.class, true);
		}
	}

	@Override
	protected int getDrawerItemIndex() {
		return 100;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_drawer);

		setupTabs(savedInstanceState);
		setupConnectService();
		getAdController().setUp();
	}

	@Override
	protected void onDestroy() {
		// The index is stored only when the option is enabled, and it is read back in setupTabs on
		// the next cold start.
		if (SettingsPrefs.isLastScreenEnabled(this)) {
			SettingsPrefs.saveLastScreenIndex(this, getSupportActionBar().getSelectedNavigationIndex());
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in setupTabs under the same "index" key.
		outState.putInt("index", getSupportActionBar().getSelectedNavigationIndex());
	}
}
