/*
 * Reads and writes the app's stored profiles and connection flags in one private SharedPreferences
 * file. Every setter goes through a put helper that opens a fresh editor and commits at once, so a
 * read right after a set sees the new value. The three connect strings each hold one serialized
 * profile, connect_priority holds the current id, and the other ints and flags record ringer and
 * stream-link state. resetDefaults wipes the whole file in one step.
 */
package com.velrinor.and.concert.audio.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

/**
 * Static readers and writers for the stored profiles and connection state. They live in a file of
 * their own, so clearing the default preferences keeps the profiles; each getter's default is
 * used when the key was never written.
 */
public class AudioPrefs {
	/**
	 * Opened with MODE_PRIVATE, so only this app reads it; renaming it would leave every stored
	 * profile behind under the old name.
	 */
	private static final String FILE_NAME = "audio_profiles";

	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * commit() writes before returning rather than later, so a caller that reads back or
	 * broadcasts right after a setter sees the stored value.
	 */
	private static void putString(Context context, String key, String value)
	{
		getPrefs(context).edit().putString(key, value).commit();
	}

	private static void putInt(Context context, String key, int value)
	{
		getPrefs(context).edit().putInt(key, value).commit();
	}

	private static void putBoolean(Context context, String key, boolean value)
	{
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * The serialize() form of profile 0; empty until written.
	 */
	public static String getConnectNormal(Context context)
	{
		return getPrefs(context).getString("connect_normal", "");
	}

	public static void setConnectNormal(Context context, String value)
	{
		putString(context, "connect_normal", value);
	}

	public static String getConnectHeadset(Context context)
	{
		return getPrefs(context).getString("connect_headset", "");
	}

	public static void setConnectHeadset(Context context, String value)
	{
		putString(context, "connect_headset", value);
	}

	public static String getConnectBluetooth(Context context)
	{
		return getPrefs(context).getString("connect_bluetooth", "");
	}

	public static void setConnectBluetooth(Context context, String value)
	{
		putString(context, "connect_bluetooth", value);
	}

	/**
	 * The id of the current profile.
	 */
	public static int getConnectPriority(Context context)
	{
		// Reads 0, the normal profile, until a switch has been stored.
		return getPrefs(context).getInt("connect_priority", 0);
	}

	public static void setConnectPriority(Context context, int value)
	{
		putInt(context, "connect_priority", value);
	}

	public static int getAutoRingerMode(Context context)
	{
		// Holds the phone's own ringer mode, which a type-0 profile follows; until it is first
		// captured, the default is RINGER_MODE_NORMAL.
		return getPrefs(context).getInt("auto_ringer_mode", AudioManager.RINGER_MODE_NORMAL);
	}

	public static void setAutoRingerMode(Context context, int value)
	{
		putInt(context, "auto_ringer_mode", value);
	}

	/**
	 * A negative value means no silent media volume is set.
	 */
	public static int getSilentMediaVolume(Context context)
	{
		return getPrefs(context).getInt("silent_media_volume", -1);
	}

	public static void setSilentMediaVolume(Context context, int value)
	{
		// While the service runs, a move of the music stream to 6 is recorded here as 6.
		putInt(context, "silent_media_volume", value);
	}

	public static boolean isWiredHeadsetSw(Context context)
	{
		return getPrefs(context).getBoolean("wired_headset_sw", false);
	}

	public static void setWiredHeadsetSw(Context context, boolean value)
	{
		putBoolean(context, "wired_headset_sw", value);
	}

	public static boolean isBluetoothA2dpSw(Context context)
	{
		return getPrefs(context).getBoolean("bluetooth_a2dp_sw", false);
	}

	public static void setBluetoothA2dpSw(Context context, boolean value)
	{
		putBoolean(context, "bluetooth_a2dp_sw", value);
	}

	public static boolean isInitLinkedAudioStream(Context context)
	{
		// Set once the stream-link probe has run; it stays false when the probe found no free
		// level to test with.
		return getPrefs(context).getBoolean("init_linked_audio_stream", false);
	}

	public static void setInitLinkedAudioStream(Context context, boolean value)
	{
		putBoolean(context, "init_linked_audio_stream", value);
	}

	public static boolean isLinkRingAndNotification(Context context)
	{
		// The link flags are the probe's findings: true means moving one stream was seen to move
		// the other.
		return getPrefs(context).getBoolean("link_ring_and_notification", false);
	}

	public static void setLinkRingAndNotification(Context context, boolean value)
	{
		putBoolean(context, "link_ring_and_notification", value);
	}

	public static boolean isLinkRingAndNotificationSystem(Context context)
	{
		return getPrefs(context).getBoolean("link_ring_and_notification_system", false);
	}

	public static void setLinkRingAndNotificationSystem(Context context, boolean value)
	{
		putBoolean(context, "link_ring_and_notification_system", value);
	}

	public static boolean isLinkNotificationAndSystem(Context context)
	{
		return getPrefs(context).getBoolean("link_notification_and_system", false);
	}

	public static void setLinkNotificationAndSystem(Context context, boolean value)
	{
		putBoolean(context, "link_notification_and_system", value);
	}

	public static boolean isDetectRingerModeSilent(Context context)
	{
		return getPrefs(context).getBoolean("detect_ringer_mode_silent", false);
	}

	/**
	 * Clears every stored profile and state, so the next getProfile rebuilds the defaults.
	 */
	public static void resetDefaults(Context context)
	{
		// clear() drops every key in this file only, so each getter above falls back to its
		// default, the probe's flags included.
		getPrefs(context).edit().clear().commit();
	}
}
