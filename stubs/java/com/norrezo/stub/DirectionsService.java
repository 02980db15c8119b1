// Stand-in for the Google Directions API (walking), which can't be reached from here: a small HTTP server on
// 127.0.0.1 answering GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng&mode=walking&key=...
// with a route it computes: along the origin's street to the destination's longitude, then along that one
// to the destination, at 1.3 m/s. Point the setting jetsbike.google.uri at
// http://127.0.0.1:<port>/maps/api/directions/json.
package com.norrezo.stub;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectionsService {
    public static final String PATH = "/maps/api/directions/json";
    private static final double WALKING_METERS_PER_SECOND = 1.3;
    private static final Map<Integer, HttpServer> SERVERS = new HashMap<>();

    public static synchronized void start(int port) {
        if (SERVERS.containsKey(port)) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext(PATH, DirectionsService::handle);
            server.start();
            SERVERS.put(port, server);
        } catch (IOException e) {
            throw new IllegalStateException("can't listen on 127.0.0.1:" + port, e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = JetsbikeBackend.query(exchange.getRequestURI().getRawQuery());
        JsonObject answer = new JsonObject();
        LatLng origin = latLng(query.get("origin"));
        LatLng destination = latLng(query.get("destination"));
        String key = query.get("key");
        // Any non-empty key other than "null" passes; the Directions API checks the key itself.
        if (key == null || key.isEmpty() || key.equals("null")) {
            answer.addProperty("status", "REQUEST_DENIED");
            answer.addProperty("error_message", "The provided API key is invalid.");
        } else if (origin == null || destination == null || !"walking".equals(query.get("mode"))) {
            answer.addProperty("status", "INVALID_REQUEST");
        } else {
            // The route is an L shape: along the origin's latitude, then along the destination's
            // longitude, not along streets.
            List<LatLng> path = Arrays.asList(origin, new LatLng(origin.latitude, destination.longitude), destination);
            double meters = SphericalUtil.computeLength(path);
            JsonObject leg = new JsonObject();
            leg.add("distance", value(Math.round(meters), Math.round(meters) + " m"));
            long seconds = Math.round(meters / WALKING_METERS_PER_SECOND);
            // The text is always whole minutes rounded up, e.g. 61 s gives "2 mins"; the API
            // writes forms such as "1 min".
            leg.add("duration", value(seconds, (seconds + 59) / 60 + " mins"));
            leg.add("start_location", location(origin));
            leg.add("end_location", location(destination));
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", PolyUtil.encode(path));
            JsonObject route = new JsonObject();
            JsonArray legs = new JsonArray();
            legs.add(leg);
            route.add("legs", legs);
            route.add("overview_polyline", polyline);
            JsonArray routes = new JsonArray();
            routes.add(route);
            answer.add("routes", routes);
            answer.addProperty("status", "OK");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static LatLng latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject value(long value, String text) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        object.addProperty("text", text);
        return object;
    }

    private static JsonObject location(LatLng point) {
        JsonObject object = new JsonObject();
        object.addProperty("lat", point.latitude);
        object.addProperty("lng", point.longitude);
        return object;
    }
}
