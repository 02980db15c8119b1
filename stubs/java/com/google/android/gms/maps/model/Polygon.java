// Stand-in for the Google Maps SDK (play-services-maps), which draws only through Google Play services:
// a polygon on the stand-in map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polygon {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    private final int fillColor;
    private boolean visible;

    /**
     * Stroke color and width from the options are dropped here.
     */
    public Polygon(GoogleMap map, PolygonOptions options) {
        this.map = map;
        points = options.points;
        holes = options.holes;
        fillColor = options.fillColor;
        visible = options.visible;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public int getFillColor() {
        return fillColor;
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
