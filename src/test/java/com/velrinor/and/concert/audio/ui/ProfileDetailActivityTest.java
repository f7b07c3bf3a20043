/*
 * Drives ProfileDetailActivity for one stored profile: it moves the volume bars, picks lock and
 * ringer options and leaves with back. It then checks the toast, the result, the broadcast and the
 * stored AudioProfile, and that VolumeController.switchProfile puts the saved values on
 * AudioManager. open() builds the screen from a profile_id extra, and release() imitates a
 * finished drag.
 */
package com.velrinor.and.concert.audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.VolumeController;
import com.velrinor.and.concert.audio.provider.AudioProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailActivityTest {

	private static ProfileDetailActivity open(int profileId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailActivity.class)
				.putExtra("profile_id", profileId);
		ProfileDetailActivity activity = Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
		// Idled so work the screen posts while loading its profile has run before a test touches
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void release(Activity activity, int seekId, int progress) {
		SeekBar seek = (SeekBar) activity.findViewById(seekId);
		// setProgress reports its change with fromUser false, so onStopTrackingTouch is called
		// next, as when a finger lifts, to hand the value over.
		seek.setProgress(progress);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
	}

	@Test
	public void savedLevelAndLockAreWhatTheProfileSwitchApplies() {
		ProfileDetailActivity activity = open(1);
		assertEquals("Headset", activity.getTitle());
		release(activity, R.id.seek_media, 5);
		// Menu item id 2 is the one whose effect is autoSync turned off in the stored profile,
		// which is read back below.
		shadowOf(activity).clickMenuItem(2);
		// Leaving by back is what saves: the toast, RESULT_OK and the stored values all follow
		// from it.
		activity.onBackPressed();

		assertEquals("Profile saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		VolumeController controller = VolumeController.create(activity);
		AudioProfile stored = controller.getProfile(1);
		assertEquals(5, stored.musicVolume);
		assertFalse(stored.autoSync);

		controller.switchProfile(1);
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void barsAndRingerModeMapToTheStreamsTheySet() {
		ProfileDetailActivity activity = open(2);
		release(activity, R.id.seek_alarm, 3);
		release(activity, R.id.seek_notification, 4);
		release(activity, R.id.seek_ring, 5);
		release(activity, R.id.seek_system, 6);
		release(activity, R.id.seek_voice_call, 2);
		// Profile 2 offers Sound, Vibrate and Leave unchanged: choose Vibrate.
		Spinner spinner = (Spinner) activity.findViewById(R.id.ringer_mode_spinner);
		assertEquals(3, spinner.getCount());
		spinner.setSelection(1);
		// Idled so the selection reaches the activity before back is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		activity.onBackPressed();

		// Auto profiles tell the service to apply the change.
		Intent changed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.velrinor.and.concert.audio.profile_changed", changed.getAction());
		assertEquals(2, changed.getIntExtra("profile_id", -1));

		VolumeController controller = VolumeController.create(activity);
		controller.switchProfile(2);
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Ringer mode and voice-call level are checked on AudioManager after the switch, while the
		// other four levels are checked in storage.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
		assertEquals(2, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		AudioProfile stored = controller.getProfile(2);
		assertEquals(3, stored.alarmVolume);
		assertEquals(4, stored.notificationVolume);
		assertEquals(5, stored.ringVolume);
		assertEquals(6, stored.systemVolume);
		assertTrue(stored.autoSync);
	}
}
