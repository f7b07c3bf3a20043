/*
 * Runs in the background and routes headset, Bluetooth, volume, ringer and profile-change
 * broadcasts into one VolumeController. onCreate builds the controller and registers a single
 * ConnectEventReceiver for all six actions, and onDestroy unregisters it. onStartCommand decides
 * whether the service runs in the foreground. Every event goes through onEvent, which updates the
 * controller's connection flags, picks profile 0, 1 or 2 and broadcasts the result. The static
 * ignore-changes flag and the controller's ringer-changed mark keep the controller's own writes
 * from counting as the user's.
 */
package com.velrinor.and.concert.audio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.DeviceUtils;
import com.velrinor.and.concert.audio.device.SettingsPrefs;
import com.velrinor.and.concert.audio.device.VolumeController;
import com.velrinor.and.concert.audio.ui.MainActivity;

/**
 * Joins the VolumeController to the phone's broadcasts while it runs: headset and Bluetooth
 * connections switch profiles, volume and ringer changes are recorded or undone.
 */
public class AudioConcertService extends Service {
	/**
	 * A broadcast with this action carries a profile_id extra, and onEvent reapplies that profile.
	 */
	private static final String ACTION_PROFILE_CHANGED = "com.velrinor.and.concert.audio.profile_changed";
	/**
	 * Matched as a literal string; onEvent reads the stream type and the new value from its
	 * extras.
	 */
	private static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";

	private VolumeController controller;
	private AudioManager audioManager;
	private BroadcastReceiver eventReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		controller = VolumeController.create(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The headset plug action is sticky, so registering delivers its last state at once; the
		// receiver flags that delivery so onEvent sets the profile without announcing it.
		eventReceiver = new ConnectEventReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(ACTION_VOLUME_CHANGED);
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(ACTION_PROFILE_CHANGED);
		registerReceiver(eventReceiver, filter);
	}

	/**
	 * From Jelly Bean MR2 on the notification always shows: the settings screen sends the user to
	 * the app's details to hide it instead.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (SettingsPrefs.isServiceNotificationEnabled(this) || DeviceUtils.isJellyBeanMr2OrLater()) {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
			// The text shows the name of the profile that is current when the command arrives.
			Notification notification = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(controller.getProfile(controller.getCurrentProfile()).name)
					.setContentIntent(contentIntent)
					.setOngoing(true)
					.build();
			// Id 1 names this notification; stopForeground(true) here and in onDestroy removes it
			// again.
			startForeground(1, notification);
		} else {
			stopForeground(true);
		}
		// START_STICKY has the system recreate the service after it is killed, which registers the
		// receiver again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops events from reaching the controller while the service is being
		// torn down.
		unregisterReceiver(eventReceiver);
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The headset state that the registration hands back sets the profile but is not announced:
	 * no connection changed.
	 */
	final void onEvent(Intent intent, boolean initialSticky) {
		String action = intent.getAction();
		if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			// A state of 1 means plugged; any other value, including a missing extra read as 0, is
			// treated as unplugged.
			if (intent.getIntExtra("state", 0) == 1) {
				controller.setHeadsetConnected(true);
				// A connected Bluetooth device keeps its profile.
				if (!controller.isBluetoothConnected()) {
					switchTo(1);
				}
				if (!initialSticky) {
					controller.notifyHeadsetEvent(R.string.msg_headset_on);
				}
			} else {
				controller.setHeadsetConnected(false);
				// Only the headset's own profile is left on unplug: from 1 it goes to 2 if
				// Bluetooth is still up, otherwise to 0, and a profile that Bluetooth chose stays
				// put.
				if (controller.getCurrentProfile() == 1) {
					switchTo(controller.isBluetoothConnected() ? 2 : 0);
				}
				if (!initialSticky) {
					controller.notifyHeadsetEvent(R.string.msg_headset_off);
				}
			}
			// Sent after every plug event, even when the profile did not change, so listeners
			// always get the current id.
			sendPriorityChanged();
		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
				|| BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			// The profile switch for Bluetooth happens inside the controller, not here: an ACL
			// connect moves to profile 2, and a disconnect with a headset still plugged returns to
			// 1.
			controller.setBluetoothConnected(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action));
			sendPriorityChanged();
		} else if (ACTION_VOLUME_CHANGED.equals(action)) {
			// The controller's own writes are not the user's changes.
			if (!VolumeController.isIgnoreChanges()) {
				int stream = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
				int value = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
				// A value that already equals the profile's level is skipped. Otherwise it is
				// recorded under the current ringer mode and offered as the silent media volume,
				// and stored profiles change only when autoSync is on.
				if (!controller.isProfileValueMatching(stream, value)) {
					controller.setProfileVolume(stream, value, audioManager.getRingerMode());
					controller.updateSilentMediaVolume(stream, value);
				}
			}
			// Widgets are redrawn even for ignored changes, so their bars follow the real level.
			controller.refreshWidgets();
		} else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
			// A mode the controller set itself is kept; any other change is put back.
			if (controller.getRingerChanged()) {
				controller.setRingerChanged(false);
			} else {
				controller.restoreProfile();
			}
			controller.refreshWidgets();
		} else if (ACTION_PROFILE_CHANGED.equals(action)) {
			// The value is -1 when the sender left out profile_id, and reapplyProfile gets it as
			// is.
			controller.reapplyProfile(intent.getIntExtra("profile_id", -1));
		}
	}

	/**
	 * Both controller calls get the same id, in this order, whenever a connection picks a profile.
	 */
	private void switchTo(int profileId) {
		controller.switchProfile(profileId);
		controller.setProfileIndex(profileId);
	}

	private void sendPriorityChanged() {
		// Receivers learn from profile_id which profile the connections chose.
		Intent changed = new Intent("com.velrinor.and.concert.audio.ACTION_CONNECT_PRIORITY_CHANGED");
		changed.putExtra("profile_id", controller.getCurrentProfile());
		sendBroadcast(changed);
	}
}
