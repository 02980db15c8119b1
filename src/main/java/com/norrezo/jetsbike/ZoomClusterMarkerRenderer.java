/*
 * Draws clusters as clusters only while the camera zoom is below 16 and shows individual markers
 * at 16 and above. onCameraIdle records the previous and current zoom from the map passed as
 * googleMap. shouldRender then forces a redraw when those two values fall on opposite sides of 16,
 * so the map switches between cluster and marker display even if the cluster sets did not change.
 * The zoom starts at 12 and changes only in onCameraIdle.
 */
package com.norrezo.jetsbike;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Set;

public class ZoomClusterMarkerRenderer extends DefaultClusterRenderer<MarkerClusterItem> implements GoogleMap.OnCameraIdleListener {
    private static final float ZOOM_THRESHOLD = 16.0f;
    private Float oldZoom;
    private Float zoom = 12.0f;
    private GoogleMap googleMap;

    public ZoomClusterMarkerRenderer(Context context, GoogleMap map, ClusterManager<MarkerClusterItem> clusterManager, GoogleMap googleMap) {
        super(context, map, clusterManager);
        this.googleMap = googleMap;
    }

    private boolean crossedZoomThreshold(Float oldZoom, Float newZoom) {
        // A null zoom forces a redraw. Because both comparisons are strict, moving to or from
        // exactly 16 does not count as a crossing, and the decision falls through to the parent.
        return oldZoom == null || newZoom == null || (oldZoom < ZOOM_THRESHOLD && newZoom > ZOOM_THRESHOLD) || (oldZoom > ZOOM_THRESHOLD && newZoom < ZOOM_THRESHOLD);
    }

    @Override
    public void onCameraIdle() {
        oldZoom = zoom;
        zoom = googleMap.getCameraPosition().zoom;
        Log.v("zoom", oldZoom + "   " + zoom);
    }

    @Override
    protected boolean shouldRender(Set<? extends Cluster<MarkerClusterItem>> oldClusters, Set<? extends Cluster<MarkerClusterItem>> newClusters) {
        if (crossedZoomThreshold(oldZoom, zoom)) {
            return true;
        }

        return super.shouldRender(oldClusters, newClusters);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<MarkerClusterItem> cluster) {
        return zoom < 16f;
    }
}
