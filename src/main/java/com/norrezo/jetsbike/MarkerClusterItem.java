/*
 * Fixed once built: the clustering library reads position and title through ClusterItem, while
 * info is carried untyped for the caller to cast back.
 */
package com.norrezo.jetsbike;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A parking point in the cluster manager; info holds its NearbyParkingAreaInfo.
 */
public class MarkerClusterItem implements ClusterItem {
    private final String mTitle;
    private final LatLng mPosition;
    private final Object mInfo;

    public MarkerClusterItem(String title, LatLng position, Object info) {
        mTitle = title;
        mPosition = position;
        mInfo = info;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSnippet() {
        // No item ever has a snippet.
        return null;
    }

    public Object getInfo() {
        return mInfo;
    }
}
