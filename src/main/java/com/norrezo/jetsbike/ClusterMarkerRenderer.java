/*
 * Draws parking-area markers on a Google Map through the clustering library's default renderer.
 * Single items get a themed icon from ThemeManager for their own area, and clusters share one
 * prebuilt bitmap. zoom changes only in onCameraIdle, which keeps the previous value in oldZoom.
 * shouldRenderAsCluster groups items only below 15.5 and only when a cluster has more than one
 * item. shouldRender forces a redraw whenever the zoom moves across that threshold, so markers
 * split or merge at once.
 */
package com.norrezo.jetsbike;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norrezo.network.data.NearbyParkingAreaInfo;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Set;

public class ClusterMarkerRenderer extends DefaultClusterRenderer<MarkerClusterItem> implements GoogleMap.OnCameraIdleListener {

    private Context mContext;
    private String mTheme;
    private GoogleMap mGoogleMap;

    private Bitmap mScaleParkingIcon;
    private Bitmap mClusterParkingIcon;
    private static final float ZOOM_THRESHOLD = 15.5f;
    /**
     * Starts below the threshold, so clustering is on until the first camera-idle update. oldZoom
     * starts null, which makes shouldRender redraw until that update.
     */
    private Float zoom = 12.0f;
    private Float oldZoom;

    public ClusterMarkerRenderer(Context context, String currentTheme, GoogleMap map, ClusterManager<MarkerClusterItem> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
        mTheme = currentTheme;
        mGoogleMap = map;
        mScaleParkingIcon = ThemeManager.getScaleParkIcon(0.8, mTheme, mContext);
        mClusterParkingIcon = ThemeManager.getScaleClusterParkIcon(1.0, mTheme, mContext);
    }

    @Override
    protected void onBeforeClusterItemRendered(MarkerClusterItem item, MarkerOptions markerOptions) {
        // Both item callbacks cast getInfo() to NearbyParkingAreaInfo so ThemeManager can choose
        // an icon for that specific area. Any other info type fails the cast.
        markerOptions.icon(ThemeManager.getScaleParkIcon(0.8, mTheme, mContext, false, (NearbyParkingAreaInfo) item.getInfo()));
    }
    @Override
    protected void onBeforeClusterRendered(Cluster<MarkerClusterItem> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterParkingIcon));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<MarkerClusterItem> cluster) {
        // For example, a cluster of 3 is grouped at zoom 14 and shown as separate markers at 16. A
        // lone item is never drawn as a cluster.
        return zoom < ZOOM_THRESHOLD && cluster.getSize() > 1;
    }

    @Override
    public void onCameraIdle() {
        oldZoom = zoom;
        zoom = mGoogleMap.getCameraPosition().zoom;
        Log.v("zoom" , oldZoom + "   " + zoom);
    }

    private boolean crossedZoomThreshold(Float oldZoom, Float newZoom) {
        // A null on either side counts as crossing. Otherwise one value must be strictly below
        // 15.5 and the other strictly above, so 14 to 16 crosses while 14 to 15.5 does not.
        return  ((oldZoom == null) || (newZoom == null) ||
                (oldZoom < ZOOM_THRESHOLD && newZoom > ZOOM_THRESHOLD) ||
                (oldZoom > ZOOM_THRESHOLD && newZoom < ZOOM_THRESHOLD));
    }

    @Override
    protected boolean shouldRender(Set<? extends Cluster<MarkerClusterItem>> oldClusters, Set<? extends Cluster<MarkerClusterItem>> newClusters) {
        if (crossedZoomThreshold(oldZoom, zoom)) {
            return true;
        }
        return super.shouldRender(oldClusters, newClusters);
    }

    @Override
    protected void onClusterItemRendered(MarkerClusterItem item, Marker marker) {
        super.onClusterItemRendered(item, marker);
        // Attaches the item's info object to the marker, so code that holds only the Marker can
        // read it back with getTag.
        marker.setTag(item.getInfo());
    }

    @Override
    protected void onClusterItemUpdated(MarkerClusterItem item, Marker marker) {
        // Refreshes the icon when an existing marker is reused for an item, keeping it in step
        // with that item's info.
        marker.setIcon(ThemeManager.getScaleParkIcon(0.8, mTheme, mContext, false, (NearbyParkingAreaInfo) item.getInfo()));
    }

    @Override
    protected void onClusterUpdated(Cluster<MarkerClusterItem> cluster, Marker options) {
        options.setIcon(BitmapDescriptorFactory.fromBitmap(mClusterParkingIcon));
    }

}
