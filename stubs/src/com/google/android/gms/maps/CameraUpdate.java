/*
 * Stand-in for Google Play services maps, which a device provides: the registry's only
 * play-services-maps (17.x) brings AndroidX, which clashes with the support library.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
