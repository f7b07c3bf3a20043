/*
 * Runs AudioConcertService under Robolectric and checks it from the outside: profile switches on
 * headset and Bluetooth broadcasts, silence for the sticky state at start, which volume changes
 * get stored, which ringer changes get restored, the start at boot, and voice clips. Broadcasts go
 * through the application, and the main looper is idled so receivers run before the asserts.
 * lastPriority scans the recorded broadcasts from newest to oldest for the priority action and
 * returns its profile_id, or -1 if none was sent.
 */
package com.velrinor.and.concert.audio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.AudioPrefs;
import com.velrinor.and.concert.audio.device.SettingsPrefs;
import com.velrinor.and.concert.audio.device.VolumeController;
import com.velrinor.and.concert.audio.provider.AudioProfile;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioConcertServiceTest {
	private Application app;
	private AudioManager audioManager;
	private VolumeController controller;

	@Before
	public void setUp() {
		// The flag is static, so a value left by an earlier test would hide volume changes.
		VolumeController.setIgnoreChanges(false);
		app = RuntimeEnvironment.getApplication();
		audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		controller = VolumeController.create(app);
	}

	private void startService() {
		// create registers the receiver before startCommand runs onStartCommand, the order of a
		// real start.
		Robolectric.buildService(AudioConcertService.class).create().startCommand(0, 1);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Broadcast delivery is queued on the main looper; idling the looper runs the receiver
		// now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void plug(int state) {
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
	}

	private void volumeChanged(int stream, int value) {
		// The stream is moved first, so the live level matches the value the broadcast reports.
		audioManager.setStreamVolume(stream, value, 0);
		send(new Intent("android.media.VOLUME_CHANGED_ACTION")
				.putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream)
				.putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", value));
	}

	private int lastPriority() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("com.velrinor.and.concert.audio.ACTION_CONNECT_PRIORITY_CHANGED".equals(sent.get(i).getAction())) {
				return sent.get(i).getIntExtra("profile_id", -1);
			}
		}
		return -1;
	}

	@Test
	public void headsetAndBluetoothSwitchProfilesAndBack() {
		startService();
		// With no Bluetooth device connected, the headset picks profile 1, whose default music
		// level is 1.
		plug(1);
		assertEquals(1, controller.getCurrentProfile());
		assertEquals(1, lastPriority());
		assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Headset connected", ShadowToast.getTextOfLatestToast());

		// Bluetooth takes over from the headset: profile 2 with music 2.
		send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		assertEquals(2, controller.getCurrentProfile());
		assertEquals(2, lastPriority());
		assertEquals(2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Plugging in again keeps Bluetooth's profile.
		plug(1);
		assertEquals(2, controller.getCurrentProfile());

		// Dropping Bluetooth with the headset still plugged falls back to 1; unplugging then goes
		// to 0, since nothing is left connected.
		send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		assertEquals(1, controller.getCurrentProfile());
		assertEquals(1, lastPriority());

		plug(0);
		assertEquals(0, controller.getCurrentProfile());
		assertEquals(0, lastPriority());
		assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Headset disconnected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headsetStateHandedBackOnStartIsNotAnnounced() {
		controller.switchProfile(1);
		// Registration replays this sticky unplug. Profile 1 was current, so onEvent moves to 0
		// without a toast.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		startService();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, controller.getCurrentProfile());

		plug(1);
		assertEquals(1, controller.getCurrentProfile());
		assertEquals("Headset connected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void volumeChangesAreStoredInAnAutoProfileOnly() {
		startService();
		// Profile 0 starts with autoSync on, so the 6 is stored and also becomes the silent media
		// volume.
		volumeChanged(AudioManager.STREAM_MUSIC, 6);
		assertEquals(6, controller.getProfile(0).musicVolume);
		assertEquals(6, AudioPrefs.getSilentMediaVolume(app));

		AudioProfile normal = controller.getProfile(0);
		// With autoSync off, the 8 is not written back and the stored 6 stays.
		normal.autoSync = false;
		controller.applyProfile(normal);
		volumeChanged(AudioManager.STREAM_MUSIC, 8);
		assertEquals(6, controller.getProfile(0).musicVolume);

		// The controller's own writes are not recorded either.
		normal.autoSync = true;
		controller.applyProfile(normal);
		VolumeController.setIgnoreChanges(true);
		volumeChanged(AudioManager.STREAM_MUSIC, 9);
		assertEquals(6, controller.getProfile(0).musicVolume);
	}

	@Test
	public void ringerChangeMadeByTheControllerIsNotRestored() {
		controller.getProfile(0);
		AudioProfile headset = controller.getProfile(1);
		// Type 1 forces RINGER_MODE_NORMAL, so plugging in changes the mode from vibrate and marks
		// the change as the controller's.
		headset.type = 1;
		controller.applyProfile(headset);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		startService();
		plug(1);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());

		audioManager.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
		// The first ringer broadcast only clears that mark, so the ring level of 6, set outside
		// the profile, is kept.
		send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_RING));
		// A change from outside puts the profile's levels back.
		send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		assertEquals(headset.ringVolume, audioManager.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void bootStartsTheServiceOnlyWhileItsSwitchIsOn() {
		// Nothing has turned the connect service off, so the boot broadcast starts it.
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(AudioConcertService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		SettingsPrefs.setConnectServiceEnabled(app, false);
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// getNextStartedService takes each recorded start off the list, so null means this boot
		// started nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void voiceMessagePlaysTheClipOfItsEvent() {
		// The voice setting lives in the default preferences, not in the profiles file.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_voice_message", true).commit();
		startService();
		plug(1);
		// The headset event queued a start of the voice service with the headset_on raw id.
		Intent voice = shadowOf(app).getNextStartedService();
		assertEquals(VoicePlaybackService.class.getName(), voice.getComponent().getClassName());
		assertEquals(R.raw.headset_on, voice.getIntExtra("com.velrinor.and.concert.audio.EXTRA_VOICE_ID", -1));

		// Registers a 300 ms clip for that resource so the shadow player can prepare it; the
		// create listener keeps the shadow of the player the service builds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
				+ "/" + R.raw.headset_on), new ShadowMediaPlayer.MediaInfo(300, 0));
		final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
		VoicePlaybackService service = Robolectric.buildService(VoicePlaybackService.class, voice)
				.create().startCommand(0, 1).get();
		assertEquals(R.raw.headset_on, played[0].getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
		// Advancing 300 ms reaches the end of the clip, whose completion callback stops the
		// service.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertTrue(shadowOf(service).isStoppedBySelf());

		// No clip id: nothing plays.
		VoicePlaybackService silent = Robolectric.buildService(VoicePlaybackService.class)
				.create().startCommand(0, 2).get();
		assertTrue(shadowOf(silent).isStoppedBySelf());
	}
}
