/*
 * Keeps the map's content in two collections: items, keyed by kind and id, and callouts, the keys
 * of pins whose callouts show. Every add, update, removal or callout change edits them, and then
 * draw rebuilds the renderer's whole overlay list from items in insertion order. The renderer is
 * therefore only ever handed a full list. latLon turns locations into {lat, lon} arrays, and an
 * item or location that can't be read becomes a LuaError with code 11001.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.solvavo.android.AppResources;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.locationtech.spatial4j.shape.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import maps.MapRenderer;
import runtime.LibraryUtils;
import runtime.MapUtils;

/**
 * The map widget (kony.ui.Map): the pins, polylines, polygons and circles that scripts put on it,
 * and the pins whose callouts show, drawn by the map renderer. The library calls it on the main
 * thread, except getBounds and setCalloutVisibility. A location is {lat, lon}; a pin is a location
 * with id, name and desc (one without id is known by its location); a polyline or a polygon has id
 * and locations, a circle id, center and radius (metres). Bounds are {southwest, northeast}.
 */
public class MapWidget extends LuaWidget {
    /**
     * The order matters: overlay looks up a key's prefix here and compares its index with the
     * renderer's PIN and CIRCLE constants.
     */
    private static final List<String> KINDS = Arrays.asList("pin", "polyline", "polygon", "circle");
    /** What the map shows, by kind and id ("pin:id", "circle:id", ...), in the order added. */
    private final Map<String, LuaTable> items = new LinkedHashMap<>();
    /** The keys of the pins whose callouts show. */
    private final Set<String> callouts = new HashSet<>();

    public MapWidget(Object[] props) {
        super(props);
    }

    @Override
    protected View createView(Context context) {
        return new MapRenderer(context);
    }

    private MapRenderer map() {
        return (MapRenderer) getWidget();
    }

    public void navigateTo(int zoom, boolean animate) {
        // Keeps the current centre and changes only the zoom.
        map().moveCamera(map().getLatitude(), map().getLongitude(), zoom);
    }

    /** Centres the map on the location (the stand-in has no device location to track). */
    public void navigateToLocation(LuaTable location, boolean isTrackingLocation, boolean animate) {
        double[] point = latLon(location);
        // Keeps the current zoom and moves only the centre.
        map().moveCamera(point[0], point[1], map().getZoom());
    }

    public void addPolyline(LuaTable polyline, boolean visible) {
        // An item with an existing id replaces the old one but keeps its place in the drawing
        // order, since re-putting a key does not move it in a LinkedHashMap.
        put("polyline:" + polyline.map.get("id"), polyline);
    }

    public void removePolyline(String id) {
        remove("polyline:" + id);
    }

    public void addPolygon(LuaTable polygon, boolean visible) {
        put("polygon:" + polygon.map.get("id"), polygon);
    }

    public void removePolygon(String id) {
        remove("polygon:" + id);
    }

    public void addCircle(LuaTable circle, boolean visible) {
        put("circle:" + circle.map.get("id"), circle);
    }

    public void removeCircle(String id) {
        remove("circle:" + id);
    }

    public void addPin(LuaTable pin) {
        // A pin without an id is keyed by its location, so two such pins at the same spot leave
        // only the later one.
        put(pinKey(pin), pin);
    }

    public void addPins(LuaTable pins) {
        for (Object pin : pins.list) {
            addPin((LuaTable) pin);
        }
    }

    public void removePin(LuaTable pin) {
        remove(pinKey(pin));
    }

    /** The pin with the same key takes the given properties. */
    public void updatePin(LuaTable pin) {
        String key = pinKey(pin);
        // A pin that is not on the map is ignored rather than added.
        if (items.containsKey(key)) {
            LuaTable updated = new LuaTable();
            // Old properties go in first and the given ones on top. For example, {name A, desc B}
            // updated with {desc C} becomes {name A, desc C}.
            updated.map.putAll(items.get(key).map);
            updated.map.putAll(pin.map);
            put(key, updated);
        }
    }

    public void updatePins(LuaTable pins) {
        for (Object pin : pins.list) {
            updatePin((LuaTable) pin);
        }
    }

    /** Hides the callout of the pin at the location, or every callout without one. */
    public void dismissCallout(LuaTable location) {
        if (location == null) {
            callouts.clear();
        } else {
            callouts.remove(pinKey(location));
        }
        draw();
    }

    public void setCalloutVisibility(boolean visible, LuaTable pin) {
        // Callers may be off the main thread, so the change and the redraw are run there, and the
        // call waits for them.
        onUiThread(() -> {
            if (visible) {
                callouts.add(pinKey(pin));
            } else {
                callouts.remove(pinKey(pin));
            }
            draw();
        });
    }

    /** The visible bounds. */
    public Object getBounds() {
        return fromUiThread(() -> {
            // The first two values make the southwest corner and the last two the northeast.
            double[] box = map().visibleBounds();
            LuaTable bounds = new LuaTable();
            bounds.setTable("southwest", MapUtils.location(box[0], box[1]));
            bounds.setTable("northeast", MapUtils.location(box[2], box[3]));
            return bounds;
        });
    }

    public void clear() {
        items.clear();
        callouts.clear();
        draw();
    }

    /**
     * Draws with the style in the app's raw resource of that name (JSON); nil is the default style.
     * The callback gets whether the style was taken.
     */
    public void loadRawResourceStyle(Object style, Object callback) {
        boolean taken;
        try {
            Resources resources = map().getResources();
            // A name with no raw resource makes openRawResource throw NotFoundException, caught
            // below as not taken. A style that is not a string passes null, the default style.
            taken = map().setStyle(style instanceof String ? AppResources.readText(resources.openRawResource(
                    resources.getIdentifier((String) style, "raw", map().getContext().getPackageName()))) : null);
        } catch (IOException | Resources.NotFoundException e) {
            taken = false;
        }
        // A callback that is not a function is skipped; the style has still been applied.
        if (callback instanceof Function) {
            ((Function) callback).execute(new Object[]{taken});
        }
    }

    /** The map's centre stays in the bounds. */
    public void setBounds(LuaTable bounds) {
        map().setLimits(box(bounds));
    }

    /** The map shows the bounds whole. */
    public void fitToBounds(LuaTable bounds) {
        map().fit(box(bounds));
    }

    /** A pin is known by its id, else by its location. */
    private String pinKey(LuaTable pin) {
        Object id = pin.map.get("id");
        // For example, a pin with id "a" gets "pin:a", and one without an id at lat 1, lon 2 gets
        // "pin:[1.0, 2.0]". A bare location passed to dismissCallout therefore matches only a pin
        // that had no id.
        return "pin:" + (id != null ? id : Arrays.toString(latLon(pin)));
    }

    private void put(String key, LuaTable item) {
        // Building the overlay first checks the item, so a bad one raises before it is stored and
        // the map keeps its last good content.
        overlay(key, item);
        items.put(key, item);
        draw();
    }

    private void remove(String key) {
        items.remove(key);
        // A removed pin also loses its callout, so a pin added again under that key starts hidden.
        callouts.remove(key);
        draw();
    }

    private void draw() {
        List<MapRenderer.Overlay> overlays = new ArrayList<>();
        for (Map.Entry<String, LuaTable> item : items.entrySet()) {
            overlays.add(overlay(item.getKey(), item.getValue()));
        }
        map().setOverlays(overlays);
    }

    /** The renderer's overlay of an item; a bad one raises 11001. */
    private MapRenderer.Overlay overlay(String key, LuaTable item) {
        // Keys are made only in this class with one of the KINDS prefixes, so the lookup always
        // finds one.
        int kind = KINDS.indexOf(key.substring(0, key.indexOf(':')));
        try {
            if (kind == MapRenderer.PIN) {
                // the callout: the name, then the description, of those that the pin has
                String callout = (item.map.containsKey("name") ? item.map.get("name") + "\n" : "")
                        + (item.map.containsKey("desc") ? item.map.get("desc") : "");
                // The callout text is passed only for pins in callouts. trim drops the trailing
                // newline when desc is missing, so a pin with only the name "Home" shows "Home".
                return new MapRenderer.Overlay(kind, latLon(item), 0, callouts.contains(key) ? callout.trim() : null);
            }
            if (kind == MapRenderer.CIRCLE) {
                return new MapRenderer.Overlay(kind, latLon(item.getTable("center")), (Double) LibraryUtils.convertArgument(item.getTable("radius"), 1), null);
            }
            // Polylines and polygons both arrive here. Their locations are flattened into lat, lon
            // pairs, so two locations give {lat0, lon0, lat1, lon1}.
            List<Object> locations = ((LuaTable) item.getTable("locations")).list;
            if (locations.isEmpty()) {
                throw new IllegalArgumentException("no locations");
            }
            double[] points = new double[2 * locations.size()];
            for (int i = 0; i < locations.size(); i++) {
                System.arraycopy(latLon(locations.get(i)), 0, points, 2 * i, 2);
            }
            return new MapRenderer.Overlay(kind, points, 0, null);
        } catch (RuntimeException e) {
            // A LuaError from latLon keeps its own message. Any other failure, such as a missing
            // field or a wrong type, is wrapped with the kind and the item.
            throw e instanceof LuaError ? e : new LuaError("Invalid " + KINDS.get(kind) + " " + item + " for the Map widget: " + e, 11001);
        }
    }

    private static double[] latLon(Object location) {
        try {
            Point point = MapUtils.point(location);
            // spatial4j's Point has longitude as X and latitude as Y, hence the swap to {lat,
            // lon}.
            return new double[]{point.getY(), point.getX()};
        } catch (RuntimeException e) {
            throw new LuaError("Invalid location " + location + " for the Map widget", 11001);
        }
    }

    /** Bounds as a box: south, west, north, east. */
    private static double[] box(LuaTable bounds) {
        double[] southwest = latLon(bounds.getTable("southwest")), northeast = latLon(bounds.getTable("northeast"));
        return new double[]{southwest[0], southwest[1], northeast[0], northeast[1]};
    }
}
