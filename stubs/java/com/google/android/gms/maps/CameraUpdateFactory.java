// Stand-in for the Google Maps SDK (play-services-maps): builds camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, projection) -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /** The largest zoom at which the bounds fit the map less the padding on each side, centred on them. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // The result keeps the current tilt and bearing; the real newLatLngBounds gives a camera
        // with bearing 0 and tilt 0.
        return new CameraUpdate((current, projection) -> {
            double width = Math.max(1, projection.width - 2 * padding);
            double height = Math.max(1, projection.height - 2 * padding);
            double spanX = Math.max(1e-9, Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude));
            double spanY = Math.max(1e-9, Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude));
            double scale = Math.min(width / spanX, height / spanY) / projection.tileSize;
            float zoom = (float) (Math.log(scale) / Math.log(2));
            double centerY = (Projection.worldY(bounds.southwest.latitude) + Projection.worldY(bounds.northeast.latitude)) / 2;
            double centerX = (Projection.worldX(bounds.southwest.longitude) + Projection.worldX(bounds.northeast.longitude)) / 2;
            return new CameraPosition(new LatLng(Projection.latitude(centerY), Projection.longitude(centerX)), zoom, current.tilt, current.bearing);
        });
    }
}
