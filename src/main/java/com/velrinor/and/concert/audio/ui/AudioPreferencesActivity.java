/*
 * Shows the settings in AudioPreferenceFragment on Honeycomb or later. On older releases it opens
 * AudioPreferencesLegacyActivity and closes itself. The Home button finishes the activity.
 */
package com.velrinor.and.concert.audio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.DeviceUtils;

public class AudioPreferencesActivity extends NavDrawerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		if (DeviceUtils.isHoneycombOrLater()) {
			// A recreated activity gets its fragment, and the dialogs that target it, back from the
			// saved state.
			if (savedInstanceState == null) {
				getFragmentManager().beginTransaction()
						.replace(R.id.content, new AudioPreferenceFragment())
						.commit();
			}
			getAdController().setUp();
		} else {
			// Releases before Honeycomb get the legacy activity. finish() keeps this empty
			// activity off the back stack.
			Intent legacyIntent = new Intent(this, AudioPreferencesLegacyActivity.class);
			startActivity(legacyIntent);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home closes the screen instead of navigating up.
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
}
