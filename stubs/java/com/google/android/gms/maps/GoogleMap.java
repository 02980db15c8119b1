// Stand-in for the Google Maps SDK (play-services-maps), whose map draws only through Google Play services.
// This plain map keeps what is put on it (markers, polygons, polylines, the shown info window), moves its
// camera, and calls the listeners: taps and pans come from MapView's touch events, camera moves end with an
// idle call on the main looper. It draws no tiles.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** How close (in pixels) a tap must be to a marker's position to press it. */
    private static final int TAP_RADIUS = 48;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float minZoom = 2;
    private float maxZoom = 21;
    private Marker infoWindowMarker;
    private View infoWindow;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Called by Marker/Polygon/Polyline.remove(). */
    public void removeShape(Object shape) {
        markers.remove(shape);
        polygons.remove(shape);
        polylines.remove(shape);
        if (shape == infoWindowMarker) {
            hideInfoWindow(infoWindowMarker);
        }
    }

    /** The markers, polygons and polylines that are on the map now (what it would draw). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.move.apply(camera, getProjection()));
        fireMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        mainHandler.post(this::fireIdle);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The animation ends on the main looper: the camera is there, then the callback, then the idle call. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // The camera jumps to the target in one posted step and onCancel is never called; the real
        // map animates, and a later move or gesture interrupting it calls onCancel.
        CameraPosition target = update.move.apply(camera, getProjection());
        fireMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        mainHandler.post(() -> {
            setCamera(target);
            if (callback != null) {
                callback.onFinish();
            }
            fireIdle();
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        // An unmeasured view counts as 1080 by 1920 pixels here, so a newLatLngBounds update works
        // before layout; the real map throws IllegalStateException for it until the map has a
        // size.
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : 1080;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : 1920;
        return new Projection(camera, width, height, mapView.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setLocationSource(LocationSource source) {
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    /**
     * Ignored, so no location layer appears; the real map draws the device location and throws
     * SecurityException without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Ignored, so no drag callbacks ever fire; the real map calls them when a draggable marker is
     * long-pressed and moved.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    /**
     * Ignored, as are the two setters below: info window and polygon taps call no listener here,
     * unlike the real map (polygons only when clickable).
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
    }

    /** Shows the adapter's window (or its contents, or the title) above the map for this marker. */
    public void showInfoWindow(Marker marker) {
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null && infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null && marker.getTitle() != null) {
            TextView text = new TextView(mapView.getContext());
            text.setText(marker.getTitle());
            view = text;
        }
        hideInfoWindow(infoWindowMarker);
        infoWindowMarker = marker;
        infoWindow = view;
        if (view != null) {
            // The view goes into MapView as a live child; the real map draws the info window as a
            // still image, so later view changes and touches on its parts do nothing there.
            mapView.addView(view);
        }
    }

    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            if (infoWindow != null) {
                mapView.removeView(infoWindow);
            }
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    /** A tap at a screen point: the nearest visible marker within reach is pressed, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        Marker pressed = null;
        double best = TAP_RADIUS;
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            Point point = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            if (distance <= best) {
                best = distance;
                pressed = marker;
            }
        }
        if (pressed != null) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(pressed)) {
                animateCamera(CameraUpdateFactory.newLatLngZoom(pressed.getPosition(), camera.zoom));
                pressed.showInfoWindow();
            }
            return;
        }
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void gestureStarted() {
        fireMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
    }

    /** A drag by (dx, dy) pixels moves the map's content with the finger. */
    void panBy(float dx, float dy) {
        Projection projection = getProjection();
        LatLng target = projection.fromScreenLocation(new Point((int) (projection.width / 2.0 - dx), (int) (projection.height / 2.0 - dy)));
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    void gestureEnded() {
        fireIdle();
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    private void fireMoveStarted(int reason) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void fireIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }
}
