/*
 * Draws and maintains the content of one Google Map for a React Native view. It shows nearby
 * vehicles and restricted-area markers with their outlines, clustered parking areas, an
 * operation-area mask, a walking route, a temporary pin and the user-position marker. Most markers
 * and polygons sit in MarkerManager and PolygonManager collections made in the constructor, so
 * each kind can be shown, hidden or cleared as a group. The pressed-marker state links several
 * calls: showMarkerInfo sets it, renderWalkingRouteResult uses its position as the route end,
 * isBlockingMoving reports it, and deactivePressedMarker or clearNearByData remove it.
 * renderNearbyInfoMarker clears old nearby data before drawing, but renderOperationAreaInfo only
 * adds, so clearOperationAreaInfo must run first or overlays stack.
 */
package com.norrezo.jetsbike;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norrezo.network.data.AreaInfo;
import com.norrezo.network.data.BikeInfo;
import com.norrezo.network.data.NearbyInfo;
import com.norrezo.network.data.NearbyLowSpeedAreaInfo;
import com.norrezo.network.data.NearbyNoParkingAreaInfo;
import com.norrezo.network.data.NearbyNoRidingAreaInfo;
import com.norrezo.network.data.NearbyParkingAreaInfo;
import com.norrezo.network.data.OperationAreaInfo;
import com.norrezo.network.data.OperationAreaVO;
import com.norrezo.network.data.WalkingRouteResult;

import com.google.maps.android.PolyUtil;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MapViewManager {

    /**
     * Marker the user last pressed. showMarkerInfo sets it and gives it a pressed icon and title.
     * deactivePressedMarker and clearNearByData remove it from the map and reset it to null.
     */
    private Marker mPressedMarker;
    /**
     * Outline of a pressed parking area. It is added straight to the map, outside any collection,
     * so only the pressed-marker cleanup code removes it.
     */
    private Polygon mPressedMarkerWithPolygon;
    /**
     * Created on the first drawTemporaryPinView call, then moved and shown or hidden instead of
     * being recreated.
     */
    private Marker mTemporaryPinMarker;
    /**
     * Created once and then only moved or rotated. createInfoWindow compares against it so it gets
     * no custom info window.
     */
    private Marker mUserPositionMarker;

    /**
     * Theme key passed to ThemeManager for every icon and stroke colour. It is compared
     * case-insensitively with "movi" when the operation area is drawn.
     */
    private String mTheme;
    private GoogleMap mGoogleMap;
    private ThemedReactContext mContext;
    private MarkerManager mMarkerManager;
    private PolygonManager mPolygonManager;
    private ClusterManager<MarkerClusterItem> mClusterManager;

    private PinView mPinView;

    /**
     * Nearby vehicle markers; each marker's tag is its BikeInfo, which onZoomUpdate reads back.
     */
    private MarkerManager.Collection mBikeCollection;
    private MarkerManager.Collection mNoParkingMarkerCollection;
    private MarkerManager.Collection mNoRidingMarkerCollection;
    private MarkerManager.Collection mLowSpeedMarkerCollection;

    /**
     * Holds the world mask with operation-area holes and any extra rings of multi-ring polygons.
     * clearOperationAreaInfo empties it.
     */
    private PolygonManager.Collection mOperationAreaCollection;
    private PolygonManager.Collection mNoParkingPolygonCollection;
    private PolygonManager.Collection mNoRidingPolygonCollection;
    private PolygonManager.Collection mLowSpeedPolygonCollection;

    /**
     * Current walking route polyline, or null. A new route replaces it, and both clear methods
     * remove it.
     */
    private Polyline mWalkingRoute;

    /**
     * Single icon for vehicle markers below zoom 15.5. It is built once from the constructor's
     * theme.
     */
    private BitmapDescriptor mClusterBikeIcon;

    public MapViewManager(GoogleMap googleMap, String theme, ThemedReactContext context, PinView pinView) {

        mTheme = theme;
        mGoogleMap = googleMap;
        mContext = context;

        mMarkerManager = new MarkerManager(mGoogleMap);
        mPolygonManager = new PolygonManager(mGoogleMap);
        // The cluster manager shares mMarkerManager, so its cluster and item collections live
        // beside the collections below. The info-window and click setters reach them through the
        // same manager.
        mClusterManager = new ClusterManager<>(mContext, mGoogleMap, mMarkerManager);
        // The renderer gets the theme string as it is now. A later setTheme call changes only this
        // class's field, not the renderer's copy.
        mClusterManager.setRenderer(new ClusterMarkerRenderer(mContext, mTheme, mGoogleMap, mClusterManager));

        mPinView = pinView;
        mClusterBikeIcon = BitmapDescriptorFactory.fromBitmap(ThemeManager.getClusterBikeIcon(mTheme));

        // marker collection
        mBikeCollection = mMarkerManager.newCollection();
        // Restricted-area kinds each get their own marker collection and, below, a matching
        // polygon collection, so markers and outlines can be hidden apart.
        mNoParkingMarkerCollection = mMarkerManager.newCollection();
        mNoRidingMarkerCollection = mMarkerManager.newCollection();
        mLowSpeedMarkerCollection = mMarkerManager.newCollection();

        mOperationAreaCollection = mPolygonManager.newCollection();
        mNoParkingPolygonCollection = mPolygonManager.newCollection();
        mNoRidingPolygonCollection = mPolygonManager.newCollection();
        mLowSpeedPolygonCollection = mPolygonManager.newCollection();

    }

    /**
     * The pin is shown only while no marker or parking outline is pressed, so it stays hidden
     * while an item is selected.
     */
    public void showPinView() {
        if ( mPinView != null && !isBlockingMoving()) {
            mPinView.setVisibility(View.VISIBLE);
        }
    }

    public void showPinAnimation(){
        if (mPinView != null) {
            mPinView.startLoadingAnimation();
        }
    }

    /**
     * Stops the pin's loading animation at once from this class; it schedules nothing itself.
     */
    public void stopPinAnimationWithDelay() {
        if (mPinView != null) {
            mPinView.stopLoadingAnimation();
        }
    }

    public void hidePinView() {
        if ( mPinView != null ) {
            mPinView.setVisibility(View.INVISIBLE);
        }
    }

    public void onIdlePinView () {
        if (mPinView != null ) mPinView.startLineAnimation();
    }

    /**
     * Picks the icon from the current camera zoom. Below 15.5 every vehicle shares
     * mClusterBikeIcon, otherwise ThemeManager makes a per-vehicle icon. Example: zoom 15.0 gives
     * the cluster icon, zoom 16.0 gives the vehicle icon. onZoomUpdate applies the same threshold
     * when the camera later changes.
     */
    private Marker addBikeMarker(BikeInfo bikeInfo) {

        BitmapDescriptor bikeIcon = ThemeManager.getVehicleIcon(mTheme, false, bikeInfo);

        float zoom = mGoogleMap.getCameraPosition().zoom;
        if (zoom < 15.5) {
            bikeIcon = mClusterBikeIcon;
        }

        Marker marker = mBikeCollection.addMarker(
                new MarkerOptions()
                        .icon(bikeIcon)
                        .zIndex(2f)
                        .position(new LatLng(bikeInfo.getLat(), bikeInfo.getLon()))
        );

        // The tag lets showMarkerInfo and onZoomUpdate recover the BikeInfo from a tapped or
        // redrawn marker.
        marker.setTag(bikeInfo);
        return marker;
    }

    private Marker addNoParkingMarker(NearbyNoParkingAreaInfo noParkingAreaInfo) {

        BitmapDescriptor noParkingIcon = ThemeManager.getNoParkingIcon(mTheme);

        Marker marker = mNoParkingMarkerCollection.addMarker(
                new MarkerOptions()
                        .icon(noParkingIcon)
                        .zIndex(2f)
                        .position(new LatLng(noParkingAreaInfo.getLat(), noParkingAreaInfo.getLon()))
        );

        marker.setTag(noParkingAreaInfo);

        return marker;
    }

    /**
     * Draws an outline only when the area has more than three points: three points are skipped,
     * four are drawn. The marker from addNoParkingMarker is added either way.
     */
    private void addNoParkingPolygon(NearbyNoParkingAreaInfo noParkingAreaInfo) {

        if (noParkingAreaInfo.getPoints() != null && noParkingAreaInfo.getPoints().size() > 3) {

            mNoParkingPolygonCollection
                    .addPolygon(
                            new PolygonOptions()
                                    .fillColor(Constants.COLOR_NO_PARK_FILL)
                                    .strokeColor(Constants.COLOR_NO_PARK_STROKE)
                                    .strokeWidth(2)
                                    .addAll(noParkingAreaInfo.getPoints())
                                    .visible(true)
                    );
        }
    }

    private Marker addNoRidingMarker(NearbyNoRidingAreaInfo noRidingAreaInfo) {

        BitmapDescriptor noRidingIcon = ThemeManager.getNoRidingIcon(mTheme);

        Marker marker = mNoRidingMarkerCollection.addMarker(
                new MarkerOptions()
                        .icon(noRidingIcon)
                        .zIndex(2f)
                        .position(new LatLng(noRidingAreaInfo.getLat(), noRidingAreaInfo.getLon()))
        );

        marker.setTag(noRidingAreaInfo);

        return marker;
    }

    /**
     * Same rule as the no-parking outline: more than three points are needed, and failing that
     * only the marker appears.
     */
    private void addNoRidingPolygon(NearbyNoRidingAreaInfo noRidingAreaInfo) {

        if (noRidingAreaInfo.getPoints() != null && noRidingAreaInfo.getPoints().size() > 3) {

            mNoRidingPolygonCollection
                    .addPolygon(
                            new PolygonOptions()
                                    .fillColor(Constants.COLOR_NO_RIDING_FILL)
                                    .strokeColor(Constants.COLOR_NO_RIDING_STROKE)
                                    .strokeWidth(2)
                                    .addAll(noRidingAreaInfo.getPoints())
                                    .visible(true)
                    );
        }
    }

    private Marker addLowSpeedMarker(NearbyLowSpeedAreaInfo lowSpeedAreaInfo) {

        BitmapDescriptor lowSpeedIcon = ThemeManager.getLowSpeedIcon(mTheme);

        Marker marker = mLowSpeedMarkerCollection.addMarker(
                new MarkerOptions()
                        .icon(lowSpeedIcon)
                        .zIndex(2f)
                        .position(new LatLng(lowSpeedAreaInfo.getLat(), lowSpeedAreaInfo.getLon()))
        );

        marker.setTag(lowSpeedAreaInfo);

        return marker;
    }

    /**
     * Low-speed outline, also needing more than three points. Its colours come from the low-speed
     * constants.
     */
    private void addLowSpeedPolygon(NearbyLowSpeedAreaInfo lowSpeedAreaInfo) {

        if (lowSpeedAreaInfo.getPoints() != null && lowSpeedAreaInfo.getPoints().size() > 3) {

            mLowSpeedPolygonCollection
                    .addPolygon(
                            new PolygonOptions()
                                    .fillColor(Constants.COLOR_LOW_SPEED_FILL)
                                    .strokeColor(Constants.COLOR_LOW_SPEED_STROKE)
                                    .strokeWidth(2)
                                    .addAll(lowSpeedAreaInfo.getPoints())
                                    .visible(true)
                    );
        }
    }

    /**
     * Gives one adapter to the parking cluster items and the four nearby marker collections.
     * Markers added straight to the map (nearest vehicle or parking, temporary pin, user position)
     * are not in any of these collections.
     */
    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter inforWindowAdapter) {
        mClusterManager.getMarkerCollection().setInfoWindowAdapter(inforWindowAdapter);
        mBikeCollection.setInfoWindowAdapter(inforWindowAdapter);
        mNoParkingMarkerCollection.setInfoWindowAdapter(inforWindowAdapter);
        mNoRidingMarkerCollection.setInfoWindowAdapter(inforWindowAdapter);
        mLowSpeedMarkerCollection.setInfoWindowAdapter(inforWindowAdapter);
    }

    /**
     * Only the grouped cluster markers get this listener. Single parking items and nearby markers
     * are wired through setOnMarkerClickListener.
     */
    public void setOnClusterMarkerClickListener (GoogleMap.OnMarkerClickListener onMarkerClickListener) {
        mClusterManager.getClusterMarkerCollection().setOnMarkerClickListener(onMarkerClickListener);
    }

    /**
     * Covers single parking cluster items and all four nearby collections, but not cluster-group
     * markers or markers added straight to the map.
     */
    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener onMarkerClickListener) {
        mClusterManager.getMarkerCollection().setOnMarkerClickListener(onMarkerClickListener);
        mBikeCollection.setOnMarkerClickListener(onMarkerClickListener);
        mNoParkingMarkerCollection.setOnMarkerClickListener(onMarkerClickListener);
        mNoRidingMarkerCollection.setOnMarkerClickListener(onMarkerClickListener);
        mLowSpeedMarkerCollection.setOnMarkerClickListener(onMarkerClickListener);
    }

    /**
     * Only later icon lookups see the new theme. Markers already drawn, the cluster renderer and
     * mClusterBikeIcon keep the earlier theme.
     */
    public void setTheme(String theme) {
        mTheme = theme;
    }

    /**
     * Added straight to the map, so clearNearByData, updateMarkerVisible and hideAllInfoMarker
     * leave it alone. The caller must keep the returned marker to remove it.
     */
    public Marker renderNearestBikeMaker( BikeInfo bikeInfo ) {

        BitmapDescriptor bikeIcon = ThemeManager.getVehicleIcon(mTheme, false, bikeInfo);

        Marker marker = mGoogleMap.addMarker(
                new MarkerOptions()
                        .icon(bikeIcon)
                        .position(new LatLng(bikeInfo.getLat(), bikeInfo.getLon()))
        );

        marker.setTag(bikeInfo);
        return marker;
    }

    /**
     * Also outside the collections. The icon is the unpressed parking icon at scale 1, and the tag
     * holds the area so showMarkerInfo can swap in the pressed icon and outline.
     */
    public Marker renderNearestParkingMaker( NearbyParkingAreaInfo nearbyParkingAreaInfo ) {

        BitmapDescriptor parkingIcon = ThemeManager.getScaleParkIcon(1, mTheme, mContext, false, nearbyParkingAreaInfo);

        Marker marker = mGoogleMap.addMarker(
                new MarkerOptions()
                        .icon(parkingIcon)
                        .position(new LatLng(nearbyParkingAreaInfo.getLat(), nearbyParkingAreaInfo.getLon()))
        );

        marker.setTag(nearbyParkingAreaInfo);
        return marker;
    }

    /**
     * Uses the area the user is in, or failing that the nearest area. Data of any other type, or
     * with neither area, draws nothing. Nothing is cleared first, so calling it twice stacks a
     * second mask.
     */
    public void renderOperationAreaInfo ( Object data ) {

        // render new data
        if (data instanceof OperationAreaInfo) {
            OperationAreaInfo operationAreaInfo = (OperationAreaInfo) data;

            OperationAreaVO operationAreaVO = null;

            if (operationAreaInfo.getInArea() != null) {
                operationAreaVO = operationAreaInfo.getInArea();
            } else if (operationAreaInfo.getNearestArea() != null) {
                operationAreaVO = operationAreaInfo.getNearestArea();
            }

            if (operationAreaVO != null) {
                // Coordinates nest as polygons, then rings, then points, each point being a
                // longitude then a latitude. That is why every LatLng below is built from index 1
                // then index 0.
                List<List<List<List<Double>>>> coordinates = operationAreaVO.getFence().getCoordinates();

                List<List<LatLng>> operationAreas = new ArrayList<>();
                for( List<List<List<Double>>> polygon : coordinates ) {

                    // A one-ring polygon is skipped if an earlier collected ring has the same size
                    // and exactly equal points at every index. Example: two identical five-point
                    // rings keep only the first, but the same points starting at a different
                    // vertex count as new.
                    if ( polygon.size() == 1 ) {
                        List<List<Double>> singlePolygon = polygon.get(0);

                        List<LatLng> mapPoints = new ArrayList<>();
                        for( List<Double> point : singlePolygon ) {
                            mapPoints.add(new LatLng(point.get(1), point.get(0)));
                        }

                        boolean isDuplicate = false;
                        for (List<LatLng> operationArea : operationAreas ){
                            if (operationArea.size() == mapPoints.size() ) {
                                int duplicated = 0;
                                for (int i = 0; i < operationArea.size(); i++) {
                                    LatLng latLng1 = operationArea.get(i);
                                    LatLng latLng2 = mapPoints.get(i);
                                    if (latLng1.latitude == latLng2.latitude && latLng1.longitude == latLng2.longitude) {
                                        duplicated += 1;
                                    }
                                }

                                // A ring counts as duplicate only when every index matched. One
                                // differing point keeps it.
                                if (duplicated == operationArea.size()) {
                                    isDuplicate = true;
                                }
                            }
                        }

                        if (!isDuplicate) {
                            operationAreas.add(mapPoints);
                        }
                    }

                    // For a multi-ring polygon, the first ring joins the holes with no duplicate
                    // check. Each later ring is drawn as its own filled, stroked polygon on top of
                    // the mask.
                    if ( polygon.size() > 1 ) {

                        List<List<Double>> mainPolygon = polygon.get(0);

                        List<LatLng> mainPoints = new ArrayList<>();
                        for( List<Double> point : mainPolygon ) {
                            mainPoints.add(new LatLng(point.get(1), point.get(0)));
                        }

                        operationAreas.add(mainPoints);

                        int size = polygon.size();
                        for (int i = 1; i < size; i++) {

                            List<List<Double>> attachedPolygon = polygon.get(i);

                            List<LatLng> attachedPoints = new ArrayList<>();
                            for( List<Double> point : attachedPolygon ) {
                                attachedPoints.add(new LatLng(point.get(1), point.get(0)));
                            }

                            // A ring the map rejects is dropped silently, so the remaining rings
                            // still draw.
                            try {
                                mOperationAreaCollection.addPolygon(
                                        new PolygonOptions()
                                                .fillColor(Constants.OPERATION_FILL)
                                                .strokeColor(ThemeManager.getPinViewStrokeColor(mTheme))
                                                .strokeWidth(5)
                                                .addAll(attachedPoints)
                                );
                            } catch (Exception e){}

                        }
                    }
                }

                // One polygon masks the world: each collected ring becomes a hole cut from the
                // outer ring added below.
                PolygonOptions polygonOptions = new PolygonOptions()
                        .fillColor(Constants.OPERATION_FILL)
                        .strokeColor(ThemeManager.getPinViewStrokeColor(mTheme))
                        .strokeWidth(5);

                // Under the "movi" theme, rings of 4 points or fewer are skipped. Rings over 100
                // points are passed through PolyUtil.simplify with 10. Other themes keep every ring and
                // apply PolyUtil.simplify only above 1000 points.
                for( List<LatLng> finalPoints : operationAreas) {
                    if ( mTheme.equalsIgnoreCase("movi")) {
                        if (finalPoints.size() > 4) {
                            // PolyUtil.simplify uses a tolerance in meters, here 10. Example under
                            // "movi": a 150-point ring is simplified, a 50-point ring is kept as
                            // is, a 4-point ring is left out of the mask.
                            if (finalPoints.size() > 100) {
                                finalPoints = PolyUtil.simplify(finalPoints, 10);
                            }
                        } else {
                            continue;
                        }
                    } else {
                        if (finalPoints.size() > 1000) {
                            finalPoints = PolyUtil.simplify(finalPoints, 10);
                        }
                    }
                    polygonOptions.addHole(finalPoints);
                }

                // outer ring covering the whole map so the operation areas become holes
                polygonOptions.add(
                        new LatLng(85, 90),
                        new LatLng(85, 0.1),
                        new LatLng(85, -90),
                        new LatLng(85, -179.9),
                        new LatLng(0, -179.9),
                        new LatLng(-85, -179.9),
                        new LatLng(-85, -90),
                        new LatLng(-85, 0.1),
                        new LatLng(-85, 90),
                        new LatLng(-85, 179.9),
                        new LatLng(0, 179.9),
                        new LatLng(85, 179.9)
                );

                // If the map rejects the mask, it is dropped silently. isOperationAreaInfoEmpty
                // then reports empty unless extra rings were drawn.
                try {
                    mOperationAreaCollection.addPolygon(polygonOptions);
                } catch (Exception e){}
            }
        }
    }

    /**
     * Removes the mask and any extra rings in one step, since both live in the same collection.
     */
    public void clearOperationAreaInfo () {
        mOperationAreaCollection.clear();
    }

    /**
     * Three separate switches: nearby markers, parking clusters and their items, and nearby
     * outlines. The operation area, pressed parking outline and markers added straight to the map
     * are not affected.
     */
    public void updateMarkerVisible( boolean markerVisible, boolean clusterVisible, boolean polygonVisible) {

        if (markerVisible) {
            mBikeCollection.showAll();
            mNoParkingMarkerCollection.showAll();
            mNoRidingMarkerCollection.showAll();
            mLowSpeedMarkerCollection.showAll();
        } else {
            mBikeCollection.hideAll();
            mNoParkingMarkerCollection.hideAll();
            mNoRidingMarkerCollection.hideAll();
            mLowSpeedMarkerCollection.hideAll();
        }

        MarkerManager.Collection clusterCollection = mClusterManager.getClusterMarkerCollection();
        if (clusterVisible) {
            clusterCollection.showAll();
            mClusterManager.getMarkerCollection().showAll();
        } else {
            clusterCollection.hideAll();
            mClusterManager.getMarkerCollection().hideAll();
        }

        if (polygonVisible) {
            mNoParkingPolygonCollection.showAll();
            mNoRidingPolygonCollection.showAll();
            mLowSpeedPolygonCollection.showAll();
        } else {
            mNoParkingPolygonCollection.hideAll();
            mNoRidingPolygonCollection.hideAll();
            mLowSpeedPolygonCollection.hideAll();
        }
    }

    /**
     * Stores the marker as pressed and measures distance and time from lastCenter to it. It then
     * gives it the pressed icon that matches its tag type. Any earlier pressed marker or outline
     * is not released here; deactivePressedMarker does that.
     */
    public void showMarkerInfo ( Marker marker, LatLng lastCenter ) {

        mPressedMarker = marker;

        String distance = Utils.getDistanceStringFromMarker(lastCenter, getPressedMarkerPosition());
        String time = Utils.getDurationStringFromMarker(lastCenter, getPressedMarkerPosition());

        if ( marker.getTag() instanceof BikeInfo) {
            BitmapDescriptor bikeIcon = ThemeManager.getVehicleIcon(mTheme, true, (BikeInfo) marker.getTag());
            mPressedMarker.setIcon(bikeIcon);
        } else if ( marker.getTag() instanceof NearbyParkingAreaInfo) {
            BitmapDescriptor parkingIcon = ThemeManager.getScaleParkIcon(1, mTheme, mContext, true, (NearbyParkingAreaInfo) marker.getTag());
            mPressedMarker.setIcon(parkingIcon);

            AreaInfo areaInfo = (NearbyParkingAreaInfo) marker.getTag();

            // A pressed parking area with more than three points also gets its outline, which
            // keeps isBlockingMoving true until it is removed.
            if (areaInfo.getPoints() != null && areaInfo.getPoints().size() > 3) {
                mPressedMarkerWithPolygon = mGoogleMap.addPolygon(
                        new PolygonOptions()
                                .fillColor(Constants.COLOR_PARK_FILL)
                                .strokeColor(Constants.COLOR_PARK_STROKE)
                                .strokeWidth(2)
                                .addAll(areaInfo.getPoints())
                );
            }
        } else if ( marker.getTag() instanceof NearbyNoParkingAreaInfo) {
            BitmapDescriptor noParkingIcon = ThemeManager.getNoParkingIconPressed(mTheme);
            mPressedMarker.setIcon(noParkingIcon);
        } else if (marker.getTag() instanceof NearbyNoRidingAreaInfo) {
            BitmapDescriptor noRidingIcon = ThemeManager.getNoRidingIconPressed(mTheme);
            mPressedMarker.setIcon(noRidingIcon);
        } else if (marker.getTag() instanceof NearbyLowSpeedAreaInfo) {
            BitmapDescriptor lowSpeedIcon = ThemeManager.getLowSpeedIconPressed(mTheme);
            mPressedMarker.setIcon(lowSpeedIcon);
        }

        // The title becomes "time - distance", which createInfoWindow shows next to the walking
        // icon.
        mPressedMarker.setTitle(time + " - " + distance);
        // Forced visible because the marker's collection may have been hidden by
        // updateMarkerVisible or hideAllInfoMarker.
        mPressedMarker.setVisible(true);
        mPressedMarker.showInfoWindow();
    }

    private void fadeInMarkers (final ArrayList<Marker> markers, final Bitmap bitmapIcon, final String title) {

        final int width = bitmapIcon.getWidth();
        final int height = bitmapIcon.getHeight();

        final ValueAnimator markerAnimator = ValueAnimator.ofFloat(0.5f, 1f);
        markerAnimator.setInterpolator(new AccelerateInterpolator());
        markerAnimator.setDuration(100).start();

        markerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                Bitmap resized = Bitmap.createScaledBitmap(bitmapIcon, (int) (width * animatedValue), (int) (height * animatedValue), false);

                for ( Marker marker : markers ) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(resized));
                    marker.setAlpha(animatedValue);
                    marker.setVisible(true);
                }
            }
        });

    }

    private void fadeOutMarker (final Marker marker) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat( marker, "alpha", 1.0f, 0.7f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                marker.remove();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        fadeOut.setDuration(100).start();
    }

    /**
     * The pressed marker is removed from the map, not restored to its normal icon. It comes back
     * only when its data is rendered again.
     */
    public void deactivePressedMarker() {

        if ( mPressedMarker != null ) {
            mPressedMarker.remove();
        }
        mPressedMarker = null;

        if ( mPressedMarkerWithPolygon != null ) {
            mPressedMarkerWithPolygon.remove();
            mPressedMarkerWithPolygon = null;
        }
    }

    /**
     * True when the operation collection holds no polygon, whether nothing was rendered, the data
     * had no area, or every add failed.
     */
    public boolean isOperationAreaInfoEmpty () {
        return mOperationAreaCollection.getPolygons().isEmpty();
    }

    /**
     * Clears all nearby layers and the pressed state first, so a failed render leaves an empty map
     * rather than stale items. Each kind is drawn only when its list is non-empty and its show
     * flag is set. Non-NearbyInfo data just clears.
     */
    public void renderNearbyInfoMarker (Object data) {

        // remove previous data
        clearNearByData();

        // deactive pressed marker before rendering new data
        deactivePressedMarker();

        // render new data
        if (data instanceof NearbyInfo) {

            NearbyInfo nearbyInfo = (NearbyInfo) data;

            boolean renderBike = Utils.isNotNullAndEmpty(nearbyInfo.getNearbyBikes()) && nearbyInfo.isShowNearbyBikes();
            boolean renderNoParking = Utils.isNotNullAndEmpty(nearbyInfo.getNearbyNoParkingAreas()) && nearbyInfo.isShowNearbyNoParkingArea();
            boolean renderNoRiding = Utils.isNotNullAndEmpty(nearbyInfo.getNearbyNoRidingAreas()) && nearbyInfo.isShowNearbyNoRidingArea();
            boolean renderLowSpeed = Utils.isNotNullAndEmpty(nearbyInfo.getNearbyLowSpeedAreas()) && nearbyInfo.isShowNearbyLowSpeedArea();

            if (renderBike) {
                for (BikeInfo bike : nearbyInfo.getNearbyBikes()) {
                    addBikeMarker(bike);
                }
            }

            if (renderNoParking) {
                for (NearbyNoParkingAreaInfo noParkingAreaInfo : nearbyInfo.getNearbyNoParkingAreas()) {
                    addNoParkingMarker(noParkingAreaInfo);
                    addNoParkingPolygon(noParkingAreaInfo);
                }
            }

            if (renderNoRiding) {
                for (NearbyNoRidingAreaInfo noRidingAreaInfo : nearbyInfo.getNearbyNoRidingAreas()) {
                    addNoRidingMarker(noRidingAreaInfo);
                    addNoRidingPolygon(noRidingAreaInfo);
                }
            }

            if (renderLowSpeed) {
                for (NearbyLowSpeedAreaInfo lowSpeedAreaInfo : nearbyInfo.getNearbyLowSpeedAreas()) {
                    addLowSpeedMarker(lowSpeedAreaInfo);
                    addLowSpeedPolygon(lowSpeedAreaInfo);
                }
            }
        }
    }

    /**
     * Returns null for the user-position marker, so that marker gets no custom view here. Other
     * markers get a black rounded pill with the walking icon and the marker's title in bold white.
     */
    public View createInfoWindow(Marker marker) {

        if (mUserPositionMarker != null && mUserPositionMarker.equals(marker)) {
            return null;
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.BLACK);

        gd.setCornerRadius(40);

        ImageView icon = new ImageView(mContext);
        icon.setImageResource(R.mipmap.map_annotation_walking);

        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setPadding(5,5,15,5);
        frameLayout.addView(icon);

        TextView textView = new TextView(mContext);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setText(marker.getTitle());

        LinearLayout infoWindow = new LinearLayout(mContext);
        infoWindow.setOrientation(LinearLayout.HORIZONTAL);
        infoWindow.setPadding(20,5,20,5);

        infoWindow.setBackground(gd);
        infoWindow.addView(frameLayout);
        infoWindow.addView(textView);

        return infoWindow;
    }

    public void clearWalkingRouteResult() {
        if (mWalkingRoute != null) {
            mWalkingRoute.remove();
            mWalkingRoute = null;
        }
    }

    /**
     * An empty or null path list leaves the earlier route in place. Otherwise the old route is
     * removed, and the path list is changed in place: the current location goes first and the
     * pressed marker position last.
     */
    public void renderWalkingRouteResult (WalkingRouteResult walkingRouteResult, LatLng currentLocation) {
        if (walkingRouteResult.getPaths() != null && !walkingRouteResult.getPaths().isEmpty()) {

            clearWalkingRouteResult();

            List<LatLng> points = walkingRouteResult.getPaths();
            // Example: paths [A, B] become [current, A, B, pressed], so the line joins the user to
            // the pressed item.
            points.add(0, currentLocation);
            points.add(getPressedMarkerPosition());

            mWalkingRoute = mGoogleMap.addPolyline(
                    new PolylineOptions()
                            .addAll(points)
                            .color(Constants.COLOR_ROUTE)
                            .width(Utils.dp2px(3))
                            .geodesic(true)
            );

            LatLngBounds latLngBounds = MapViewManager.getPolygonLatLngBounds(points);
            // Fits the camera to every route point with 200 px padding.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 200));
        }
    }

    /**
     * True while a marker is pressed or a parking outline is shown. showPinView uses it to keep
     * the pin hidden.
     */
    public boolean isBlockingMoving () {
        return mPressedMarker != null || mPressedMarkerWithPolygon != null;
    }

    public LatLng getPressedMarkerPosition () {
        if ( mPressedMarker != null ) {
            return mPressedMarker.getPosition();
        } else {
            return null;
        }
    }

    /**
     * Builds the smallest bounds holding every point. LatLngBounds.Builder.build throws
     * IllegalStateException on an empty list, so callers must pass at least one point.
     */
    public static LatLngBounds getPolygonLatLngBounds (List<LatLng> latLngList) {

        LatLngBounds.Builder builder = LatLngBounds.builder();
        for ( LatLng latLng : latLngList) {
            builder.include(latLng);
        }

        return builder.build();
    }

    /**
     * Reclusters parking items only when clusters are shown. Vehicle icons follow the 15.5
     * threshold used in addBikeMarker: below it every marker gets the shared icon, at or above it
     * each gets its themed icon from its BikeInfo tag.
     */
    public void onZoomUpdate(float zoom, boolean showBike, boolean showCluster) {
        if (showCluster) mClusterManager.onCameraIdle();

        if (showBike) {
            if (zoom < 15.5) {

                Collection<Marker> bikeMarkers = mBikeCollection.getMarkers();
                for (Marker marker : bikeMarkers) {
                    marker.setIcon(mClusterBikeIcon);
                }

            } else {
                Collection<Marker> bikeMarkers = mBikeCollection.getMarkers();
                for ( Marker marker : bikeMarkers ) {

                    BikeInfo bikeInfo = (BikeInfo) marker.getTag();

                    if (bikeInfo != null) {
                        BitmapDescriptor bikeIcon = ThemeManager.getVehicleIcon(mTheme, false, bikeInfo);
                        marker.setIcon(bikeIcon);
                    }
                }
            }
        }
    }

    /**
     * vehicleType is a comma list matched exactly, with no trimming. Example: "bike,scooter" keeps
     * areas of type "scooter", but "bike, scooter" yields " scooter" and matches none. All earlier
     * items are dropped before the matching ones are added.
     */
    public void renderParkingClusterInfo(List<NearbyParkingAreaInfo> nearbyParkingAreaInfos, String vehicleType) {

        String[] arr = vehicleType.split(",");
        List<String> vehicleTypes = Arrays.asList(arr);

        mClusterManager.clearItems();

        for (NearbyParkingAreaInfo nearbyParkingAreaInfo : nearbyParkingAreaInfos ) {
            if (vehicleTypes.indexOf(nearbyParkingAreaInfo.getVehicleType()) > -1) {
                MarkerClusterItem markerClusterItem = new MarkerClusterItem(
                        nearbyParkingAreaInfo.getName(),
                        new LatLng(nearbyParkingAreaInfo.getLat(), nearbyParkingAreaInfo.getLon()),
                        nearbyParkingAreaInfo
                );
                mClusterManager.addItem(markerClusterItem);
            }
        }

        // Clustering runs before the collections are shown, so they show the new grouping. Showing
        // is needed because hideAllInfoMarker or updateMarkerVisible may have hidden them.
        mClusterManager.cluster();

        // show after render
        MarkerManager.Collection clusterCollection = mClusterManager.getClusterMarkerCollection();
        mClusterManager.getMarkerCollection().showAll();
        clusterCollection.showAll();
    }

    /**
     * Empties the nearby marker and outline collections and removes the pressed marker, walking
     * route and pressed outline. Parking cluster items, the operation area and markers added
     * straight to the map stay.
     */
    public void clearNearByData () {
        mBikeCollection.clear();
        mNoParkingMarkerCollection.clear();
        mNoParkingPolygonCollection.clear();
        mNoRidingMarkerCollection.clear();
        mNoRidingPolygonCollection.clear();
        mLowSpeedMarkerCollection.clear();
        mLowSpeedPolygonCollection.clear();

        if ( mPressedMarker != null ) {
            mPressedMarker.remove();
            mPressedMarker = null;
        }

        if ( mWalkingRoute != null ) {
            mWalkingRoute.remove();
            mWalkingRoute = null;
        }

        if ( mPressedMarkerWithPolygon != null ) {
            mPressedMarkerWithPolygon.remove();
            mPressedMarkerWithPolygon = null;
        }
    }

    /**
     * Full reset of nearby data and the operation area. Cluster items, the temporary pin and the
     * user marker are kept.
     */
    public void clearMapData() {
        clearNearByData();
        clearOperationAreaInfo();
    }

    /**
     * The icon is set only when the marker is first made, so a later theme change does not restyle
     * an existing pin.
     */
    public void drawTemporaryPinView (LatLng latLng) {

        if (mTemporaryPinMarker == null) {
            MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(ThemeManager.getPinView(mTheme)).flat(true);
            mTemporaryPinMarker = mGoogleMap.addMarker(markerOption);
        } else {
            mTemporaryPinMarker.setVisible(true);
            mTemporaryPinMarker.setPosition(latLng);
        }

    }

    public void hideTemporaryPinView() {
        if (mTemporaryPinMarker != null) {
            mTemporaryPinMarker.setVisible(false);
        }
    }

    /**
     * Creates the user marker once, centred on its icon and flat so rotation follows the map.
     * Later calls only move it. Any exception is dropped and the marker stays as it was.
     */
    public void drawUserPositionMarker (LatLng userPosition) {
        try {

            if (mUserPositionMarker == null) {
                MarkerOptions markerOption = new MarkerOptions().position(userPosition).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_user)).flat(true).anchor(0.5f, 0.5f);
                mUserPositionMarker = mGoogleMap.addMarker(markerOption);
            } else {
                mUserPositionMarker.setPosition(userPosition);
            }

        } catch (Exception e) {}
    }

    public void updateUserPositionMarkerBearing ( double bearing ) {
        // Rotates only when the change exceeds 5 degrees. Example: at 10 degrees, a bearing of 14
        // is ignored but 16 applies. The plain difference does not wrap, so 359 to 2 counts as 357
        // and applies.
        if (mUserPositionMarker != null && Math.abs(mUserPositionMarker.getRotation() - (float) bearing) > 5) {
            mUserPositionMarker.setRotation((float) bearing);
        }
    }

    /**
     * Hides clusters and all nearby markers and outlines, but does not remove them. The operation
     * area, pressed outline, route and markers added straight to the map stay visible.
     */
    public void hideAllInfoMarker() {
        mClusterManager.getClusterMarkerCollection().hideAll();
        mClusterManager.getMarkerCollection().hideAll();
        mBikeCollection.hideAll();
        mNoParkingMarkerCollection.hideAll();
        mNoParkingPolygonCollection.hideAll();
        mNoRidingMarkerCollection.hideAll();
        mNoRidingPolygonCollection.hideAll();
        mLowSpeedMarkerCollection.hideAll();
        mLowSpeedPolygonCollection.hideAll();
    }
}
