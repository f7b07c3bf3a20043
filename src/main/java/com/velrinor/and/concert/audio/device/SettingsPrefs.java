/*
 * Reads and writes the app's switches in the default SharedPreferences, one key per setting, with
 * each getter falling back to a fixed default when its key is missing. Writes use commit, so they
 * reach storage before the method returns. resetPreferencesKeepingFlags wipes every key but three,
 * and the listener helpers attach and detach change listeners on the same preferences.
 */
package com.velrinor.and.concert.audio.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsPrefs {
	
	/**
	 * is_begin defaults to true, so the connect service counts as enabled until it is switched
	 * off.
	 */
	public static boolean isConnectServiceEnabled(Context context)    
    { 
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);   	
        return prefs.getBoolean("is_begin", true);	    
    }
	
	public static void setConnectServiceEnabled(Context context, boolean value)    
    {	    
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_begin", value);
		editor.commit();
    }
	
	/**
	 * Defaults: this key, silent-ex mode, service notification, message box, headset-on and
	 * Bluetooth-on screen and save_last_screen are true; voice message, headset-off and
	 * Bluetooth-off screen are false.
	 */
	public static boolean isConnectNormalProfile(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
        return prefs.getBoolean("connect_use_normal_profile", true);
	}

	public static boolean isVoiceMessageEnabled(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
        return prefs.getBoolean("enable_voice_message", false);
	}

	public static boolean isSilentExModeEnabled(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
        return prefs.getBoolean("enableSilentExMode", true);
	}
	
	public static boolean isServiceNotificationEnabled(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
        return prefs.getBoolean("enableServiceNotification", true);
	}

	public static boolean isMessageBoxEnabled(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
        return prefs.getBoolean("enableMessageBox", true);
	}

	public static boolean isHeadsetOnScreenEnabled(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
        return prefs.getBoolean("enable_screen_headset_on", true);
	}

	public static boolean isHeadsetOffScreenEnabled(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
        return prefs.getBoolean("enable_screen_headset_off", false);
	}

	public static boolean isBluetoothOnScreenEnabled(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
        return prefs.getBoolean("enable_screen_bluetooth_on", true);
	}

	public static boolean isBluetoothOffScreenEnabled(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
        return prefs.getBoolean("enable_screen_bluetooth_off", false);
	}
	
	public static boolean isLastScreenEnabled(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
        return prefs.getBoolean("save_last_screen", true);
	}
	
	/**
	 * Returns 0 whenever save_last_screen is off, even if an index is stored, and 0 when no index
	 * has been saved yet.
	 */
	public static int getLastScreenIndex(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean saveLastScreen = isLastScreenEnabled(context);		
		return saveLastScreen ? prefs.getInt("save_last_screen_index", 0) : 0;
	}	
	
	/**
	 * Stores the index even while saving is off; getLastScreenIndex simply ignores it then.
	 */
	public static void saveLastScreenIndex(Context context, int index)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("save_last_screen_index", index);
        editor.commit();
		
	}	
	
	/**
	 * The three kept values are read before clear discards them. Missing keys come back as their
	 * defaults 0, 0 and true, so after a reset all three keys exist.
	 */
	public static void resetPreferencesKeepingFlags(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    int isSnsdCount = prefs.getInt("is_snsd_cnt", 0);
	    int versionCode = prefs.getInt("version_code", 0);
	    boolean serviceEnabled = prefs.getBoolean("is_begin", true);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.clear().commit();
	    // Restore the kept values
	    editor.putInt("is_snsd_cnt", isSnsdCount);
	    editor.putInt("version_code", versionCode);
	    editor.putBoolean("is_begin", serviceEnabled);
	    editor.commit();
	}
	
	/**
	 * Pass the same listener instance to unregisterPrefListener. SharedPreferences holds listeners
	 * only weakly, so the caller must keep its own reference for callbacks to keep arriving.
	 */
	public static void registerPrefListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    prefs.registerOnSharedPreferenceChangeListener(listener);
	}
	
	public static void unregisterPrefListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}	
}
