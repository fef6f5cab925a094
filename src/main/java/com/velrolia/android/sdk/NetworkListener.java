/*
 * Counts the page's network listeners. The first start registers for connectivity broadcasts on
 * the application context, the last stop unregisters, and each broadcast calls
 * AditionView.onConnectionChanged.
 */
package com.velrolia.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells the ad when the device's connection changes.
 */
public class NetworkListener extends BroadcastReceiver {
	private final Context context;
	private final AditionView adView;
	private int listeners;

	public NetworkListener(Context context, AditionView adView) {
		this.context = context.getApplicationContext();
		this.adView = adView;
	}

	public void startNetworkListener() {
		if (listeners++ == 0) {
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public void stopNetworkListener() {
		// Start, start, stop leaves one listener and the receiver still registered; a stop with no
		// listeners does nothing, so unregisterReceiver runs only while the receiver is
		// registered.
		if (listeners > 0 && --listeners == 0) {
			context.unregisterReceiver(this);
		}
	}

	public void stopAllNetworkListeners() {
		if (listeners > 0) {
			listeners = 0;
			context.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		adView.onConnectionChanged();
	}

	@Override
	public String toString() {
		return listeners + " network listener(s)";
	}
}
