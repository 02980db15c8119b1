/*
 * Wraps the fence geometry of one operation area.
 */
package com.norrezo.network.data;

import java.util.List;

/**
 * An operation area; its fence is a GeoJSON MultiPolygon of [longitude, latitude] positions.
 */
public class OperationAreaVO {
    private Fence fence;

    public Fence getFence() {
        return fence;
    }

    public static class Fence {
        /**
         * Four levels deep: polygons, then rings, then positions, then a two-number position whose
         * index 0 is longitude and index 1 latitude, the reverse of LatLng's argument order.
         */
        private List<List<List<List<Double>>>> coordinates;

        public List<List<List<List<Double>>>> getCoordinates() {
            return coordinates;
        }
    }
}
