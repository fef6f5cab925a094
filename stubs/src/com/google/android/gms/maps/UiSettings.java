/*
 * Stand-in for Google Play services maps, which a device provides: the registry's only
 * play-services-maps (17.x) brings AndroidX, which clashes with the support library.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
