/*
 * On Lollipop and later, sets an activity's recents entry to the app label, the app icon and a
 * dark primary color.
 */
package com.velrinor.and.concert.audio.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.velrinor.and.concert.audio.R;

public class TaskDescriptionHelper {
	/**
	 * Decoded once, then reused by every later call in the process.
	 */
	private static Bitmap icon = null;
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void applyTaskDescription(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
		Resources res = activity.getResources();	
		String title = res.getString(activity.getApplicationInfo().labelRes);
		int primaryColor = res.getColor(R.color.primary_material_dark);
		if (icon == null) {
			icon = BitmapFactory.decodeResource(res, R.drawable.ic_icon);
		}
		ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(title, icon, primaryColor);
		activity.setTaskDescription(taskDesc);
	}
}
