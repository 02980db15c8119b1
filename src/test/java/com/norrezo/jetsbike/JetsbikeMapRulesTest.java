package com.norrezo.jetsbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.Gson;
import com.norrezo.network.JetsbikeMapRepository;
import com.norrezo.network.data.BikeInfo;
import com.norrezo.stub.JetsbikeBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JetsbikeMapRulesTest {

    private static int icon(String theme, boolean pressed, String bikeJson) {
        // Gson's fromJson reads leniently, so the tests' unquoted keys and single-quoted values
        // parse.
        return ThemeManager.getVehicleIcon(theme, pressed, new Gson().fromJson(bikeJson, BikeInfo.class)).getResourceId();
    }

    @Test
    public void vehicleIconFollowsTypeThemeAndBattery() {
        // Same vehicle as the next line; only the pressed state picks the tapped icon.
        assertEquals(R.mipmap.moovo_ebike_75, icon("moovo", false, "{bikeType:E11,bikePowerBatteryStatus:{soc:87}}"));
        assertEquals(R.mipmap.moovo_ebike_75_tapped, icon("moovo", true, "{bikeType:E11,bikePowerBatteryStatus:{soc:87}}"));
        // With no battery status, the lowest icon of the band is chosen.
        assertEquals(R.mipmap.moovo_ebike_15, icon("moovo", false, "{bikeType:E1}"));
        // The theme matches regardless of case, and a child seat picks the child icon.
        assertEquals(R.mipmap.movi_child_ebike_100, icon("MOVI", false, "{bikeType:E12,childSeatPresent:true,bikePowerBatteryStatus:{soc:95}}"));
        assertEquals(R.mipmap.torre_escooter_icon_15, icon("torre", false, "{bikeType:SN1,bikePowerBatteryStatus:{soc:10}}"));
        assertEquals(R.mipmap.movi_escooter_50, icon("moovo", false, "{bikeType:escooter,bikePowerBatteryStatus:{soc:50}}"));
        // This type has the cargo icon under one theme, and a theme of its own under enbici.
        assertEquals(R.mipmap.bike_icon_cargo, icon("moovo", false, "{bikeType:'23'}"));
        assertEquals(R.mipmap.bike_icon_enbici, icon("enbici", false, "{bikeType:'23'}"));
        // An unknown type falls back to the theme's bike icon.
        assertEquals(R.mipmap.bike_icon_movi, icon("movi", false, "{bikeType:X9}"));
    }

    @Test
    public void envelopeErrorsEndTheRequestWithTheirMessage() {
        // its own port: this class runs in another sandbox, with its own copy of the stand-in
        JetsbikeBackend.start(18473);
        Application application = RuntimeEnvironment.getApplication();
        // Gives the package a version name before any repository is made.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).versionName = "2.4.12";
        String base = "http://127.0.0.1:18473/";

        JetsbikeMapRepository noToken = new JetsbikeMapRepository(application, base);
        // Without a token, the request ends with the backend's message.
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> noToken.getNearestBike(-3.7038, 40.4168, "bike").blockingFirst());
        assertEquals("invalid access token", refused.getMessage());

        JetsbikeMapRepository far = new JetsbikeMapRepository(application, base);
        far.setToken("token-1");
        // Where the backend has no vehicle, its message ends the request.
        RuntimeException none = assertThrows(RuntimeException.class, () -> far.getNearestBike(2.35, 48.85, "bike").blockingFirst());
        assertEquals("no vehicle nearby", none.getMessage());

        JetsbikeMapRepository wrongPath = new JetsbikeMapRepository(application, base + "v9/");
        wrongPath.setToken("token-1");
        RuntimeException notFound = assertThrows(RuntimeException.class,
                () -> wrongPath.getNearestBike(-3.7038, 40.4168, "bike").blockingFirst());
        // A wrong path gets an HTTP 404 instead of an error envelope, so the status line becomes
        // the message.
        assertTrue(notFound.getMessage().contains("404 Not Found"));
    }
}
