/*
 * Asks the package manager whether the device reports the named system feature.
 */
package com.velrolia.android.sdk.util;

import android.content.Context;

/**
 * What the device has.
 */
public class FeatureHelper {

	public static boolean hasSystemFeature(Context context, String feature) {
		return context.getPackageManager().hasSystemFeature(feature);
	}
}
