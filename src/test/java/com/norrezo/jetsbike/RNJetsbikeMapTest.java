package com.norrezo.jetsbike;

import static com.norrezo.jetsbike.MapTestHost.SOL;
import static com.norrezo.jetsbike.MapTestHost.tagged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.SphericalUtil;
import com.norrezo.network.data.BikeInfo;
import com.norrezo.network.data.NearbyLowSpeedAreaInfo;
import com.norrezo.network.data.NearbyNoParkingAreaInfo;
import com.norrezo.network.data.NearbyNoRidingAreaInfo;
import com.norrezo.network.data.NearbyParkingAreaInfo;
import com.norrezo.stub.JetsbikeBackend;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test builds at least one MapTestHost, so the ReactBridge shadow is registered for the
 * whole class rather than per test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTestHost.ShadowReactBridge.class)
public class RNJetsbikeMapTest {
    /**
     * This comma-separated type list is sent with COMMAND_CHANGE_VEHICLE_TYPE, and marker press
     * events echo it back as vehicleType.
     */
    private static final String ALL_TYPES = "bike,ebike,escooter";

    /**
     * JUnit makes a new instance for each test, so every test gets its own host with location
     * granted.
     */
    private final MapTestHost host = new MapTestHost(true);

    /** The map at Sol with the nearby vehicles of all types loaded. */
    private void showVehicles(Object... props) throws InterruptedException {
        // Vehicle markers are awaited after the type command; waiting for exactly five means the
        // whole nearby list has been drawn.
        host.createAtSol(props);
        host.command(RNJetsbikeMapManager.COMMAND_CHANGE_VEHICLE_TYPE, ALL_TYPES);
        host.waitFor(() -> host.markers(tagged(BikeInfo.class)).size() == 5);
    }

    private Marker bike(String bikeNo) {
        // get(0) throws when no marker carries that bike number, so a missing vehicle fails at the
        // lookup.
        return host.markers(marker -> marker.getTag() instanceof BikeInfo && ((BikeInfo) marker.getTag()).getBikeNo().equals(bikeNo)).get(0);
    }

    private Marker clusterMarker() {
        // The cluster is the visible marker that has no tag and a bitmap icon. Vehicle and area
        // markers carry tags, and resource-icon markers have no bitmap, which sets them apart; the
        // method returns null while no cluster shows.
        List<Marker> clusters = host.markers(marker -> marker.getTag() == null && marker.getIcon() != null
                && marker.getIcon().getBitmap() != null && marker.isVisible());
        return clusters.isEmpty() ? null : clusters.get(0);
    }

    private boolean parksVisible() {
        // This is true when any visible marker is a parking area or the cluster; clusterMarker is
        // recomputed for every marker tested.
        return host.markers(marker -> (marker.getTag() instanceof NearbyParkingAreaInfo || marker == clusterMarker()) && marker.isVisible()).size() > 0;
    }

    @Test
    public void mapIsReadyOnceLocationIsGranted() {
        // Without location permission, no onMapReady is recorded even after create has idled the
        // looper.
        MapTestHost denied = new MapTestHost(false);
        denied.create();
        assertTrue(denied.events("onMapReady").isEmpty());

        MapTestHost granted = new MapTestHost(true);
        granted.create();
        assertEquals(1, granted.events("onMapReady").size());
        // Element 0 of the first event is tag 7 from create, so the ready event belongs to this
        // view.
        assertEquals(7, granted.events.get(0)[0]);
    }

    @Test
    public void showsNearbyVehiclesWithIconsAndRestrictedAreas() throws Exception {
        showVehicles();
        assertEquals(R.mipmap.moovo_ebike_75, bike("MV0002").getIcon().getResourceId());
        assertEquals(R.mipmap.bike_icon_cargo, bike("MV0005").getIcon().getResourceId());
        // Each restricted kind has exactly one marker, and the next assertion counts three
        // four-point polygons, one per kind.
        for (Class<?> area : new Class<?>[]{NearbyNoParkingAreaInfo.class, NearbyNoRidingAreaInfo.class, NearbyLowSpeedAreaInfo.class}) {
            assertEquals(1, host.markers(tagged(area)).size());
        }
        assertEquals(3, host.map.getPolygons().stream().filter(polygon -> polygon.getPoints().size() == 4).count());
    }

    @Test
    public void clustersParkingPointsUntilTheClusterIsPressed() throws Exception {
        host.createAtSol();
        host.command(RNJetsbikeMapManager.COMMAND_CHANGE_VEHICLE_TYPE, "ebike");
        host.waitFor(() -> clusterMarker() != null);
        assertTrue(host.markers(tagged(NearbyParkingAreaInfo.class)).isEmpty());

        // While the points are clustered, no individual parking marker exists; tapping the cluster
        // expands it into two markers and zooms the camera to 16.5.
        host.tap(clusterMarker().getPosition());
        host.waitFor(() -> host.markers(tagged(NearbyParkingAreaInfo.class)).size() == 2);
        assertEquals(16.5f, host.map.getCameraPosition().zoom, 0.01f);
    }

    @Test
    public void masksTheWorldOutsideTheOperationArea() throws Exception {
        host.createAtSol();
        host.command(RNJetsbikeMapManager.COMMAND_CHANGE_VEHICLE_TYPE, "ebike");
        // The operation mask is found by its fill colour and is awaited, because the operation
        // area arrives over the network.
        host.waitFor(() -> host.map.getPolygons().stream().anyMatch(polygon -> polygon.getFillColor() == Constants.OPERATION_FILL));
        Polygon mask = host.map.getPolygons().stream().filter(polygon -> polygon.getFillColor() == Constants.OPERATION_FILL).findFirst().get();
        // The mask has 12 outer points and a single hole whose first point is the fixed corner
        // below, so the fill covers everything outside the area.
        assertEquals(12, mask.getPoints().size());
        assertEquals(1, mask.getHoles().size());
        assertEquals(new LatLng(40.4050, -3.7200), mask.getHoles().get(0).get(0));
    }

    @Test
    public void markerTypeChoosesWhatIsVisible() throws Exception {
        showVehicles();
        // The cluster is also awaited, so parksVisible has a marker to find in the PARK case.
        host.waitFor(() -> clusterMarker() != null);
        // PARK hides vehicles and shows parking, VEHICLE does the opposite, and null shows both;
        // each change is visible right after command's idle.
        host.command(RNJetsbikeMapManager.COMMAND_CHANGE_MARKER_TYPE, MarkerType.PARK);
        assertFalse(bike("MV0002").isVisible());
        assertTrue(parksVisible());

        host.command(RNJetsbikeMapManager.COMMAND_CHANGE_MARKER_TYPE, MarkerType.VEHICLE);
        assertTrue(bike("MV0002").isVisible());
        assertFalse(parksVisible());

        // The (Object) cast passes one null argument instead of a null varargs array.
        host.command(RNJetsbikeMapManager.COMMAND_CHANGE_MARKER_TYPE, (Object) null);
        assertTrue(bike("MV0002").isVisible() && parksVisible());
    }

    @Test
    public void centersOnTheUserAfterAPan() throws Exception {
        showVehicles();
        // A drag of 400 px left and 400 px up moves the target east, so its longitude must exceed
        // SOL's by more than 0.001.
        host.drag(540, 960, 140, 560);
        assertTrue(host.map.getCameraPosition().target.longitude > SOL.longitude + 0.001);

        host.command(RNJetsbikeMapManager.COMMAND_CENTER_TO_USER_LOCATION);
        // No location has been simulated, so centering lands exactly on SOL at zoom 15.5.
        assertEquals(SOL, host.map.getCameraPosition().target);
        assertEquals(15.5f, host.map.getCameraPosition().zoom, 0.01f);
        // Waiting for five vehicle markers again checks that the camera move leaves the vehicles
        // loaded.
        host.waitFor(() -> host.markers(tagged(BikeInfo.class)).size() == 5);
    }

    @Test
    public void ridingHidesVehiclesAndFindsTheNearestParking() throws Exception {
        showVehicles();
        host.command(RNJetsbikeMapManager.COMMAND_CHANGE_MARKER_TYPE, MarkerType.VEHICLE);
        // Riding status is sent as its enum ordinal. While riding, vehicle markers go, the
        // no-parking area stays, and parking shows even though the marker type is VEHICLE.
        host.command(RNJetsbikeMapManager.COMMAND_SET_RIDING_STATUS, RidingStatus.RIDINGSTART.ordinal());
        host.waitFor(() -> host.markers(tagged(BikeInfo.class)).isEmpty() && host.markers(tagged(NearbyNoParkingAreaInfo.class)).size() == 1);
        host.waitFor(this::parksVisible);

        // While riding, the nearest lookup presses a parking point rather than a vehicle, and its
        // info carries that parking point's name.
        host.command(RNJetsbikeMapManager.COMMAND_FIND_NEARSET_VEHICLE_OR_PARKING);
        host.waitFor(() -> host.events("onMarkerPress").size() == 1);
        assertEquals(MarkerType.PARK, host.events("onMarkerPress").get(0).getString("markerType"));
        assertEquals("Sol", host.events("onMarkerPress").get(0).getMap("info").getString("name"));
    }

    @Test
    public void findsTheNearestVehicleOrTellsThereIsNone() throws Exception {
        showVehicles();
        host.command(RNJetsbikeMapManager.COMMAND_FIND_NEARSET_VEHICLE_OR_PARKING);
        host.waitFor(() -> host.events("onMarkerPress").size() == 1);
        // With all five vehicles loaded, MV0001 is the one reported nearest to SOL.
        assertEquals("MV0001", host.events("onMarkerPress").get(0).getMap("info").getString("vehicleId"));

        // Emptying the backend's vehicle list makes the next lookup find nothing, which shows as a
        // toast instead of a press event.
        JetsbikeBackend.VEHICLES.clear();
        host.command(RNJetsbikeMapManager.COMMAND_FIND_NEARSET_VEHICLE_OR_PARKING);
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.context.getString(R.string.no_nearby_bike), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commandsGoToTheViewTheyAreSentTo() throws Exception {
        host.createAtSol();
        RNJetsbikeMapView first = host.view;
        GoogleMap firstMap = host.map;
        host.createAtSol();
        // The host is pointed back at the first view and map after the second view is made; the
        // command must still act on first, not on the view the manager created last.
        host.view = first;
        host.map = firstMap;
        host.command(RNJetsbikeMapManager.COMMAND_CHANGE_VEHICLE_TYPE, ALL_TYPES);
        host.waitFor(() -> host.markers(tagged(BikeInfo.class)).size() == 5);
    }

    @Test
    public void deepLinkShowsAndPressesTheVehicle() throws Exception {
        host.createAtSol();
        // The vehicle comes as a JSON string, followed by its marker type. No waitFor follows, so
        // the press event and the camera move must already have happened within command's idle;
        // soc 50 comes from bikePowerBatteryStatus.
        host.command(RNJetsbikeMapManager.COMMAND_ON_DEEPLINK_VEHICLE_INFO,
                "{\"bikeNo\":\"MV0777\",\"bikeType\":\"SN1\",\"lat\":40.4175,\"lon\":-3.7045,\"bikePowerBatteryStatus\":{\"soc\":50}}", MarkerType.VEHICLE);
        JavaOnlyMap event = host.events("onMarkerPress").get(0);
        assertEquals(MarkerType.VEHICLE, event.getString("markerType"));
        assertEquals(50, event.getInt("soc"));
        assertEquals("MV0777", event.getMap("info").getString("vehicleId"));
        assertEquals(new LatLng(40.4175, -3.7045), host.map.getCameraPosition().target);
    }

    @Test
    public void pressingMarkersShowsInfoAndTheWalkingRoute() throws Exception {
        // With directionEnabled, the first tap selects the marker and shows its info window, and a
        // second tap on the same marker draws the walking route.
        showVehicles("directionEnabled", true);
        Marker ebike = bike("MV0002");
        host.tap(ebike.getPosition());
        assertEquals(R.mipmap.moovo_ebike_75_tapped, ebike.getIcon().getResourceId());
        assertTrue(ebike.isInfoWindowShown());
        // The title reads like "3 mins - 240 m", with whole numbers only.
        assertTrue(ebike.getTitle().matches("\\d+ mins - \\d+ m"));
        JavaOnlyMap event = host.events("onMarkerPress").get(0);
        assertEquals(ALL_TYPES, event.getString("vehicleType"));
        assertEquals(87, event.getInt("soc"));
        assertEquals("MV0002", event.getMap("info").getString("vehicleId"));

        host.tap(ebike.getPosition());
        host.waitFor(() -> !host.map.getPolylines().isEmpty());
        List<LatLng> route = host.map.getPolylines().get(0).getPoints();
        assertEquals(SOL, route.get(0));
        assertEquals(ebike.getPosition(), route.get(route.size() - 1));
        assertEquals(5, route.size());

        // a later route goes to the marker pressed then
        float gap = RNJetsbikeMapView.DIRECTION_GAP_TIME;
        // A zero gap lets the next route request go out at once. DIRECTION_GAP_TIME is static, so
        // finally restores it for the other tests.
        RNJetsbikeMapView.DIRECTION_GAP_TIME = 0;
        try {
            // Tapping empty map at (100, 1800) deselects MV0002 before MV0003 is pressed twice.
            host.tap(host.map.getProjection().fromScreenLocation(new Point(100, 1800)));
            Marker other = bike("MV0003");
            host.tap(other.getPosition());
            host.tap(other.getPosition());
            // The wait ends only when the drawn route's fourth point lies within a metre of
            // MV0003, meaning the route now leads to that marker.
            host.waitFor(() -> !host.map.getPolylines().isEmpty()
                    && SphericalUtil.computeDistanceBetween(host.map.getPolylines().get(0).getPoints().get(3), other.getPosition()) < 1);
        } finally {
            RNJetsbikeMapView.DIRECTION_GAP_TIME = gap;
        }
    }

    @Test
    public void pressingTheMapReportsWhere() throws Exception {
        showVehicles();
        // The screen point (100, 1800) sits near the bottom-left of the 1080 by 1920 view, and the
        // reported coordinates must match its projection within 1e-5 degrees.
        host.tap(host.map.getProjection().fromScreenLocation(new Point(100, 1800)));
        JavaOnlyMap event = host.events("onMapPress").get(0);
        LatLng pressed = host.map.getProjection().fromScreenLocation(new Point(100, 1800));
        assertEquals(pressed.latitude, event.getDouble("latitude"), 1e-5);
        assertEquals(pressed.longitude, event.getDouble("longitude"), 1e-5);
    }

    @Test
    public void followsTheUsersLocation() throws Exception {
        host.createAtSol();
        // The camera follows the fix, and the user marker, found by its location_user icon, is
        // placed on it.
        host.locate(40.4170, -3.7036);
        JavaOnlyMap event = host.events("onUserLocationUpdate").get(0);
        assertEquals(40.4170, event.getDouble("latitude"), 1e-9);
        assertEquals(12, event.getDouble("accuracy"), 1e-3);
        Marker user = host.markers(marker -> marker.getIcon() != null && marker.getIcon().getResourceId() == R.mipmap.location_user).get(0);
        assertEquals(new LatLng(40.4170, -3.7036), user.getPosition());
        assertEquals(new LatLng(40.4170, -3.7036), host.map.getCameraPosition().target);

        // A field of (-30, 0) with the device flat puts north along negative x, so the device
        // faces east and the user marker turns to 90 degrees, within 1.
        host.compass(-30, 0);
        assertEquals(90, user.getRotation(), 1);
    }
}
