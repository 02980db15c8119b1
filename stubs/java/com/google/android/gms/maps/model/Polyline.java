// Stand-in for the Google Maps SDK (play-services-maps), which draws only through Google Play services:
// a polyline on the stand-in map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;
    private boolean visible = true;

    /**
     * Color, width and geodesic from the options are not kept here, unlike the SDK.
     */
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = options.points;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.removeShape(this);
    }
}
