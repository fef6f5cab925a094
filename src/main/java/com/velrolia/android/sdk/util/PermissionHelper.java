/*
 * Inspects the host app's own package: whether a permission is granted to it, and whether
 * AditionActivity is declared in its manifest. The second check counts the activity as declared
 * when the package manager finds it without throwing NameNotFoundException.
 */
package com.velrolia.android.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.velrolia.android.sdk.AditionActivity;

/**
 * What the host app declares in its manifest.
 */
public class PermissionHelper {

	public static boolean hasPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean checkAditionActivityDeclaration(Context context) {
		try {
			context.getPackageManager().getActivityInfo(new ComponentName(context, AditionActivity.class), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
