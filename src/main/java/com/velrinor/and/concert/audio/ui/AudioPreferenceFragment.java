/*
 * Shows the settings screen from the preferences resource and applies the side effects of three
 * checkboxes. Changes to those checkboxes go through onPreferenceChange, which syncs the music
 * volume, resets the profile with id 0, or starts AudioConcertService. loadSettingStates copies
 * stored SettingsPrefs values into the checkboxes and replays onPreferenceChange for three of
 * them; it runs again after the restore-defaults dialog is confirmed. onResume rereads the
 * alarm-in-silent state from the device, because that checkbox mirrors a device setting rather
 * than a stored value. onCreate fills every field, so it must run before any other method here.
 */
package com.velrinor.and.concert.audio.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.DeviceUtils;
import com.velrinor.and.concert.audio.device.SettingsPrefs;
import com.velrinor.and.concert.audio.device.VolumeController;
import com.velrinor.and.concert.audio.provider.AudioProfile;
import com.velrinor.and.concert.audio.service.AudioConcertService;
import com.velrinor.and.concert.audio.ui.dialog.OnConfirmListener;
import com.velrinor.and.concert.audio.ui.dialog.RestoreDefaultsDialogFragment;

public class AudioPreferenceFragment extends PreferenceFragment
		implements Preference.OnPreferenceChangeListener, OnConfirmListener {
	/**
	 * Created in onCreate; onPreferenceChange uses it to read, change and apply profiles.
	 */
	private VolumeController profileManager;
	/**
	 * Linked to onPreferenceChange, which calls syncMusicVolume with the new checked state.
	 */
	private CheckBoxPreference silentExModePref;
	private CheckBoxPreference normalProfilePref;
	/**
	 * Mirrors a device setting, so refreshAlarmState resets it on each resume instead of leaving a
	 * stored value in place.
	 */
	CheckBoxPreference alarmInSilentPref;
	/**
	 * Becomes null on Jelly Bean MR2 or later, once onCreate removes it from the screen, so every
	 * use after onCreate must check for null.
	 */
	private CheckBoxPreference serviceNotificationPref;

	/**
	 * Takes the checked state from DeviceUtils rather than from SettingsPrefs.
	 */
	private void refreshAlarmState() {
		alarmInSilentPref.setChecked(DeviceUtils.isAlarmUnaffectedByRinger(getActivity()));
	}

	private void loadSettingStates() {
		silentExModePref.setChecked(SettingsPrefs.isSilentExModeEnabled(getActivity()));
		// setChecked does not call change listeners, so the side effect for the stored value is
		// run by hand; for example, a stored true calls syncMusicVolume(true).
		onPreferenceChange(silentExModePref, silentExModePref.isChecked());

		normalProfilePref.setChecked(SettingsPrefs.isConnectNormalProfile(getActivity()));
		onPreferenceChange(normalProfilePref, normalProfilePref.isChecked());

		((CheckBoxPreference) findPreference("enable_screen_headset_on"))
				.setChecked(SettingsPrefs.isHeadsetOnScreenEnabled(getActivity()));
		((CheckBoxPreference) findPreference("enable_screen_headset_off"))
				.setChecked(SettingsPrefs.isHeadsetOffScreenEnabled(getActivity()));
		((CheckBoxPreference) findPreference("enable_screen_bluetooth_on"))
				.setChecked(SettingsPrefs.isBluetoothOnScreenEnabled(getActivity()));
		((CheckBoxPreference) findPreference("enable_screen_bluetooth_off"))
				.setChecked(SettingsPrefs.isBluetoothOffScreenEnabled(getActivity()));

		// Skipped on Jelly Bean MR2 or later, where onCreate has nulled the field.
		if (null != serviceNotificationPref) {
			serviceNotificationPref.setChecked(SettingsPrefs.isServiceNotificationEnabled(getActivity()));
			onPreferenceChange(serviceNotificationPref, serviceNotificationPref.isChecked());
		}

		((CheckBoxPreference) findPreference("enableMessageBox"))
				.setChecked(SettingsPrefs.isMessageBoxEnabled(getActivity()));
		((CheckBoxPreference) findPreference("save_last_screen"))
				.setChecked(SettingsPrefs.isLastScreenEnabled(getActivity()));
		((CheckBoxPreference) findPreference("enable_voice_message"))
				.setChecked(SettingsPrefs.isVoiceMessageEnabled(getActivity()));
	}

	@Override
	public void onConfirm(DialogInterface dialog, int which) {
		// Only the positive button acts; any other answer leaves the settings as they are.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Resets the stored settings first, so the reload that follows shows and applies
				// the restored values.
				SettingsPrefs.resetPreferencesKeepingFlags(getActivity());
				loadSettingStates();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		profileManager = VolumeController.create(getActivity());

		alarmInSilentPref = (CheckBoxPreference) findPreference("enable_alarm_in_silent");
		// This checkbox takes a click listener, not a change listener, so onPreferenceChange never
		// sees its key.
		alarmInSilentPref.setOnPreferenceClickListener(new AudioToggleClickListener(this));

		silentExModePref = (CheckBoxPreference) findPreference("enableSilentExMode");
		silentExModePref.setOnPreferenceChangeListener(this);

		normalProfilePref = (CheckBoxPreference) findPreference("connect_use_normal_profile");
		normalProfilePref.setOnPreferenceChangeListener(this);

		serviceNotificationPref = (CheckBoxPreference) findPreference("enableServiceNotification");
		serviceNotificationPref.setOnPreferenceChangeListener(this);

		PreferenceCategory displayCategory = (PreferenceCategory) findPreference("display_title");
		Preference noteWorkaroundPref = findPreference("service_notification_explain");
		noteWorkaroundPref.setOnPreferenceClickListener(new AppSettingsClickListener(this));
		// On Jelly Bean MR2 or later the service-notification checkbox is removed and its field
		// nulled, and the explanation entry stays. On older releases the explanation entry is
		// removed instead.
		if (DeviceUtils.isJellyBeanMr2OrLater()) {
			displayCategory.removePreference(serviceNotificationPref);
			serviceNotificationPref = null;
		} else {
			displayCategory.removePreference(noteWorkaroundPref);
		}

		// Without this call onCreateOptionsMenu is never invoked, and the restore-defaults item
		// does not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 1 must match the case in onOptionsItemSelected.
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 1, Menu.NONE,
				R.string.preferences_restore_defaults_title),
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case 1:
				// This fragment is passed as the confirm listener, so a positive answer reaches
				// onConfirm. It is the target too, which the dialog keeps when it is recreated.
				RestoreDefaultsDialogFragment dialog = RestoreDefaultsDialogFragment.newInstance(this);
				dialog.setTargetFragment(this, 0);
				dialog.show(getFragmentManager(), "settings_init_dialog");
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the checkbox keep its new value; any key not listed here returns
		// false.
		boolean handled = false;
		String key = preference.getKey();
		if ("enableSilentExMode".equals(key)) {
			boolean enableOption = (Boolean) newValue;
			profileManager.syncMusicVolume(enableOption);
			handled = true;
		} else if ("connect_use_normal_profile".equals(key)) {
			boolean connectNormalProfile = (Boolean)newValue;
			// Only turning the option off changes profile 0. Example: type 2 with autoSync false
			// becomes type 0 and is applied, the ringer mode is saved, then autoSync becomes true
			// and the profile is applied again.
			if (!connectNormalProfile) {
				AudioProfile normalProfile = profileManager.getProfile(0);

				// reset the Normal profile's ringer mode
				if (normalProfile.type != 0) {
					normalProfile.type = 0;
					profileManager.applyProfile(normalProfile);

					AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
					// Runs after applyProfile, so the ringer mode saved is the one that profile 0
					// set.
					profileManager.saveAutoRingerMode(audioManager.getRingerMode());
				}

				// check that Normal profile is not volume locked
				if (!normalProfile.autoSync) {
					normalProfile.autoSync = true;
					profileManager.applyProfile(normalProfile);
				}
			}
			handled = true;
		} else if ("enableServiceNotification".equals(key)) {
			// Starts the service for both true and false.
			getActivity().startService(new Intent(getActivity(), AudioConcertService.class));
			handled = true;
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads the device value, which may have changed while the screen was not in front.
		refreshAlarmState();
	}
}
