/*
 * Shows the settings screen for releases before Honeycomb, built on the legacy preferences
 * resource. bindPreferences sends stored settings with side effects to onPreferenceChange. It
 * sends two device-backed toggles and the restore entry to onPreferenceClick. onResume refreshes
 * the device-backed checkboxes, and the restore entry opens a managed confirmation dialog whose OK
 * button goes to ResetDialogClickListener. onCreate must load the preference resource before
 * bindPreferences, and both must come before any other method.
 */
package com.velrinor.and.concert.audio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.DeviceUtils;
import com.velrinor.and.concert.audio.device.SettingsPrefs;
import com.velrinor.and.concert.audio.device.VolumeController;
import com.velrinor.and.concert.audio.provider.AudioProfile;
import com.velrinor.and.concert.audio.service.AudioConcertService;

public class AudioPreferencesLegacyActivity extends BasePreferenceActivity
		implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private VolumeController profileManager;

	/**
	 * Together with alarmInSilentPref, this mirrors a device setting instead of a stored one, and
	 * refreshCheckStates resets both on resume.
	 */
	private CheckBoxPreference linkRingPref;
	private CheckBoxPreference alarmInSilentPref;
	private CheckBoxPreference silentExModePref;
	private CheckBoxPreference normalProfilePref;
	private CheckBoxPreference serviceNotificationPref;

	/**
	 * findPreference only finds entries after addPreferencesFromResource has run. Before that,
	 * each cast result is null and the listener calls fail.
	 */
	private void bindPreferences() {
		linkRingPref = (CheckBoxPreference) findPreference("enable_link_ring_and_noti");
		linkRingPref.setOnPreferenceClickListener(this);
		alarmInSilentPref = (CheckBoxPreference) findPreference("enable_alarm_in_silent");
		alarmInSilentPref.setOnPreferenceClickListener(this);

		silentExModePref = (CheckBoxPreference) findPreference("enableSilentExMode");
		silentExModePref.setOnPreferenceChangeListener(this);

		normalProfilePref = (CheckBoxPreference) findPreference("connect_use_normal_profile");
		normalProfilePref.setOnPreferenceChangeListener(this);

		serviceNotificationPref = (CheckBoxPreference) findPreference("enableServiceNotification");
		serviceNotificationPref.setOnPreferenceChangeListener(this);

		// The restore entry is not a checkbox and only needs a click listener.
		findPreference("restore_default").setOnPreferenceClickListener(this);
	}

	private void refreshCheckStates() {
		// Reads the current device values, so the checkboxes follow changes made outside this
		// screen.
		linkRingPref.setChecked(DeviceUtils.usesRingVolumeForNotifications(this));
		alarmInSilentPref.setChecked(DeviceUtils.isAlarmUnaffectedByRinger(this));
	}

	final void loadSettingStates() {
		silentExModePref.setChecked(SettingsPrefs.isSilentExModeEnabled(this));
		// setChecked does not fire the change listener, so each side effect is replayed by hand
		// with the stored value.
		onPreferenceChange(silentExModePref, silentExModePref.isChecked());

		normalProfilePref.setChecked(SettingsPrefs.isConnectNormalProfile(this));
		onPreferenceChange(normalProfilePref, normalProfilePref.isChecked());

		// Unlike the fragment, there is no null check, because this screen never removes the
		// service-notification checkbox.
		serviceNotificationPref.setChecked(SettingsPrefs.isServiceNotificationEnabled(this));
		onPreferenceChange(serviceNotificationPref, serviceNotificationPref.isChecked());

		((CheckBoxPreference) findPreference("enable_screen_headset_on"))
				.setChecked(SettingsPrefs.isHeadsetOnScreenEnabled(this));
		((CheckBoxPreference) findPreference("enable_screen_headset_off"))
				.setChecked(SettingsPrefs.isHeadsetOffScreenEnabled(this));
		((CheckBoxPreference) findPreference("enable_screen_bluetooth_on"))
				.setChecked(SettingsPrefs.isBluetoothOnScreenEnabled(this));
		((CheckBoxPreference) findPreference("enable_screen_bluetooth_off"))
				.setChecked(SettingsPrefs.isBluetoothOffScreenEnabled(this));

		((CheckBoxPreference) findPreference("enableMessageBox"))
				.setChecked(SettingsPrefs.isMessageBoxEnabled(this));
		((CheckBoxPreference) findPreference("save_last_screen"))
				.setChecked(SettingsPrefs.isLastScreenEnabled(this));
		((CheckBoxPreference) findPreference("enable_voice_message"))
				.setChecked(SettingsPrefs.isVoiceMessageEnabled(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings_legacy);

		// This must come before bindPreferences, which looks up the keys that this resource
		// defines.
		addPreferencesFromResource(R.xml.preferences_legacy);

		profileManager = VolumeController.create(this);

		bindPreferences();
		getAdController().setUp();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case R.id.dialog_restore_default:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.preferences_restore_defaults_title);
				builder.setMessage(R.string.preferences_restore_defaults_message);
				// The OK listener gets this activity.
				builder.setPositiveButton(android.R.string.ok, new ResetDialogClickListener(this));
				// A null listener means Cancel only dismisses the dialog.
				builder.setNegativeButton(android.R.string.cancel, null);
				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean handled = false;
		// Returning true keeps the new checkbox value; any other key returns false and the change
		// is refused.
		String key = preference.getKey();
		if ("enableSilentExMode".equals(key)) {
			boolean enableOption = (Boolean) newValue;
			profileManager.syncMusicVolume(enableOption);
			handled = true;
		} else if ("connect_use_normal_profile".equals(key)) {
			boolean connectNormalProfile = (Boolean)newValue;
			// Nothing happens when the option is turned on. When it is turned off, profile 0 is
			// forced to type 0 and autoSync true, and it is applied again after each field that
			// had to change.
			if (!connectNormalProfile) {
				AudioProfile normalProfile = profileManager.getProfile(0);

				// reset the Normal profile's ringer mode
				if (normalProfile.type != 0) {
					normalProfile.type = 0;
					profileManager.applyProfile(normalProfile);

					AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					int ringerMode = audioManager.getRingerMode();

					// Saved after applyProfile, so it records the ringer mode that type 0
					// produced.
					profileManager.saveAutoRingerMode(ringerMode);
				}

				// check that Normal profile is not volume locked
				if (!normalProfile.autoSync) {
					normalProfile.autoSync = true;
					profileManager.applyProfile(normalProfile);
				}
			}
			handled = true;
		} else if ("enableServiceNotification".equals(key)) {
			// Starts the service whether the option was turned on or off.
			startService(new Intent(this, AudioConcertService.class));
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Starts as true and is cleared only for unknown keys. When the click listener runs, the
		// checkbox has already toggled, so isChecked gives the new state.
		boolean handled = true;
		String key = preference.getKey();
		if ("enable_link_ring_and_noti".equals(key)) {
			DeviceUtils.setNotificationsUseRingVolume(this, linkRingPref.isChecked());
		} else if ("enable_alarm_in_silent".equals(key)) {
			DeviceUtils.setAlarmUnaffectedByRinger(this, alarmInSilentPref.isChecked());
		} else if ("restore_default".equals(key)) {
			// Shows the managed dialog that onCreateDialog builds for this id.
			showDialog(R.id.dialog_restore_default);
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the device-backed checkboxes each time the screen comes to the front.
		refreshCheckStates();
	}
}
