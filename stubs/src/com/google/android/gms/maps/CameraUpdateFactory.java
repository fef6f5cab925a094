/*
 * Stand-in for Google Play services maps, which a device provides: the registry's only
 * play-services-maps (17.x) brings AndroidX, which clashes with the support library.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
