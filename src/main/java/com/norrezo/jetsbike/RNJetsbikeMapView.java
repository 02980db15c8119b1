/*
 * Hosts a Google map inside a React Native view: it overlays a pin fixed at the map center,
 * follows the device location and compass bearing, and loads vehicle, parking, operation-area and
 * walking-route data for a MapViewManager to draw. Props from JavaScript arrive through the
 * setters and change fields that later requests read; results and user actions go back to
 * JavaScript through RNJetsbikeMapManager.pushEvent as onMapReady, onUserLocationUpdate,
 * onMapPress and onMarkerPress. Each server request runs through a lazily built PublishSubject
 * pipeline that waits 1000 ms, calls the repository on the io scheduler, keeps only the newest
 * request and renders on the main thread. Most drawing needs onMapReady to have run with a
 * location permission granted, since mGoogleMap and mMapViewManager are set there. Host resume
 * starts location and bearing updates, pause stops the bearing, and destroy stops location and
 * clears map data.
 */
package com.norrezo.jetsbike;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.norrezo.location.BearingToNorthProvider;
import com.norrezo.location.LocationManager;
import com.norrezo.network.JetsbikeMapRepository;
import com.norrezo.network.data.BikeInfo;
import com.norrezo.network.data.ERRORNO;
import com.norrezo.network.data.NearbyLowSpeedAreaInfo;
import com.norrezo.network.data.NearbyNoParkingAreaInfo;
import com.norrezo.network.data.NearbyNoRidingAreaInfo;
import com.norrezo.network.data.NearbyParkingAreaInfo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RNJetsbikeMapView extends MapView
        implements OnMapReadyCallback, LifecycleEventListener, BearingToNorthProvider.ChangeEventListener, OnMapsSdkInitializedCallback {

    private static final String TAG = "MapView";
    /**
     * Upper bound in metres on the distance from the device to a pressed marker for which a
     * walking route is requested; onMarkerPress compares it with Utils.getDistanceByMeter.
     */
    public static float MAX_RADAR_ROUTE_DISTANCE = 1000;
    /**
     * Minimum gap in milliseconds between two route requests from onMarkerPress: a press 10000 ms
     * after the last request fetches nothing, one after 16000 ms does.
     */
    public static float DIRECTION_GAP_TIME = 15000;
    /**
     * Wait applied by every request pipeline: a debounce in most of them, a plain delay in the
     * nearest-vehicle search.
     */
    public static final int DEBOUNCE_TIME = 1000; // millisecond

    /**
     * Sends events to JavaScript with this view as their source.
     */
    private RNJetsbikeMapManager mMapManager;
    /**
     * Draws markers, polygons, routes and pins on the map; created in onMapReady, so it stays null
     * when location permission is missing, and several public methods return early while it is
     * null.
     */
    private MapViewManager mMapViewManager;
    private ThemedReactContext mReactContext;
    private GoogleMap mGoogleMap;
    private PinView mPinView;
    /**
     * Built by setApiUrl; the pipelines read this field when each request starts, so a later
     * setApiUrl also applies to pipelines that already exist.
     */
    private JetsbikeMapRepository mJetsbikeMapRepository;
    private BearingToNorthProvider mBearingProvider;
    /**
     * Time in ms of the last route request started from onMarkerPress, compared against
     * DIRECTION_GAP_TIME.
     */
    private long mLastFetchDirectionTimestamp = 0;
    /**
     * Destination of the latest fetchDirectionFromServer call; the pipeline reads it when the
     * request runs, not when the origin was pushed.
     */
    private LatLng mDirectionDestination;

    // config
    private String mAccessToken;
    /**
     * Stays null until a location or default arrives. The operation area and parking fetches push
     * it only once it is set.
     */
    private LatLng mCurrentLocation = null; // current device location
    /**
     * Camera target saved when a route or nearest search starts; the temporary pin is drawn there,
     * and a map tap while a marker is pressed moves the camera back to it. Reset to null by
     * centerToUserLocation and by that map tap.
     */
    private LatLng mLastLocation = null;
    // careful about using lat and lng , we should give API the longitude first.
    private String mVehicleType = null;
    private boolean mShowBike = true;
    private boolean mShowPark = true;
    private boolean mShowParkPolygon = true;
    /**
     * Compared with RidingStatus ordinals; changes go through setRidingStatus.
     */
    private int mRidingStatus = 0; // check RidingStatus
    private String mMarkerType = null; // see MarkerType
    private boolean mDirectionEnabled = true;
    /**
     * Kept so a repository built later by setApiUrl gets the same flag.
     */
    private boolean mIsDebugMode;
    /**
     * Coordinates the camera is reset to on every host resume once the map exists.
     */
    private double mDefaultLongitude = 0;
    private double mDefaultLatitude = 0;
    private String mTheme = "moovo";
    /**
     * -1 means no city has been set yet; setCityId skips the parking refetch while it is -1.
     */
    private int mCityId = -1;
    /**
     * Handed over by the LocationSource installed in onMapReady; locationChanged forwards each
     * location update to it while it is set.
     */
    private LocationSource.OnLocationChangedListener mOnLocationChangedListener;
    /**
     * One wait dialog shared by the route and nearest searches; a new search replaces the
     * reference, and a result or error closes whichever dialog is referenced at that time.
     */
    private Dialog mLoading;

    private Gson mGson = new Gson();


    /**
     * Each subject is created on first use and set back to null by its error handler, because an
     * RxJava chain ends after an error; the next call then builds a new chain.
     */
    private PublishSubject<LatLng> operationSubscribe;
    private PublishSubject<LatLng> parkingInfoSubscribe;
    private PublishSubject<LatLng> nearbySubscribe;
    private PublishSubject<LatLng> directionSubscribe;
    private PublishSubject<LatLng> nearestParkingSubscribe;
    private PublishSubject<LatLng> nearestVehicleSubscribe;


    // Flag to indicate user has moved map
    private boolean mIsMovedCamera = false;
    /**
     * Camera position when the last gesture started; camera idle compares its zoom with the
     * current one to tell a zoom from a pan. It is never cleared, so the comparison always uses
     * the most recent gesture.
     */
    private CameraPosition mCameraPositionBeforeCameraMoveStarted;


    /**
     * A context counts as unusable when it, its resources or their configuration is null.
     */
    private static boolean contextHasBug(Context context) {
        return context == null
                || context.getResources() == null
                || context.getResources().getConfiguration() == null;
    }

    /**
     * Picks the context for the map view. The current activity of the application context is
     * preferred if there isn't any bug in it. Otherwise the ReactContext is used, unless it has
     * a bug too; then its current activity or its application context is tried instead.
     *
     * @param reactContext
     * @param appContext
     * @return context
     */
    private static Context getNonBuggyContext(ThemedReactContext reactContext,
                                              ReactApplicationContext appContext) {
        Context superContext = reactContext;
        // The activity wins whenever it is usable, even when the React context is usable too.
        if (!contextHasBug(appContext.getCurrentActivity())) {
            superContext = appContext.getCurrentActivity();
        } else if (contextHasBug(reactContext)) {
            // we have the bug! let's try to find a better context to use
            if (!contextHasBug(reactContext.getCurrentActivity())) {
                superContext = reactContext.getCurrentActivity();
            } else if (!contextHasBug(reactContext.getApplicationContext())) {
                superContext = reactContext.getApplicationContext();
            }
        }
        return superContext;
    }

    public RNJetsbikeMapView(ThemedReactContext reactContext, ReactApplicationContext appContext,
                             GoogleMapOptions googleMapOptions, RNJetsbikeMapManager mapManager) {
        super(getNonBuggyContext(reactContext, appContext), googleMapOptions);

        // MapView only works when it receives its host's lifecycle calls; since React Native
        // creates this view directly, it is started here through create, start and resume before
        // the map is requested.
        super.onCreate(null);
        super.onStart();
        super.onResume();

        // onMapReady runs later on the main thread with the GoogleMap instance.
        super.getMapAsync(this);
        mMapManager = mapManager;

        mReactContext = reactContext;

        // The location manager is a shared singleton; updates only start in onHostResume.
        LocationManager.getInstance()
                .initialize(reactContext);
        // Bearing changes reach onBearingChanged once the provider is started in onHostResume.
        mBearingProvider = new BearingToNorthProvider(reactContext);
        mBearingProvider.setChangeEventListener(this);

        ConstraintLayout constraintLayout = new ConstraintLayout(reactContext);
        Guideline guideline = new Guideline(reactContext);
        constraintLayout.setId(View.generateViewId());
        guideline.setId(View.generateViewId());

        // The pin starts with the default theme; setTheme later updates it in place.
        mPinView = new PinView(reactContext, mTheme);
        mPinView.setId(View.generateViewId());

        constraintLayout.addView(mPinView);

        androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        constraintSet.clone(constraintLayout);

        // horizontal guideline at the vertical middle; the pin sits centered right above it
        constraintSet.create(guideline.getId(), 0);
        constraintSet.setGuidelinePercent(guideline.getId(), 0.5f);
        // Anchor codes 1, 2, 3 and 4 are the ConstraintSet LEFT, RIGHT, TOP and BOTTOM sides: the
        // pin is centered horizontally and its bottom touches the guideline's top, so its tip sits
        // at the vertical middle of the view.
        constraintSet.connect(mPinView.getId(),
                1, constraintLayout.getId(), 1, 0);
        constraintSet.connect(mPinView.getId(),
                2, constraintLayout.getId(), 2, 0);
        constraintSet.connect(mPinView.getId(),
                4, guideline.getId(), 3, 0);

        constraintSet.applyTo(constraintLayout);
        addView(constraintLayout);
        // Registers for host resume, pause and destroy, which start and stop location and bearing
        // updates.
        reactContext.addLifecycleEventListener(this);
    }

    // check if latlng is valid (not the default)
    private boolean checkLatLng(LatLng latLng) {
        // Any coordinate that is exactly 0 fails, so (0, 5) and (5, 0) count as unset just like
        // null.
        return latLng != null && latLng.latitude != 0 && latLng.longitude != 0;
    }

    /**
     * Returns the map to the device location and resets browsing state: clearing mIsMovedCamera
     * lets later location updates move the camera again, and the pressed marker, route and
     * temporary pin are dropped before fresh data is requested.
     */
    public void centerToUserLocation() {
        Log.d(TAG, "centerToUserLocation");
        if (mMapViewManager == null) {
            return;
        }

        mIsMovedCamera = false;
        mLastLocation = null;
        mMapViewManager.clearNearByData();
        mMapViewManager.deactivePressedMarker();
        mMapViewManager.clearWalkingRouteResult();
        mMapViewManager.hideTemporaryPinView();
        mMapViewManager.showPinView();
        updateMarkerVisible();


        // Without a vehicle type nothing is fetched; a null mCurrentLocation makes the nearby
        // search fall back to the camera target.
        if (mVehicleType != null) {
            fetchNearByMarkerFromServer(mCurrentLocation);
            fetchOperationAreaInfoFromServer();
            fetchParkingInfoFromServer();
        }

        if (mCurrentLocation != null) {
            // mGoogleMap is set together with mMapViewManager in onMapReady, so the early return
            // above covers it; zoom 15.5 matches updateCameraToUserLocation.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocation, (float) 15.5));
        }
    }


    /**
     * Sets which marker families are visible. VEHICLE shows bikes only; PARK shows parking plus
     * bikes unless the theme is moovo in any letter case; any other value, null included, shows
     * both. Nothing is refetched: the route and pressed marker are cleared and visibility is
     * reapplied.
     */
    public void changeMarkerType(String markerType) {
        Log.d(TAG, "changeMarkerType: " + markerType);
        if (mMapViewManager == null) {
            return;
        }

        if (MarkerType.VEHICLE.equals(markerType)) {
            mShowBike = true;
            mShowPark = false;
        } else if (MarkerType.PARK.equals(markerType)) {
            mShowBike = !mTheme.equalsIgnoreCase("moovo");
            mShowPark = true;
        } else {
            mShowBike = true;
            mShowPark = true;
        }
        mMarkerType = markerType;
        mMapViewManager.clearWalkingRouteResult();
        mMapViewManager.deactivePressedMarker();

        updateMarkerVisible();
    }

    /**
     * Refetches only what the change affects: nearby markers and parking whenever the raw string
     * differs, the operation area only when the type reduced by getTargetVehicleType differs.
     * Example: "ebike" to "ebike,bike" refetches markers and parking but not the area, as both
     * reduce to "ebike"; when no type was set before, the reduced type is compared with null and
     * the area is fetched.
     */
    public void changeVehicleType(String vehicleType) {
        Log.d(TAG, "changeVehicleType: " + vehicleType);

        boolean needUpdateNearByMarker = !vehicleType.equals(mVehicleType);
        boolean needUpdateOperationAreaInfo = !getTargetVehicleType(vehicleType)
                .equals(getTargetVehicleType(mVehicleType));
        mVehicleType = vehicleType;

        if (needUpdateNearByMarker) {
            // Null makes the nearby search use the camera target, then the device location.
            fetchNearByMarkerFromServer(null);
            fetchParkingInfoFromServer();
        }

        if (needUpdateOperationAreaInfo) {
            fetchOperationAreaInfoFromServer();
        }
    }

    /**
     * Requests a walking route from the camera target to the destination, showing a wait dialog
     * and hiding both pins until the answer arrives. Needs the map, the manager and the repository
     * to exist.
     */
    public void fetchDirectionFromServer(LatLng destination) {
        Log.d(TAG, "fetchDirectionFromServer");
        mLastLocation = mGoogleMap.getCameraPosition().target;
        mLoading = DialogUtils.showWaitDialog(mReactContext.getCurrentActivity(), getResources().getString(R.string.route_planning), false);
        mMapViewManager.hidePinView();
        mMapViewManager.hideTemporaryPinView();
        // The request pipeline is built only on the first call. Later calls only push a new
        // origin, and with the 1000 ms debounce only the last push in a burst reaches the server.
        // The destination is the one of the latest call.
        mDirectionDestination = destination;
        if (directionSubscribe == null) {
            directionSubscribe = PublishSubject.create();
            directionSubscribe.debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .switchMap(origin -> mJetsbikeMapRepository.googleDrection(origin, mDirectionDestination))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        DialogUtils.closeDialog(mLoading);
                        // The route is drawn only if a marker is still pressed when the answer
                        // arrives; otherwise the center pin comes back.
                        if (ERRORNO.NO_ERROR == result.error
                                && mMapViewManager.getPressedMarkerPosition() != null) {
                            mMapViewManager.renderWalkingRouteResult(result, mLastLocation);
                            mMapViewManager.drawTemporaryPinView(mLastLocation);
                        } else {
                            mMapViewManager.showPinView();
                            mMapViewManager.hideTemporaryPinView();
                        }
                    }, e1 -> {
                        DialogUtils.closeDialog(mLoading);
                        directionSubscribe = null;
                        mMapViewManager.showPinView();
                        mMapViewManager.hideTemporaryPinView();
                    });
        }
        directionSubscribe.onNext(mLastLocation);
    }

    /**
     * Requests vehicles around a point with the pin animation running while waiting; old nearby
     * markers are cleared before the request, so they are gone even if it fails. Nothing happens
     * while the manager is missing or blocks movement, or while bikes are hidden.
     */
    public void fetchNearByMarkerFromServer(LatLng latLng) {
        Log.d(TAG, "fetchNearByMarkerFromServer");
        if (mMapViewManager == null || mMapViewManager.isBlockingMoving()) {
            return;
        }
        if (!mShowBike) {
            return;
        }

        if (nearbySubscribe == null) {
            nearbySubscribe = PublishSubject.create();
            // mRidingStatus and mVehicleType are read when the request starts after the debounce,
            // so a prop change within that second still applies.
            nearbySubscribe.debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .switchMap(latLng1 -> mJetsbikeMapRepository.fetchNearbyInfo(latLng1.longitude, latLng1.latitude, mRidingStatus, mVehicleType))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(nearbyInfo -> {
                        mMapViewManager.renderNearbyInfoMarker(nearbyInfo);
                        mMapViewManager.stopPinAnimationWithDelay();
                    }, e1 -> {
                        nearbySubscribe = null;
                        mMapViewManager.stopPinAnimationWithDelay();
                    });
        }
        mMapViewManager.showPinAnimation();
        mMapViewManager.hideTemporaryPinView();
        mMapViewManager.clearNearByData();
        // The location source falls back from the argument, to the camera target, to the device
        // location. If none is valid, nothing is sent instead of (0, 0) and the pin animation stops.
        if (checkLatLng(latLng)) {
            nearbySubscribe.onNext(latLng);
        } else {
            if (checkLatLng(mGoogleMap.getCameraPosition().target)) {
                nearbySubscribe.onNext(mGoogleMap.getCameraPosition().target);
            } else if (checkLatLng(mCurrentLocation)) {
                nearbySubscribe.onNext(mCurrentLocation);
            } else {
                mMapViewManager.stopPinAnimationWithDelay();
            }
        }
    }

    /**
     * Requests the operation area for the reduced vehicle type around mCurrentLocation rather than
     * the camera target, so panning does not change the point sent. The old area is cleared only
     * when a new one arrives.
     */
    public void fetchOperationAreaInfoFromServer() {
        Log.d(TAG, "fetchOperationAreaInfoFromServer");
        if (operationSubscribe == null) {
            operationSubscribe = PublishSubject.create();
            operationSubscribe.debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .switchMap(latLng -> mJetsbikeMapRepository.fetchOperationAreaInfo(latLng.longitude, latLng.latitude, getTargetVehicleType(mVehicleType)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(operationAreaInfo -> {
                        mMapViewManager.clearOperationAreaInfo();
                        mMapViewManager.renderOperationAreaInfo(operationAreaInfo);
                    }, e1 -> {
                        operationSubscribe = null;
                    });
        }
        if (mCurrentLocation != null) operationSubscribe.onNext(mCurrentLocation);
    }

    /**
     * Requests parking clusters for mCityId around mCurrentLocation while parking is shown;
     * rendering uses the reduced vehicle type read when the result arrives.
     */
    public void fetchParkingInfoFromServer() {
        Log.d(TAG, "fetchParkingInfoFromServer");
        if (!mShowPark) {
            return;
        }

        if (parkingInfoSubscribe == null) {
            parkingInfoSubscribe = PublishSubject.create();
            parkingInfoSubscribe.debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .switchMap(latLng -> mJetsbikeMapRepository.fetchParkingPointByCity(latLng.longitude, latLng.latitude, this.mCityId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(clusterParkingAreaInfoPage -> {
                        mMapViewManager.renderParkingClusterInfo(clusterParkingAreaInfoPage, getTargetVehicleType(mVehicleType));
                    }, e1 -> {
                        parkingInfoSubscribe = null;
                    });
        }
        if (mCurrentLocation != null) parkingInfoSubscribe.onNext(mCurrentLocation);
    }


    /**
     * Finds the parking closest to the camera target and presses its marker as if the user had
     * tapped it. Returns at once, before any dialog is shown, when no vehicle type is set.
     */
    public void findNearestParkingFromServer() {
        Log.d(TAG, "findNearestParkingFromServer");
        if (mVehicleType == null) {
            return;
        }
        mLoading = DialogUtils.showWaitDialog(mReactContext.getCurrentActivity(), getResources().getString(R.string.route_planning), false);
        mLastLocation = mGoogleMap.getCameraPosition().target;
        if (nearestParkingSubscribe == null) {
            nearestParkingSubscribe = PublishSubject.create();
            nearestParkingSubscribe.debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .switchMap(latLng -> mJetsbikeMapRepository.getNearestParking(latLng.longitude, latLng.latitude, getTargetVehicleType(mVehicleType)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(nearestParkingInfo -> {
                        DialogUtils.closeDialog(mLoading);
                        com.google.android.gms.maps.model.Marker marker = mMapViewManager.renderNearestParkingMaker(nearestParkingInfo);
                        // Going through onMarkerPress sends the onMarkerPress event to JavaScript
                        // and may start a route request.
                        onMarkerPress(marker);
                        mMapViewManager.stopPinAnimationWithDelay();
                        mMapViewManager.hidePinView();
                        mMapViewManager.drawTemporaryPinView(mLastLocation);
                    }, e1 -> {
                        DialogUtils.closeDialog(mLoading);
                        Toast.makeText(mReactContext, getResources().getString(R.string.no_nearby_parking), Toast.LENGTH_SHORT).show();
                        nearestParkingSubscribe = null;
                        mMapViewManager.showPinView();
                        mMapViewManager.stopPinAnimationWithDelay();
                        mMapViewManager.hideTemporaryPinView();
                    });
        }
        // The pin animation and hidden info markers signal the search while the request waits out
        // the debounce.
        mMapViewManager.showPinView();
        mMapViewManager.showPinAnimation();
        mMapViewManager.hideAllInfoMarker();
        mMapViewManager.hideTemporaryPinView();
        nearestParkingSubscribe.onNext(mLastLocation);
    }

    /**
     * Same flow as the parking search but for the nearest vehicle of mVehicleType, without
     * checking first that a vehicle type is set.
     */
    public void findNearestVehicleFromServer() {
        Log.d(TAG, "findNearestVehicleFromServer");
        mLastLocation = mGoogleMap.getCameraPosition().target;
        mLoading = DialogUtils.showWaitDialog(mReactContext.getCurrentActivity(), getResources().getString(R.string.route_planning), false);
        if (nearestVehicleSubscribe == null) {
            nearestVehicleSubscribe = PublishSubject.create();
            // Unlike debounce, delay lets every push through after 1000 ms; a request still
            // running when the next push arrives is dropped by switchMap.
            nearestVehicleSubscribe.delay(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .switchMap(latLng -> mJetsbikeMapRepository.getNearestBike(latLng.longitude, latLng.latitude, mVehicleType))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bikeInfo -> {
                        DialogUtils.closeDialog(mLoading);
                        com.google.android.gms.maps.model.Marker marker = mMapViewManager.renderNearestBikeMaker(bikeInfo);
                        onMarkerPress(marker);
                        mMapViewManager.hidePinView();
                        mMapViewManager.stopPinAnimationWithDelay();
                        mMapViewManager.drawTemporaryPinView(mLastLocation);

                    }, e1 -> {
                        DialogUtils.closeDialog(mLoading);
                        Toast.makeText(mReactContext, getResources().getString(R.string.no_nearby_bike), Toast.LENGTH_SHORT).show();
                        nearestVehicleSubscribe = null;
                        mMapViewManager.showPinView();
                        mMapViewManager.stopPinAnimationWithDelay();
                        mMapViewManager.hideTemporaryPinView();
                    });
        }
        mMapViewManager.showPinView();
        mMapViewManager.showPinAnimation();
        mMapViewManager.hideAllInfoMarker();
        mMapViewManager.hideTemporaryPinView();
        nearestVehicleSubscribe.onNext(mLastLocation);
    }

    /**
     * Chooses the search by riding status: stopped with marker type VEHICLE or unset looks for a
     * vehicle, stopped with PARK looks for parking, and riding always looks for parking. Any other
     * marker type or status does nothing.
     */
    public void findNearestVehicleOrParking() {
        Log.d(TAG, "findNearestVehicleOrParking");
        if (RidingStatus.RIDINGSTOP.ordinal() == mRidingStatus) {
            if (mMarkerType == null || mMarkerType.equals(MarkerType.VEHICLE)) {
                findNearestVehicleFromServer();
            }
            if (MarkerType.PARK.equals(mMarkerType)) {
                findNearestParkingFromServer();
            }
        }
        if (RidingStatus.RIDINGSTART.ordinal() == mRidingStatus) {
            findNearestParkingFromServer();
        }
    }

    /**
     * Reduces a comma-separated list to one type by the fixed priority ebike, escooter, bike,
     * whatever the order in the string. Example: "bike,escooter" gives "escooter"; "moped" matches
     * none and still gives "ebike"; null gives null. Entries must match exactly, so "bike, ebike"
     * gives "bike" because of the space.
     */
    public String getTargetVehicleType(String vehicleType) {
        Log.d(TAG, "getTargetVehicleType: " + vehicleType);
        if(vehicleType == null)
            return null;
        String s = "ebike";
        List<String> list = Arrays.asList(vehicleType.split(","));
        if (list.indexOf("ebike") > -1) {
            s = "ebike";
        } else if (list.indexOf("escooter") > -1) {
            s = "escooter";
        } else if (list.indexOf("bike") > -1) {
            s = "bike";
        }
        return s;
    }

    // init mCurrentLocation and center the camera on it
    public void initWithDefaultLocation(LatLng latLng) {
        Log.d(TAG, "initWithDefaultLocation");
        // The camera only moves when the manager exists and is not blocking movement; otherwise
        // the location is just stored for later fetches.
        mCurrentLocation = latLng;

        if (mCurrentLocation != null
                && mMapViewManager != null
                && !mMapViewManager.isBlockingMoving()) {
            centerToUserLocation();
        }
    }

    /**
     * Handles each location update: stores it, forwards it to the map's location listener, reports
     * it to JavaScript and redraws the user marker. The camera follows only while mIsMovedCamera
     * is false, that is until a gesture or deeplink moves the map, and again after
     * centerToUserLocation.
     */
    public void locationChanged(Location location) {
        Log.d(TAG, "locationChanged");
        if (location == null) {
            return;
        }

        Log.i("LocationChanged",
                "lat:" + location.getLatitude()
                        + " lng:" + location.getLongitude()
                        + " accuracy" + location.getAccuracy());
        mCurrentLocation = new LatLng(location.getLatitude(), location.getLongitude());

        if (mOnLocationChangedListener != null) {
            mOnLocationChangedListener.onLocationChanged(location);
        }

        WritableMap event = Arguments.createMap();
        event.putDouble("latitude", location.getLatitude());
        event.putDouble("longitude", location.getLongitude());
        event.putDouble("accuracy", location.getAccuracy());

        mMapManager.pushEvent(mReactContext, this, "onUserLocationUpdate", event);

        if (mMapViewManager != null) {
            mMapViewManager.drawUserPositionMarker(mCurrentLocation);
        }

        if (!mIsMovedCamera) updateCameraToUserLocation();
    }

    /**
     * Rotates the user marker with the compass; ignored until the manager exists.
     */
    @Override
    public void onBearingChanged(double bearing) {
        if (mMapViewManager != null) {

            mMapViewManager.updateUserPositionMarkerBearing(bearing);
        }
    }

    /**
     * Zooms into a cluster at 16.5 and, once the animation finishes, hands that zoom and the
     * visibility flags to the manager; a cancelled animation does nothing. Returning true marks
     * the click as consumed.
     */
    public boolean onClusterMarkerPress(com.google.android.gms.maps.model.Marker marker) {
        Log.d(TAG, "onClusterMarkerPress");
        mMapViewManager.hidePinView();

        LatLng latLng = marker.getPosition();
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 16.5), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                mMapViewManager.onZoomUpdate(16.5f, mShowBike, mShowPark);

            }

            @Override
            public void onCancel() {

            }
        });
        return true;
    }

    /**
     * Shows a vehicle or parking from a deeplink: info is JSON parsed into BikeInfo for VEHICLE
     * and into NearbyParkingAreaInfo for any other marker type, its marker is drawn and pressed,
     * and the camera jumps there without animation.
     */
    public void onDeeplinkVehicleInfo(String info, String markerType) {
        Log.d(TAG, "onDeeplinkVehicleInfo: " + info + "  " + markerType);
        mMapViewManager.clearNearByData();
        mMapViewManager.hidePinView();

        com.google.android.gms.maps.model.Marker marker;
        if (MarkerType.VEHICLE.equals(markerType)) {
            BikeInfo bikeInfo = mGson.fromJson(info, BikeInfo.class);
            //show nearest bike
            marker = mMapViewManager.renderNearestBikeMaker(bikeInfo);
        } else {
            NearbyParkingAreaInfo parkingInfo = mGson.fromJson(info, NearbyParkingAreaInfo.class);
            //show nearest park
            marker = mMapViewManager.renderNearestParkingMaker(parkingInfo);
        }

        onMarkerPress(marker);

        // Marks the camera as moved so later location updates do not pull it back to the user.
        mIsMovedCamera = true;

        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), (float) 15.5));
    }

    /**
     * Stops location updates, which keep running through pause, and drops map data.
     */
    @Override
    public void onHostDestroy() {
        mReactContext.removeLifecycleEventListener(this);
        if (mMapViewManager != null) {
            mMapViewManager.clearMapData();
        }
        LocationManager.getInstance()
                .stopLocation();
    }

    /**
     * Only the compass stops here; location updates continue while paused.
     */
    @Override
    public void onHostPause() {
        mBearingProvider.stop();
    }

    /**
     * Each resume recenters on the default coordinates once the map exists, then restarts the
     * compass and location updates; a last known location, when reported, replaces the default and
     * recenters again.
     */
    @Override
    public void onHostResume() {
        if (mGoogleMap != null) {
            initWithDefaultLocation(new LatLng(mDefaultLatitude, mDefaultLongitude));
        }

        mBearingProvider.start();
        LocationManager.LocationUpdate locationHandler = new LocationManager.LocationUpdate() {
            @Override
            public void onInitLastLocation(Location lastLoc) {
                if (lastLoc != null) {
                    initWithDefaultLocation(new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude()));
                }
            }

            @Override
            public void onLocationUpdate(Location location) {
                locationChanged(location);
            }

            // Location errors are ignored, leaving the last stored location in place.
            @Override
            public void onError(Exception e) {
            }
        };
        LocationManager.getInstance()
                .startLocation(locationHandler);
    }

    /**
     * Without fine or coarse location permission this stops early, leaving mGoogleMap and
     * mMapViewManager null and sending no onMapReady event; the setters still store props, and the
     * methods that check mMapViewManager return early.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady");
        if (androidx.core.content.ContextCompat.checkSelfPermission(mReactContext,
                "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(mReactContext,
                "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Asks for the latest renderer; onMapsSdkInitialized logs which one was chosen.
        MapsInitializer.initialize(mReactContext, MapsInitializer.Renderer.LATEST, this);
        mGoogleMap = googleMap;
        // The built-in location dot and button are off because the manager draws the user position
        // as a marker; zoom is kept between 9 and 18.
        mGoogleMap.setMyLocationEnabled(false);
        mGoogleMap.setMinZoomPreference(9.0f);
        mGoogleMap.setMaxZoomPreference(18.0f);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // The source only stores the listener the map hands over and clears it on deactivate;
        // locationChanged forwards updates to it while it is set.
        googleMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
                mOnLocationChangedListener = onLocationChangedListener;
            }

            @Override
            public void deactivate() {
                mOnLocationChangedListener = null;
            }
        });
        // pass any arguments that you need to MapViewManager
        mMapViewManager = new MapViewManager(mGoogleMap, mTheme, mReactContext, mPinView);
        // you can pass functions to MapViewmanager
        mMapViewManager.setOnMarkerClickListener(marker -> onMarkerPress(marker));
        mMapViewManager.setOnClusterMarkerClickListener(marker -> onClusterMarkerPress(marker));
        mMapViewManager.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                return mMapViewManager.createInfoWindow(marker);
            }

            @Override
            public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                return null;
            }
        });

        // handle map events
        mGoogleMap.setOnCameraIdleListener(() -> {
            // When the zoom differs from the one stored at the last gesture start, only the new
            // zoom is reported and nothing is fetched; otherwise, after a user move, the pin
            // returns and vehicles are refetched at the new camera target, plus the operation area
            // if none is loaded. Example: a gesture from zoom 15.5 ending at 16 only calls
            // onZoomUpdate, while a pan ending at 15.5 fetches.
            float zoom = mGoogleMap.getCameraPosition().zoom;
            Log.d(TAG, "onCameraIdle: zoom: " + zoom + " bike:" + mShowBike + " park:" + mShowPark);

            if (mMapViewManager.isBlockingMoving())
                return;

            if (mCameraPositionBeforeCameraMoveStarted != null
                    && Math.abs(mCameraPositionBeforeCameraMoveStarted.zoom - mGoogleMap.getCameraPosition().zoom) > 0) {
                mMapViewManager.onZoomUpdate(mGoogleMap.getCameraPosition().zoom, mShowBike, mShowPark);
                return;
            }

            if (mIsMovedCamera) {
                mMapViewManager.showPinView();
                mMapViewManager.onIdlePinView();
                fetchNearByMarkerFromServer(null);
                if (mMapViewManager.isOperationAreaInfoEmpty()) {
                    fetchOperationAreaInfoFromServer();
                }
            }
        });

        // A tap cancels a pressed marker: if one was pressed, the camera returns to the position
        // saved before the last search, or stays at its target, keeping the zoom. Then the pin
        // returns, visibility is reapplied and onMapPress goes to JavaScript with the tapped
        // point.
        mGoogleMap.setOnMapClickListener(latLng -> {
            Log.d(TAG, "OnMapClick");
            if (mMapViewManager.getPressedMarkerPosition() != null) {

                LatLng center = (mLastLocation == null) ? mGoogleMap.getCameraPosition().target : mLastLocation;
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, mGoogleMap.getCameraPosition()
                        .zoom));
                mLastLocation = null;
            }

            mMapViewManager.deactivePressedMarker();
            mMapViewManager.hideTemporaryPinView();
            mMapViewManager.showPinView();
            updateMarkerVisible();

            WritableMap event = Arguments.createMap();
            event.putDouble("latitude", latLng.latitude);
            event.putDouble("longitude", latLng.longitude);
            mMapManager.pushEvent(mReactContext, this, "onMapPress", event);
        });


        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                return mMapViewManager.createInfoWindow(marker);
            }

            @Override
            public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                return null;
            }

        });

        // Only gestures set mIsMovedCamera and the stored start position; camera moves started by
        // this class leave them unchanged.
        mGoogleMap.setOnCameraMoveStartedListener(reason -> {
            // 1: camera moved by a user gesture
            if (reason == 1) {
                Log.d(TAG, "OnCameraMoveStarted with GESTURE");
                mIsMovedCamera = true;
                mCameraPositionBeforeCameraMoveStarted = mGoogleMap.getCameraPosition();
            }
        });
        // JavaScript hears onMapReady only after the manager and every listener exist.
        mMapManager.pushEvent(mReactContext, this, "onMapReady", null);
    }

    /**
     * Only logs which renderer the SDK chose; any other value logs nothing.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        String message;
        switch (renderer) {
            case LATEST:
                message = "The latest version of the renderer is used.";
                break;
            case LEGACY:
                message = "The legacy version of the renderer is used.";
                break;
            default:
                return;
        }
        Log.d(TAG, message);
    }

    /**
     * Handles a marker press and returns whether it was handled. No-riding and low-speed markers
     * only report to JavaScript. For other tagged markers, when nothing was pressed before, the
     * pin is hidden and this marker's info is shown; when a marker was already pressed, a route to
     * that earlier position may be requested. Null or untagged markers return false and send
     * nothing.
     */
    public boolean onMarkerPress(com.google.android.gms.maps.model.Marker marker) {
        // Read before anything below changes which marker is pressed.
        LatLng lastMarkerPosition = mMapViewManager.getPressedMarkerPosition();

        Log.d(TAG, "onMarkerPress");
        if (marker != null && marker.getTag() != null) {
            if (marker.getTag() instanceof NearbyNoRidingAreaInfo
                    || marker.getTag() instanceof NearbyLowSpeedAreaInfo) {
                pushOnMarkerClickEvent(marker);
                return true;
            }
            if (lastMarkerPosition == null) {
                mMapViewManager.hidePinView();
                mMapViewManager.deactivePressedMarker();
                mMapViewManager.clearWalkingRouteResult();
                mMapViewManager.hideAllInfoMarker();
                mMapViewManager.showMarkerInfo(marker, mGoogleMap.getCameraPosition().target);
            }

            if (mDirectionEnabled && lastMarkerPosition != null) {
                float distance = Utils.getDistanceByMeter(
                        mCurrentLocation, lastMarkerPosition);
                // A route is fetched only for a distance above 0 and below
                // MAX_RADAR_ROUTE_DISTANCE, at most once per DIRECTION_GAP_TIME. Example: 400 m
                // away with the last request 20 s ago gives 400 < 1000 and 20000 > 15000, so one
                // is sent and the timestamp resets; 1200 m sends none.
                boolean isMarkerValid = distance != 0 && Float.compare(distance, MAX_RADAR_ROUTE_DISTANCE) < 0;
                boolean needFetchDirection = isMarkerValid
                        && ((System.currentTimeMillis() - mLastFetchDirectionTimestamp) > DIRECTION_GAP_TIME);
                if (needFetchDirection) {
                    mLastFetchDirectionTimestamp = System.currentTimeMillis();
                    fetchDirectionFromServer(lastMarkerPosition);
                }
            }
            pushOnMarkerClickEvent(marker);
        } else {
            Log.d(TAG, "onMarkerPress: no tag info");
            return false;
        }
        return true;
    }

    /**
     * Builds the onMarkerPress event from the marker's tag: the tag is serialized with Gson,
     * converted to a map under info, and markerType names its family. Bike tags also carry
     * vehicleId set from the bike number, battery soc (0 without battery status), estimated range
     * and the child seat flag.
     */
    private void pushOnMarkerClickEvent(com.google.android.gms.maps.model.Marker marker) {
        Log.d(TAG, "pushOnMarkerClickEvent");
        WritableMap event = Arguments.createMap();
        String jsonObj = null;
        if (marker.getTag() instanceof BikeInfo) {
            BikeInfo bikeInfo = (BikeInfo) marker.getTag();
            JsonElement object = mGson.toJsonTree(bikeInfo);
            object.getAsJsonObject().addProperty("vehicleId", bikeInfo.getBikeNo());
            jsonObj = mGson.toJson(object);
            event.putString("vehicleType", ThemeManager.getVehicleName(bikeInfo));
            event.putInt("soc", bikeInfo.getBikePowerBatteryStatus() == null ? 0 : bikeInfo.getBikePowerBatteryStatus().getSoc());
            event.putDouble("estimatedTravelDistanceInKM", bikeInfo.getEstimatedTravelDistanceInKM());
            event.putString("markerType", MarkerType.VEHICLE);
            event.putBoolean("childSeatPresent", bikeInfo.getChildSeatPresent());
        } else if (marker.getTag() instanceof NearbyParkingAreaInfo) {
            NearbyParkingAreaInfo parkingInfo = (NearbyParkingAreaInfo) marker.getTag();
            jsonObj = mGson.toJson(parkingInfo);
            event.putString("markerType", MarkerType.PARK);
        } else if (marker.getTag() instanceof NearbyNoParkingAreaInfo) {
            NearbyNoParkingAreaInfo noParkingInfo = (NearbyNoParkingAreaInfo) marker.getTag();
            jsonObj = mGson.toJson(noParkingInfo);
            event.putString("markerType", MarkerType.NOPARK);
        } else if (marker.getTag() instanceof NearbyNoRidingAreaInfo) {
            NearbyNoRidingAreaInfo noRidingAreaInfo = (NearbyNoRidingAreaInfo) marker.getTag();
            jsonObj = mGson.toJson(noRidingAreaInfo);
            event.putString("markerType", MarkerType.NO_RIDING);
        } else if (marker.getTag() instanceof NearbyLowSpeedAreaInfo) {
            NearbyLowSpeedAreaInfo lowSpeedAreaInfo = (NearbyLowSpeedAreaInfo) marker.getTag();
            jsonObj = mGson.toJson(lowSpeedAreaInfo);
            event.putString("markerType", MarkerType.LOW_SPEED);

        }
        try {
            // This replaces the vehicleType set from the bike above, so every event carries
            // mVehicleType.
            event.putString("vehicleType", mVehicleType);
            event.putMap("info", Utils.convertJsonToMap(new JSONObject(jsonObj)));
            mMapManager.pushEvent(mReactContext, this, "onMarkerPress", event);
        } catch (JSONException e1) {
            // If the serialized tag is not a JSON object, the trace is printed and no event is
            // sent.
            e1.printStackTrace();
        }
    }

//  ---------- props ----------

    public void setAccessToken(String accessToken) {
        // Stored so a repository built later gets it, and passed at once to an existing one.
        Log.d(TAG, "setAccessToken");
        mAccessToken = accessToken;
        if (mJetsbikeMapRepository != null) {
            mJetsbikeMapRepository.setToken(mAccessToken);
        }
    }


    /**
     * Replaces the repository with one for the new URL, carrying over the current token and debug
     * flag, so these props can arrive in any order.
     */
    public void setApiUrl(String apiUrl) {
        Log.d(TAG, "setApiUrl: " + apiUrl);
        mJetsbikeMapRepository = new JetsbikeMapRepository(mReactContext, apiUrl);
        mJetsbikeMapRepository.setToken(this.mAccessToken);
        mJetsbikeMapRepository.setIsDebugMode(mIsDebugMode);
    }


    /**
     * The first id is only stored; later changes refetch parking. The fetch is queued before the
     * assignment, but the pipeline reads mCityId after its 1000 ms debounce, by which time the new
     * id is set.
     */
    public void setCityId(int cityId) {
        Log.d(TAG, "setCityId: " + cityId);
        if (mCityId != -1) {
            fetchParkingInfoFromServer();
        }
        mCityId = cityId;
    }

    /**
     * Read only on host resume; changing it does not move the camera.
     */
    public void setDefaultLatitude(double defaultLatitude) {
        Log.d(TAG, "setDefaultLatitude: " + defaultLatitude);
        mDefaultLatitude = defaultLatitude;
    }

    public void setDefaultLongitude(double defaultLongitude) {
        Log.d(TAG, "defaultLongitude: " + defaultLongitude);
        mDefaultLongitude = defaultLongitude;
    }

    /**
     * Checked in onMarkerPress before a route request.
     */
    public void setDirectionEnabled(boolean enable) {
        Log.d(TAG, "setDirectionEnabled: " + enable);
        mDirectionEnabled = enable;
    }

    /**
     * The key is handed to Utils; this view does not read it itself.
     */
    public void setGcpKey(String key) {
        Log.d(TAG, "setGcpKey");
        Utils.setGcpKey(key);
    }

    public void setIsDebugMode(boolean v) {
        Log.d(TAG, "setIsDebugMode: " + v);
        mIsDebugMode = v;
        if (mJetsbikeMapRepository != null) {
            mJetsbikeMapRepository.setIsDebugMode(v);
        }
    }

    /**
     * Takes effect on the next updateMarkerVisible call, not immediately.
     */
    public void setParkPolygonVisible(boolean visible) {
        Log.d(TAG, "setParkPolygonVisible: " + visible);
        mShowParkPolygon = visible;
    }

    /**
     * Acts only on a real change. Starting a ride turns parking on and leaves the bike flag as it
     * was; any other status reapplies changeMarkerType for the stored marker type. Both paths then
     * recenter, which refetches data when a vehicle type is set.
     */
    public void setRidingStatus(int status) {
        Log.d(TAG, "setRidingStatus: " + status);
        if (mRidingStatus != status) {
            mRidingStatus = status;
            if (mRidingStatus == RidingStatus.RIDINGSTART.ordinal()) {
                mShowPark = true;
            } else {
                changeMarkerType(mMarkerType);
            }
            centerToUserLocation();
        }
    }


    /**
     * Stores the theme for the PARK rule in changeMarkerType and passes it to the manager and pin
     * when they exist.
     */
    public void setTheme(String mode) {
        Log.d(TAG, "setTheme: " + mode);
        mTheme = mode;
        if (mMapViewManager != null) mMapViewManager.setTheme(mode);
        if (mPinView != null) mPinView.updateTheme(mode);
    }

//    ---------- end props ----------

    public void updateCameraToUserLocation() {
        // Jumps without animation, unlike centerToUserLocation, and does nothing until both a
        // location and the map exist.
        Log.d(TAG, "updateCameraToUserLocation");

        if (mCurrentLocation != null && mGoogleMap != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocation, (float) 15.5));
        }
    }


    /**
     * Pushes the three visibility flags to the manager; callers must make sure the manager exists.
     */
    public void updateMarkerVisible() {
        Log.d(TAG, "updateMarkerVisible: bike:" + mShowBike + " park:" + mShowPark + " polygon: " + mShowParkPolygon);
        mMapViewManager.updateMarkerVisible(mShowBike, mShowPark, mShowParkPolygon);
    }
}
