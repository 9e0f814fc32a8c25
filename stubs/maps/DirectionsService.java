/*
 * Builds each route from straight lines between the given stops, ignoring roads. Leg distances
 * come from the haversine formula with spatial4j's mean Earth radius, and durations assume one
 * constant speed. The request path and any parameter besides origin, destination and waypoints are
 * ignored.
 */
package maps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.locationtech.spatial4j.distance.DistanceUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the directions service that kony.map.searchRoutes asks: an HTTP server on
 * 127.0.0.1 that answers GET ?origin=lat,lon&destination=lat,lon[&waypoints=lat,lon|lat,lon]
 * with one route straight from stop to stop (distances along great circles):
 * {"routes": [{distance, duration, polyline, legs: [{startLocation, endLocation, distance,
 * duration, polyline}]}]}, distances in metres, durations in seconds at 50 km/h, polylines
 * encoded. A request without origin or destination gets 400.
 */
public final class DirectionsService {
    /** A setting that starts the service for a run, on that port. */
    public static final String PORT_SETTING = "directions.port";
    /**
     * The fixed speed of 50 km/h is about 13.89 m/s, so a 1000 m leg is given a duration of 72 s.
     */
    private static final double METRES_PER_SECOND = 50 / 3.6;

    private final HttpServer server;

    public DirectionsService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status = 200;
        String body;
        try {
            List<double[]> stops = new ArrayList<>();
            stops.add(latLon(query.get("origin")));
            if (query.containsKey("waypoints")) {
                for (String waypoint : query.get("waypoints").split("\\|")) {
                    stops.add(latLon(waypoint));
                }
            }
            stops.add(latLon(query.get("destination")));
            body = new JSONObject().put("routes", new JSONArray().put(route(stops))).toString();
        } catch (RuntimeException | JSONException e) {
            status = 400;
            body = "{\"errmsg\": " + JSONObject.quote("Bad request: " + e) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double[] latLon(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** The route through the stops, one leg from each stop to the next. */
    private static JSONObject route(List<double[]> stops) throws JSONException {
        JSONArray legs = new JSONArray();
        double distance = 0;
        for (int i = 1; i < stops.size(); i++) {
            double[] start = stops.get(i - 1), end = stops.get(i);
            double metres = DistanceUtils.distHaversineRAD(Math.toRadians(start[0]), Math.toRadians(start[1]),
                    Math.toRadians(end[0]), Math.toRadians(end[1])) * DistanceUtils.EARTH_MEAN_RADIUS_KM * 1000;
            distance += metres;
            legs.put(new JSONObject().put("startLocation", location(start)).put("endLocation", location(end))
                    .put("distance", metres).put("duration", metres / METRES_PER_SECOND)
                    .put("polyline", encode(Arrays.asList(start, end))));
        }
        return new JSONObject().put("distance", distance).put("duration", distance / METRES_PER_SECOND)
                .put("polyline", encode(stops)).put("legs", legs);
    }

    private static JSONObject location(double[] latLon) throws JSONException {
        return new JSONObject().put("lat", latLon[0]).put("lon", latLon[1]);
    }

    /** The encoded polyline format: each coordinate in 1e-5 degrees, as the difference to the last. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long[] last = new long[2];
        for (double[] point : points) {
            for (int k = 0; k < 2; k++) {
                long value = Math.round(point[k] * 1e5), delta = value - last[k];
                last[k] = value;
                delta = delta < 0 ? ~(delta << 1) : delta << 1;
                while (delta >= 0x20) {
                    out.append((char) ((0x20 | (delta & 0x1f)) + 63));
                    delta >>= 5;
                }
                out.append((char) (delta + 63));
            }
        }
        return out.toString();
    }
}
