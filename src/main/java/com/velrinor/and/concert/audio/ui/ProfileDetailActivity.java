package com.velrinor.and.concert.audio.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.AudioPrefs;
import com.velrinor.and.concert.audio.device.DeviceUtils;
import com.velrinor.and.concert.audio.device.VolumeController;
import com.velrinor.and.concert.audio.provider.AudioProfile;

import java.util.ArrayList;

/**
 * Edits one profile. Changes go to editedProfile, a copy, and are stored on Back or Home only when
 * it differs from savedProfile.
 */
public class ProfileDetailActivity extends NavDrawerActivity
		implements SeekBar.OnSeekBarChangeListener {
	//UI elements
	private Spinner ringerModeSpinner;
	private SeekBar alarmSeek;
	private SeekBar mediaSeek;
	private SeekBar notificationSeek;
	private SeekBar ringSeek;
	private SeekBar systemSeek;
	private SeekBar voiceCallSeek;
	private TextView alarmText;
	private TextView mediaText;
	private TextView notificationText;
	private TextView ringText;
	private TextView systemText;
	private TextView voiceCallText;
	private MenuItem volumeModeItem;
	ArrayList<Integer> ringerModeValues = new ArrayList<Integer>();

	private boolean hasTelephony;

	private VolumeController profileManager;
	private AudioManager audioManager;

	private AudioProfile savedProfile;
	AudioProfile editedProfile;


	/**
	 * autoSync true shows the auto icon, false the lock icon. White icons on Ice Cream Sandwich or
	 * later, black before.
	 */
	private int volumeModeIcon(boolean autoSync) {
		int res;
		if (DeviceUtils.isIceCreamSandwichOrLater()) {
			res = autoSync ? R.drawable.ic_autorenew_white : R.drawable.ic_lock_white;
		} else {
			res = autoSync ? R.drawable.ic_autorenew_black : R.drawable.ic_lock_black;
		}
		return res;
	}

	private void applyProfile(AudioProfile profile) {
		// An id of -1 means no profile, so the views are left untouched.
		if (profile != null && profile.id != -1) {
			setTitle(profile.name);

			// The spinner position is the mode's index in ringerModeValues, not the mode number
			// itself.
			ringerModeSpinner.setSelection(ringerModeValues.indexOf(Integer.valueOf(profile.type)));

			// Each bar shows its stream's field.
			alarmSeek.setProgress(profile.alarmVolume);
			mediaSeek.setProgress(profile.musicVolume);
			notificationSeek.setProgress(profile.notificationVolume);
			ringSeek.setProgress(profile.ringVolume);
			systemSeek.setProgress(profile.systemVolume);
			voiceCallSeek.setProgress(profile.voiceCallVolume);
		}
	}

	/**
	 * Does nothing until the options menu exists. It only changes editedProfile; saving happens
	 * later.
	 */
	private void setAutoSync(boolean autoSync) {
		if (volumeModeItem != null && editedProfile != null) {
			editedProfile.autoSync = autoSync;
			volumeModeItem.setIcon(volumeModeIcon(autoSync));
		}
	}

	/**
	 * ringerModeSpinner must be found before loadRingerModeItems, or populateRingerModeSpinner
	 * returns without filling the spinner.
	 */
	private void setupViews() {
		ringerModeSpinner = (Spinner)findViewById(R.id.ringer_mode_spinner);

		//build ringer mode choices
		loadRingerModeItems();

		//find seek bars and text
		alarmSeek = (SeekBar)findViewById(R.id.seek_alarm);
		mediaSeek = (SeekBar)findViewById(R.id.seek_media);
		notificationSeek = (SeekBar)findViewById(R.id.seek_notification);
		ringSeek = (SeekBar)findViewById(R.id.seek_ring);
		systemSeek = (SeekBar)findViewById(R.id.seek_system);
		voiceCallSeek = (SeekBar)findViewById(R.id.seek_voice_call);

		alarmText = (TextView)findViewById(R.id.txt_alarm);
		mediaText = (TextView)findViewById(R.id.txt_media);
		notificationText = (TextView)findViewById(R.id.txt_notification);
		ringText = (TextView)findViewById(R.id.txt_ring);
		systemText = (TextView)findViewById(R.id.txt_system);
		voiceCallText = (TextView)findViewById(R.id.txt_voice_call);

		//set the max values for the seek bars and set text for the progress
		profileManager.initSeekBar(alarmSeek, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), this);
		profileManager.initSeekBar(mediaSeek, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), this);
		profileManager.initSeekBar(notificationSeek, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), this);
		profileManager.initSeekBar(ringSeek, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), this);
		profileManager.initSeekBar(systemSeek, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), this);
		profileManager.initSeekBar(voiceCallSeek, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), this);

		//reorganize the layout depending on which streams are linked together
		TableLayout volumeTable = (TableLayout)findViewById(R.id.volume_table);
		// hasTelephony comes from DeviceUtils. The rows removed here must match the hidden
		// streams that onStopTrackingTouch fills from the visible ones.
		if (hasTelephony) {
			TextView ringHeader = (TextView)findViewById(R.id.txt_ring_header);
			if (profileManager.isRingAndNotificationLinked()) {
				// pair ring stream in row with notification stream
				ringHeader.setText(R.string.volume_noti_and_ring);
				//remove notification header and body rows
				volumeTable.removeView(findViewById(R.id.row_notification_header));
				volumeTable.removeView(findViewById(R.id.row_notification_body));
			} else {
				if (profileManager.isRingNotificationAndSystemLinked()) {
					// pair notification, ring, and system streams together
					ringHeader.setText(R.string.volume_noti_and_ring);
					//remove notification and system header and body rows
					volumeTable.removeView(findViewById(R.id.row_notification_header));
					volumeTable.removeView(findViewById(R.id.row_notification_body));
					volumeTable.removeView(findViewById(R.id.row_system_header));
					volumeTable.removeView(findViewById(R.id.row_system_body));
				} else {
					ringHeader.setText(R.string.volume_ring);
				}
			}
		} else {
			//remove ring header and body rows
			volumeTable.removeView(findViewById(R.id.row_ring_header));
			volumeTable.removeView(findViewById(R.id.row_ring_body));

			if (profileManager.isNotificationAndSystemLinked()) {
				//remove system header and body rows
				volumeTable.removeView(findViewById(R.id.row_system_header));
				volumeTable.removeView(findViewById(R.id.row_system_body));
			}
		}
	}

	/**
	 * Builds the offered ringer modes from savedProfile, so it must run after savedProfile is set.
	 * Mode 0 is offered only for profile 0, mode 4 only for the others. For example, profile 0 on
	 * Lollipop without silent detection gets [0, 1, 3], and profile 5 before Lollipop gets [1, 2,
	 * 3, 4].
	 */
	private void loadRingerModeItems() {
		//build ringer mode choices
		ringerModeValues.clear();
		int pId = savedProfile.id;
		if (pId == 0) {
			ringerModeValues.add(0);
		}
		ringerModeValues.add(1);
		if (!DeviceUtils.isLollipopOrLater() ||
				AudioPrefs.isDetectRingerModeSilent(getApplicationContext())) {
			ringerModeValues.add(2);
		}
		ringerModeValues.add(3);
		if (pId != 0) {
			ringerModeValues.add(4);
		}
		populateRingerModeSpinner();
	}

	private void populateRingerModeSpinner() {
		if (null == ringerModeSpinner) {
			return;
		} else {
			//populate the ringer mode choices in the spinner
			ArrayList<String> ringerModeItems = new ArrayList<String>();
			String[] items = getResources().getStringArray(R.array.ringer_mode_options);
			for (Integer value : ringerModeValues) {
				// Each mode number indexes ringer_mode_options, so that array needs at least five
				// entries.
				ringerModeItems.add(items[value.intValue()]);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					ringerModeItems);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			ringerModeSpinner.setAdapter(adapter);
			ringerModeSpinner.setOnItemSelectedListener(new ProfileSpinnerListener(this));
		}
	}

	/**
	 * Relies on AudioProfile.equals to detect edits; an unchanged profile is neither stored nor
	 * broadcast.
	 */
	private void saveProfile() {
		// Save if a change has been made
		if (!savedProfile.equals(editedProfile)) {
			// built-in profiles always keep their default names
			if (editedProfile.id == 0) {
				editedProfile.name = getString(R.string.connect_item_normal);
			} else if (editedProfile.id == 1) {
				editedProfile.name = getString(R.string.connect_item_headset);
			} else if (editedProfile.id == 2) {
				editedProfile.name = getString(R.string.connect_item_blutooth);
			}

			profileManager.applyProfile(editedProfile);
			Toast.makeText(ProfileDetailActivity.this, R.string.toast_msg_saved, Toast.LENGTH_SHORT).show();

			// Only when switching into mode 0 from another mode.
			if (editedProfile.type == 0 &&
					savedProfile.type != 0) {
				//save the volumes after switching back to the first ringer mode
				profileManager.saveAutoRingerMode(audioManager.getRingerMode());
			}

			// RESULT_OK only when the lock state changed; otherwise the result is left as it was.
			if (savedProfile.autoSync != editedProfile.autoSync) {
				//Notify the parent activity that there was a change in volume lock
				setResult(RESULT_OK);
			}
			// Sent whenever the stored profile has auto sync, even if only volumes changed.
			if (editedProfile.autoSync) {
				Intent profileIntent = new Intent("com.velrinor.and.concert.audio.profile_changed");
				profileIntent.putExtra("profile_id", savedProfile.id);
				sendBroadcast(profileIntent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Saved before super, which finishes the activity.
		saveProfile();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_detail);

		int profileId = -1;
		try {
			profileId = getIntent().getIntExtra("profile_id", -1);
		} catch (Exception e) {
			//failure to read the profile intent extra, just close
			finish();
			return;
		}
		// -1 is both the default and the marker for a missing profile. editedProfile then stays
		// null, which onCreateOptionsMenu allows for.
		if (profileId == -1) {
			finish();
		} else {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			profileManager = VolumeController.create(this);
			hasTelephony = DeviceUtils.hasTelephony(this);

			//get the profile from the profile manager
			savedProfile = profileManager.getProfile(profileId);
			// A copy, so saveProfile can compare it with the original.
			editedProfile = savedProfile.copy();

			// Views and listeners must exist before applyProfile sets their values.
			setupViews();
			applyProfile(savedProfile);
			getAdController().setUp();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//create submenu for profile lock
		SubMenu volumeMode = menu.addSubMenu(R.string.profile_volume_mode);
		// Item ids 1 and 2 are handled in onOptionsItemSelected.
		volumeMode.add(0, 1, 0, R.string.profile_volume_auto);
		volumeMode.add(0, 2, 1, R.string.profile_volume_lock);

		//get current icon
		boolean autoSync = (editedProfile != null) ? editedProfile.autoSync : true;
		volumeModeItem = volumeMode.getItem();
		int iconRes = volumeModeIcon(autoSync);

		//set correct icon
		volumeModeItem.setIcon(iconRes);
		MenuItemCompat.setShowAsAction(volumeModeItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				saveProfile();
				finish();
				handled = true;
				break;

			case 1:
				setAutoSync(true);
				handled = true;
				break;

			case 2:
				setAutoSync(false);
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int resourceToSet = R.string.volume_text;
		switch (seekBar.getId()) {
			case R.id.seek_media:
				mediaText.setText(getString(resourceToSet, progress, seekBar.getMax()));
				break;

			case R.id.seek_notification:
				notificationText.setText(getString(resourceToSet, progress, seekBar.getMax()));
				break;

			case R.id.seek_alarm:
				alarmText.setText(getString(resourceToSet, progress, seekBar.getMax()));
				break;

			case R.id.seek_ring:
				// On telephony devices ring cannot drop to 0. setProgress(1) calls back into this
				// method, which then updates the label.
				if (hasTelephony && progress == 0) {
					//device cannot be ring silenced
					seekBar.setProgress(1);
				} else {
					ringText.setText(getString(resourceToSet, progress, seekBar.getMax()));
				}
				break;

			case R.id.seek_system:
				systemText.setText(getString(resourceToSet, progress, seekBar.getMax()));
				break;

			case R.id.seek_voice_call:
				voiceCallText.setText(getString(resourceToSet, progress, seekBar.getMax()));
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// no-op
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Reads progress only on release, so the setProgress calls in applyProfile never write
		// into editedProfile.
		int progress = seekBar.getProgress();
		switch (seekBar.getId()) {
			case R.id.seek_media:
				editedProfile.musicVolume = progress;
				break;

			case R.id.seek_notification:
				editedProfile.notificationVolume = progress;
				// When notification and system are linked, the system row is removed, so its volume
				// follows notification.
				if (!hasTelephony && profileManager.isNotificationAndSystemLinked()) {
					editedProfile.systemVolume = progress;
				}
				break;

			case R.id.seek_alarm:
				editedProfile.alarmVolume = progress;
				break;

			case R.id.seek_ring:
				editedProfile.ringVolume = progress;
				// Mirrors the ring value into the streams whose rows were merged into the ring row
				// in setupViews.
				if (hasTelephony) {
					if (profileManager.isRingAndNotificationLinked()) {
						editedProfile.notificationVolume = progress;
					} else if (profileManager.isRingNotificationAndSystemLinked()) {
						editedProfile.notificationVolume = progress;
						editedProfile.systemVolume = progress;
					}
				}
				break;

			case R.id.seek_system:
				editedProfile.systemVolume = progress;
				break;

			case R.id.seek_voice_call:
				editedProfile.voiceCallVolume = progress;
				break;
		}
	}
}
