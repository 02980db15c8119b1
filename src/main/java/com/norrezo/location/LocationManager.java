/*
 * Wraps device location for a React Native host activity as one process-wide instance. initialize
 * stores the current activity, and startLocation checks or requests fine and coarse location
 * permission. Once permission is granted, initLocationClient asks the fused provider for the last
 * known fix. A non-null fix is reported through onInitLastLocation and followed by continuous
 * high-accuracy fused updates. A null fix or a failed lookup falls back to network-provider
 * updates from the platform LocationManager. Both paths feed the same LocationUpdate callback, and
 * stopLocation removes whichever registrations the fields hold. initialize must run first: without
 * an activity, startLocation neither starts nor prompts.
 */
package com.norrezo.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

public class LocationManager {
    public static final String TAG="LocationManager";
    /**
     * Request code sent with the permission prompt; the listener ignores the code it gets back and
     * reads only the grant results.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 2001;
    /**
     * Set by initialize and used for permission checks, the fused client, the success listener's
     * lifecycle and the system location service; stays null if initialize never ran or got null.
     */
    private ReactActivity mReactActivity;

    /**
     * Kept so stopLocation can remove fused updates; each initFusedLocationClient call replaces
     * the callback, so only the latest one is removed.
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationCallback mLocationCallback;

    /**
     * Set only on the network fallback path; stopLocation removes updates only when both this and
     * mLocationListener exist.
     */
    private android.location.LocationManager mLocationManager;
    private LocationListener mLocationListener;

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches Holder, and
     * class initialization makes that creation thread-safe without locks.
     */
    private static class Holder {
        private static LocationManager sLocationManager = new LocationManager();
    }

    /**
     * onInitLastLocation fires at most once per start, with the cached fix; onLocationUpdate fires
     * for each live fix from either provider; onError fires only when setting up the fused lookup
     * throws synchronously.
     */
    public interface LocationUpdate {
        void onInitLastLocation(Location location);
        void onLocationUpdate(Location location);
        void onError(Exception error);
    }

    public static LocationManager getInstance() {
        return Holder.sLocationManager;
    }

    /**
     * A null context is ignored and leaves any earlier activity in place; the cast throws
     * ClassCastException if the current activity is not a ReactActivity.
     */
    public void initialize(ThemedReactContext reactContext) {
        if (reactContext == null) {
            return;
        }
        mReactActivity = (ReactActivity) reactContext.getCurrentActivity();
    }

    @SuppressLint("MissingPermission")
    public void startLocation(LocationUpdate locationUpdate) {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // Starts at once only when both permissions are already granted; otherwise the user is
        // prompted, and nothing happens if there is no activity to prompt from.
        if (checkPermissions(permissions)) {
            initLocationClient(locationUpdate);
        } else {
            if (mReactActivity != null) {
                mReactActivity.requestPermissions(permissions, REQUEST_LOCATION_PERMISSION, new PermissionListener() {
                    @Override
                    public boolean onRequestPermissionsResult(int i, String[] strings, int[] results) {
                        // A denial ends here silently: no updates start and onError is not called.
                        if (verifyPermissions(results)) {
                            initLocationClient(locationUpdate);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Can be called before any start, because each removal runs only when both its client and its
     * listener were created.
     */
    public void stopLocation() {
        if (mFusedLocationProviderClient != null && mLocationCallback != null) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }

        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * Returns false without an activity and true below API 23, where runtime permissions do not
     * exist. Otherwise it returns true only when every listed permission is granted, stopping at
     * the first missing one.
     */
    private boolean checkPermissions(String[] permissions) {
        if (mReactActivity == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean hasAllPermissions = true;
        for (String permission : permissions) {
            int permissionState = mReactActivity.checkSelfPermission(permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                hasAllPermissions = false;
                break;
            }
        }
        return hasAllPermissions;
    }

    /**
     * An empty grantResults array returns true, since the loop never runs.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    private void initLocationClient(LocationUpdate locationUpdate) {
        try {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mReactActivity);
            // getLastLocation completes asynchronously; the success listener is bound to the
            // activity, so it is dropped if the activity stops before the result arrives.
            mFusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(mReactActivity, location -> {
                        // With no cached fix, the fused path is skipped entirely; for example, a
                        // device without a fix yet gets only network updates and never sees
                        // onInitLastLocation.
                        if (location == null) {
                            initNetworkLocationClient(locationUpdate);
                        } else {
                            locationUpdate.onInitLastLocation(location);
                            initFusedLocationClient(locationUpdate);
                        }
                    })
                    .addOnFailureListener(e -> initNetworkLocationClient(locationUpdate));

        } catch (Exception e) {
            // Only synchronous failures reach this catch; an asynchronous lookup failure goes to
            // the failure listener and falls back to the network provider instead.
            locationUpdate.onError(e);
        }
    }

    @SuppressLint("MissingPermission")
    private void initFusedLocationClient(LocationUpdate locationUpdate) {
        // For example, updates arrive roughly every 5 s, as often as every 1 s when other requests
        // already produce fixes, and only after at least 5 m of movement.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setSmallestDisplacement(5);//5米更新一次坐标
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                try {
                    // Only the first location of each batch is forwarded; a batch with no
                    // locations is dropped.
                    if (locationResult != null
                            && locationResult.getLocations() != null
                            && locationResult.getLocations().size() > 0) {

                        Log.i(TAG, "FusedLocationClient: "+locationResult.getLocations().get(0).getLatitude()
                                + "  " + locationResult.getLocations().get(0).getLongitude());

                        locationUpdate.onLocationUpdate(locationResult.getLocations().get(0));
                    }
                } catch (Exception e) {
                }
            }
        };
        //添加地理位置监听
        mFusedLocationProviderClient.requestLocationUpdates(locationRequest, mLocationCallback,
                Looper.getMainLooper());
    }

    @SuppressLint("MissingPermission")
    private void initNetworkLocationClient(LocationUpdate locationUpdate) {
        // Overwrites any earlier manager and listener references, so a repeated start leaves
        // stopLocation able to remove only the newest listener.
        mLocationManager = (android.location.LocationManager)
                mReactActivity.getSystemService(Context.LOCATION_SERVICE);


        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.i(TAG, "NetworkLocationClient: "+location.getLatitude()
                        + "  " + location.getLongitude());

                locationUpdate.onLocationUpdate(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        // Checks fine location again before registering; if it is missing, the method returns
        // without registering and without calling onError.
        int fineLocationState = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? PackageManager.PERMISSION_GRANTED
                : mReactActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLocationState != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Network fixes arrive at most every 3000 ms and after at least 1 m of movement, delivered
        // on the calling thread's looper, the main thread when reached from the task listeners.
        mLocationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 3000, 1, mLocationListener);
    }

}
