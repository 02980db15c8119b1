// Stand-in for the Google Maps SDK (play-services-maps), which draws only through Google Play services:
// an icon, either a resource id or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The SDK's descriptor is opaque; these getters exist only here.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawn resource, or 0 for a bitmap icon. */
    public int getResourceId() {
        return resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
