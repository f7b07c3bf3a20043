/*
 * Static helpers that act on the device through the given Context: they toggle or query this app's
 * components by class, change or read system settings for ringer-affected streams and notification
 * volume, look for a started service, and check telephony and API level. No state is kept between
 * calls, so the methods can be called in any order.
 */
package com.velrinor.and.concert.audio.device;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Iterator;
import java.util.List;

public class DeviceUtils {
	@SuppressWarnings("deprecation")
	public static void setComponentEnabled(Context context, Class componentClazz, boolean enabled){
		// Only the package name and class name are needed, so only components of this app can be
		// addressed here. DONT_KILL_APP keeps the running process alive when the setting changes.
		ComponentName cName = new ComponentName(context.getPackageName(), componentClazz.getName());
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(cName, enabled?PackageManager.COMPONENT_ENABLED_STATE_ENABLED:PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
	
	@SuppressWarnings("deprecation")
	public static void setAlarmUnaffectedByRinger(Context context, boolean value){
		ContentResolver contentResolver = context.getContentResolver();
		// A missing setting reads as 0. A true value clears the alarm stream's bit and a false
		// value sets it, leaving all other bits as they were. With STREAM_ALARM at 4 the mask is
		// 16: a stored 54 becomes 38 for true, and 38 becomes 54 for false.
		int oldAffectedStream = Settings.System.getInt(contentResolver, Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);
		Settings.System.putInt(
				contentResolver, 
				Settings.System.MODE_RINGER_STREAMS_AFFECTED, 
				value?(oldAffectedStream & ~(1 << AudioManager.STREAM_ALARM)):(oldAffectedStream | (1 << AudioManager.STREAM_ALARM)));
	}
	
	public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

	public static boolean hasTelephony(Context context) {
		TelephonyManager tm =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns false when there is no telephony manager or when it reports PHONE_TYPE_NONE.
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, Class serviceClazz) {
		if(serviceClazz == null)
			return false;
		
        String serviceName = serviceClazz.getName();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, not just a capped list.
		List<RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		RunningServiceInfo serviceInfo = null;
		 for (Iterator<RunningServiceInfo> i = services.iterator(); i.hasNext();) {
			 RunningServiceInfo service = i.next();
			 // A match must be a started service outside a persistent process whose class name is
			 // the same as the given class. The first match ends the loop.
			 if ((service.started && ((service.flags & RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == 0)) 
					 && serviceName.equals(service.service.getClassName())) 
			 {
				 serviceInfo = service;
				 break;
			 }
		}
		return serviceInfo != null;
    }
	
	@SuppressWarnings("deprecation")
	public static void setNotificationsUseRingVolume(Context context, boolean on) {
        Settings.System.putInt(context.getContentResolver(), 
        		"notifications_use_ring_volume", on ? 1 : 0);
	}
	
	public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
	
	/**
	 * This is the inverse of the bit written by setAlarmUnaffectedByRinger. A missing setting
	 * reads as 0, which counts as unaffected.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAlarmUnaffectedByRinger(Context context){
		int affectedStreams = Settings.System.getInt(context.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);	// Get streams affected by the ringer mode
		return (affectedStreams & (1 << AudioManager.STREAM_ALARM)) == 0;
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isComponentEnabled(Context context, Class componentClazz){
		boolean res = false;
		
		ComponentName cName = new ComponentName(context.getPackageName(), componentClazz.getName());
		PackageManager pm = context.getPackageManager();
		try {
			// The component is looked up as a broadcast receiver. If the lookup throws
			// NameNotFoundException, res keeps its false value.
			res = pm.getReceiverInfo(cName, 0).enabled;
		} catch (NameNotFoundException e) {
		}
		return res;
	}

	public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
	
	@SuppressWarnings("deprecation")
	public static boolean usesRingVolumeForNotifications(Context context) {
    	// From Honeycomb on this always answers false without reading the setting. On older
    	// releases a missing setting defaults to 1, which reads as true.
    	if (isHoneycombOrLater()) {
    		return false;
    	}
        return Settings.System.getInt(context.getContentResolver(),
        		"notifications_use_ring_volume", 1) == 1;
	}

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
