/*
 * Checks the preference screens: AudioPreferenceFragment inside AudioPreferencesActivity, and
 * AudioPreferencesLegacyActivity. Each test changes a value, then either restores defaults through
 * a confirm dialog or calls a preference listener by hand. It reads the result back from
 * SettingsPrefs, AudioPrefs, DeviceUtils, VolumeController or system settings. confirmLatestDialog
 * presses the newest dialog's positive button and idles so the click's work finishes.
 */
package com.velrinor.and.concert.audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.AudioPrefs;
import com.velrinor.and.concert.audio.device.DeviceUtils;
import com.velrinor.and.concert.audio.device.SettingsPrefs;
import com.velrinor.and.concert.audio.device.VolumeController;
import com.velrinor.and.concert.audio.provider.AudioProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static void confirmLatestDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AudioPreferenceFragment openedFragment(ActivityController<AudioPreferencesActivity> controller) {
		// The fragment is reached through the platform fragment manager, not the support one.
		// Calling this again after recreate finds the new fragment.
		return (AudioPreferenceFragment) controller.get().getFragmentManager().findFragmentById(R.id.content);
	}

	private static AudioPreferenceFragment openFragment() {
		return openedFragment(Robolectric.buildActivity(AudioPreferencesActivity.class).setup());
	}

	@Test
	public void fragmentStoresACheckboxAndRestoresDefaults() {
		AudioPreferenceFragment fragment = openFragment();
		// From Jelly Bean MR2 on the notification checkbox gives way to the app-details entry.
		assertNull(fragment.findPreference("enableServiceNotification"));
		CheckBoxPreference messageBox = (CheckBoxPreference) fragment.findPreference("enableMessageBox");
		messageBox.setChecked(false);
		assertFalse(SettingsPrefs.isMessageBoxEnabled(fragment.getActivity()));

		shadowOf(fragment.getActivity()).clickMenuItem(1);
		// Menu item 1 shows the restore dialog through a fragment transaction; running it now
		// makes the dialog exist before it is confirmed.
		fragment.getFragmentManager().executePendingTransactions();
		confirmLatestDialog();
		assertTrue(messageBox.isChecked());
		assertTrue(SettingsPrefs.isMessageBoxEnabled(fragment.getActivity()));
	}

	@Test
	public void restoreDefaultsDialogStillResetsAfterTheScreenIsRecreated() {
		ActivityController<AudioPreferencesActivity> controller = Robolectric.buildActivity(AudioPreferencesActivity.class).setup();
		((CheckBoxPreference) openedFragment(controller).findPreference("enableMessageBox")).setChecked(false);
		shadowOf(controller.get()).clickMenuItem(1);
		controller.get().getFragmentManager().executePendingTransactions();
		// Recreating after the dialog is shown checks that the restored dialog still resets. The
		// checkbox is looked up again because the old fragment is gone.
		controller.recreate();
		confirmLatestDialog();
		assertTrue(SettingsPrefs.isMessageBoxEnabled(controller.get()));
		assertTrue(((CheckBoxPreference) openedFragment(controller).findPreference("enableMessageBox")).isChecked());
	}

	@Test
	public void alarmInSilentCheckboxWritesTheRingerStreams() {
		AudioPreferenceFragment fragment = openFragment();
		Context context = fragment.getActivity();
		Settings.System.putInt(context.getContentResolver(), "mode_ringer_streams_affected", 38);
		// onResume reads the system setting again, and with 38 stored the box must show checked.
		fragment.onResume();
		assertTrue(fragment.alarmInSilentPref.isChecked());

		fragment.alarmInSilentPref.setChecked(false);
		// setChecked does not fire the click listener, so it is called by hand. Unchecking adds
		// the alarm bit, 1 << STREAM_ALARM = 16, turning 38 into 54.
		fragment.alarmInSilentPref.getOnPreferenceClickListener().onPreferenceClick(fragment.alarmInSilentPref);
		assertEquals(54, Settings.System.getInt(context.getContentResolver(), "mode_ringer_streams_affected", 0));
		assertFalse(DeviceUtils.isAlarmUnaffectedByRinger(context));
	}

	@Test
	public void legacyScreenStoresACheckboxAndRestoresDefaults() {
		AudioPreferencesLegacyActivity activity = Robolectric.buildActivity(AudioPreferencesLegacyActivity.class).setup().get();
		CheckBoxPreference voice = (CheckBoxPreference) activity.findPreference("enable_voice_message");
		voice.setChecked(true);
		assertTrue(SettingsPrefs.isVoiceMessageEnabled(activity));

		Preference restore = activity.findPreference("restore_default");
		// true means the click was handled. The dialog it opens sets the voice checkbox back to
		// its unchecked default.
		assertTrue(activity.onPreferenceClick(restore));
		confirmLatestDialog();
		assertFalse(voice.isChecked());
		assertFalse(SettingsPrefs.isVoiceMessageEnabled(activity));
	}

	@Test
	public void turningTheNormalProfileOffResetsItToFollowThePhoneUnlocked() {
		AudioPreferenceFragment fragment = openFragment();
		Context context = fragment.getActivity();
		VolumeController controller = VolumeController.create(context);
		AudioProfile normal = controller.getProfile(0);
		// Normal gets a non-default type and the lock, and the phone is put in vibrate, so the
		// reset below has each of these to act on.
		normal.type = 3;
		normal.autoSync = false;
		controller.applyProfile(normal);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

		Preference pref = fragment.findPreference("connect_use_normal_profile");
		// The change listener is called directly with false. The stored profile must come back as
		// type 0 with autoSync on, and the phone's current ringer mode, vibrate, is kept as the
		// auto ringer mode.
		pref.getOnPreferenceChangeListener().onPreferenceChange(pref, false);
		AudioProfile stored = controller.getProfile(0);
		assertEquals(0, stored.type);
		assertTrue(stored.autoSync);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, AudioPrefs.getAutoRingerMode(context));
	}
}
