/*
 * Registers a React Native native view called RNJetsbikeMap and routes JavaScript input to
 * RNJetsbikeMapView instances. Props arrive through the ReactProp setters and are handed to the
 * view unchanged. Commands arrive as a string name, which getCommandsMap turns into a numeric id;
 * receiveCommand switches on that id and calls the matching view method with arguments read from
 * the array. Events go the other way through pushEvent, and their names must be declared in
 * getExportedCustomBubblingEventTypeConstants for JavaScript handlers to receive them. The
 * manager's state is one GoogleMapOptions object and the view it created most recently.
 */
package com.norrezo.jetsbike;

import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.maps.GoogleMapOptions;

import com.facebook.infer.annotation.Assertions;

import java.util.Map;

/**
 * Bridges a native map view to React Native; the commands and props below are forwarded to the
 * view they are received for.
 */
public class RNJetsbikeMapManager extends SimpleViewManager<RNJetsbikeMapView> {
    public static final String REACT_CLASS = "RNJetsbikeMap";
    public static final float MAP_DEFAULT_ZOOM = 15.5F;
    public static final float MAP_SHOW_OPERATION_AREA_ZOOM = 10F;

    /**
     * Each id must stay unique and appear both in getCommandsMap and in the receiveCommand switch;
     * an id missing from the switch reaches its default branch and throws.
     */
    public static final int COMMAND_CHANGE_VEHICLE_TYPE = 1;
    public static final int COMMAND_CHANGE_MARKER_TYPE = 2;
    public static final int COMMAND_CENTER_TO_USER_LOCATION = 3;
    public static final int COMMAND_SET_RIDING_STATUS = 4;
    public static final int COMMAND_FIND_NEARSET_VEHICLE_OR_PARKING = 5;
    public static final int COMMAND_ON_DEEPLINK_VEHICLE_INFO = 6;

    /**
     * Only the last view from createViewInstance is held, so the command helpers below act on that
     * view; receiveCommand acts on the view it is given.
     */
    private RNJetsbikeMapView mapView;
    private final ReactApplicationContext appContext;
    private GoogleMapOptions googleMapOptions;

    /**
     * This helper and the five after it read mapView. Before createViewInstance has run, that
     * field is null, so calling any of them throws a NullPointerException.
     */
    public void changeVehicleType(String vehicleType) {
        Log.v(REACT_CLASS, String.format("changeVehicleType called;" + "vehicleType;%s", vehicleType));
        mapView.changeVehicleType(vehicleType);
    }

    public void changeMarkerType(String markerType) {
        Log.v(REACT_CLASS, String.format("changeMarkerType called;" + "markerType;%s", markerType));
        mapView.changeMarkerType(markerType);
    }

    public void centerToUserLocation() {
        Log.v(REACT_CLASS, String.format("centerToUserLocation called"));
        mapView.centerToUserLocation();
    }

    public void findNearestVehicleOrParking() {
        Log.v(REACT_CLASS, String.format("findNearestVehicleOrParking called"));
        mapView.findNearestVehicleOrParking();
    }

    public void onDeeplinkVehicleInfo(String vehicleId, String qrcode) {
        Log.v(REACT_CLASS, String.format("onDeeplinkVehicleInfo called;" + "vehicleInfo;%s", vehicleId, qrcode));
        mapView.onDeeplinkVehicleInfo(vehicleId, qrcode);
    }

    public void setRidingStatus(int ridingStatus) {
        Log.v(REACT_CLASS, String.format("setRidingStatus called;status %s", ridingStatus));
        mapView.setRidingStatus(ridingStatus);
    }

    /**
     * One GoogleMapOptions instance is built here, and the same reference is passed to every view
     * this manager creates.
     */
    public RNJetsbikeMapManager(ReactApplicationContext reactApplicationContext) {
        super();
        appContext = reactApplicationContext;
        googleMapOptions = new GoogleMapOptions();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RNJetsbikeMapView createViewInstance(ThemedReactContext c) {
        // Overwrites any earlier view in mapView. The manager passes itself as the last argument.
        mapView = new RNJetsbikeMapView(c, appContext, googleMapOptions, this);
        return mapView;
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Declares four bubbling events. For each one, the registration name on the JavaScript
        // side is the same string as the event name.
        return MapBuilder.builder().put("onMapReady", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onMapReady"))).put("onMarkerPress", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onMarkerPress"))).put("onMapPress", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onMapPress"))).put("onUserLocationUpdate", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onUserLocationUpdate"))).build();
    }

    @com.facebook.react.uimanager.annotations.ReactProp(name = "theme")
    public void setTheme(RNJetsbikeMapView view, String key) {
        view.setTheme(key);
    }

    /**
     * Through defaultBoolean, the view receives false when the prop is unset or removed. The same
     * holds for showParkPolygon below.
     */
    @com.facebook.react.uimanager.annotations.ReactProp(defaultBoolean = false, name = "directionEnabled")
    public void setDirectionEnabled(RNJetsbikeMapView view, boolean b) {
        view.setDirectionEnabled(b);
    }

    @com.facebook.react.uimanager.annotations.ReactProp(defaultBoolean = false, name = "showParkPolygon")
    public void setParkPolygonVisible(RNJetsbikeMapView view, boolean b) {
        view.setParkPolygonVisible(b);
    }

    /**
     * No default is given, so ReactProp's numeric default of 0.0 reaches the view when the prop is
     * removed. The same applies to defaultLongitude, and to cityId, which gets 0.
     */
    @com.facebook.react.uimanager.annotations.ReactProp(name = "defaultLatitude")
    public void setDefaultLatitude(RNJetsbikeMapView view, double lat) {
        view.setDefaultLatitude(lat);
    }

    @com.facebook.react.uimanager.annotations.ReactProp(name = "defaultLongitude")
    public void setDefaultLongitude(RNJetsbikeMapView view, double lnt) {
        view.setDefaultLongitude(lnt);
    }

    @com.facebook.react.uimanager.annotations.ReactProp(name = "apiUrl")
    public void setApiUrl(RNJetsbikeMapView view, String apiUrl) {
        view.setApiUrl(apiUrl);
    }

    @com.facebook.react.uimanager.annotations.ReactProp(name = "accessToken")
    public void setAccessToken(RNJetsbikeMapView view, String accessToken) {
        view.setAccessToken(accessToken);
    }

    @com.facebook.react.uimanager.annotations.ReactProp(name = "gcpKey")
    public void setGcpKey(RNJetsbikeMapView view, String key) {
        view.setGcpKey(key);
    }

    @com.facebook.react.uimanager.annotations.ReactProp(name = "cityId")
    public void setCityId(RNJetsbikeMapView view, int cityId) {
        view.setCityId(cityId);
    }

    /**
     * The isDebugMode prop is bound to this overload of setAccessToken. React Native dispatches by
     * the annotation's name and not by the method name, so the boolean ends up in setIsDebugMode.
     */
    @com.facebook.react.uimanager.annotations.ReactProp(name = "isDebugMode")
    public void setAccessToken(RNJetsbikeMapView view, boolean mode) {
        view.setIsDebugMode(mode);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // JavaScript looks up these keys to get the numeric id it sends to receiveCommand, so
        // renaming a key breaks callers that still use the old name.
        return MapBuilder.of(
                "changeVehicleType", COMMAND_CHANGE_VEHICLE_TYPE,
                "changeMarkerType", COMMAND_CHANGE_MARKER_TYPE,
                "centerToUserLocation", COMMAND_CENTER_TO_USER_LOCATION,
                "setRidingStatus", COMMAND_SET_RIDING_STATUS,
                "findNearestVehicleOrParking", COMMAND_FIND_NEARSET_VEHICLE_OR_PARKING,
                "onDeeplinkVehicleInfo", COMMAND_ON_DEEPLINK_VEHICLE_INFO);
    }

    void pushEvent(ThemedReactContext context, View view, String name, WritableMap data) {
        // The view's id serves as the React tag that routes the event to the matching JavaScript
        // component. The name should be one of the four event names exported above.
        context.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), name, data);
    }

    @Override
    public void receiveCommand(RNJetsbikeMapView view, int commandType, ReadableArray args) {
        // Both the view and the argument array must be non-null before any command is dispatched.
        Assertions.assertNotNull(view);
        Assertions.assertNotNull(args);
        switch (commandType) {

            case COMMAND_CHANGE_VEHICLE_TYPE:
                // The single argument is a vehicle type string; changeMarkerType below also reads
                // one string at index 0.
                view.changeVehicleType(args.getString(0));
                return;
            case COMMAND_CHANGE_MARKER_TYPE:
                view.changeMarkerType(args.getString(0));
                return;
            case COMMAND_CENTER_TO_USER_LOCATION:
                view.centerToUserLocation();
                return;
            case COMMAND_SET_RIDING_STATUS:
                // The riding status arrives as an integer at index 0.
                view.setRidingStatus(args.getInt(0));
                return;
            case COMMAND_FIND_NEARSET_VEHICLE_OR_PARKING:
                view.findNearestVehicleOrParking();
                return;
            case COMMAND_ON_DEEPLINK_VEHICLE_INFO:
                // Reads two strings in order: the vehicle id at index 0, then the qrcode at index
                // 1.
                view.onDeeplinkVehicleInfo(args.getString(0), args.getString(1));
                return;
            default:
                throw new IllegalArgumentException(String.format("Unsupported command %d received by %s.", commandType, getClass().getSimpleName()));
        }
    }
}
