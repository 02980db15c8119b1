// Stand-in for the Google Maps SDK (play-services-maps), which draws only through Google Play services:
// the callback that MapView.getMapAsync hands the map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
