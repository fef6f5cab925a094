/*
 * Stand-in for Google Play services maps, which a device provides: the registry's only
 * play-services-maps (17.x) brings AndroidX, which clashes with the support library.
 * It keeps the camera and the markers it is given and has its MapView show them as text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;
    private boolean myLocationEnabled;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        view.show(this);
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.show(this);
    }

    /**
     * Only stores the flag; Play services throws SecurityException here when location permission
     * is not granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
