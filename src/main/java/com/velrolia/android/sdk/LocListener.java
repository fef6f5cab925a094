/*
 * Asks for location updates from the one provider it was built with and passes each fix to
 * AditionView.successLocationChanged. A provider that is off at start, or turns off later, is
 * reported through failLocationChanged.
 */
package com.velrolia.android.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's location for the ad, from one provider.
 */
public class LocListener implements LocationListener {
	private final LocationManager locationManager;
	private final int minInterval;
	private final AditionView adView;
	private final String provider;
	private boolean tracking;

	public LocListener(Context context, int minInterval, AditionView adView, String provider) throws SecurityException {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.minInterval = minInterval;
		this.adView = adView;
		this.provider = provider;
	}

	public void startTracking() {
		// With the provider off nothing is registered, and tracking keeps its previous value.
		if (!locationManager.isProviderEnabled(provider)) {
			adView.failLocationChanged();
			return;
		}
		// Sets minInterval milliseconds as the minimum time and 0 metres as the minimum distance
		// between updates; callbacks arrive on the main thread's looper.
		locationManager.requestLocationUpdates(provider, minInterval, 0, this, Looper.getMainLooper());
		tracking = true;
	}

	public void stopTracking() {
		locationManager.removeUpdates(this);
		tracking = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		adView.successLocationChanged(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		adView.failLocationChanged();
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public String toString() {
		return provider + (tracking ? " tracking" : " idle");
	}
}
