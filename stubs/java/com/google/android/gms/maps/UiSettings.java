// Stand-in for the Google Maps SDK (play-services-maps): the map's on-screen controls (the stand-in draws none).
package com.google.android.gms.maps;

/**
 * Stored only; the SDK shows or hides these controls.
 */
public final class UiSettings {
    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
