/*
 * Checks VolumeController against Robolectric's shadowed AudioManager: profile switching and
 * ringer modes, the first capture of profile 0, the one-time stream-link probe, the restore on
 * each tick, and profiles with autoSync off. setUp clears the static ignore-changes flag before
 * each test, because the probe and switches leave it set and it would carry over. store writes
 * known levels into a slot through applyProfile, so a later switchProfile has values to check.
 */
package com.velrinor.and.concert.audio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.velrinor.and.concert.audio.provider.AudioProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeControllerTest {
	private Context context;
	private AudioManager audioManager;
	private VolumeController controller;

	@Before
	public void setUp() {
		VolumeController.setIgnoreChanges(false);
		context = RuntimeEnvironment.getApplication();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		controller = VolumeController.create(context);
	}

	/**
	 * Levels step up by one from level: store(1, 1, 1) gives alarm 1, music 2, notification 3,
	 * ring 4, system 5 and voice call 6.
	 */
	private void store(int id, int type, int level) {
		AudioProfile profile = controller.getProfile(id);
		profile.type = type;
		profile.alarmVolume = level;
		profile.musicVolume = level + 1;
		profile.notificationVolume = level + 2;
		profile.ringVolume = level + 3;
		profile.systemVolume = level + 4;
		profile.voiceCallVolume = level + 5;
		controller.applyProfile(profile);
	}

	@Test
	public void switchSetsTheRingerModeByTypeAndEachStreamItsLevel() {
		// Profile 0 is captured here, before the ringer moves, so the later switch to 0 finds a
		// stored profile.
		controller.getProfile(0);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// Type 1 gives RINGER_MODE_NORMAL, overriding the vibrate mode set just above, and the
		// switch marks the change as the controller's own.
		store(1, 1, 1);
		controller.switchProfile(1);
		assertEquals(1, controller.getCurrentProfile());
		assertTrue(controller.getRingerChanged());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
		assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
		assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		// Types 2, 3 and 4 give silent, vibrate and vibrate; the same slot is rewritten and
		// switched each time.
		store(2, 2, 1);
		controller.switchProfile(2);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
		store(2, 3, 1);
		controller.switchProfile(2);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
		store(2, 4, 1);
		controller.switchProfile(2);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
		// Type 0 follows the phone's own mode, kept as the auto ringer mode.
		AudioPrefs.setAutoRingerMode(context, AudioManager.RINGER_MODE_SILENT);
		controller.switchProfile(0);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
	}

	@Test
	public void theNormalProfileIsCapturedFromLiveLevelsWithTheRingerForcedNormal() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// The first read of profile 0 builds it from the live levels, e.g. music 9. It saves the
		// vibrate mode as the auto ringer mode and then forces the ringer to normal.
		AudioProfile normal = controller.getProfile(0);
		assertEquals(0, normal.id);
		assertEquals("Normal", normal.name);
		assertEquals(9, normal.musicVolume);
		assertTrue(normal.autoSync);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, AudioPrefs.getAutoRingerMode(context));
		// The phone's mode comes back after half a second.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
		// Advancing the main looper by exactly 500 ms runs the posted restore.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
		// Ids without a slot give no profile.
		assertEquals(-1, controller.getProfile(7).id);
	}

	@Test
	public void streamLinkProbeRunsOnceAndPutsTheRingLevelBack() {
		// Ring starts at 3 so the test can check that the probe puts it back.
		audioManager.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		controller.initializeVolumes();
		assertTrue(AudioPrefs.isInitLinkedAudioStream(context));
		// Robolectric's streams move alone: no link is found.
		assertFalse(AudioPrefs.isLinkRingAndNotification(context));
		assertFalse(AudioPrefs.isLinkRingAndNotificationSystem(context));
		assertFalse(controller.isRingAndNotificationLinked());
		assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_RING));
		assertTrue(VolumeController.isIgnoreChanges());
	}

	@Test
	public void streamLinkProbeWaitsWhenNoLevelIsFree() {
		// With a maximum of 3, ring at 1 and notification at 2, the probe has no free level to
		// try, so it does not mark itself done and leaves ring alone.
		shadowOf(audioManager).setStreamMaxVolume(3);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
		controller.initializeVolumes();
		assertFalse(AudioPrefs.isInitLinkedAudioStream(context));
		assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void tickPutsADriftedStreamBackToTheProfileLevel() {
		// switchProfile leaves the static ignore flag set, and the +2 drift below is made behind
		// the controller's back.
		controller.switchProfile(0);
		int level = controller.getProfile(0).alarmVolume;
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, level + 2, 0);

		// While the controller's own writes are being ignored, nothing is restored.
		controller.onTick();
		assertEquals(level + 2, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
		// With the flag cleared, the next tick compares the live levels with profile 0 and writes
		// the alarm level back.
		VolumeController.setIgnoreChanges(false);
		controller.onTick();
		assertEquals(level, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void lockedProfileKeepsEditsOutOfStorageUntilTheNextSwitch() {
		// autoSync false locks the headset profile, and applyProfile stores that before the
		// switch.
		AudioProfile headset = controller.getProfile(1);
		headset.autoSync = false;
		controller.applyProfile(headset);
		controller.switchProfile(1);

		// The edit changes the level held for the running profile, so 1 no longer matches. The
		// stored profile still has music 1, and switching again reloads that 1.
		controller.setProfileVolume(AudioManager.STREAM_MUSIC, 6, AudioManager.RINGER_MODE_NORMAL);
		assertFalse(controller.isProfileValueMatching(AudioManager.STREAM_MUSIC, 1));
		assertEquals(1, controller.getProfile(1).musicVolume);
		controller.switchProfile(1);
		assertTrue(controller.isProfileValueMatching(AudioManager.STREAM_MUSIC, 1));
	}
}
