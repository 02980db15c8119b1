package com.norrezo.jetsbike;

import static com.norrezo.jetsbike.MapTestHost.tagged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrezo.network.data.BikeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapTestHost.ShadowArguments.class, MapTestHost.ShadowReactBridge.class})
public class RNJetsbikeMapTest {

    @Test
    public void mapIsReadyOnceLocationIsGranted() {
        MapTestHost denied = new MapTestHost(false);
        denied.create();
        assertTrue(denied.events("onMapReady").isEmpty());

        MapTestHost host = new MapTestHost(true);
        host.create();
        assertEquals(1, host.events("onMapReady").size());
        assertEquals(7, host.events.get(0)[0]);
    }

    @Test
    public void showsNearbyVehiclesWithTheirIcons() throws Exception {
        MapTestHost host = new MapTestHost(true);
        host.createAtSol();
        host.command(RNJetsbikeMapManager.COMMAND_CHANGE_VEHICLE_TYPE, "bike,ebike,escooter");
        host.waitFor(() -> host.markers(tagged(BikeInfo.class)).size() == 5);
    }
}
