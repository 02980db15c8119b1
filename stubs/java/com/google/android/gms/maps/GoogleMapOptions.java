// Stand-in for the Google Maps SDK (play-services-maps): the options a MapView is made with (none are read here).
package com.google.android.gms.maps;

/**
 * No options here, unlike the SDK's class, which has setters.
 */
public final class GoogleMapOptions {
}
