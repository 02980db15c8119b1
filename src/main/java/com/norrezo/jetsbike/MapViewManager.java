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

import com.facebook.react.uimanager.m0;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.d_2;
import com.google.android.gms.maps.model.h_2;
import com.google.android.gms.maps.model.i_2;
import com.google.android.gms.maps.model.k_2;
import com.google.android.gms.maps.model.l_2;
import com.google.android.gms.maps.model.m_2;
import com.google.android.gms.maps.model.n_2;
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

import h.f.d.a.i.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Draws the app's map layers: nearby bikes and restricted areas, parking clusters, operation
 * areas, the pressed marker, the walking route and the user and temporary pins. Markers and
 * polygons that belong to a collection are cleared through that collection; those added straight
 * to the map must be removed one by one.
 */
public class MapViewManager {

    private h_2 mPressedMarker;
    private k_2 mPressedMarkerWithPolygon;
    private h_2 mTemporaryPinMarker;
    private h_2 mUserPositionMarker;

    private String mTheme;
    private c_2 mGoogleMap;
    private m0 mContext;
    private b mMarkerManager;
    private h.f.d.a.i.c_2 mPolygonManager;
    private h.f.d.a.h.c_2<MarkerClusterItem> mClusterManager;

    private PinView mPinView;

    private b.a mBikeCollection;
    private b.a mNoParkingMarkerCollection;
    private b.a mNoRidingMarkerCollection;
    private b.a mLowSpeedMarkerCollection;

    private h.f.d.a.i.c_2.a mOperationAreaCollection;
    private h.f.d.a.i.c_2.a mNoParkingPolygonCollection;
    private h.f.d.a.i.c_2.a mNoRidingPolygonCollection;
    private h.f.d.a.i.c_2.a mLowSpeedPolygonCollection;

    private m_2 mWalkingRoute;

    private com.google.android.gms.maps.model.c_2 mClusterBikeIcon;

    /**
     * Four marker collections and four polygon collections are created up front and reused for the
     * object's lifetime. The cluster manager shares mMarkerManager with the plain marker
     * collections.
     */
    public MapViewManager(c_2 googleMap, String theme, m0 context, PinView pinView) {

        mTheme = theme;
        mGoogleMap = googleMap;
        mContext = context;

        mMarkerManager = new b(mGoogleMap);
        mPolygonManager = new h.f.d.a.i.c_2(mGoogleMap);
        mClusterManager = new h.f.d.a.h.c_2<>(mContext, mGoogleMap, mMarkerManager);
        mClusterManager.k(new ClusterMarkerRenderer(mContext, mTheme, mGoogleMap, mClusterManager));

        mPinView = pinView;
        mClusterBikeIcon = d_2.a(ThemeManager.getClusterBikeIcon(mTheme));

        // marker collection
        mBikeCollection = mMarkerManager.k();
        mNoParkingMarkerCollection = mMarkerManager.k();
        mNoRidingMarkerCollection = mMarkerManager.k();
        mLowSpeedMarkerCollection = mMarkerManager.k();

        mOperationAreaCollection = mPolygonManager.k();
        mNoParkingPolygonCollection = mPolygonManager.k();
        mNoRidingPolygonCollection = mPolygonManager.k();
        mLowSpeedPolygonCollection = mPolygonManager.k();

    }

    public void showPinView() {
        // The pin stays hidden while a marker or parking polygon is pressed, because
        // isBlockingMoving is then true.
        if ( mPinView != null && !isBlockingMoving()) {
            mPinView.setVisibility(View.VISIBLE);
        }
    }

    public void showPinAnimation(){
        if (mPinView != null) {
            mPinView.startLoadingAnimation();
        }
    }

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

    private h_2 addBikeMarker(BikeInfo bikeInfo) {

        com.google.android.gms.maps.model.c_2 bikeIcon = ThemeManager.getVehicleIcon(mTheme, false, bikeInfo);

        // 15.5 must match the threshold in onZoomUpdate. Otherwise new markers would get a
        // different icon from the ones swapped on zoom.
        float zoom = mGoogleMap.f().b;
        if (zoom < 15.5) {
            bikeIcon = mClusterBikeIcon;
        }

        h_2 marker = mBikeCollection.k(
                new i_2()
                        .N(bikeIcon)
                        .W(2f)
                        .T(new LatLng(bikeInfo.getLat(), bikeInfo.getLon()))
        );

        marker.m(bikeInfo);
        return marker;
    }

    private h_2 addNoParkingMarker(NearbyNoParkingAreaInfo noParkingAreaInfo) {

        com.google.android.gms.maps.model.c_2 noParkingIcon = ThemeManager.getNoParkingIcon(mTheme);

        h_2 marker = mNoParkingMarkerCollection.k(
                new i_2()
                        .N(noParkingIcon)
                        .W(2f)
                        .T(new LatLng(noParkingAreaInfo.getLat(), noParkingAreaInfo.getLon()))
        );

        marker.m(noParkingAreaInfo);

        return marker;
    }

    private void addNoParkingPolygon(NearbyNoParkingAreaInfo noParkingAreaInfo) {

        // More than 3 points are required, so an area with exactly 3 points gets a marker but no
        // polygon. The same rule applies to no-riding and low-speed areas.
        if (noParkingAreaInfo.getPoints() != null && noParkingAreaInfo.getPoints().size() > 3) {

            mNoParkingPolygonCollection
                    .f(
                            new l_2()
                                    .x(Constants.COLOR_NO_PARK_FILL)
                                    .R(Constants.COLOR_NO_PARK_STROKE)
                                    .S(2)
                                    .u(noParkingAreaInfo.getPoints())
                                    .T(true)
                    );
        }
    }

    private h_2 addNoRidingMarker(NearbyNoRidingAreaInfo noRidingAreaInfo) {

        com.google.android.gms.maps.model.c_2 noRidingIcon = ThemeManager.getNoRidingIcon(mTheme);

        h_2 marker = mNoRidingMarkerCollection.k(
                new i_2()
                        .N(noRidingIcon)
                        .W(2f)
                        .T(new LatLng(noRidingAreaInfo.getLat(), noRidingAreaInfo.getLon()))
        );

        marker.m(noRidingAreaInfo);

        return marker;
    }

    private void addNoRidingPolygon(NearbyNoRidingAreaInfo noRidingAreaInfo) {

        if (noRidingAreaInfo.getPoints() != null && noRidingAreaInfo.getPoints().size() > 3) {

            mNoRidingPolygonCollection
                    .f(
                            new l_2()
                                    .x(Constants.COLOR_NO_RIDING_FILL)
                                    .R(Constants.COLOR_NO_RIDING_STROKE)
                                    .S(2)
                                    .u(noRidingAreaInfo.getPoints())
                                    .T(true)
                    );
        }
    }

    private h_2 addLowSpeedMarker(NearbyLowSpeedAreaInfo lowSpeedAreaInfo) {

        com.google.android.gms.maps.model.c_2 lowSpeedIcon = ThemeManager.getLowSpeedIcon(mTheme);

        h_2 marker = mLowSpeedMarkerCollection.k(
                new i_2()
                        .N(lowSpeedIcon)
                        .W(2f)
                        .T(new LatLng(lowSpeedAreaInfo.getLat(), lowSpeedAreaInfo.getLon()))
        );

        marker.m(lowSpeedAreaInfo);

        return marker;
    }

    private void addLowSpeedPolygon(NearbyLowSpeedAreaInfo lowSpeedAreaInfo) {

        if (lowSpeedAreaInfo.getPoints() != null && lowSpeedAreaInfo.getPoints().size() > 3) {

            mLowSpeedPolygonCollection
                    .f(
                            new l_2()
                                    .x(Constants.COLOR_LOW_SPEED_FILL)
                                    .R(Constants.COLOR_LOW_SPEED_STROKE)
                                    .S(2)
                                    .u(lowSpeedAreaInfo.getPoints())
                                    .T(true)
                    );
        }
    }

    public void setInfoWindowAdapter(c_2.b inforWindowAdapter) {
        mClusterManager.i().n(inforWindowAdapter);
        mBikeCollection.n(inforWindowAdapter);
        mNoParkingMarkerCollection.n(inforWindowAdapter);
        mNoRidingMarkerCollection.n(inforWindowAdapter);
        mLowSpeedMarkerCollection.n(inforWindowAdapter);
    }

    public void setOnClusterMarkerClickListener (c_2.h_2 onMarkerClickListener) {
        mClusterManager.h().q(onMarkerClickListener);
    }

    public void setOnMarkerClickListener(c_2.h_2 onMarkerClickListener) {
        mClusterManager.i().q(onMarkerClickListener);
        mBikeCollection.q(onMarkerClickListener);
        mNoParkingMarkerCollection.q(onMarkerClickListener);
        mNoRidingMarkerCollection.q(onMarkerClickListener);
        mLowSpeedMarkerCollection.q(onMarkerClickListener);
    }

    public void setTheme(String theme) {
        mTheme = theme;
    }

    /**
     * This marker is added to the map directly, not to mBikeCollection. clearNearByData and
     * updateMarkerVisible never touch it, so the caller must remove it.
     */
    public h_2 renderNearestBikeMaker( BikeInfo bikeInfo ) {

        com.google.android.gms.maps.model.c_2 bikeIcon = ThemeManager.getVehicleIcon(mTheme, false, bikeInfo);

        h_2 marker = mGoogleMap.a(
                new i_2()
                        .N(bikeIcon)
                        .T(new LatLng(bikeInfo.getLat(), bikeInfo.getLon()))
        );

        marker.m(bikeInfo);
        return marker;
    }

    /**
     * Added directly to the map as well, so the caller must remove it.
     */
    public h_2 renderNearestParkingMaker( NearbyParkingAreaInfo nearbyParkingAreaInfo ) {

        com.google.android.gms.maps.model.c_2 parkingIcon = ThemeManager.getScaleParkIcon(1, mTheme, mContext, false, nearbyParkingAreaInfo);

        h_2 marker = mGoogleMap.a(
                new i_2()
                        .N(parkingIcon)
                        .T(new LatLng(nearbyParkingAreaInfo.getLat(), nearbyParkingAreaInfo.getLon()))
        );

        marker.m(nearbyParkingAreaInfo);
        return marker;
    }

    /**
     * Anything that is not an OperationAreaInfo is ignored. The area the user is in takes priority
     * over the nearest area. If neither is set, nothing is drawn and nothing is cleared.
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
                // The coordinates are a list of polygons, each a list of rings, each a list of
                // positions.
                List<List<List<List<Double>>>> coordinates = operationAreaVO.getFence().getCoordinates();

                List<List<LatLng>> operationAreas = new ArrayList<>();
                for( List<List<List<Double>>> polygon : coordinates ) {

                    // A single-ring polygon is added only if no ring already collected has the
                    // same points in the same order. Doubles are compared exactly, so the same
                    // ring starting at a different vertex counts as new.
                    if ( polygon.size() == 1 ) {
                        List<List<Double>> singlePolygon = polygon.get(0);

                        List<LatLng> mapPoints = new ArrayList<>();
                        for( List<Double> point : singlePolygon ) {
                            // Positions are stored longitude first, latitude second, so index 1
                            // becomes the latitude of LatLng.
                            mapPoints.add(new LatLng(point.get(1), point.get(0)));
                        }

                        boolean isDuplicate = false;
                        // Each new ring is compared against every ring collected so far, so the
                        // cost grows with the square of the ring count.
                        for (List<LatLng> operationArea : operationAreas ){
                            if (operationArea.size() == mapPoints.size() ) {
                                int duplicated = 0;
                                for (int i = 0; i < operationArea.size(); i++) {
                                    LatLng latLng1 = operationArea.get(i);
                                    LatLng latLng2 = mapPoints.get(i);
                                    if (latLng1.a == latLng2.a && latLng1.b == latLng2.b) {
                                        duplicated += 1;
                                    }
                                }

                                if (duplicated == operationArea.size()) {
                                    isDuplicate = true;
                                }
                            }
                        }

                        if (!isDuplicate) {
                            operationAreas.add(mapPoints);
                        }
                    }

                    // For a polygon with several rings, the first ring joins the combined list
                    // without the duplicate check. Every later ring is sent to the operation-area
                    // collection on its own, right away, before the combined polygon below.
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

                            // A failure on one extra ring is swallowed so the remaining rings and
                            // the combined polygon are still drawn.
                            try {
                                mOperationAreaCollection.f(
                                        new l_2()
                                                .x(Constants.OPERATION_FILL)
                                                .R(ThemeManager.getPinViewStrokeColor(mTheme))
                                                .S(5)
                                                .u(attachedPoints)
                                );
                            } catch (Exception e){}

                        }
                    }
                }

                l_2 polygonOptions = new l_2()
                        .x(Constants.OPERATION_FILL)
                        .R(ThemeManager.getPinViewStrokeColor(mTheme))
                        .S(5);

                // Under the "movi" theme, rings of 4 points or fewer are skipped. Rings over 100
                // points are passed through h.f.d.a.b.d with 10. Other themes keep every ring and
                // apply h.f.d.a.b.d only above 1000 points.
                for( List<LatLng> finalPoints : operationAreas) {
                    if ( mTheme.equalsIgnoreCase("movi")) {
                        if (finalPoints.size() > 4) {
                            if (finalPoints.size() > 100) {
                                finalPoints = h.f.d.a.b.d(finalPoints, 10);
                            }
                        } else {
                            continue;
                        }
                    } else {
                        if (finalPoints.size() > 1000) {
                            finalPoints = h.f.d.a.b.d(finalPoints, 10);
                        }
                    }
                    polygonOptions.v(finalPoints);
                }

                // outer ring covering the whole map so the operation areas become holes
                polygonOptions.o(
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

                // A failure here is swallowed, so the operation area may silently not appear.
                try {
                    mOperationAreaCollection.f(polygonOptions);
                } catch (Exception e){}
            }
        }
    }

    /**
     * Only the operation-area collection is cleared; nearby data is left in place.
     */
    public void clearOperationAreaInfo () {
        mOperationAreaCollection.b();
    }

    /**
     * The operation-area polygons are not affected. Clustered parking is shown or hidden through
     * both of the cluster manager's collections.
     */
    public void updateMarkerVisible( boolean markerVisible, boolean clusterVisible, boolean polygonVisible) {

        if (markerVisible) {
            mBikeCollection.r();
            mNoParkingMarkerCollection.r();
            mNoRidingMarkerCollection.r();
            mLowSpeedMarkerCollection.r();
        } else {
            mBikeCollection.m();
            mNoParkingMarkerCollection.m();
            mNoRidingMarkerCollection.m();
            mLowSpeedMarkerCollection.m();
        }

        b.a clusterCollection = mClusterManager.h();
        if (clusterVisible) {
            clusterCollection.r();
            mClusterManager.i().r();
        } else {
            clusterCollection.m();
            mClusterManager.i().m();
        }

        if (polygonVisible) {
            mNoParkingPolygonCollection.i();
            mNoRidingPolygonCollection.i();
            mLowSpeedPolygonCollection.i();
        } else {
            mNoParkingPolygonCollection.h();
            mNoRidingPolygonCollection.h();
            mLowSpeedPolygonCollection.h();
        }
    }

    public void showMarkerInfo ( h_2 marker, LatLng lastCenter ) {

        mPressedMarker = marker;

        // The order matters: getPressedMarkerPosition reads mPressedMarker, which must be assigned
        // above first.
        String distance = Utils.getDistanceStringFromMarker(lastCenter, getPressedMarkerPosition());
        String time = Utils.getDurationStringFromMarker(lastCenter, getPressedMarkerPosition());

        if ( marker.d() instanceof BikeInfo) {
            com.google.android.gms.maps.model.c_2 bikeIcon = ThemeManager.getVehicleIcon(mTheme, true, (BikeInfo) marker.d());
            mPressedMarker.i(bikeIcon);
        } else if ( marker.d() instanceof NearbyParkingAreaInfo) {
            com.google.android.gms.maps.model.c_2 parkingIcon = ThemeManager.getScaleParkIcon(1, mTheme, mContext, true, (NearbyParkingAreaInfo) marker.d());
            mPressedMarker.i(parkingIcon);

            AreaInfo areaInfo = (NearbyParkingAreaInfo) marker.d();

            // As elsewhere, more than 3 points are needed. This polygon goes straight onto the
            // map, not into a collection. Only deactivePressedMarker and clearNearByData remove
            // it.
            if (areaInfo.getPoints() != null && areaInfo.getPoints().size() > 3) {
                mPressedMarkerWithPolygon = mGoogleMap.b(
                        new l_2()
                                .x(Constants.COLOR_PARK_FILL)
                                .R(Constants.COLOR_PARK_STROKE)
                                .S(2)
                                .u(areaInfo.getPoints())
                );
            }
        } else if ( marker.d() instanceof NearbyNoParkingAreaInfo) {
            com.google.android.gms.maps.model.c_2 noParkingIcon = ThemeManager.getNoParkingIconPressed(mTheme);
            mPressedMarker.i(noParkingIcon);
        } else if (marker.d() instanceof NearbyNoRidingAreaInfo) {
            com.google.android.gms.maps.model.c_2 noRidingIcon = ThemeManager.getNoRidingIconPressed(mTheme);
            mPressedMarker.i(noRidingIcon);
        } else if (marker.d() instanceof NearbyLowSpeedAreaInfo) {
            com.google.android.gms.maps.model.c_2 lowSpeedIcon = ThemeManager.getLowSpeedIconPressed(mTheme);
            mPressedMarker.i(lowSpeedIcon);
        }

        // The text is "time - distance", which createInfoWindow later shows beside the walking
        // icon.
        mPressedMarker.n(time + " - " + distance);
        mPressedMarker.o(true);
        mPressedMarker.q();
    }

    private void fadeInMarkers (final ArrayList<h_2> markers, final Bitmap bitmapIcon, final String title) {

        final int width = bitmapIcon.getWidth();
        final int height = bitmapIcon.getHeight();

        // The listener is added after start. Every frame builds a new scaled bitmap and icon for
        // each marker, so the cost grows with the size of the list. The scale runs from 0.5 to 1:
        // a 40×40 bitmap starts at 20×20.
        final ValueAnimator markerAnimator = ValueAnimator.ofFloat(0.5f, 1f);
        markerAnimator.setInterpolator(new AccelerateInterpolator());
        markerAnimator.setDuration(100).start();

        markerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                Bitmap resized = Bitmap.createScaledBitmap(bitmapIcon, (int) (width * animatedValue), (int) (height * animatedValue), false);

                for ( h_2 marker : markers ) {
                    marker.i(d_2.a(resized));
                    marker.h(animatedValue);
                    marker.o(true);
                }
            }
        });

    }

    private void fadeOutMarker (final h_2 marker) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat( marker, "alpha", 1.0f, 0.7f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                marker.g();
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
     * Clears both the pressed marker and any parking polygon drawn with it, so isBlockingMoving
     * becomes false afterwards.
     */
    public void deactivePressedMarker() {

        if ( mPressedMarker != null ) {
            mPressedMarker.g();
        }
        mPressedMarker = null;

        if ( mPressedMarkerWithPolygon != null ) {
            mPressedMarkerWithPolygon.a();
            mPressedMarkerWithPolygon = null;
        }
    }

    /**
     * True when the operation-area collection holds nothing, including the extra rings added one
     * by one.
     */
    public boolean isOperationAreaInfoEmpty () {
        return mOperationAreaCollection.g().isEmpty();
    }

    /**
     * Every nearby layer, the pressed marker and the walking route are cleared before drawing.
     * Non-NearbyInfo input therefore leaves the map empty of nearby data.
     */
    public void renderNearbyInfoMarker (Object data) {

        // remove previous data
        clearNearByData();

        // deactive pressed marker before rendering new data
        deactivePressedMarker();

        // render new data
        if (data instanceof NearbyInfo) {

            NearbyInfo nearbyInfo = (NearbyInfo) data;

            // A category is drawn only if its list is non-empty and its show flag is set.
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

    public View createInfoWindow(h_2 marker) {

        // For the user-position marker this returns null; for every other marker it builds a
        // custom view.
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
        textView.setText(marker.e());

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
            mWalkingRoute.a();
            mWalkingRoute = null;
        }
    }

    public void renderWalkingRouteResult (WalkingRouteResult walkingRouteResult, LatLng currentLocation) {
        // A null or empty path leaves any existing route on screen.
        if (walkingRouteResult.getPaths() != null && !walkingRouteResult.getPaths().isEmpty()) {

            clearWalkingRouteResult();

            List<LatLng> points = walkingRouteResult.getPaths();
            // The list returned by getPaths is changed in place. Drawing the same result twice
            // would add the current location and end point again.
            points.add(0, currentLocation);
            points.add(getPressedMarkerPosition());

            mWalkingRoute = mGoogleMap.c(
                    new n_2()
                            .o(points)
                            .u(Constants.COLOR_ROUTE)
                            .R(Utils.dp2px(3))
                            .v(true)
            );

            // The camera is fitted to the whole route, including the start and end points added
            // above, with 200 of padding.
            LatLngBounds latLngBounds = MapViewManager.getPolygonLatLngBounds(points);
            mGoogleMap.i(com.google.android.gms.maps.b.a(latLngBounds, 200));
        }
    }

    /**
     * True while a marker or parking polygon is pressed. The pin view uses this to stay hidden.
     */
    public boolean isBlockingMoving () {
        return mPressedMarker != null || mPressedMarkerWithPolygon != null;
    }

    public LatLng getPressedMarkerPosition () {
        if ( mPressedMarker != null ) {
            return mPressedMarker.a();
        } else {
            return null;
        }
    }

    public static LatLngBounds getPolygonLatLngBounds (List<LatLng> latLngList) {

        LatLngBounds.a builder = LatLngBounds.o();
        for ( LatLng latLng : latLngList) {
            builder.b(latLng);
        }

        return builder.a();
    }

    /**
     * The icons swap at the same 15.5 zoom threshold as addBikeMarker. Markers with no BikeInfo
     * attached are left unchanged when zoomed in.
     */
    public void onZoomUpdate(float zoom, boolean showBike, boolean showCluster) {
        if (showCluster) mClusterManager.onCameraIdle();

        if (showBike) {
            if (zoom < 15.5) {

                Collection<h_2> bikeMarkers = mBikeCollection.l();
                for (h_2 marker : bikeMarkers) {
                    marker.i(mClusterBikeIcon);
                }

            } else {
                Collection<h_2> bikeMarkers = mBikeCollection.l();
                for ( h_2 marker : bikeMarkers ) {

                    BikeInfo bikeInfo = (BikeInfo) marker.d();

                    if (bikeInfo != null) {
                        com.google.android.gms.maps.model.c_2 bikeIcon = ThemeManager.getVehicleIcon(mTheme, false, bikeInfo);
                        marker.i(bikeIcon);
                    }
                }
            }
        }
    }

    public void renderParkingClusterInfo(List<NearbyParkingAreaInfo> nearbyParkingAreaInfos, String vehicleType) {

        // Vehicle types must match the comma-separated entries exactly. Spaces are not trimmed, so
        // "a, b" does not match type "b".
        String[] arr = vehicleType.split(",");
        List<String> vehicleTypes = Arrays.asList(arr);

        // Every call replaces the previous cluster items rather than adding to them.
        mClusterManager.d();

        for (NearbyParkingAreaInfo nearbyParkingAreaInfo : nearbyParkingAreaInfos ) {
            if (vehicleTypes.indexOf(nearbyParkingAreaInfo.getVehicleType()) > -1) {
                MarkerClusterItem markerClusterItem = new MarkerClusterItem(
                        nearbyParkingAreaInfo.getName(),
                        new LatLng(nearbyParkingAreaInfo.getLat(), nearbyParkingAreaInfo.getLon()),
                        nearbyParkingAreaInfo
                );
                mClusterManager.c(markerClusterItem);
            }
        }

        mClusterManager.f();

        // show after render
        b.a clusterCollection = mClusterManager.h();
        mClusterManager.i().r();
        clusterCollection.r();
    }

    /**
     * Operation areas, cluster items and the user and temporary pins are kept. The walking route
     * is removed too.
     */
    public void clearNearByData () {
        mBikeCollection.b();
        mNoParkingMarkerCollection.b();
        mNoParkingPolygonCollection.b();
        mNoRidingMarkerCollection.b();
        mNoRidingPolygonCollection.b();
        mLowSpeedMarkerCollection.b();
        mLowSpeedPolygonCollection.b();

        if ( mPressedMarker != null ) {
            mPressedMarker.g();
            mPressedMarker = null;
        }

        if ( mWalkingRoute != null ) {
            mWalkingRoute.a();
            mWalkingRoute = null;
        }

        if ( mPressedMarkerWithPolygon != null ) {
            mPressedMarkerWithPolygon.a();
            mPressedMarkerWithPolygon = null;
        }
    }

    public void clearMapData() {
        clearNearByData();
        clearOperationAreaInfo();
    }

    public void drawTemporaryPinView (LatLng latLng) {

        // Created once and then only moved and shown again. hideTemporaryPinView only hides it.
        if (mTemporaryPinMarker == null) {
            i_2 markerOption = new i_2().T(latLng).N(ThemeManager.getPinView(mTheme)).u(true);
            mTemporaryPinMarker = mGoogleMap.a(markerOption);
        } else {
            mTemporaryPinMarker.o(true);
            mTemporaryPinMarker.j(latLng);
        }

    }

    public void hideTemporaryPinView() {
        if (mTemporaryPinMarker != null) {
            mTemporaryPinMarker.o(false);
        }
    }

    public void drawUserPositionMarker (LatLng userPosition) {
        // Failures while creating or moving the marker are swallowed, so the user marker may
        // silently be missing.
        try {

            if (mUserPositionMarker == null) {
                i_2 markerOption = new i_2().T(userPosition).N(d_2.b(R.mipmap.location_user)).u(true).o(0.5f, 0.5f);
                mUserPositionMarker = mGoogleMap.a(markerOption);
            } else {
                mUserPositionMarker.j(userPosition);
            }

        } catch (Exception e) {}
    }

    public void updateUserPositionMarkerBearing ( double bearing ) {
        // The bearing is updated only when it changes by more than 5 degrees, so small jitter does
        // not redraw the marker.
        if (mUserPositionMarker != null && Math.abs(mUserPositionMarker.b() - (float) bearing) > 5) {
            mUserPositionMarker.k((float) bearing);
        }
    }

    /**
     * Operation areas, the pressed marker and directly added markers stay visible.
     */
    public void hideAllInfoMarker() {
        mClusterManager.h().m();
        mClusterManager.i().m();
        mBikeCollection.m();
        mNoParkingMarkerCollection.m();
        mNoParkingPolygonCollection.h();
        mNoRidingMarkerCollection.m();
        mNoRidingPolygonCollection.h();
        mLowSpeedMarkerCollection.m();
        mLowSpeedPolygonCollection.h();
    }
}
