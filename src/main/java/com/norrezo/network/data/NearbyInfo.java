/*
 * Reply of the nearby call: for vehicles and for each area type it holds a list and a separate
 * flag, so whether to draw a layer and what that layer contains arrive independently.
 */
package com.norrezo.network.data;

import java.util.List;

/**
 * What is near a point: vehicles and restricted areas, each with a flag telling whether to show it.
 */
public class NearbyInfo {
    private List<BikeInfo> nearbyBikes;
    /**
     * Read independently of nearbyBikes: a false flag says not to show the layer even when the
     * list has entries.
     */
    private boolean showNearbyBikes;
    private List<NearbyNoParkingAreaInfo> nearbyNoParkingAreas;
    private boolean showNearbyNoParkingArea;
    private List<NearbyNoRidingAreaInfo> nearbyNoRidingAreas;
    private boolean showNearbyNoRidingArea;
    /**
     * Elements are NearbyLowSpeedAreaInfo, an AreaInfo with nothing added, so drawing uses the
     * inherited lat, lon and points.
     */
    private List<NearbyLowSpeedAreaInfo> nearbyLowSpeedAreas;
    private boolean showNearbyLowSpeedArea;

    public List<BikeInfo> getNearbyBikes() {
        return nearbyBikes;
    }

    public boolean isShowNearbyBikes() {
        return showNearbyBikes;
    }

    public List<NearbyNoParkingAreaInfo> getNearbyNoParkingAreas() {
        return nearbyNoParkingAreas;
    }

    public boolean isShowNearbyNoParkingArea() {
        return showNearbyNoParkingArea;
    }

    public List<NearbyNoRidingAreaInfo> getNearbyNoRidingAreas() {
        return nearbyNoRidingAreas;
    }

    public boolean isShowNearbyNoRidingArea() {
        return showNearbyNoRidingArea;
    }

    public List<NearbyLowSpeedAreaInfo> getNearbyLowSpeedAreas() {
        return nearbyLowSpeedAreas;
    }

    public boolean isShowNearbyLowSpeedArea() {
        return showNearbyLowSpeedArea;
    }
}
