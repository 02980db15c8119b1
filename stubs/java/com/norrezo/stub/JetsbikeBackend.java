// Stand-in for the Jetsbike backend (the map's apiUrl), which can't be had here: a small HTTP server on
// 127.0.0.1 that keeps vehicles, parkings and areas and answers the five map calls from them in the
// {status: 1000, message, data} envelope. Point the apiUrl prop at http://127.0.0.1:<port>/.
package com.norrezo.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each /bike/<call> request needs an Authorization header "Bearer <token>" other than "Bearer
 * null", else it gets status 4001. Otherwise answer runs under the class lock that seed and start
 * share, reading lat, lng and a comma-separated vehicleType from the query. nearby lists vehicles
 * of those types within 1000 m plus the restricted areas in range. nearestBike and nearestParking
 * give the closest match within 3000 m or 4004. getOperationArea, using only the first listed
 * type, returns the first area containing the point, else the one with the nearest fence vertex.
 * An unknown call gets status 0 and HTTP 404.
 */
public class JetsbikeBackend {
    public static final int OK = 1000;
    public static final int NOT_FOUND = 4004;
    public static final int UNAUTHORIZED = 4001;
    /** Vehicles and areas within this many metres count as nearby. */
    public static final double NEARBY_RADIUS = 1000;
    /** The nearest vehicle or parking is looked for within this many metres. */
    public static final double NEAREST_RADIUS = 3000;

    private static final Map<Integer, HttpServer> SERVERS = new HashMap<>();
    private static final Gson GSON = new Gson();

    /** What the backend keeps: vehicles (BikeInfo JSON), parkings, restricted areas and operation areas. */
    public static final List<JsonObject> VEHICLES = new ArrayList<>();
    public static final List<JsonObject> PARKINGS = new ArrayList<>();
    public static final List<JsonObject> NO_PARKING_AREAS = new ArrayList<>();
    public static final List<JsonObject> NO_RIDING_AREAS = new ArrayList<>();
    public static final List<JsonObject> LOW_SPEED_AREAS = new ArrayList<>();
    /** Operation areas: their "fence" and "vehicleType" (a comma list). */
    public static final List<JsonObject> OPERATION_AREAS = new ArrayList<>();

    static {
        seed();
    }

    public static synchronized void start(int port) {
        if (SERVERS.containsKey(port)) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/bike/", JetsbikeBackend::handle);
            server.start();
            SERVERS.put(port, server);
        } catch (IOException e) {
            throw new IllegalStateException("can't listen on 127.0.0.1:" + port, e);
        }
    }

    /** A small city around Puerta del Sol, Madrid (city 1). */
    public static synchronized void seed() {
        VEHICLES.clear();
        PARKINGS.clear();
        NO_PARKING_AREAS.clear();
        NO_RIDING_AREAS.clear();
        LOW_SPEED_AREAS.clear();
        OPERATION_AREAS.clear();
        VEHICLES.add(vehicle("MV0001", "22", 40.4172, -3.7035, -1, 0, false));
        VEHICLES.add(vehicle("MV0002", "E11", 40.4180, -3.7050, 87, 42.5, false));
        VEHICLES.add(vehicle("MV0003", "E12", 40.4160, -3.7020, 25, 9.0, true));
        VEHICLES.add(vehicle("MV0004", "SN1", 40.4150, -3.7060, 55, 20.0, false));
        VEHICLES.add(vehicle("MV0005", "23", 40.4190, -3.7010, -1, 0, false));
        VEHICLES.add(vehicle("MV0100", "E13", 40.4400, -3.6800, 100, 60.0, false));
        PARKINGS.add(parking("Sol", 1, "ebike", 40.4168, -3.7040, 3));
        PARKINGS.add(parking("Sol 2", 1, "ebike", 40.4169, -3.7041, 1));
        PARKINGS.add(parking("Mayor", 1, "bike", 40.4155, -3.7075, 2));
        PARKINGS.add(parking("Callao", 1, "escooter", 40.4200, -3.7060, 0));
        PARKINGS.add(parking("Toledo", 2, "ebike", 39.8628, -4.0273, 5));
        NO_PARKING_AREAS.add(area(40.4175, -3.7000, 0.0004));
        NO_RIDING_AREAS.add(area(40.4140, -3.7030, 0.0004));
        LOW_SPEED_AREAS.add(area(40.4185, -3.7080, 0.0004));
        JsonObject center = new JsonObject();
        JsonObject fence = new JsonObject();
        fence.addProperty("type", "MultiPolygon");
        fence.add("coordinates", GSON.toJsonTree(Arrays.asList(Arrays.asList(
                ring(-3.7200, 40.4050, -3.6900, 40.4300)))));
        center.add("fence", fence);
        center.addProperty("vehicleType", "bike,ebike,escooter");
        OPERATION_AREAS.add(center);
    }

    private static JsonObject vehicle(String bikeNo, String bikeType, double lat, double lon, int soc, double range, boolean childSeat) {
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("bikeNo", bikeNo);
        vehicle.addProperty("bikeType", bikeType);
        vehicle.addProperty("lat", lat);
        vehicle.addProperty("lon", lon);
        if (soc >= 0) {
            JsonObject battery = new JsonObject();
            battery.addProperty("soc", soc);
            vehicle.add("bikePowerBatteryStatus", battery);
        }
        vehicle.addProperty("estimatedTravelDistanceInKM", range);
        vehicle.addProperty("childSeatPresent", childSeat);
        return vehicle;
    }

    private static JsonObject parking(String name, int cityId, String vehicleType, double lat, double lon, int bikes) {
        JsonObject parking = area(lat, lon, 0.0002);
        parking.addProperty("name", name);
        parking.addProperty("cityId", cityId);
        parking.addProperty("vehicleType", vehicleType);
        parking.addProperty("nearbyBikeCount", bikes);
        return parking;
    }

    /** An area: its centre and a square of points around it. */
    private static JsonObject area(double lat, double lon, double half) {
        JsonObject area = new JsonObject();
        area.addProperty("lat", lat);
        area.addProperty("lon", lon);
        area.add("points", GSON.toJsonTree(Arrays.asList(new LatLng(lat - half, lon - half), new LatLng(lat - half, lon + half),
                new LatLng(lat + half, lon + half), new LatLng(lat + half, lon - half))));
        return area;
    }

    /** A closed GeoJSON ring ([lng, lat] positions) around a rectangle. */
    private static List<List<Double>> ring(double west, double south, double east, double north) {
        return Arrays.asList(Arrays.asList(west, south), Arrays.asList(east, south), Arrays.asList(east, north),
                Arrays.asList(west, north), Arrays.asList(west, south));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject envelope;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= 7
                || authorization.equals("Bearer null")) {
            envelope = envelope(UNAUTHORIZED, "invalid access token", null);
        } else {
            synchronized (JetsbikeBackend.class) {
                envelope = answer(exchange.getRequestURI().getPath().substring("/bike/".length()), query);
            }
        }
        byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(envelope.get("status").getAsInt() == 0 ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject answer(String call, Map<String, String> query) {
        LatLng point = new LatLng(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")));
        List<String> types = Arrays.asList(String.valueOf(query.get("vehicleType")).split(","));
        switch (call) {
            case "nearby": {
                boolean riding = "1".equals(query.get("ridingStatus"));
                JsonObject data = new JsonObject();
                data.add("nearbyBikes", near(VEHICLES, point, types, true));
                data.addProperty("showNearbyBikes", !riding);
                data.add("nearbyNoParkingAreas", near(NO_PARKING_AREAS, point, null, false));
                data.addProperty("showNearbyNoParkingArea", true);
                data.add("nearbyNoRidingAreas", near(NO_RIDING_AREAS, point, null, false));
                data.addProperty("showNearbyNoRidingArea", true);
                data.add("nearbyLowSpeedAreas", near(LOW_SPEED_AREAS, point, null, false));
                data.addProperty("showNearbyLowSpeedArea", true);
                return envelope(OK, "success", data);
            }
            case "nearestBike": {
                JsonObject nearest = nearest(VEHICLES, point, types, true);
                return nearest == null ? envelope(NOT_FOUND, "no vehicle nearby", null) : envelope(OK, "success", nearest);
            }
            case "nearestParking": {
                JsonObject nearest = nearest(PARKINGS, point, types, false);
                return nearest == null ? envelope(NOT_FOUND, "no parking nearby", null) : envelope(OK, "success", nearest);
            }
            case "getParkingPointByCity": {
                JsonArray data = new JsonArray();
                for (JsonObject parking : PARKINGS) {
                    if (String.valueOf(parking.get("cityId").getAsInt()).equals(query.get("cityId"))) {
                        data.add(parking);
                    }
                }
                return envelope(OK, "success", data);
            }
            case "getOperationArea": {
                JsonObject in = null;
                JsonObject nearest = null;
                double best = Double.MAX_VALUE;
                for (JsonObject area : OPERATION_AREAS) {
                    if (!Arrays.asList(area.get("vehicleType").getAsString().split(",")).contains(types.get(0))) {
                        continue;
                    }
                    for (List<LatLng> outline : outlines(area)) {
                        if (in == null && PolyUtil.containsLocation(point, outline, true)) {
                            in = area;
                        }
                        for (LatLng vertex : outline) {
                            double distance = SphericalUtil.computeDistanceBetween(point, vertex);
                            if (distance < best) {
                                best = distance;
                                nearest = area;
                            }
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("inArea", in == null ? null : fenceOnly(in));
                data.add("nearestArea", in != null || nearest == null ? null : fenceOnly(nearest));
                return envelope(OK, "success", data);
            }
            default:
                return envelope(0, "no such call: " + call, null);
        }
    }

    private static JsonObject fenceOnly(JsonObject area) {
        JsonObject vo = new JsonObject();
        vo.add("fence", area.get("fence"));
        return vo;
    }

    /** The outer ring of each polygon of an area's MultiPolygon fence. */
    private static List<List<LatLng>> outlines(JsonObject area) {
        List<List<LatLng>> outlines = new ArrayList<>();
        for (com.google.gson.JsonElement polygon : area.getAsJsonObject("fence").getAsJsonArray("coordinates")) {
            List<LatLng> outline = new ArrayList<>();
            for (com.google.gson.JsonElement position : polygon.getAsJsonArray().get(0).getAsJsonArray()) {
                outline.add(new LatLng(position.getAsJsonArray().get(1).getAsDouble(), position.getAsJsonArray().get(0).getAsDouble()));
            }
            outlines.add(outline);
        }
        return outlines;
    }

    private static JsonArray near(List<JsonObject> things, LatLng point, List<String> types, boolean vehicles) {
        JsonArray found = new JsonArray();
        for (JsonObject thing : things) {
            if (matches(thing, types, vehicles) && distance(thing, point) <= NEARBY_RADIUS) {
                found.add(thing);
            }
        }
        return found;
    }

    private static JsonObject nearest(List<JsonObject> things, LatLng point, List<String> types, boolean vehicles) {
        JsonObject nearest = null;
        double best = NEAREST_RADIUS;
        for (JsonObject thing : things) {
            double distance = distance(thing, point);
            if (matches(thing, types, vehicles) && distance <= best) {
                best = distance;
                nearest = thing;
            }
        }
        return nearest;
    }

    private static boolean matches(JsonObject thing, List<String> types, boolean vehicle) {
        if (types == null) {
            return true;
        }
        String type = vehicle ? vehicleType(thing.get("bikeType").getAsString()) : thing.get("vehicleType").getAsString();
        return types.contains(type);
    }

    /** The kind of vehicle a model code stands for. */
    private static String vehicleType(String bikeType) {
        switch (bikeType) {
            case "E1":
            case "E11":
            case "E12":
            case "E13":
                return "ebike";
            case "escooter":
            case "SN1":
            case "SO1":
                return "escooter";
            default:
                return "bike";
        }
    }

    private static double distance(JsonObject thing, LatLng point) {
        return SphericalUtil.computeDistanceBetween(point, new LatLng(thing.get("lat").getAsDouble(), thing.get("lon").getAsDouble()));
    }

    private static JsonObject envelope(int status, String message, com.google.gson.JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("message", message);
        envelope.add("data", data);
        return envelope;
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
