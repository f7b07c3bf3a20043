/*
 * Shows one seek bar and value label per audio stream (alarm, media, notification, ring, system
 * and voice call) and writes user changes through VolumeController. onCreate sets up the audio
 * manager, the controller and the telephony flag. onViewCreated binds the views, trims or hides
 * rows according to which streams the controller reports as linked, then fills the bars with
 * refreshVolumes. While resumed, a VolumeChangeReceiver registered for ringer-mode and volume
 * broadcasts calls refreshVolumes again, so the bars, their enabled state and the ringer menu icon
 * track changes made elsewhere. A ringer-mode submenu in the action bar sets the ringer mode
 * directly on AudioManager.
 */
package com.velrinor.and.concert.audio.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.AudioPrefs;
import com.velrinor.and.concert.audio.device.DeviceUtils;
import com.velrinor.and.concert.audio.device.VolumeController;

public class VolumeTabFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

	private AudioManager audioManager;

	private VolumeChangeReceiver changeReceiver;

	private SeekBar alarmSeek;

	private SeekBar mediaSeek;

	private SeekBar systemSeek;

	private SeekBar notificationSeek;

	private SeekBar ringSeek;

	private SeekBar voiceCallSeek;

	private TextView alarmText;

	private TextView mediaText;

	private TextView notificationText;

	private TextView ringText;

	private TextView systemText;

	private TextView voiceCallText;

	/**
	 * Created in onCreate; it reports which streams are linked, which drives the row layout, and
	 * it applies every user-made volume change.
	 */
	private VolumeController volumeController;

	private boolean useRingHeader;

	/**
	 * Null until onCreateOptionsMenu runs, which is why refreshVolumes checks it before updating
	 * the icon.
	 */
	private MenuItem ringerModeItem;

	/**
	 * Get the appropriate ringer icon for a given ringermode.
	 * 
	 * @param state
	 *            the current ringer mode, from RINGER_MODE_NORMAL,
	 *            RINGER_MODE_SILENT, or RINGER_MODE_VIBRATE
	 * @return the resource identifier of an icon based for that state
	 */
	private int getRingerIcon(int state) {

		// Any mode other than silent or vibrate, including RINGER_MODE_NORMAL, falls through to
		// the plain ring icon.
		if (state == AudioManager.RINGER_MODE_SILENT) {
			return R.drawable.ic_audio_ring_notif_mute_am;
		} else if (state == AudioManager.RINGER_MODE_VIBRATE) {
			return R.drawable.ic_audio_ring_notif_vibrate_am;
		}

		return R.drawable.ic_audio_ring_notif_am;
	}

	/**
	 * For each of the volume streams, get the volume from AudioManager and
	 * update the UI
	 */
	final void refreshVolumes() {
		// Besides onViewCreated, this runs on every broadcast seen by VolumeChangeReceiver, so it
		// does nothing once the fragment has no activity or the activity is finishing.
		if ((getActivity() != null) && !getActivity().isFinishing()) {

			// A changed progress calls onProgressChanged with fromUser false, so the value labels
			// update without the volume being written back to the stream.
			alarmSeek.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_ALARM));
			mediaSeek.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
			notificationSeek.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
			ringSeek.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_RING));
			systemSeek.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_SYSTEM));
			voiceCallSeek.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

			// Ringer-affected bars are usable only in normal mode; in vibrate mode, for example,
			// enabled is false and the notification and system bars are disabled.
			boolean enabled = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
			if (ringerModeItem != null) {
				Drawable icon = getResources().getDrawable(
						getRingerIcon(audioManager.getRingerMode()));
				// Before Ice Cream Sandwich the icon is tinted black with SRC_ATOP, the same
				// treatment as in onCreateOptionsMenu.
				if (!DeviceUtils.isIceCreamSandwichOrLater()) {
					icon.setColorFilter(getResources().getColor(
							R.color.black), PorterDuff.Mode.SRC_ATOP);
				}
				ringerModeItem.setIcon(icon);
			}

			// When DeviceUtils reports that alarms ignore the ringer, the alarm bar stays enabled
			// in every ringer mode.
			if (DeviceUtils.isAlarmUnaffectedByRinger(getActivity())) {
				alarmSeek.setEnabled(true);
			} else {
				alarmSeek.setEnabled(enabled);
			}

			// The media bar follows the ringer mode only on devices without telephony; with
			// telephony its enabled state is not changed here.
			if (!useRingHeader) {
				mediaSeek.setEnabled(enabled);
			}
			if (notificationSeek != null) {
				notificationSeek.setEnabled(enabled);
			}
			if (systemSeek != null) {
				systemSeek.setEnabled(enabled);
			}
		}
	}

	/**
	 * Hides rows instead of removing them. It is used before Honeycomb on devices with telephony and
	 * runs again on every resume, so the rows follow the controller's current state. A linked
	 * notification stream folds into the ringer row, and a linked system stream also hides the system
	 * rows. Only the notification rows are shown again in the last branch.
	 */
	private void updateRowVisibility(View v) {

		TextView ringerHeading = (TextView) v.findViewById(R.id.txt_ring_header);
		// Handle the notification bar
		if (volumeController.isRingAndNotificationLinked()) {
			ringerHeading.setText(R.string.volume_noti_and_ring);

			v.findViewById(R.id.row_notification_header).setVisibility(View.GONE);
			v.findViewById(R.id.row_notification_body).setVisibility(View.GONE);

		} else if (volumeController.isRingNotificationAndSystemLinked()) {

			ringerHeading.setText(R.string.volume_noti_and_ring);

			v.findViewById(R.id.row_notification_header).setVisibility(View.GONE);
			v.findViewById(R.id.row_notification_body).setVisibility(View.GONE);

			v.findViewById(R.id.row_system_header).setVisibility(View.GONE);
			v.findViewById(R.id.row_system_body).setVisibility(View.GONE);

		} else {
			ringerHeading.setText(R.string.volume_ring);
			v.findViewById(R.id.row_notification_header).setVisibility(View.VISIBLE);
			v.findViewById(R.id.row_notification_body).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One receiver instance serves both filters and is reused across resumes unless onPause
	 * cleared it; each broadcast ends in refreshVolumes.
	 */
	private void registerRingerReceivers() {

		if (changeReceiver == null) {
			changeReceiver = new VolumeChangeReceiver(this);
		}

		getActivity().registerReceiver(changeReceiver,
				new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
		getActivity().registerReceiver(changeReceiver,
				new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
	}

	/**
	 * A single unregisterReceiver call drops the receiver from both filters registered in
	 * registerRingerReceivers, and the field is then nulled so the next onResume builds a new one.
	 * Any exception is ignored and leaves the field as it was.
	 */
	private void unregisterRingerReceivers() {

		try {
			if (changeReceiver != null) {
				getActivity().unregisterReceiver(changeReceiver);
				changeReceiver = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * useRingHeader records whether the device has telephony and decides in onViewCreated whether
	 * the ring rows are kept, and in onResume whether they are updated. Volumes are initialized
	 * before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		volumeController = VolumeController.create(getActivity());
		useRingHeader = DeviceUtils.hasTelephony(getActivity());

		setHasOptionsMenu(true);

		volumeController.initializeVolumes();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Without an attached activity no menu items are added.
		if (getActivity() == null) {
			return;
		}
		SubMenu ringerMode = menu
				.addSubMenu(R.string.volume_ringer_mode);
		// Item ids 2, 3 and 4 are the ones onOptionsItemSelected switches on, so they must stay in
		// step with it; the third add argument fixes the order normal, silent, vibrate.
		ringerMode
				.add(0, 2, 0, R.string.ringer_mode_normal);

		// The silent choice is offered on every version before Lollipop, and from Lollipop on only
		// when the AudioPrefs flag for detecting silent mode is set.
		if (!DeviceUtils.isLollipopOrLater()
				|| AudioPrefs
						.isDetectRingerModeSilent(getActivity())) {
			ringerMode
					.add(0, 3, 1, R.string.ringer_mode_silent);
		}
		ringerMode
				.add(0, 4, 2, R.string.ringer_mode_vibrate);

		// The submenu's own item is kept so its icon can follow the current ringer mode, here and
		// in refreshVolumes.
		ringerModeItem = ringerMode.getItem();

		Drawable icon = getResources().getDrawable(
				getRingerIcon(audioManager.getRingerMode()));
		if (!DeviceUtils.isIceCreamSandwichOrLater()) {
			icon.setColorFilter(getResources().getColor(R.color.black),
					PorterDuff.Mode.SRC_ATOP);
		}
		ringerModeItem.setIcon(icon);
		MenuItemCompat.setShowAsAction(ringerModeItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_volume_tab, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Ids other than 2, 3 and 4 return false so other menu handlers can take them.
		boolean handledEvent = true;
		switch (item.getItemId()) {
		case 2:
			// The new mode is not pushed to the UI here; the ringer-mode broadcast picked up by
			// the receiver refreshes the bars and icon while the fragment is resumed.
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case 3:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		case 4:

			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			break;
		default:
			handledEvent = false;
			break;
		}
		return handledEvent;
	}

	@Override
	public void onPause() {

		super.onPause();
		// Ringer and volume broadcasts are not received while paused; onResume registers the
		// receiver again.
		unregisterRingerReceivers();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Only user-initiated changes are applied to the stream volume
		switch (seekBar.getId()) {
		case R.id.seek_media:
			if (fromUser) {
				volumeController.setStreamVolume(
						AudioManager.STREAM_MUSIC, progress);
			}
			// The label is formatted with the progress and the bar's max, for example 5 and 15
			// when progress is 5 and getMax returns 15.
			mediaText.setText(getString(R.string.volume_text, progress, seekBar.getMax()));
			break;
		case R.id.seek_alarm:
			if (fromUser) {
				volumeController.setStreamVolume(
						AudioManager.STREAM_ALARM, progress);
			}
			alarmText.setText(getString(R.string.volume_text, progress, seekBar.getMax()));
			break;
		case R.id.seek_ring:
			if (fromUser) {
				volumeController.setStreamVolume(
						AudioManager.STREAM_RING, progress);
			}
			ringText.setText(getString(R.string.volume_text, progress, seekBar.getMax()));
			break;
		case R.id.seek_notification:
			if (fromUser) {
				volumeController.setStreamVolume(
						AudioManager.STREAM_NOTIFICATION, progress);
			}
			notificationText.setText(getString(R.string.volume_text, progress, seekBar.getMax()));
			break;
		case R.id.seek_system:
			if (fromUser) {
				volumeController.setStreamVolume(
						AudioManager.STREAM_SYSTEM, progress);
			}
			systemText.setText(getString(R.string.volume_text, progress, seekBar.getMax()));
			break;
		case R.id.seek_voice_call:
			if (fromUser) {
				volumeController.setStreamVolume(
						AudioManager.STREAM_VOICE_CALL, progress);
			}
			voiceCallText.setText(getString(R.string.volume_text, progress, seekBar.getMax()));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without telephony onViewCreated removed the ring rows, so there is nothing to update.
		if (useRingHeader && !DeviceUtils.isHoneycombOrLater()) {
			// getView returns the view built in onCreateView, so the hidden rows are reconsidered
			// on each resume before the receiver is registered.
			updateRowVisibility(getView());
		}

		registerRingerReceivers();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		alarmSeek = (SeekBar) view.findViewById(R.id.seek_alarm);
		mediaSeek = (SeekBar) view.findViewById(R.id.seek_media);
		notificationSeek = (SeekBar) view.findViewById(R.id.seek_notification);
		ringSeek = (SeekBar) view.findViewById(R.id.seek_ring);
		systemSeek = (SeekBar) view.findViewById(R.id.seek_system);
		voiceCallSeek = (SeekBar) view.findViewById(R.id.seek_voice_call);

		alarmText = (TextView) view.findViewById(R.id.txt_alarm);
		mediaText = (TextView) view.findViewById(R.id.txt_media);
		notificationText = (TextView) view.findViewById(R.id.txt_notification);
		ringText = (TextView) view.findViewById(R.id.txt_ring);
		systemText = (TextView) view.findViewById(R.id.txt_system);
		voiceCallText = (TextView) view.findViewById(R.id.txt_voice_call);

		// Each bar gets its stream's maximum from AudioManager and this fragment as listener,
		// through VolumeController.initSeekBar.
		volumeController.initSeekBar(alarmSeek,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), this);
		volumeController.initSeekBar(mediaSeek,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), this);
		volumeController.initSeekBar(notificationSeek,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), this);
		volumeController.initSeekBar(ringSeek,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), this);
		volumeController.initSeekBar(systemSeek,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), this);
		volumeController.initSeekBar(voiceCallSeek,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), this);

		TableLayout table = (TableLayout) view.findViewById(R.id.volume_table);

		// From Honeycomb on, unused rows are removed from the table for good; older versions hide
		// them through updateRowVisibility. Without telephony the ring rows are dropped, and the
		// system rows too when notification and system are linked.
		if (useRingHeader) {

			if (DeviceUtils.isHoneycombOrLater()) {

				TextView ringerHeading = (TextView) view.findViewById(R.id.txt_ring_header);

				// When ring and notification are linked, the ring heading is relabelled for both
				// and the notification rows go, leaving the ring bar to stand for both streams.
				if (volumeController.isRingAndNotificationLinked()) {
					ringerHeading.setText(R.string.volume_noti_and_ring);
					// Handle the notification bar
					table.removeView(view.findViewById(R.id.row_notification_header));
					table.removeView(view.findViewById(R.id.row_notification_body));

				} else if (volumeController.isRingNotificationAndSystemLinked()) {
					ringerHeading.setText(R.string.volume_noti_and_ring);
					// Handle the notification bar
					table.removeView(view.findViewById(R.id.row_notification_header));
					table.removeView(view.findViewById(R.id.row_notification_body));

					table.removeView(view.findViewById(R.id.row_system_header));
					table.removeView(view.findViewById(R.id.row_system_body));

				} else {
					ringerHeading.setText(R.string.volume_ring);
				}
			} else {
				updateRowVisibility(view);
			}

		} else {

			// Handle the ring bar
			table.removeView(view.findViewById(R.id.row_ring_header));
			table.removeView(view.findViewById(R.id.row_ring_body));
			// Without telephony the notification rows stay; only a notification-system link
			// removes the system rows as well.
			if (volumeController.isNotificationAndSystemLinked()) {
				// Handle the system bar
				table.removeView(view.findViewById(R.id.row_system_header));
				table.removeView(view.findViewById(R.id.row_system_body));
			}
		}

		// Runs after the rows are settled so the bars, their labels and their enabled states
		// reflect the current volumes and ringer mode.
		refreshVolumes();
	}

}
