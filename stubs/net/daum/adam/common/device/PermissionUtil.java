package net.daum.adam.common.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the ad SDK's permission helper: whether this app holds a permission.
 */
public class PermissionUtil {

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
