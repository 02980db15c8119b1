package com.norrezo.jetsbike;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norrezo.stub.DirectionsService;
import com.norrezo.stub.JetsbikeBackend;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * React Native as the app runs the map: a host activity, a bridge that records the events sent to
 * JS, the view made by the package's manager, and the stand-in backend and directions service.
 */
class MapTestHost {
    /**
     * These fixed loopback ports must agree with the URLs built from them: apiUrl in createAtSol
     * for the backend, and the static block for directions.
     */
    static final int BACKEND_PORT = 18471;
    static final int DIRECTIONS_PORT = 18472;
    /**
     * This is the default camera position passed as defaultLatitude and defaultLongitude; tests
     * compare camera targets and route endpoints with it exactly.
     */
    static final LatLng SOL = new LatLng(40.4168, -3.7038);

    static {
        // This runs when the class loads, before any host or view exists, so the directions URI
        // property already names the local DirectionsService when the first view is made.
        System.setProperty("jetsbike.google.uri", "http://127.0.0.1:" + DIRECTIONS_PORT + DirectionsService.PATH);
    }

    /** Loading the bridge's types must not load React Native's JNI library. */
    @Implements(className = "com.facebook.react.bridge.ReactBridge")
    public static class ShadowReactBridge {
        @Implementation
        protected static void staticInit() {
        }
    }

    /**
     * Robolectric drives this activity to resumed in the constructor; it then becomes the
     * context's current activity and the base of the ThemedReactContext.
     */
    public static class HostActivity extends ReactActivity {
        /** As on a device, the activity is resumed (Play services' failures wait for that); its React Native host runs no bundle. */
        @Override
        protected ReactActivityDelegate createReactActivityDelegate() {
            return new ReactActivityDelegate(this, null) {
                @Override
                protected ReactNativeHost getReactNativeHost() {
                    // Every call builds a new host with developer support off and no packages; the
                    // map's view manager comes straight from RNJetsbikeMapPackage in the
                    // constructor instead.
                    return new ReactNativeHost(getApplication()) {
                        @Override
                        public boolean getUseDeveloperSupport() {
                            return false;
                        }

                        @Override
                        protected List<ReactPackage> getPackages() {
                            return List.of();
                        }
                    };
                }
            };
        }
    }

    /**
     * Each entry is the raw receiveEvent argument array: element 0 is the view tag, element 1 is
     * the event name and element 2 is the payload map.
     */
    final List<Object[]> events = new ArrayList<>();
    final ReactApplicationContext appContext;
    /**
     * createView receives this context, which ties the view to the resumed HostActivity.
     */
    final ThemedReactContext context;
    final RNJetsbikeMapManager manager;
    /**
     * create sets both this field and map; a test may reassign them to point commands and marker
     * queries back at an earlier view.
     */
    RNJetsbikeMapView view;
    /**
     * The getMapAsync callback assigns this field, and that callback only runs when the looper is
     * idled, so map stays null until create has idled.
     */
    GoogleMap map;

    MapTestHost(boolean grantLocation) {
        // The servers are started and seeded before any view exists, so the view's first requests
        // already find data.
        JetsbikeBackend.start(BACKEND_PORT);
        DirectionsService.start(DIRECTIONS_PORT);
        JetsbikeBackend.seed();
        Application application = RuntimeEnvironment.getApplication();
        // the installed app's version, which the backend requests carry
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).versionName = "2.4.12";
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // With location denied, the view never reports onMapReady, which
        // mapIsReadyOnceLocationIsGranted relies on.
        if (grantLocation) {
            shadowOf(application).grantPermissions(location);
        } else {
            shadowOf(application).denyPermissions(location);
        }
        SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // Each of the two sensors is added only when no default sensor of that type exists, so
        // compass() can always find both through getDefaultSensor.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            if (sensors.getDefaultSensor(type) == null) {
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
            }
        }
        // setup() runs create, start and resume, so the activity is already resumed when
        // onHostResume receives it.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        appContext = new ReactApplicationContext(application);
        // Because the context is initialized with the proxy, every JS module and queue the view
        // later asks for comes from proxy().
        appContext.initializeWithInstance(bridge());
        appContext.onHostResume(activity);
        context = new ThemedReactContext(appContext, activity);
        // get(0) takes the package's first view manager, and the cast fails at construction if
        // that is not the map manager.
        manager = (RNJetsbikeMapManager) new RNJetsbikeMapPackage().createViewManagers(appContext).get(0);
    }

    /** A stand-in bridge: queues run on the main looper, JS modules record what they are sent. */
    private CatalystInstance bridge() {
        // Posting to the main looper means queued work never runs inline; it waits until idle() or
        // waitFor() advance the looper.
        Handler main = new Handler(Looper.getMainLooper());
        return (CatalystInstance) proxy(CatalystInstance.class, main);
    }

    /**
     * The proxy answers any interface by method name. receiveEvent is recorded and returns null,
     * runOnQueue is posted, getJSModule returns a proxy of the requested module, and a boolean
     * method is true only for isOnThread. A method returning an interface gets another proxy, so
     * chained calls keep working; every other method returns null.
     */
    private Object proxy(Class<?> type, Handler main) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getName().equals("receiveEvent")) {
                events.add(args);
                return null;
            }
            if (method.getName().equals("runOnQueue")) {
                return main.post((Runnable) args[0]);
            }
            if (method.getName().equals("getJSModule")) {
                return proxy((Class<?>) args[0], main);
            }
            Class<?> returns = method.getReturnType();
            // Only isOnThread answers true; every other boolean method answers false.
            if (returns == boolean.class) {
                return method.getName().equals("isOnThread");
            }
            return returns.isInterface() ? proxy(returns, main) : null;
        });
    }

    /** Makes the view as React Native does (tag, initial props), lays it out and waits for the map. */
    RNJetsbikeMapView create(Object... props) {
        // The view gets tag 7. Events carry the tag as element 0, and the onMapReady test checks
        // it.
        view = manager.createView(7, context, new ReactStylesDiffMap(JavaOnlyMap.of(props)), null, null);
        // Measuring and laying out at exactly 1080 by 1920 gives the map a size, so projection
        // conversions between screen points and LatLng have a real viewport.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        // The callback is registered after layout, and the following idle() runs it, so map is set
        // before create returns.
        view.getMapAsync(googleMap -> map = googleMap);
        idle();
        return view;
    }

    /**
     * The base props point the view at the local backend and at SOL. moreProps must also alternate
     * key and value, because JavaOnlyMap.of pairs the flattened list in order.
     */
    RNJetsbikeMapView createAtSol(Object... moreProps) {
        List<Object> props = new ArrayList<>(List.of("apiUrl", "http://127.0.0.1:" + BACKEND_PORT + "/", "accessToken", "token-1",
                "gcpKey", "key-1", "defaultLatitude", SOL.latitude, "defaultLongitude", SOL.longitude, "theme", "moovo", "cityId", 1));
        props.addAll(List.of(moreProps));
        return create(props.toArray());
    }

    /**
     * The command goes to the current view by numeric id, as the bridge would send it. idle()
     * makes main-thread effects visible at once, while results that depend on the network still
     * need waitFor.
     */
    void command(int command, Object... args) {
        manager.receiveCommand(view, command, JavaOnlyArray.of(args));
        idle();
    }

    /** A position from the network provider, as the device reports it. */
    void locate(double latitude, double longitude) throws InterruptedException {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // followsTheUsersLocation expects this accuracy of 12 back in the onUserLocationUpdate
        // event.
        location.setAccuracy(12);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // the fused provider needs Play services: the view falls back to the network provider first
        int before = events("onUserLocationUpdate").size();
        // The location is simulated again on every pass, because the view's listener may not be
        // registered yet. Counting against before stops earlier updates from ending the wait.
        waitFor(() -> {
            shadowOf(locationManager).simulateLocation(location);
            return events("onUserLocationUpdate").size() > before;
        });
    }

    /** The device lies flat; the magnetometer reads the field (x, y) in the screen's plane. */
    void compass(float x, float y) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer event reports gravity on z only, meaning the device lies flat, and it
        // is sent before the magnetic one, so an acceleration reading exists when the field
        // arrives.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{0, 0, 9.81f}).build());
        // For example, compass(-30, 0) puts magnetic north along the screen's negative x axis. The
        // top of the device then faces east, an azimuth of 90 degrees.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[]{x, y, -40}).build());
        idle();
    }

    void tap(LatLng position) {
        // The LatLng is converted through the map's current projection, so the tap lands where the
        // marker is drawn under the present camera.
        android.graphics.Point point = map.getProjection().toScreenLocation(position);
        // A DOWN and an UP at the same point with no MOVE between them is read as a tap, not a
        // drag.
        touch(MotionEvent.ACTION_DOWN, point.x, point.y);
        touch(MotionEvent.ACTION_UP, point.x, point.y);
        idle();
    }

    void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // The midpoint MOVE splits the gesture into two steps. The camera moves against the
        // finger: the drag from (540, 960) to (140, 560) goes left and up, so the target moves
        // east and south.
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0. Dispatch is synchronous, so the event
        // can be recycled right after it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    List<Marker> markers(Predicate<Marker> which) {
        // Collects the map's markers that pass which into a new list.
        return map.getMarkers().stream().filter(which).collect(Collectors.toList());
    }

    static Predicate<Marker> tagged(Class<?> type) {
        // A marker matches when its tag is an instance of type, subclasses included; a null tag
        // never matches.
        return marker -> type.isInstance(marker.getTag());
    }

    List<JavaOnlyMap> events(String name) {
        // Events are kept in arrival order when element 1 equals name, and element 2 is cast to
        // JavaOnlyMap, so a payload that is not a map throws ClassCastException.
        return events.stream().filter(event -> name.equals(event[1])).map(event -> (JavaOnlyMap) event[2]).collect(Collectors.toList());
    }

    void idle() {
        // Advances the paused main looper's clock by 20 ms and runs everything due by then,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Pumps the main looper (and the real time that the requests' debounce counts) until the condition holds. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of wall-clock time. The condition is checked before each pass, so
        // one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The real sleep lets threads outside the main looper progress; the following idle()
            // then runs whatever they posted.
            Thread.sleep(20);
            idle();
        }
    }
}
