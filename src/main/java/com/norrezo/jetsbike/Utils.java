/*
 * Collects static helpers used by the map code: a polygon convexity test, recursive conversion of
 * org.json values into React Native bridge arrays and maps, permission-result checking, mapping
 * between vehicle-type strings and VehicleType, construction of a walking-directions request URL,
 * and distance and walking-time text between two LatLng points. The only mutable state is the
 * static gcpKey, which setGcpKey must set before packUrlRequestParameters builds a URL; otherwise
 * the key text is "null".
 */
package com.norrezo.jetsbike;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    // The Directions endpoint; the setting jetsbike.google.uri points it elsewhere (e.g. a local stand-in).
    private static final String GOOGLE_URI = System.getProperty("jetsbike.google.uri", "https://maps.googleapis.com/maps/api/directions/json");
    // Meters per second.
    public static final float WALKING_SPEED_METER_PER_SECOND = 1.3F;
    public static final float SECONDS_OF_ONE_MINUTE = 60.F;
    /**
     * Walking speed expressed in meters per minute: 1.3 × 60 = 78.
     */
    public static final float WALKING_SPEED = WALKING_SPEED_METER_PER_SECOND * SECONDS_OF_ONE_MINUTE;
    private static String gcpKey;

    public static boolean isConvex(List<LatLng> polygon) {
        // Any polygon with three or fewer points counts as convex without computing anything.
        if (polygon.size() < 4){
            return true;
        }

        boolean sign = false;
        int n = polygon.size();

        for (int i = 0; i < n; i++)
        {
            double dx1 = polygon.get((i + 2) % n).latitude - polygon.get((i + 1) % n).latitude;
            double dy1 = polygon.get((i + 2) % n).longitude - polygon.get((i + 1) % n).longitude;
            double dx2 = polygon.get(i).latitude - polygon.get((i + 1) % n).latitude;
            double dy2 = polygon.get(i).longitude - polygon.get((i + 1) % n).longitude;
            // The z component of the cross product of the two edges meeting at vertex i+1, with
            // indices wrapping via % n. For a convex polygon, every vertex turns the same way.
            double zcrossproduct = dx1 * dy2 - dy1 * dx2;

            if (i == 0) {
                // The sign of the first vertex becomes the reference. A zero cross product from
                // collinear points counts as "not positive", the same as a negative one.
                sign = zcrossproduct > 0;
            }
            else if (sign != (zcrossproduct > 0)) {
                return false;
            }
        }
        return true;
    }

    public static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                // Values not handled above, such as a Long or JSONObject.NULL, are pushed as their
                // toString text, so a null entry becomes the string "null".
                array.pushString(value.toString());
            }
        }
        return array;
    }

    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();

        // Key order follows the JSONObject's own iteration; nested objects and arrays are
        // converted recursively through convertJsonToArray.
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array returns true, because the loop never finds a denied result.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotNullAndEmpty(Collection<?> collection) {
        // Despite the name, returns true only when the collection is non-null and has at least one
        // element.
        return collection != null && !collection.isEmpty();
    }

    public static VehicleType convertStringToVehicleType(String vehicleType) {
        if ("bike".equals(vehicleType)) {
            return VehicleType.BIKE;
        }
        if ("escooter".equals(vehicleType)) {
            return VehicleType.ESCOOTER;
        }
        if ("ebike".equals(vehicleType)) {
            return VehicleType.EBIKE;
        }
        // Null and unrecognised strings fall back to BIKE.
        return VehicleType.BIKE;
    }

    public static String convertVehicleTypeToString(VehicleType vehicleType) {
        // A null vehicleType throws a NullPointerException here; any type not matched below maps
        // back to "bike".
        if (vehicleType.equals(VehicleType.BIKE)) {
            return "bike";
        }
        if (vehicleType.equals(VehicleType.ESCOOTER)) {
            return "escooter";
        }
        if (vehicleType.equals(VehicleType.EBIKE)) {
            return "ebike";
        }
        return "bike";
    }

    public static String packUrlRequestParameters(LatLng origin, LatLng destination) {
        if (origin == null || destination == null) {
            throw new IllegalArgumentException("start or end point can not be null");
        }

        // Each coordinate is appended with Java's default double text, e.g. origin=52.5,13.4. The
        // travel mode is always walking.
        return GOOGLE_URI + "?origin=" + origin.latitude + "," + origin.longitude + "&destination=" +
                destination.latitude + "," + destination.longitude + "&mode=walking" +
                "&key=" + gcpKey;
    }

    public static void setGcpKey(String key) {
        gcpKey = key;
    }

    public static float getDistanceByMeter(LatLng source, LatLng target) {
        if (source != null && target != null) {
            float[] dist = new float[1];
            // Location.distanceBetween writes the distance in meters into dist[0]. If either point
            // is null, the method returns 0 instead.
            Location.distanceBetween(source.latitude, source.longitude, target.latitude, target.longitude, dist);
            return dist[0];
        }
        return 0;
    }

    public static String getDistanceStringFromMarker(LatLng source, LatLng target) {
        float distanceMeter = Utils.getDistanceByMeter(source, target);
        // String.format uses the default locale, so the decimal separator can vary. Example:
        // 1234.5 m becomes "1.23 km", and 999.6 m stays below 1000 and rounds to "1000 m".
        return distanceMeter >= 1000 ? String.format("%.2f km", (distanceMeter) / 1000)
                : String.format("%.0f m", distanceMeter);
    }

    public static String getDurationStringFromMarker(LatLng source, LatLng target) {
        // Divides meters by 78 m per minute and clamps the result to at least 1. For example, 390
        // m gives "5 mins", and 50 m gives 0.64, which is raised to "1 mins".
        float distanceMinutes = Utils.getDistanceByMeter(source, target) / WALKING_SPEED;
        distanceMinutes =  distanceMinutes > 1 ? distanceMinutes : 1;
        return String.format("%.0f mins", distanceMinutes);
    }

    public static int dp2px(int dpValue) {
        // Uses the system display density, not an activity's, and truncates the product; for
        // example, 10 dp at density 1.5 gives 15 px.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }
}
