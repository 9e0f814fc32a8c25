/*
 * Static entry points that take script argument arrays. Each converts its tables through point,
 * does the geometry on spatial4j's geographic context or calls the network library, and turns any
 * RuntimeException into invalid's LuaError. point and location convert between location tables and
 * points, with x holding the longitude. Only searchRoutes works asynchronously.
 */
package runtime;

import com.solvavo.js.api.NetworkLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.locationtech.spatial4j.context.jts.JtsSpatialContext;
import org.locationtech.spatial4j.distance.DistanceUtils;
import org.locationtech.spatial4j.shape.Point;
import org.locationtech.spatial4j.shape.Shape;
import org.locationtech.spatial4j.shape.ShapeFactory;

/**
 * The map utilities of kony.map, on spatial4j's sphere (JTS for polygons). A location is a table
 * {lat, lon} in degrees, numbers or numeric strings; a bad argument raises 100.
 */
public final class MapUtils {
    /**
     * Distances and circle radii in this context are in degrees of arc, hence the conversions to
     * metres below.
     */
    private static final JtsSpatialContext GEO = JtsSpatialContext.GEO;
    private static final ShapeFactory SHAPES = GEO.getShapeFactory();

    private MapUtils() {
    }

    /**
     * searchRoutes({url, origin, destination, waypoints: [locations]}, onSuccess, onError): asks
     * the directions service at url (GET, origin, destination and waypoints as "lat,lon", the
     * waypoints joined by "|") on a thread of its own; onSuccess gets the answer's routes, onError
     * (where given) kony.net's result of a failed call, {opstatus, errmsg}.
     */
    public static void searchRoutes(Object[] args) {
        try {
            LuaTable criteria = (LuaTable) args[0];
            String url = (String) criteria.getTable("url");
            Function onSuccess = (Function) args[1];
            // onError is optional; when no Function is there, a failed call triggers no callback.
            Object onError = args.length > 2 ? args[2] : LuaNil.nil;
            LuaTable input = new LuaTable();
            input.setTable("origin", text(criteria.getTable("origin")));
            input.setTable("destination", text(criteria.getTable("destination")));
            Object waypoints = criteria.getTable("waypoints");
            if (waypoints instanceof LuaTable) {
                StringBuilder joined = new StringBuilder();
                for (Object waypoint : ((LuaTable) waypoints).list) {
                    // Two waypoints give "12.5,77.25|13.0,77.5", since text writes latitude first.
                    joined.append(joined.length() > 0 ? "|" : "").append(text(waypoint));
                }
                input.setTable("waypoints", joined.toString());
            }
            LuaTable config = new LuaTable();
            config.setTable("method", "get");
            input.setTable("httpconfig", config);
            // Only the preparation above runs inside the try; the request and both callbacks run
            // later on the thread named "kony.map".
            new Thread(() -> {
                LuaTable result = NetworkLib.invoke(url, input);
                // Success means an opstatus equal to the Double 0.
                if (Double.valueOf(0).equals(result.getTable("opstatus"))) {
                    onSuccess.execute(new Object[]{result.getTable("routes")});
                } else if (onError instanceof Function) {
                    ((Function) onError).execute(new Object[]{result});
                }
            }, "kony.map").start();
        } catch (RuntimeException e) {
            throw invalid("searchRoutes", e);
        }
    }

    /**
     * containsLocation(shape, location): whether the location lies in the shape (or on its edge),
     * a polygon {locations} or a circle {center, radius in metres}.
     */
    public static Object containsLocation(Object[] args) {
        try {
            LuaTable shape = (LuaTable) args[0];
            Point point = point(args[1]);
            Shape area;
            if (shape.getTable("center") != LuaNil.nil) {
                double radius = (Double) LibraryUtils.convertArgument(shape.getTable("radius"), 1);
                // Metres to km, then km to degrees of arc: 1000 m becomes 1 km times KM_TO_DEG,
                // about 0.009 degrees.
                area = SHAPES.circle(point(shape.getTable("center")), radius / 1000 * DistanceUtils.KM_TO_DEG);
            } else {
                ShapeFactory.PolygonBuilder polygon = SHAPES.polygon();
                LuaTable locations = (LuaTable) shape.getTable("locations");
                for (Object location : locations.list) {
                    Point corner = point(location);
                    polygon.pointXY(corner.getX(), corner.getY());
                }
                Point first = point(locations.list.get(0));
                // The ring is closed by repeating the first corner; an empty locations list fails
                // at get(0) and is raised as error 100.
                area = polygon.pointXY(first.getX(), first.getY()).build();
            }
            // intersects is true for every relation except disjoint, so a point on the edge counts
            // as inside.
            return area.relate(point).intersects();
        } catch (RuntimeException e) {
            throw invalid("containsLocation", e);
        }
    }

    /** decode(encoded): the locations of an encoded polyline (5 decimals). */
    public static Object decode(Object[] args) {
        try {
            String encoded = (String) args[0];
            LuaTable locations = new LuaTable();
            long[] latLon = new long[2];
            // Each pass reads one latitude and one longitude; a string that ends in the middle of
            // a pair throws from charAt and is raised as error 100.
            for (int i = 0; i < encoded.length(); ) {
                for (int k = 0; k < 2; k++) {
                    long value = 0;
                    int shift = 0, chunk;
                    do {
                        // Each character minus 63 carries 5 bits, low bits first, and a chunk with
                        // 0x20 set means more chunks follow.
                        chunk = encoded.charAt(i++) - 63;
                        value |= (long) (chunk & 0x1f) << shift;
                        shift += 5;
                    } while (chunk >= 0x20);
                    // The lowest bit is the sign, so 4 gives 2 and 3 gives ~1 = -2. Each value is
                    // a delta, added to running totals that carry across points.
                    latLon[k] += (value & 1) != 0 ? ~(value >> 1) : value >> 1;
                }
                // Five decimals: a running total of 3850000 gives 38.5.
                locations.list.add(location(latLon[0] / 1e5, latLon[1] / 1e5));
            }
            return locations;
        } catch (RuntimeException e) {
            throw invalid("decode", e);
        }
    }

    /** distanceBetween(location1, location2): the great-circle distance in metres. */
    public static Object distanceBetween(Object[] args) {
        try {
            // calcDistance gives degrees of arc, and one degree is about 111.2 km, so multiplying
            // by DEG_TO_KM and by 1000 gives about 111195 m per degree.
            return GEO.calcDistance(point(args[0]), point(args[1])) * DistanceUtils.DEG_TO_KM * 1000;
        } catch (RuntimeException e) {
            throw invalid("distanceBetween", e);
        }
    }

    /** A location table as a point (x the longitude, y the latitude). */
    public static Point point(Object location) {
        LuaTable table = (LuaTable) location;
        // convertArgument with type 1 always returns a Double, so the casts hold; a value that
        // doesn't parse throws, and the caller raises it as 100.
        return SHAPES.pointXY((Double) LibraryUtils.convertArgument(table.getTable("lon"), 1),
                (Double) LibraryUtils.convertArgument(table.getTable("lat"), 1));
    }

    /** The location table {lat, lon}. */
    public static LuaTable location(double lat, double lon) {
        LuaTable location = new LuaTable();
        location.setTable("lat", lat);
        location.setTable("lon", lon);
        return location;
    }

    private static String text(Object location) {
        Point point = point(location);
        return point.getY() + "," + point.getX();
    }

    private static LuaError invalid(String method, RuntimeException e) {
        // A LuaError raised inside passes through unchanged; anything else is wrapped with code
        // 100 and the exception's text.
        return e instanceof LuaError ? (LuaError) e : new LuaError(100, "Error",
                "Invalid type of parameters to kony.map." + method + "(): " + e);
    }
}
