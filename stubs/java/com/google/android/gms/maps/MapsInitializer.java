// Stand-in for the Google Maps SDK (play-services-maps): without Play services there is one renderer, this
// plain stand-in, reported as LATEST.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {
    }

    /**
     * preferred is ignored and LATEST always reported; the SDK may report LEGACY.
     */
    public static synchronized int initialize(Context context, Renderer preferred, OnMapsSdkInitializedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(Renderer.LATEST));
        }
        return 0;
    }
}
