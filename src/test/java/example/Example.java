/*
 * Replays a JSON calls file against React Native native modules and view managers, acting out what
 * the JavaScript side and Android would do. run starts the named servers, sets system properties,
 * grants permissions and builds a resumed Host activity. It also builds a ReactApplicationContext
 * whose CatalystInstance is a proxy that runs every queue on the main looper and prints each event
 * sent to JavaScript. Each call is then dispatched by perform on its keys: location, tap, back,
 * nfc, a module method, or a view's props, command or tap. Promises are proxies that mark a shared
 * settled flag and keep the last resolved value for "$result" arguments. Between steps, pump
 * advances the looper and lets startActivities carry activities started for a result through to
 * their answer.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import host.ReactHostApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The start. Plays React Native's part, and no more: starts the stand-ins that the calls file names, creates the React
 * application context with a current activity, takes the modules and view managers from the packages, performs the
 * calls of the file and prints what each promise resolved or rejected with, and each event sent to JavaScript.
 * Android's part in between (starting the activities that the code starts, handing their results back) is played too.
 * Run: mvn -Pexample test -Dcalls=example/calls.json
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReactHostApplication.class)
public class Example {

    /**
     * The packages that React Native loads; one still out of the build is passed over. AliceReactPackage makes the same
     * module "Alice" as AlicePackage, and an app lists one of the two.
     */
    private static final String[] PACKAGES = {
        "com.tallelia.AlicePackage",
        "com.velvatec.ble.RNZallerexBlePackage",
        "com.norrezo.jetsbike.RNJetsbikeMapPackage",
    };

    /** The app's activity, which React Native's own start would create (resumed, as on a device). */
    public static class Host extends ReactActivity {
    }

    /**
     * Modules and managers are keyed by getName. views holds the one view made per manager name,
     * which later calls for that name reuse.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final Map<String, ViewManager> managers = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    /**
     * Activities started for a result, in start order, so the last entry is the front one; an
     * entry is removed once it finishes.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ReactApplicationContext context;
    /**
     * The value of the most recently resolved promise, passed in place of a "$result" argument; a
     * rejection leaves it unchanged.
     */
    private Object lastResult;
    private Activity host;
    private ActivityController<?> hostController;
    /**
     * The permissions the user allows. They are granted up front and also used to answer later
     * permission prompts.
     */
    private final List<String> grant = new ArrayList<>();
    /**
     * The path the document picker answers with, made absolute in run; when null, the picker is
     * cancelled.
     */
    private String pick;

    @Test
    public void run() throws Exception {
        // A relative path is resolved against the basedir system property, falling back to the
        // current directory.
        String path = System.getProperty("calls", "example/calls.json");
        if (!Paths.get(path).isAbsolute()) {
            path = Paths.get(System.getProperty("basedir", "."), path).toString();
        }
        JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
        JSONArray servers = file.optJSONArray("servers");
        for (int i = 0; servers != null && i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            // Each server class must have a static start(int); a server entry with no port gets 0
            // from optInt.
            Class.forName(server.getString("class")).getMethod("start", int.class).invoke(null, server.optInt("port"));
        }
        JSONObject properties = file.optJSONObject("properties");
        // Properties are set before any package is created, so they are already in place for
        // module creation and every call.
        for (Iterator<String> keys = properties == null ? null : properties.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            System.setProperty(key, properties.getString(key));
        }
        JSONArray granted = file.optJSONArray("grant");
        for (int i = 0; granted != null && i < granted.length(); i++) {
            grant.add(granted.getString(i));
            // Granting these at once lets permission checks pass without a prompt.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted.getString(i));
        }
        if (file.has("pick")) {
            pick = Paths.get(file.getString("pick")).isAbsolute() ? file.getString("pick")
                : Paths.get(System.getProperty("basedir", "."), file.getString("pick")).toString();
        }
        SoLoader.setInTestMode(); // React Native's native libraries don't load on the JVM
        // setup takes the activity through create, start and resume, so host is resumed before the
        // context sees it.
        hostController = Robolectric.buildActivity(Host.class).setup();
        host = hostController.get();
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.initializeWithInstance(catalystInstance());
        // onHostResume makes host the context's current activity.
        context.onHostResume(host);
        for (String name : PACKAGES) {
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException outOfTheBuild) {
                continue;
            }
            ReactPackage reactPackage = (ReactPackage) type.getDeclaredConstructor().newInstance();
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // putIfAbsent keeps the first package's entry, so a later package making a module
                // or manager of the same name is ignored.
                modules.putIfAbsent(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                managers.putIfAbsent(manager.getName(), manager);
            }
        }
        System.out.println("modules " + modules.keySet() + ", view managers " + managers.keySet());
        JSONArray calls = file.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            // Calls run strictly in order, and each one waits out its own pump before the next
            // starts.
            perform(calls.getJSONObject(i));
        }
    }

    private void perform(JSONObject call) throws Exception {
        // This 20000 ms default applies to module calls; the other branches read waitMs again with
        // their own defaults.
        long waitMs = call.optLong("waitMs", 20000);
        if (call.has("location")) {
            JSONArray at = call.getJSONArray("location");
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(at.getDouble(0));
            location.setLongitude(at.getDouble(1));
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            System.out.println("location " + at);
            // The simulated fix goes to the LocationManager that the code under test reaches
            // through the activity.
            shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            // The flag passed here never turns true, so pump always runs the whole wait before the
            // maps are printed.
            pump(call.optLong("waitMs", 1000), new boolean[] {false});
            printMaps();
            return;
        }
        // A tap without "view" targets the front screen; a tap with "view" is handled with that
        // view further down.
        if (call.has("tap") && !call.has("view")) {
            tap(call.get("tap"));
            pump(call.optLong("waitMs", 3000), new boolean[] {false});
            return;
        }
        if (call.has("back")) {
            // Back goes to a showing dialog first, because it sits above the front activity.
            Dialog dialog = showingDialog();
            System.out.println("back on " + (dialog != null ? dialog.getClass().getSimpleName() : front().getClass().getSimpleName()));
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                front().onBackPressed();
            }
            pump(call.optLong("waitMs", 3000), new boolean[] {false});
            return;
        }
        if (call.has("nfc")) {
            // Android hands a tag that the phone reads to the front activity in a new intent
            Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag());
            // The intent goes to the controller of the front activity: the last one started,
            // otherwise host.
            System.out.println("nfc tag held to " + front().getClass().getSimpleName());
            (started.isEmpty() ? hostController : started.get(started.size() - 1)).newIntent(intent);
            pump(call.optLong("waitMs", 3000), new boolean[] {false});
            return;
        }
        // A call without "module" must carry "view"; otherwise getString throws and the run ends.
        String target = call.has("module") ? call.getString("module") : call.getString("view");
        if (!modules.containsKey(target) && !managers.containsKey(target)) {
            System.out.println("skipped: " + target + " is not in the build");
            return;
        }
        if (call.has("module")) {
            NativeModule module = modules.get(target);
            String label = call.getString("module") + "." + call.getString("method");
            Method method = null;
            // The method is chosen by name among @ReactMethod methods, and the last match in
            // getMethods order wins. With no match, method stays null and the next line throws.
            for (Method candidate : module.getClass().getMethods()) {
                if (candidate.getName().equals(call.getString("method")) && candidate.isAnnotationPresent(ReactMethod.class)) {
                    method = candidate;
                }
            }
            JSONArray json = call.optJSONArray("args");
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            // settled starts true when the method does not end in a Promise, so pump returns at
            // once. For (String, Promise) it starts false until the proxy is called.
            boolean[] settled = {types.length == 0 || types[types.length - 1] != Promise.class};
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    args[i] = promise(label, settled);
                } else {
                    // "$result" passes the previous resolved value as it is. Other JSON values are
                    // converted by position to the parameter's type.
                    args[i] = "$result".equals(json.get(i)) ? lastResult : convert(json.get(i), types[i]);
                }
            }
            System.out.println("call " + label + " " + (json == null ? "[]" : json));
            method.invoke(module, args);
            // pump stops as soon as the promise settles. Otherwise it runs to waitMs, and the run
            // goes on after the pending notice.
            pump(waitMs, settled);
            if (!settled[0]) {
                System.out.println("promise " + label + " still pending after " + waitMs + " ms");
            }
        } else {
            String name = call.getString("view");
            ViewManager manager = managers.get(name);
            View view = views.get(name);
            if (view == null) {
                // Tags count up from 1 with each new view. The fixed 1080 by 1920 layout gives the
                // view a size, which the projection and bounds checks in printMaps rely on.
                view = manager.createView(views.size() + 1, new ThemedReactContext(context, host), null, null, null);
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 1080, 1920);
                views.put(name, view);
            }
            if (call.has("props")) {
                System.out.println("props " + name + " " + call.getJSONObject("props"));
                // The props become a JsMap wrapped in ReactStylesDiffMap, the form
                // updateProperties takes.
                manager.updateProperties(view, new ReactStylesDiffMap((ReadableMap) convert(call.get("props"), null)));
            }
            if (call.has("command")) {
                // from JavaScript a command comes as the number that getCommandsMap gives its name
                String command = call.getString("command");
                Map<String, Integer> numbers = manager.getCommandsMap();
                // A name found in getCommandsMap gives its number; anything else must be a numeric
                // string, so "5" becomes 5.
                int number = numbers != null && numbers.containsKey(command) ? numbers.get(command) : Integer.parseInt(command);
                System.out.println("command " + name + " " + command + " (" + number + ") " + call.optJSONArray("args"));
                // A command without args receives an empty array.
                manager.receiveCommand(view, number, (ReadableArray) convert(call.optJSONArray("args") == null ? new JSONArray() : call.getJSONArray("args"), null));
            }
            if (call.has("tap")) {
                JSONArray at = call.getJSONArray("tap");
                System.out.println("tap " + name + " at " + at);
                // The point is relative to this view, not the screen.
                touch(view, (float) at.getDouble(0), (float) at.getDouble(1));
            }
            pump(call.optLong("waitMs", 1000), new boolean[] {false});
            printMaps();
        }
    }

    /** What each map shows, as a user would see it: camera, visible markers, polylines and polygons. */
    private void printMaps() throws Exception {
        for (Map.Entry<String, View> entry : views.entrySet()) {
            if (!(entry.getValue() instanceof MapView)) {
                continue;
            }
            // The map arrives through a callback, and idling the main looper lets a posted
            // callback run before shown[0] is read.
            GoogleMap[] shown = new GoogleMap[1];
            ((MapView) entry.getValue()).getMapAsync(map -> shown[0] = map);
            shadowOf(Looper.getMainLooper()).idle();
            GoogleMap map = shown[0];
            View view = entry.getValue();
            CameraPosition camera = map.getCameraPosition();
            System.out.println("map " + entry.getKey() + " camera " + latLng(camera.target) + " zoom " + camera.zoom + " bearing " + camera.bearing);
            Projection projection = map.getProjection();
            // The info window is read from a private GoogleMap field by reflection, to list the
            // texts it shows.
            Field infoWindow = GoogleMap.class.getDeclaredField("infoWindow");
            infoWindow.setAccessible(true);
            for (Marker marker : map.getMarkers()) {
                Point point = projection.toScreenLocation(marker.getPosition());
                // Only markers whose screen point lies in [0, width) by [0, height) are printed.
                // On a 1080-wide view, x = 1080 is already off screen.
                if (marker.isVisible() && point.x >= 0 && point.y >= 0 && point.x < view.getWidth() && point.y < view.getHeight()) {
                    // The icon is named by its resource entry when it has a resource id, "default"
                    // when there is none, and "drawn" otherwise.
                    int icon = marker.getIcon() == null ? 0 : marker.getIcon().getResourceId();
                    System.out.println("  marker " + latLng(marker.getPosition()) + " at [" + point.x + ", " + point.y + "] icon "
                        + (icon != 0 ? view.getResources().getResourceEntryName(icon) : marker.getIcon() == null ? "default" : "drawn")
                        + (marker.getTitle() == null ? "" : " title \"" + marker.getTitle() + "\"")
                        + (marker.isInfoWindowShown() ? " info window " + texts((View) infoWindow.get(map), new ArrayList<>()) : ""));
                }
            }
            for (Polyline line : map.getPolylines()) {
                if (line.isVisible()) {
                    // Only the count and the two end points are printed, which is enough to tell
                    // lines apart.
                    System.out.println("  polyline of " + line.getPoints().size() + " points from " + latLng(line.getPoints().get(0)) + " to " + latLng(line.getPoints().get(line.getPoints().size() - 1)));
                }
            }
            for (Polygon polygon : map.getPolygons()) {
                if (polygon.isVisible()) {
                    System.out.println("  polygon of " + polygon.getPoints().size() + " points, " + polygon.getHoles().size() + " holes, around " + latLng(polygon.getPoints().get(0)));
                }
            }
        }
    }

    private static String latLng(LatLng position) {
        // Locale.ROOT keeps a decimal point whatever the default locale is; 52.123456 prints as
        // 52.12346.
        return String.format(java.util.Locale.ROOT, "(%.5f, %.5f)", position.latitude, position.longitude);
    }

    /**
     * Collects non-empty TextView texts depth-first in tree order into the given list and returns
     * that same list.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    /** The activity in front: the last one started, else the app's own. */
    private Activity front() {
        return started.isEmpty() ? host : started.get(started.size() - 1).get();
    }

    /** The dialog or bottom sheet showing in front, if any. */
    private static Dialog showingDialog() {
        // The search runs newest first and checks isShowing, because dismissed dialogs stay in the
        // shown list.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * A user's tap: on the view with that id name or shown text, in a showing dialog first, then in the front activity,
     * clicking what a touch there would click (the nearest clickable view up the tree); or at a point [x, y] of the
     * front screen.
     */
    private void tap(Object target) throws Exception {
        Dialog dialog = showingDialog();
        // A showing dialog's window is searched first; otherwise the front activity's window is
        // searched.
        View root = dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
        String where = dialog != null ? dialog.getClass().getSimpleName() : front().getClass().getSimpleName();
        if (target instanceof JSONArray) {
            System.out.println("tap at " + target + " on " + where);
            // A point is sent as touches to the decor view, so it is in window coordinates.
            touch(root, (float) ((JSONArray) target).getDouble(0), (float) ((JSONArray) target).getDouble(1));
            return;
        }
        View found = find(root, (String) target);
        // The tappable list is gathered only to name the choices if the target is not found.
        List<String> tappable = tappable(root, new ArrayList<>());
        // When the dialog lacks the target, the front activity is searched too. The tappable list
        // then holds both screens, and where names both if the target is still missing.
        if (found == null && dialog != null) {
            root = front().getWindow().getDecorView();
            found = find(root, (String) target);
            tappable(root, tappable);
            where = found != null ? front().getClass().getSimpleName() : where + " or " + front().getClass().getSimpleName();
        }
        if (found == null) {
            throw new IllegalStateException("nothing shown as \"" + target + "\" on " + where + "; tappable there: " + tappable);
        }
        View clicked = found;
        // The search climbs parents until one is clickable or the tree ends, so a label inside a
        // clickable row clicks the row. When no ancestor is clickable, the found view itself gets
        // the click.
        while (!clicked.isClickable() && clicked.getParent() instanceof View) {
            clicked = (View) clicked.getParent();
        }
        System.out.println("tap " + target + " on " + where);
        (clicked.isClickable() ? clicked : found).performClick();
    }

    /** The shown view with this id name or text. */
    private static View find(View view, String name) {
        // A view that is not shown hides its whole subtree from the search.
        if (!view.isShown()) {
            return null;
        }
        // The id name must match exactly, while text matches trimmed and ignoring case; the first
        // match depth-first wins.
        if (name.equals(idName(view))
                || view instanceof TextView && name.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String idName(View view) {
        // Resource ids carry a package in the top byte, so 0x7f0a0012 >>> 24 is 0x7f, while
        // generated ids shift to 0.
        if (view.getId() == View.NO_ID || view.getId() >>> 24 == 0) {
            return null; // made in code (View.generateViewId), no resource name
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException noName) {
            return null;
        }
    }

    /** The shown clickable views (id name or text, else kind) with their centre on the screen, to say what can be tapped. */
    private static List<String> tappable(View view, List<String> found) {
        if (!view.isShown()) {
            return found;
        }
        if (view.isClickable()) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            List<String> texts = texts(view, new ArrayList<>());
            // The label is the child texts joined by " / ", else the id name, else the class name.
            // A view at (100, 200) of 300 by 80 is listed at [250, 240].
            String name = !texts.isEmpty() ? String.join(" / ", texts) : idName(view) != null ? idName(view) : view.getClass().getSimpleName();
            found.add(name + " [" + (at[0] + view.getWidth() / 2) + ", " + (at[1] + view.getHeight() / 2) + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tappable(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** A finger down and up at a point of the view. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time, so the pair is an instant tap, and each event is
            // recycled once it has been dispatched.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Lets the main looper, its clock and the activities that the code started run for about waitMs of real time. */
    private void pump(long waitMs, boolean[] settled) throws Exception {
        // Each step sleeps 10 ms of real time and moves the fake clock 10 ms, so the two clocks
        // advance together.
        long end = System.currentTimeMillis() + waitMs;
        while (!settled[0] && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            startActivities();
        }
    }

    /** Android's part: starts each activity that was started for a result, and hands its result back when it finishes. */
    private void startActivities() {
        // Robolectric records every activity started for a result in one list; the one in front started it
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        // An intent with no component names no app class, so it is answered as a system screen.
        if (next != null && next.intent.getComponent() == null) {
            answerSystem(next);
        } else if (next != null) {
            Activity caller = front();
            System.out.println("activity " + next.intent.getComponent().getShortClassName() + " started for " + next.requestCode);
            // The activity is built with its own intent and set up to resumed. The activity that
            // asked for it and the request are recorded so the result can be routed back.
            ActivityController<?> controller = Robolectric.buildActivity(classOf(next.intent), next.intent).setup();
            started.add(controller);
            requestOf.put(controller.get(), next);
            callerOf.put(controller.get(), caller);
        }
        for (Iterator<ActivityController<?>> it = started.iterator(); it.hasNext(); ) {
            ActivityController<?> controller = it.next();
            Activity activity = controller.get();
            // Only the first finishing activity is handled per step, and the method returns right
            // after delivering its result.
            if (activity.isFinishing()) {
                it.remove();
                Activity caller = callerOf.remove(activity);
                org.robolectric.shadows.ShadowActivity.IntentForResult request = requestOf.remove(activity);
                System.out.println("activity " + activity.getClass().getSimpleName() + " finished with " + shadowOf(activity).getResultCode());
                // The finished activity is destroyed before its result reaches the caller.
                controller.pause().stop().destroy();
                Intent data = shadowOf(activity).getResultIntent();
                // Results for host go through context.onActivityResult, where the modules'
                // activity listeners see them. Other callers receive them through their shadow.
                if (caller == host) {
                    context.onActivityResult(host, request.requestCode, shadowOf(activity).getResultCode(), data);
                } else {
                    shadowOf(caller).receiveResult(request.intent, shadowOf(activity).getResultCode(), data);
                }
                return;
            }
        }
    }

    /**
     * Android's own screens, which no app class stands for: the document picker answers with the file that the calls
     * file names under "pick" (cancelled when none), a permission prompt with the user's answer ("grant"); any other
     * is cancelled, as when no app on the phone handles it.
     */
    private void answerSystem(org.robolectric.shadows.ShadowActivity.IntentForResult next) {
        Activity caller = front();
        Intent asked = next.intent;
        int code = Activity.RESULT_CANCELED;
        Intent data = null;
        // Each requested name is granted or denied according to grant, and the app's state is set
        // to match so later checks agree. The answer is RESULT_OK with the names and results.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                boolean granted = grant.contains(names[i]);
                if (granted) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
                } else {
                    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names[i]);
                }
                results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                System.out.println("permission " + names[i] + (granted ? " granted" : " denied"));
            }
            code = Activity.RESULT_OK;
            data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        } else if ((Intent.ACTION_OPEN_DOCUMENT.equals(asked.getAction()) || Intent.ACTION_GET_CONTENT.equals(asked.getAction())) && pick != null) {
            code = Activity.RESULT_OK;
            data = new Intent().setData(Uri.fromFile(new File(pick)));
            System.out.println("picker " + asked.getType() + ": the user picks " + pick);
        } else {
            System.out.println("system screen " + asked.getAction() + " cancelled");
        }
        // Permission answers always go to the caller's shadow, never through the context, even
        // when host asked.
        if (caller == host && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            context.onActivityResult(host, next.requestCode, code, data);
        } else {
            shadowOf(caller).receiveResult(asked, code, data);
        }
    }

    /**
     * Both maps are keyed by the started activity; entries are put when it starts and removed when
     * it finishes.
     */
    private final Map<Activity, Activity> callerOf = new HashMap<>();
    private final Map<Activity, org.robolectric.shadows.ShadowActivity.IntentForResult> requestOf = new HashMap<>();

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A component class that is not on the classpath ends the run with an
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Promise promise(String label, boolean[] settled) {
        // Every Promise method lands here, resolve and each reject overload alike, and any of them
        // settles the call.
        return (Promise) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Promise.class}, (proxy, method, args) -> {
            settled[0] = true;
            // Only resolve updates lastResult, with its first argument. After resolve("X") and a
            // later reject, lastResult is still "X".
            lastResult = method.getName().equals("resolve") ? args[0] : lastResult;
            System.out.println("promise " + label + " " + (method.getName().equals("resolve") ? "resolved: " : "rejected: ") + Arrays.deepToString(args));
            return null;
        });
    }

    /** A CatalystInstance whose queues are the main looper and whose JavaScript modules print what they are sent. */
    private CatalystInstance catalystInstance() {
        Handler main = new Handler(Looper.getMainLooper());
        // runOnQueue posts to the main looper, so work a module queues runs when pump idles it;
        // isIdle always answers true.
        MessageQueueThread queue = (MessageQueueThread) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MessageQueueThread.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "runOnQueue":
                    return main.post((Runnable) args[0]);
                case "isOnThread":
                    return Looper.myLooper() == Looper.getMainLooper();
                case "isIdle":
                    return true;
                default:
                    return null;
            }
        });
        ReactQueueConfiguration queues = (ReactQueueConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ReactQueueConfiguration.class},
            (proxy, method, args) -> method.getName().equals("destroy") ? null : queue);
        return (CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {CatalystInstance.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getReactQueueConfiguration":
                    return queues;
                // Each JavaScript module is a proxy that prints every call as an event, such as an
                // emit with its name and data.
                case "getJSModule":
                    Class<?> js = (Class<?>) args[0];
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {js}, (p, m, a) -> {
                        System.out.println("event " + js.getSimpleName() + "." + m.getName() + " " + Arrays.deepToString(a));
                        return null;
                    });
                case "isDestroyed":
                    // isDestroyed answers false, so the context treats the instance as live.
                    return false;
                default:
                    return null;
            }
        });
    }

    /**
     * JSON objects become a JsMap and arrays a JsArray, converted recursively, and JSONObject.NULL
     * becomes null. A number becomes int or float when the parameter asks for it and a double
     * otherwise, so 3 passes as 3 to an int and as 3.0 to a double.
     */
    private static Object convert(Object json, Class<?> type) throws Exception {
        if (json instanceof JSONObject) {
            List<Object> keysAndValues = new ArrayList<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                keysAndValues.add(key);
                keysAndValues.add(convert(((JSONObject) json).get(key), null));
            }
            JsMap map = new JsMap();
            // Copying into a JsMap lets the toHashMap override below apply to values read from the
            // map.
            map.merge(JavaOnlyMap.of(keysAndValues.toArray()));
            return map;
        }
        if (json instanceof JSONArray) {
            JsArray array = new JsArray();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                Object item = convert(((JSONArray) json).get(i), null);
                if (item instanceof ReadableMap) {
                    array.pushMap((ReadableMap) item);
                } else if (item instanceof ReadableArray) {
                    array.pushArray((ReadableArray) item);
                } else if (item instanceof Number) {
                    // Every number in an array is pushed as a double, so 5 becomes 5.0.
                    array.pushDouble(((Number) item).doubleValue());
                } else if (item instanceof Boolean) {
                    array.pushBoolean((Boolean) item);
                } else if (item == null) {
                    array.pushNull();
                } else {
                    array.pushString((String) item);
                }
            }
            return array;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof Number) {
            Number number = (Number) json;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
            return number.doubleValue();
        }
        return json;
    }

    /** A map from JavaScript: as on a device, toHashMap gives plain nested maps and lists. */
    private static class JsMap extends JavaOnlyMap {
        @Override
        public HashMap<String, Object> toHashMap() {
            // Nested maps and arrays become plain HashMap and ArrayList values. They are JsMap and
            // JsArray themselves, so the conversion carries all the way down.
            HashMap<String, Object> map = super.toHashMap();
            map.replaceAll((key, value) -> plain(value));
            return map;
        }
    }

    /** An array from JavaScript: as on a device, toArrayList gives plain nested maps and lists. */
    private static class JsArray extends JavaOnlyArray {
        @Override
        public ArrayList<Object> toArrayList() {
            ArrayList<Object> list = super.toArrayList();
            list.replaceAll(Example::plain);
            return list;
        }
    }

    /**
     * Turns a nested readable map or array into a plain one and returns any other value unchanged.
     */
    private static Object plain(Object value) {
        return value instanceof ReadableMap ? ((ReadableMap) value).toHashMap()
            : value instanceof ReadableArray ? ((ReadableArray) value).toArrayList() : value;
    }
}
