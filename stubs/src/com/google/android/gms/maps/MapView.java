/*
 * Stand-in for Google Play services maps, which a device provides: the registry's only
 * play-services-maps (17.x) brings AndroidX, which clashes with the support library.
 * It hands a GoogleMap to onMapReady and shows the camera and markers as plain text.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends TextView {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE8F0E3);
        setTextColor(0xFF212121);
    }

    /**
     * These lifecycle calls do nothing here, while the Play services MapView needs them forwarded
     * to draw.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    void show(GoogleMap map) {
        StringBuilder text = new StringBuilder();
        if (map.getCameraTarget() != null) {
            text.append(map.getCameraTarget()).append(" (zoom ").append((int) map.getCameraZoom()).append(")");
        }
        for (MarkerOptions marker : map.getMarkers()) {
            text.append("\n\u25CF ").append(marker.getTitle()).append(" \u2013 ").append(marker.getPosition());
        }
        setText(text);
    }
}
