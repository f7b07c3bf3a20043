/*
 * Keeps the device's stream volumes and ringer mode in line with three stored audio profiles, ids
 * 0, 1 and 2, which getProfile names normal, headset and Bluetooth. getProfile loads a profile
 * from AudioPrefs or builds and stores a default, switchProfile pushes it to AudioManager and
 * records it as current, and onTick compares live levels with it and writes the stored levels back
 * when they drift. Each batch of writes raises the static ignoreChanges flag first and ends with
 * scheduleReset, so ResetHandler clears the flag 500 ms later and onTick skips the echoes of those
 * writes. Edits to a profile without auto sync stay in lastProfile until switchProfile drops them.
 */
package com.velrinor.and.concert.audio.device;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.Toast;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.provider.AudioProfile;
import com.velrinor.and.concert.audio.provider.ProfileDefaults;
import com.velrinor.and.concert.audio.service.VoicePlaybackService;
import com.velrinor.and.concert.audio.widget.AudioWidgetProvider;
import com.velrinor.and.concert.audio.widget.AudioWidgetService;

public class VolumeController implements TickListener {
	/**
	 * Shared by every instance; while true, onTick returns at once. Only setIgnoreChanges writes
	 * it, under lock.
	 */
	private static boolean ignoreChanges;
	private static Object lock = new Object();
	private Context context;
	/**
	 * A ResetHandler that carries both the delayed RESET_FLAGS message and the
	 * DelayedRingerRestore posts, so both run on the thread whose Looper it was bound to.
	 */
	private Handler volumeHandler;
	private Watchdog watchdog;
	/**
	 * Package-visible so DelayedRingerRestore can set the ringer mode through it.
	 */
	AudioManager audioManager;
	/**
	 * Profile the watchdog guards; onTick acts only while it equals the stored current profile.
	 */
	private int profileIndex;
	private boolean hasTelephony;
	/**
	 * Read by setProfileVolume, isProfileValueMatching and onTick in place of the stored copy
	 * whenever its id matches the current manual profile.
	 */
	private AudioProfile lastProfile;
	/**
	 * Set to true only by setRingerMode, and only when the mode actually changes.
	 */
	private boolean ringerChanged = false;
	
	/**
	 * The no-argument Handler constructor binds ResetHandler to the calling thread's Looper, so
	 * the controller must be built on a thread that has one, such as the main thread.
	 */
	protected VolumeController(Context context) {
		this.volumeHandler = new ResetHandler(this);
		this.context = context;
		this.audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);		
		this.watchdog = Watchdog.getInstance(this.context);
		this.hasTelephony = DeviceUtils.hasTelephony(context);
	}
	
	public static VolumeController create(Context context) {
		return new VolumeController(context);
	}
	
	public static void setIgnoreChanges(boolean value) {
		synchronized(lock)
		{
			ignoreChanges = value;
		}
	}	
	
	public static boolean isIgnoreChanges() {
		synchronized(lock)
		{
			return ignoreChanges;
		}
	}
	
	/**
	 * Restarts the 500 ms countdown rather than stacking messages: calls at 0 ms and 300 ms clear
	 * the flag once, at 800 ms.
	 */
	private void scheduleReset() {
		if (volumeHandler.hasMessages(ResetHandler.RESET_FLAGS))
			volumeHandler.removeMessages(ResetHandler.RESET_FLAGS);
		volumeHandler.sendEmptyMessageDelayed(ResetHandler.RESET_FLAGS, 500);	
	}
	
	private void wakeScreen() {
		PowerManager power = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// isInteractive is used from Lollipop on, isScreenOn before it.
		boolean isActive = DeviceUtils.isLollipopOrLater() ? power.isInteractive() : power.isScreenOn();
		if (!isActive) { 
			// Runs only when the screen is off; the lock times out after 10 seconds, and
			// ON_AFTER_RELEASE keeps the screen lit a while after that.
			int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
			power.newWakeLock(flags, "AudioConcert").acquire(10000);
		}
	}	

	public void setRingerMode(int mode) {
	    final int currentMode = audioManager.getRingerMode();
	    // An equal mode returns early, so ringerChanged only turns true on a real change.
	    if (currentMode == mode) return;
	    audioManager.setRingerMode(mode);
	    setRingerChanged(true);
	}

	public void setStreamVolume(int streamType, int streamVolume) {
		    // Without FLAG_SHOW_UI no system volume panel appears.
		    audioManager.setStreamVolume(streamType, streamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	   }
	
	/**
	 * Records a new level for one stream in the current profile. Auto-sync profiles are stored at
	 * once. Other profiles collect edits in lastProfile until switchProfile drops them.
	 */
	public void setProfileVolume(int index, int volume, int mode) {
        // The stored profile is loaded afresh on each call; an id of -1 means no usable profile,
        // and nothing is recorded.
        AudioProfile currentProfile = getProfile(getCurrentProfile());
        if (currentProfile.id == -1) return;    
        
        // For a manual profile, earlier unsaved edits to the same profile are kept by building on
        // lastProfile, so two edits in a row both survive.
        if (!currentProfile.autoSync) {
			if (lastProfile != null && currentProfile.id == lastProfile.id) {
				currentProfile = lastProfile;
			}
		}  
        	
        // Each stream has its own field. Streams the system moves together are read back here so
        // the profile keeps matching them.
        switch (index) {
            case AudioManager.STREAM_VOICE_CALL:
                currentProfile.voiceCallVolume = volume;                
                break;
            case AudioManager.STREAM_SYSTEM:
                currentProfile.systemVolume = volume;
                // With telephony, system only moves together with ring and notification in the
                // three-way group; without it, only notification can follow system.
                if (hasTelephony) {
	                if (isRingNotificationAndSystemLinked()) {    	            	
	            		currentProfile.ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
	    		    	currentProfile.notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);	    		    	
	    			}
                } else {
                	if (isNotificationAndSystemLinked()) {
                		currentProfile.notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                	}
                }
                break;
            case AudioManager.STREAM_RING:                  
                currentProfile.ringVolume = volume;
                if (hasTelephony) {
	                if (isRingAndNotificationLinked()) {
	                	currentProfile.notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	                } else if (isRingNotificationAndSystemLinked()) {    	            	
		            	currentProfile.notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		    		    currentProfile.systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);	    		    	
		    		}
                }
                break;                
            case AudioManager.STREAM_NOTIFICATION:
                currentProfile.notificationVolume = volume;
                if (hasTelephony) {
	                if (isRingAndNotificationLinked()) {
						currentProfile.ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
					} else if (isRingNotificationAndSystemLinked()) {				
		            	currentProfile.ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		    		    currentProfile.systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		    		}
                } else {
                	if (isNotificationAndSystemLinked()) {
                    	currentProfile.systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                	} 
                }
                break;                
            case AudioManager.STREAM_MUSIC:
                currentProfile.musicVolume = volume;
                break;                
            case AudioManager.STREAM_ALARM:
                currentProfile.alarmVolume = volume;
                break;
            // Unknown streams return before anything is stored or kept.
            default:
                return;
        }
        // Example: setting music to 6 on an auto-sync profile 1 writes its serialized form at
        // once; on a manual profile the 6 only sits in lastProfile.
        if (currentProfile.autoSync) {
        	applyProfile(currentProfile);
        } else {
        	lastProfile = currentProfile;
        }
	}
	
	public void initSeekBar(SeekBar seekBar, int max, SeekBar.OnSeekBarChangeListener listener) {
		seekBar.setMax(max);
		seekBar.setAnimation(AnimationUtils.loadAnimation(context, R.anim.seekbar_enter));
		seekBar.setOnSeekBarChangeListener(listener);
		// Called once with progress 0 and fromUser false, so the listener can draw its initial
		// state before any touch.
		listener.onProgressChanged(seekBar, 0, false);
	}
	
	/**
	 * Ids other than 0, 1 and 2 are not stored.
	 */
	public void applyProfile(AudioProfile profile) {
		switch(profile.id) {
			case 0:
				AudioPrefs.setConnectNormal(context, profile.serialize());
			 break;
			case 1:
				AudioPrefs.setConnectHeadset(context, profile.serialize());
			 break;
			case 2:	
				AudioPrefs.setConnectBluetooth(context, profile.serialize());
			 break;
		}
	}
	
	/**
	 * Affects only profile 0, and only on devices with telephony. If the ringer is not normal,
	 * music goes to 0. A negative stored silent volume means none is set, and musicVolume is used.
	 */
	public void applyMusicVolume(AudioProfile profile, int ringerMode) {
		if (hasTelephony && profile.id == 0) {
			// Raised before the write and cleared by scheduleReset, so onTick does not read the
			// new music level as drift.
			setIgnoreChanges(true);
			int music = 0;
			// Example: normal ringer, no auto sync, stored silent volume 4: music becomes 4 even
			// if musicVolume is 7.
			if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				if (profile.autoSync) {
					music = profile.musicVolume;
				} else {
					int silentVol = AudioPrefs.getSilentMediaVolume(context);
					music = silentVol >= 0 ? silentVol : profile.musicVolume;				
				}
			}
			setStreamVolume(AudioManager.STREAM_MUSIC, music);
			scheduleReset();
		}
	}
	
	/**
	 * Returns the stored profile for ids 0, 1 and 2, or builds, stores and returns a default when
	 * none is stored; any other id gets a fresh AudioProfile left as constructed, which callers
	 * test for id -1.
	 */
	public AudioProfile getProfile(int id) {
		AudioProfile profile = new AudioProfile();
		String serialized = null;
		switch(id) {
			case 0:															
				serialized = AudioPrefs.getConnectNormal(context);
				if (TextUtils.isEmpty(serialized)) {
					// The normal profile is captured from live levels read in normal ringer mode;
					// the earlier mode is saved as the auto ringer mode and put back 500 ms later
					// by DelayedRingerRestore.
					int mode = audioManager.getRingerMode();	
					if (mode != AudioManager.RINGER_MODE_NORMAL) {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						AudioPrefs.setAutoRingerMode(context, mode);
					}
					profile.id = id;
					profile.name = context.getString(R.string.connect_item_normal);
					profile.type = 0;
					profile.alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
					profile.musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    	    	profile.notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	    	    	profile.ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
	    	    	profile.systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
	    	    	profile.voiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);	    	        
					// Defaults are auto-sync, so later edits to them are stored at once.
					profile.autoSync = true;
					applyProfile(profile);
					if (mode != AudioManager.RINGER_MODE_NORMAL) {	
						volumeHandler.postDelayed(new DelayedRingerRestore(this, mode), 500);
					}
				} else {
					profile = new AudioProfile(serialized);
				}
	    	  break;
			case 1:
				serialized = AudioPrefs.getConnectHeadset(context);
				if (TextUtils.isEmpty(serialized)) {
					profile.id = id;
					profile.name = context.getString(R.string.connect_item_headset);
					// Type 4 makes switchProfile leave the ringer mode as it is for the headset
					// profiles.
					profile.type = 4;
					// Placeholder levels, 1 for the headset profile and 2 for Bluetooth, until
					// edits replace them.
					profile.alarmVolume = 1;
		    	    profile.musicVolume = 1;
		    	    profile.notificationVolume = 1;
		    	    profile.ringVolume = 1;
		    	    profile.systemVolume = 1;
		    	    profile.voiceCallVolume = 1;	    	    	
					profile.autoSync = true;
					applyProfile(profile);
				}  else {
					profile = new AudioProfile(serialized);
				}
	    	 break;
			case 2:	
				serialized = AudioPrefs.getConnectBluetooth(context);
				if (TextUtils.isEmpty(serialized)) {
					profile.id = id;
					profile.name = context.getString(R.string.connect_item_blutooth);
					profile.type = 4;
					profile.alarmVolume = 2;
		    	    profile.musicVolume = 2;
		    	    profile.notificationVolume = 2;
		    	    profile.ringVolume = 2;
		    	    profile.systemVolume = 2;
		    	    profile.voiceCallVolume = 2;
					profile.autoSync = true;
					applyProfile(profile);
				}  else {
					profile = new AudioProfile(serialized);
				}	    	  
	    	   break;
		}		
		return profile;
	}
	
	/**
	 * Only auto-sync profiles change; the given volume is written into musicVolume and stored at
	 * once.
	 */
	public void updateAlarmVolume(int id, int volume) {
		AudioProfile profile = getProfile(id);
		if (profile.autoSync) {
			profile.musicVolume = volume;
			applyProfile(profile);
		}
	}
	
	/**
	 * Also hands this controller, as a TickListener, to the watchdog on every call.
	 */
	public void setProfileIndex(int profileIndex) {
		this.profileIndex = profileIndex;
		watchdog.start(this);
	}
	
	public void setRingerChanged(boolean changed) {
		this.ringerChanged = changed;
	}
	
	public boolean getRingerChanged() {
		return ringerChanged;
	}
	
	/**
	 * The init flag is set only once a test level is found, so a probe that finds none runs again
	 * on the next call. getProfile(0) first makes sure the normal profile is captured before any
	 * level is moved.
	 */
	public void initializeVolumes() {		
        if (!AudioPrefs.isInitLinkedAudioStream(context)) {
        	getProfile(0);
        	// Before Honeycomb no probe runs; isRingAndNotificationLinked then asks DeviceUtils
        	// instead of the stored link flags.
        	if (!DeviceUtils.isHoneycombOrLater()) {
        		AudioPrefs.setInitLinkedAudioStream(context, true);
        	} else {
        		// The probe runs in normal ringer mode; the earlier mode is restored 500 ms later,
        		// the same delay as the flag reset.
        		int mode = audioManager.getRingerMode();
            	if (mode != AudioManager.RINGER_MODE_NORMAL)
            		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            	// Keeps onTick from reacting to the test levels written below.
            	setIgnoreChanges(true);
            	
        		if (hasTelephony) {
		    		int maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		    		int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		    		int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		    		int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		    		int testVolume = 0;
		    		// Find a level no linked stream currently uses, to detect which streams follow the ring stream
		    		for (int i = 1; i < maxRingVolume; i++) {
		    			if (notificationVolume != i && ringVolume != i && systemVolume != i) {
		    				testVolume = i; 
		    				break;
		    			}
		    		}
		    		if (testVolume != 0) {
		    			setStreamVolume(AudioManager.STREAM_RING, testVolume);
		    			int curNotificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		    			int curSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		    			// Both followed gives the three-way link, only notification the
		    			// ring-notification link; if neither followed, no link flag is set but the
		    			// probe still counts as done.
		    			if (testVolume == curNotificationVolume && testVolume == curSystemVolume) {
		    				AudioPrefs.setLinkRingAndNotificationSystem(context, true);
		    			} else if (testVolume == curNotificationVolume) {
		    				AudioPrefs.setLinkRingAndNotification(context, true);
		    			}		    			
		    			AudioPrefs.setInitLinkedAudioStream(context, true);
		    			setStreamVolume(AudioManager.STREAM_RING, ringVolume); 
		    		}
	        	} else {
		    		// Without telephony the same probe moves notification and checks whether
		    		// system follows it.
		    		int maxNotificationVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		    		int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		    		int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		    		int testVolume = 0;
		    		for (int i = 1; i < maxNotificationVolume; i++) {
		    			if (notificationVolume != i && systemVolume != i) {
		    				testVolume = i;
		    				break;
		    			}
		    		} 
		    		if (testVolume != 0) {
		    			setStreamVolume(AudioManager.STREAM_NOTIFICATION, testVolume);
		    			int curSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		    			if (testVolume == curSystemVolume) {
		    				AudioPrefs.setLinkNotificationAndSystem(context, true);
		    			}
		    			AudioPrefs.setInitLinkedAudioStream(context, true);
		    			setStreamVolume(AudioManager.STREAM_NOTIFICATION, notificationVolume);
		    		} 
	        	}
	        	scheduleReset();
            	if (mode != AudioManager.RINGER_MODE_NORMAL) {	
					volumeHandler.postDelayed(new DelayedRingerRestore(this, mode), 500);
				}        	
        	}
        	
        }
	}
	
	/**
	 * eventTitle is a string resource id that picks the toast text, the voice clip and the
	 * screen-wake setting. An id outside the four headset messages still starts
	 * VoicePlaybackService when voice is on, with voice id -1, and never wakes the screen.
	 */
	public void notifyHeadsetEvent(int eventTitle) {
		if (SettingsPrefs.isMessageBoxEnabled(context)) {
			Toast.makeText(context, context.getString(eventTitle), Toast.LENGTH_SHORT).show();
		}
		if (SettingsPrefs.isVoiceMessageEnabled(context)) {
			int voiceID = -1;
			if (eventTitle == R.string.msg_headset_on) {
				voiceID = R.raw.headset_on;
			} else if (eventTitle == R.string.msg_headset_off) {
				voiceID = R.raw.headset_off;
			}  else if (eventTitle == R.string.msg_bt_headset_on) {
				voiceID = R.raw.bluetooth_on;
			} else if (eventTitle == R.string.msg_bt_headset_off) {
				voiceID = R.raw.bluetooth_off;
			} 
			Intent voice = new Intent(context, VoicePlaybackService.class);
			voice.putExtra("com.velrinor.and.concert.audio.EXTRA_VOICE_ID", voiceID);
			context.startService(voice);		
		}
		boolean wakeScreen = false;
		
		if (eventTitle == R.string.msg_headset_on) {
			wakeScreen = SettingsPrefs.isHeadsetOnScreenEnabled(context);
		} else if (eventTitle == R.string.msg_headset_off) {
			wakeScreen = SettingsPrefs.isHeadsetOffScreenEnabled(context);
		} else if (eventTitle == R.string.msg_bt_headset_on) {
			wakeScreen = SettingsPrefs.isBluetoothOnScreenEnabled(context);
		} else if (eventTitle == R.string.msg_bt_headset_off) {
			wakeScreen = SettingsPrefs.isBluetoothOffScreenEnabled(context);
		} 
		if (wakeScreen) {
			wakeScreen();
		}
	}
	
	/**
	 * Records only music changes on profile 0 with silent-ex mode on; other streams and profiles
	 * are ignored.
	 */
	public void updateSilentMediaVolume(int streamType, int volumeIndex) {
		if (streamType == AudioManager.STREAM_MUSIC && getCurrentProfile() == 0 
				&& SettingsPrefs.isSilentExModeEnabled(context)) {
			AudioPrefs.setSilentMediaVolume(context, volumeIndex);
		}
	}
	
	public void setHeadsetConnected(boolean value) {
		AudioPrefs.setWiredHeadsetSw(context, value);		
	}
	
	public boolean isRingAndNotificationLinked() {
		return DeviceUtils.isHoneycombOrLater() ? AudioPrefs.isLinkRingAndNotification(context)
				: DeviceUtils.usesRingVolumeForNotifications(context);
	}
	
	/**
	 * Connecting always moves to profile 2. Disconnecting falls back to profile 1 if a wired
	 * headset is present, switching only when profile 2 was current, or else to profile 0; the
	 * watchdog index is updated in every case.
	 */
	public void setBluetoothConnected(boolean value) {
		AudioPrefs.setBluetoothA2dpSw(context, value);
		if (value) {
			switchProfile(2);
			notifyHeadsetEvent(R.string.msg_bt_headset_on);
			setProfileIndex(2);
		} else {			
			if (isHeadsetConnected()) {
				if (getCurrentProfile() == 2) { // Switch to headset
					switchProfile(1);
				}
				setProfileIndex(1);
			} else {
				switchProfile(0);
				setProfileIndex(0);
			}
			notifyHeadsetEvent(R.string.msg_bt_headset_off);
		}
	}
	
	/**
	 * ignoreChanges is raised before any write so onTick skips the whole batch, and scheduleReset
	 * at the end clears it 500 ms after the last call.
	 */
	public void switchProfile(int id) {
		AudioProfile profile = getProfile(id);
		if (profile.id == -1) return;
		setIgnoreChanges(true);		
		
		if (lastProfile != null) {
			// Unsaved edits to a profile without auto sync are dropped here.
			lastProfile = null;
		}
		// Starts as the live mode; type 4 profiles keep it, so the later steps see the real
		// current mode.
		int ringerMode = audioManager.getRingerMode();
		if (profile.type == 0) {
			if (DeviceUtils.isLollipopOrLater()) {
				if (!AudioPrefs.isDetectRingerModeSilent(context)) {
					if (profile.type == 0) {
						profile.type = 3;
					}
				}
			}
			// Type 0 uses the mode saved by getProfile, restoreProfile or saveAutoRingerMode
			// instead of a fixed one.
			ringerMode = AudioPrefs.getAutoRingerMode(context);
			setRingerMode(ringerMode);			
		} else {
			if (profile.type != 4) {
				if (DeviceUtils.isLollipopOrLater()) {
					if (!AudioPrefs.isDetectRingerModeSilent(context)) {
						if (profile.type == 0) {
							profile.type = 3;
						}
					}
				}
				// Other types index ProfileDefaults.modes, so type must be a valid index into that
				// array.
				ringerMode = ProfileDefaults.modes[profile.type];
				setRingerMode(ringerMode);
			}		
		}
		
		// With silent-ex mode on profile 0, a manual profile's musicVolume is first saved as the
		// silent media volume, then applyMusicVolume picks the level from the ringer mode.
		if (profile.id == 0) {
			if (SettingsPrefs.isSilentExModeEnabled(context)) {			
				if (!profile.autoSync) {
					int profileVol = profile.musicVolume;
					int silentVol = AudioPrefs.getSilentMediaVolume(context);
					if (profileVol != silentVol) {
						AudioPrefs.setSilentMediaVolume(context, profileVol);
					}
				}
				applyMusicVolume(profile, ringerMode);
			} else {
				setStreamVolume(AudioManager.STREAM_MUSIC, profile.musicVolume);
			}
		} else { 
			setStreamVolume(AudioManager.STREAM_MUSIC, profile.musicVolume);
		}
		setStreamVolume(AudioManager.STREAM_VOICE_CALL, profile.voiceCallVolume);		
		// Ring, notification, system and alarm are written only in normal ringer mode; otherwise
		// alarm is written only when DeviceUtils says the ringer does not affect it.
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			setStreamVolume(AudioManager.STREAM_ALARM, profile.alarmVolume);  
			if (hasTelephony) {
				// A stored ring level of 0 is raised to 1 on this in-memory copy only; the stored
				// profile keeps 0.
				if (profile.ringVolume == 0) {
					profile.ringVolume = 1;
				}
				// Linked streams follow their leader, so only the leader is written: ring plus
				// system for the ring-notification pair, ring alone for the three-way group.
				if (isRingAndNotificationLinked()) {
					setStreamVolume(AudioManager.STREAM_RING, profile.ringVolume);
					setStreamVolume(AudioManager.STREAM_SYSTEM, profile.systemVolume);
				} else if (isRingNotificationAndSystemLinked()) {
					setStreamVolume(AudioManager.STREAM_RING, profile.ringVolume);
				} else {
					setStreamVolume(AudioManager.STREAM_RING, profile.ringVolume);	
					setStreamVolume(AudioManager.STREAM_NOTIFICATION, profile.notificationVolume);
					setStreamVolume(AudioManager.STREAM_SYSTEM, profile.systemVolume);
				}				
			} else {
				if (profile.notificationVolume == 0) {
					profile.notificationVolume = 1;
				}
				if (isNotificationAndSystemLinked()) {
				 	setStreamVolume(AudioManager.STREAM_NOTIFICATION, profile.notificationVolume);		                             	                             	
				} else {
					setStreamVolume(AudioManager.STREAM_NOTIFICATION, profile.notificationVolume);					
					setStreamVolume(AudioManager.STREAM_SYSTEM, profile.systemVolume);
				}
			}			                
		} else {
			if (isAlarmUnaffectedByRinger()) {
				setStreamVolume(AudioManager.STREAM_ALARM, profile.alarmVolume);
			}
		}
		// Recording the id is what makes getCurrentProfile, and so onTick, treat this profile as
		// current.
		AudioPrefs.setConnectPriority(context, id);
		scheduleReset();
	}
	
	/**
	 * True when the value equals the current profile's level for that stream, using unsaved edits
	 * when present. Ring, system and notification always match outside normal ringer mode, since
	 * switchProfile does not write them then; unknown streams match too.
	 */
	public boolean isProfileValueMatching(int index, int value) {
		boolean isMatching = true;
		AudioProfile currentProfile = getProfile(getCurrentProfile());
		if (currentProfile.id == -1) return false;
		
		if (!currentProfile.autoSync) {
			if (lastProfile != null && currentProfile.id == lastProfile.id) {
				currentProfile = lastProfile;
			}
		}	
		switch (index) {
        case AudioManager.STREAM_VOICE_CALL:
        	isMatching = currentProfile.voiceCallVolume == value;
        	break;
        case AudioManager.STREAM_SYSTEM:              
        	if (audioManager.getRingerMode() !=  AudioManager.RINGER_MODE_NORMAL) return true;              
			isMatching = currentProfile.systemVolume == value;
			break;
        case AudioManager.STREAM_RING:                  
        	if (audioManager.getRingerMode() !=  AudioManager.RINGER_MODE_NORMAL) return true;
        	isMatching = currentProfile.ringVolume == value;               	
       	    break;                
        case AudioManager.STREAM_NOTIFICATION:
	        if (audioManager.getRingerMode() !=  AudioManager.RINGER_MODE_NORMAL) return true;
	        isMatching = currentProfile.notificationVolume == value;
       	    break;                
        case AudioManager.STREAM_MUSIC:
	        isMatching = currentProfile.musicVolume == value;
		    break;                
        case AudioManager.STREAM_ALARM:
        	isMatching = currentProfile.alarmVolume == value;
		    break;
		}
		return isMatching;
	}
	
	public void syncMusicVolume(boolean silentExMode) {
		int profileIndex = getCurrentProfile();
		if (profileIndex == 0 && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			AudioProfile profile = getProfile(profileIndex);				
			final int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int vol = 0;
			// When enabled, vol stays 0, so music is set to 0 unless it already reads 0. Profiles
			// without auto sync first store the current level as the silent volume.
			if (silentExMode) {
				if (!profile.autoSync) {					
					AudioPrefs.setSilentMediaVolume(context, musicVolume);
				}
			} else {
				// With silent-ex mode off, music returns to the profile level: musicVolume for
				// auto sync, otherwise the stored silent volume unless it is negative.
				if (profile.autoSync) {
					vol = profile.musicVolume;
				} else {
					int silentVol = AudioPrefs.getSilentMediaVolume(context);
					vol = silentVol >= 0 ? silentVol : profile.musicVolume;				
				}
			}
			// Writing only on a difference avoids raising ignoreChanges when nothing moves.
			if (vol != musicVolume) {
				setIgnoreChanges(true);
				setStreamVolume(AudioManager.STREAM_MUSIC, vol);	
				scheduleReset();
			}
		} 
		
	}
	
	public boolean isRingNotificationAndSystemLinked() {
		return AudioPrefs.isLinkRingAndNotificationSystem(context);
	}

	/**
	 * Re-runs switchProfile only when connectMode is already current; any other mode does nothing.
	 */
	public void reapplyProfile(int connectMode) {
		if (connectMode == getCurrentProfile()) {
			switchProfile(connectMode); // Reapply profile
		}
	}

	public boolean isNotificationAndSystemLinked() {
		return AudioPrefs.isLinkNotificationAndSystem(context);
	}

	public int getCurrentProfile() {
		return AudioPrefs.getConnectPriority(context);
	}

	public void saveAutoRingerMode(int mode) {
		AudioPrefs.setAutoRingerMode(context, mode);		
	}
	
	public void clearProfiles() {	
		AudioPrefs.resetDefaults(context);
	}
	
	/**
	 * True if the system reports a wired headset or the stored switch from setHeadsetConnected is
	 * on; Bluetooth below follows the same rule.
	 */
	public boolean isHeadsetConnected() {
		return audioManager.isWiredHeadsetOn() || AudioPrefs.isWiredHeadsetSw(context);
	}

	public boolean isBluetoothConnected() {
		return audioManager.isBluetoothA2dpOn() || AudioPrefs.isBluetoothA2dpSw(context);
	}

	public boolean isAlarmUnaffectedByRinger() {
		return DeviceUtils.isAlarmUnaffectedByRinger(context);
	}

	/**
	 * Reads the live levels into a copy of the current profile and, for each stream that differs,
	 * writes the profile's level back. It runs only while changes are not ignored and while the
	 * watchdog index equals the stored current profile.
	 */
	@Override
	public void onTick() {
		if (isIgnoreChanges()) return;
		
		int profileIndex = -1;		
		// Only 0, 1 and 2 pass through; any other index becomes -1.
		switch (this.profileIndex) {
			case 0:
				profileIndex = 0;
				break;
			case 1:
				profileIndex = 1;
				break;
			case 2:
				profileIndex = 2;
				break;
		}
		
		int connectMode = getCurrentProfile();
		
		if (profileIndex != connectMode) return;	
					
		AudioProfile profile = getProfile(profileIndex);		
		if (!profile.autoSync) {
			if (lastProfile != null && profile.id == lastProfile.id) {
				profile = lastProfile;
			}
		}	
			
		AudioProfile updatedProfile = profile.copy();			
		final int ringerMode = audioManager.getRingerMode();				
		
		// On profile 0 with silent-ex mode outside normal ringer mode, a music reading of 0 is not
		// taken as a change, since applyMusicVolume mutes music there.
		if (profileIndex == 0 && SettingsPrefs.isSilentExModeEnabled(context)) {
			if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				updatedProfile.musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			} else {     				
				int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (streamVolume != 0 && profile.musicVolume != streamVolume) {
					updatedProfile.musicVolume = streamVolume;
				}
	    	}
		} else {
			updatedProfile.musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}						
		updatedProfile.voiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		// Only the streams switchProfile would write in this ringer mode are read, so linked
		// followers it never writes are never compared.
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			updatedProfile.alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            if (hasTelephony) {
				if (isRingAndNotificationLinked()) {
					updatedProfile.ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		            updatedProfile.systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
				} else if (isRingNotificationAndSystemLinked()) {
					updatedProfile.ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
	            } else {
	            	updatedProfile.ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
	    			updatedProfile.notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	    			updatedProfile.systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
	            }			
            } else {
            	updatedProfile.notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                if (!isNotificationAndSystemLinked()) {
                	updatedProfile.systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
    			}
            }   		
		} else {
			if (isAlarmUnaffectedByRinger()) {
				updatedProfile.alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			}
		} 
		
		// Example: profile ring 5, live ring 3: the copy differs, so ring is set back to 5;
		// streams that match are not written.
		if (!profile.equals(updatedProfile)) {
			setIgnoreChanges(true); // Prevent overwriting	
			
			if (profile.alarmVolume != updatedProfile.alarmVolume) {
				setStreamVolume(AudioManager.STREAM_ALARM, profile.alarmVolume);
			}
			if (profile.musicVolume != updatedProfile.musicVolume) {
				setStreamVolume(AudioManager.STREAM_MUSIC, profile.musicVolume);
			}
			if (profile.notificationVolume != updatedProfile.notificationVolume) {
				setStreamVolume(AudioManager.STREAM_NOTIFICATION, profile.notificationVolume);
			}
			if (profile.ringVolume != updatedProfile.ringVolume) {
				setStreamVolume(AudioManager.STREAM_RING, profile.ringVolume);
			}
			if (profile.systemVolume != updatedProfile.systemVolume) {
				setStreamVolume(AudioManager.STREAM_SYSTEM, profile.systemVolume);
			}
			if (profile.voiceCallVolume != updatedProfile.voiceCallVolume) {
				setStreamVolume(AudioManager.STREAM_VOICE_CALL, profile.voiceCallVolume);
			}
			
			scheduleReset();
		}
	}

	/**
	 * Re-applies the current profile's levels for the live ringer mode. When the normal profile is
	 * type 0, the live mode is first saved as its auto ringer mode, so a later switch to profile 0
	 * restores it.
	 */
	public void restoreProfile() {
		int profileId = getCurrentProfile();
		AudioProfile profile = getProfile(profileId);
		if (profile.id == -1) return;
		final int ringerMode = audioManager.getRingerMode();				
		
		if (profileId == 0) {
			if (profile.type == 0) {
				AudioPrefs.setAutoRingerMode(context, ringerMode);
			}
		} else {
			AudioProfile defNormalProfile = getProfile(0); 
			if (defNormalProfile.type == 0) {				
				AudioPrefs.setAutoRingerMode(context, ringerMode);
			}
		}
		
		// applyMusicVolume acts only on profile 0 with telephony, so other profiles keep their
		// music level here.
		if (SettingsPrefs.isSilentExModeEnabled(context)) {
			applyMusicVolume(profile, ringerMode);
		}
		
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			setIgnoreChanges(true); // Prevent overwriting	
			if (!isAlarmUnaffectedByRinger()) {
				setStreamVolume(AudioManager.STREAM_ALARM, profile.alarmVolume);
			}
			if (hasTelephony) {
				if (isRingAndNotificationLinked()) {
					setStreamVolume(AudioManager.STREAM_RING, profile.ringVolume);
					setStreamVolume(AudioManager.STREAM_SYSTEM, profile.systemVolume);
				} else if (isRingNotificationAndSystemLinked()) {
					setStreamVolume(AudioManager.STREAM_RING, profile.ringVolume);
				} else {
					setStreamVolume(AudioManager.STREAM_RING, profile.ringVolume);
					setStreamVolume(AudioManager.STREAM_NOTIFICATION, profile.notificationVolume);
					setStreamVolume(AudioManager.STREAM_SYSTEM, profile.systemVolume);
				}                   
            } else {
		    	setStreamVolume(AudioManager.STREAM_NOTIFICATION, profile.notificationVolume);
		    	if (!isNotificationAndSystemLinked()) {
		    		setStreamVolume(AudioManager.STREAM_SYSTEM, profile.systemVolume);
		        }
		    }
			scheduleReset();
		}		
	}
	
	/**
	 * Starts AudioWidgetService only when at least one AudioWidgetProvider widget is placed.
	 */
	public void refreshWidgets() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, AudioWidgetProvider.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
		if (appWidgetIds != null && appWidgetIds.length >= 1) {					
			context.startService(new Intent(context, AudioWidgetService.class));
		}
	}
}
