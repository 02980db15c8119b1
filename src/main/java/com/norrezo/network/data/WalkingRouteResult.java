/*
 * Built up through setters by whatever computes a walking route; only getPaths reads back, and
 * error is a public field set either through setError or directly.
 */
package com.norrezo.network.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A walking route: its path, ends and duration in seconds, or the error that stopped it.
 */
public class WalkingRouteResult {
    public ERRORNO error;
    private int duration;
    private LatLng startPos;
    private LatLng targetPos;
    private List<LatLng> paths;

    public void setError(ERRORNO error) {
        this.error = error;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartPos(LatLng startPos) {
        this.startPos = startPos;
    }

    public void setTargetPos(LatLng targetPos) {
        this.targetPos = targetPos;
    }

    public void setPaths(List<LatLng> paths) {
        // Copies the list, so later changes to the caller's list don't reach this result; a null
        // argument throws NullPointerException from the ArrayList constructor.
        this.paths = new ArrayList<>(paths);
    }

    public List<LatLng> getPaths() {
        return paths;
    }
}
