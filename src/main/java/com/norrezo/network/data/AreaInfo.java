/*
 * Base type for every map area: lat and lon place its marker, and points is the outline as Google
 * Maps LatLng vertices.
 */
package com.norrezo.network.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * An area on the map: its marker position and the polygon around it.
 */
public class AreaInfo {
    private double lat;
    private double lon;
    private List<LatLng> points;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
