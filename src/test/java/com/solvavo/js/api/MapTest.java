/*
 * Tests the map helpers and the map widget by running scripts through AppHarness and reading what
 * they produce. Most tests end with the script joining its results into one alert, which message()
 * reads back. Routes come from a local DirectionsService. The widget test drives the script's
 * uncaught-exception handler with step names. It then walks the view tree down to the MapRenderer
 * to check its overlays. AppHarness.stop after each test tears the app down, so every test starts
 * a fresh one.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import maps.DirectionsService;
import maps.MapRenderer;
import runtime.MapUtils;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    /**
     * Polls for the dialog up to 100 times, with an idle wait of up to a second each time, because
     * the script's alert may come from a callback that runs after start returns.
     */
    private static String message() {
        for (int i = 0; i < 100 && AppHarness.dialog() == null; i++) {
            AppHarness.waitIdle(100, 1000);
        }
        return shadowOf((AlertDialog) AppHarness.dialog()).getMessage().toString();
    }

    /** Runs the script's handler with the name of a step, as native code calls script functions. */
    private static void step(String name) {
        // Passing a bare string in the array means the script handler sees e as the step name, not
        // as an error object with a code.
        KonyMain.getUncaughtExceptionHandler().execute(new Object[]{name});
        AppHarness.waitIdle(300, 20000);
    }

    /**
     * Fills only the list part of the table, which the tests use as an array of locations.
     */
    private static LuaTable table(Object... items) {
        LuaTable table = new LuaTable();
        for (Object item : items) {
            table.list.add(item);
        }
        return table;
    }

    /**
     * Builds a table with one keyed entry, such as locations for a polygon or center for a circle;
     * callers add further keys with setTable.
     */
    private static LuaTable shape(String key, Object value) {
        LuaTable shape = new LuaTable();
        shape.setTable(key, value);
        return shape;
    }

    // J15: distance, polygon and circle tests and decode in a script; a route through the
    // stand-in reaches the callback, a refused call the error callback.
    @Test
    public void mapUtilitiesAnswerScripts() throws Exception {
        // Both services are started so each has a port. Stopping `closed` before the script runs
        // makes calls to its port fail, which exercises the error callback.
        DirectionsService service = new DirectionsService(0), closed = new DirectionsService(0);
        closed.stop();
        try {
            // The London coordinates are strings, so the helpers must accept numeric strings. The
            // second searchRoutes is nested in the first one's callback, so the alert fires only
            // after both results are in. The waypoint gives a route with two legs, whose distance
            // must equal the sum of both great-circle distances to within 1 m.
            AppHarness.start("var paris = {lat: 48.8566, lon: 2.3522}, london = {lat: '51.5072', lon: '-0.1276'};\n"
                    + "var lille = {lat: 50.6292, lon: 3.0573}, d = kony.map.distanceBetween;\n"
                    + "var square = {locations: [{lat: 48, lon: 1}, {lat: 48, lon: 4}, {lat: 50, lon: 4}, {lat: 50, lon: 1}]};\n"
                    + "var out = [Math.round(d(paris, london)), kony.map.containsLocation(square, paris),\n"
                    + "  kony.map.containsLocation(square, london), kony.map.containsLocation({center: paris, radius: 350000}, london),\n"
                    + "  kony.map.containsLocation({center: paris, radius: 340000}, london),\n"
                    + "  kony.map.decode('_p~iF~ps|U_ulLnnqC_mqNvxq`@').map(function (p) { return p.lat + ',' + p.lon; }).join(' ')];\n"
                    + "try { d(paris); } catch (e) { out.push(e.code); }\n"
                    + "kony.map.searchRoutes({url: 'http://127.0.0.1:" + service.getPort() + "/', origin: paris, destination: london,\n"
                    + "  waypoints: [lille]}, function (routes) {\n"
                    + "    var r = routes[0];\n"
                    + "    out.push(routes.length, r.legs.length, Math.abs(r.distance - d(paris, lille) - d(lille, london)) < 1,\n"
                    + "      kony.map.decode(r.polyline).length, r.legs[1].endLocation.lat);\n"
                    + "    kony.map.searchRoutes({url: 'http://127.0.0.1:" + closed.getPort() + "/', origin: paris, destination: london},\n"
                    + "      function () {}, function (e) { out.push(e.opstatus); alert(out.join(' ')); });\n"
                    + "  });");
            // In order: Paris to London is 343530 m. The square covers Paris but not London. A
            // 350000 m circle holds London and a 340000 m one does not. Then come the decoded
            // points, code 100 from d with one argument, one route with 2 legs, the distance
            // check, 3 points in its polyline, the last leg ending at London's 51.5072, and
            // opstatus -1 from the stopped service.
            assertEquals("343530 true false true false 38.5,-120.2 40.7,-120.95 43.252,-126.453 100 1 2 true 3 51.5072 -1", message());
        } finally {
            // Only `service` needs stopping here; `closed` was stopped before the script started.
            service.stop();
        }
    }

    // The geometry: a concave polygon's notch is outside, its edge inside; a circle's radius is in
    // metres; a distance across the antimeridian goes the short way.
    @Test
    public void geometryRules() {
        // A U shape with location(lat, lon) corners. The notch is the gap between lat 1 and 3
        // along lon 1 to 2, and it is not part of the shape.
        LuaTable u = shape("locations", table(MapUtils.location(0, 0), MapUtils.location(0, 3), MapUtils.location(3, 3),
                MapUtils.location(3, 2), MapUtils.location(1, 2), MapUtils.location(1, 1), MapUtils.location(3, 1), MapUtils.location(3, 0)));
        // (2, 1.5) lies inside the notch, so a concave shape must not be treated as its outer
        // hull.
        assertEquals(false, MapUtils.containsLocation(new Object[]{u, MapUtils.location(2, 1.5)}));
        assertEquals(true, MapUtils.containsLocation(new Object[]{u, MapUtils.location(2, 0.5)}));
        // (0, 1.5) lies on the edge from (0,0) to (0,3), and points on the boundary count as
        // inside.
        assertEquals(true, MapUtils.containsLocation(new Object[]{u, MapUtils.location(0, 1.5)}));
        LuaTable circle = shape("center", MapUtils.location(0, 0));
        circle.setTable("radius", 111000.0);
        // A degree of latitude is about 111195 m, so 0.998 degrees is about 110972 m, just within
        // the 111000 m radius. One full degree (about 111195 m) is just outside it.
        assertEquals(true, MapUtils.containsLocation(new Object[]{circle, MapUtils.location(0.998, 0)}));
        assertEquals(false, MapUtils.containsLocation(new Object[]{circle, MapUtils.location(1, 0)}));
        double across = (Double) MapUtils.distanceBetween(new Object[]{MapUtils.location(0, 179), MapUtils.location(0, -179)});
        // 222390 m is a 2-degree arc on a sphere of about 6371 km. The long way round, 358
        // degrees, would be 179 times as far.
        assertEquals(222390, Math.round(across));
    }

    // Bad arguments raise 100: a missing or non-table location, a latitude past the pole, a
    // polygon of two points, a cut polyline, a route search without url or callback.
    @Test
    public void badArgumentsRaise100() {
        // Two points make a line, not an area, so containsLocation must refuse it.
        LuaTable line = shape("locations", table(MapUtils.location(0, 0), MapUtils.location(1, 1)));
        LuaTable noUrl = shape("origin", MapUtils.location(0, 0));
        noUrl.setTable("destination", MapUtils.location(1, 1));
        LuaTable noCallback = shape("url", "http://127.0.0.1:1/");
        // Copies origin and destination over, so noCallback lacks only a function callback while
        // noUrl lacks only the url.
        noCallback.map.putAll(noUrl.map);
        Runnable[] calls = {
                () -> MapUtils.distanceBetween(new Object[]{MapUtils.location(0, 0)}),
                () -> MapUtils.distanceBetween(new Object[]{"here", MapUtils.location(0, 0)}),
                () -> MapUtils.distanceBetween(new Object[]{MapUtils.location(95, 0), MapUtils.location(0, 0)}),
                () -> MapUtils.containsLocation(new Object[]{line, MapUtils.location(0, 0)}),
                () -> MapUtils.decode(new Object[]{"_p~iF~ps|U_ulL"}),
                () -> MapUtils.searchRoutes(new Object[]{noUrl, null}),
                () -> MapUtils.searchRoutes(new Object[]{noCallback, "not a function"})};
        // fail() throws AssertionError, not LuaError, so a call that returns normally escapes the
        // catch and fails the test. Each call must raise code 100 on its own.
        for (Runnable call : calls) {
            try {
                call.run();
                fail();
            } catch (LuaError e) {
                assertEquals(100, e.getErrorCode());
            }
        }
    }

    // J16: pins, shapes and callouts reach the map as the script says; getBounds answers
    // fitToBounds and setBounds; a bad posted call reaches the script's handler; clear empties it.
    @Test
    public void mapWidgetShowsWhatScriptsPut() throws Exception {
        // Each remove targets one of two added items, so only the first stays. removePin matches
        // London by coordinates, with the latitude given as a string. The pin without coordinates
        // and the circle without radius are bad calls. The five booleans check that getBounds
        // covers the box fitToBounds asked for and is tight on at least one axis.
        KonyMain main = AppHarness.start("var form = new kony.ui.Form({}), map = new kony.ui.Map({height: 400}), out = [];\n"
                + "form.add(map);\n _kony.mvc.showForm(form);\n"
                + "kony.lang.setUncaughtExceptionHandler(function (e) {\n"
                + "  if (e == 'clear') map.clear(); else if (e == 'report') alert(out.join(' ')); else out.push(e.code); });\n"
                + "map.addPins([{id: 'p', lat: 48.85, lon: 2.35, name: 'Paris', desc: 'capital'}, {id: 'q', lat: 50, lon: 3},\n"
                + "  {lat: 51.5, lon: -0.12, name: 'London'}]);\n"
                + "map.updatePin({id: 'q', lat: 50.63, name: 'Lille', desc: 'north'});\n map.removePin({lat: '51.5', lon: -0.12});\n"
                + "var line = [{lat: 48.85, lon: 2.35}, {lat: 50.63, lon: 3}];\n"
                + "map.addPolyline({id: 'l', locations: line});\n map.addPolyline({id: 'm', locations: line});\n map.removePolyline('m');\n"
                + "map.addPolygon({id: 'g', locations: [{lat: 49, lon: 1}, {lat: 49, lon: 2}, {lat: 50, lon: 2}]});\n"
                + "map.addPolygon({id: 'h', locations: line});\n map.removePolygon('h');\n"
                + "map.addCircle({id: 'c', center: {lat: 50, lon: 1}, radius: 20000});\n"
                + "map.addCircle({id: 'd', center: {lat: 50, lon: 1}, radius: 1});\n map.removeCircle('d');\n"
                + "map.setCalloutVisibility(true, {id: 'p'});\n map.setCalloutVisibility(true, {id: 'q'});\n"
                + "map.dismissCallout({id: 'p'});\n"
                + "map.addPin({id: 'bad'});\n map.addCircle({id: 'e', center: {lat: 1, lon: 1}});\n"
                + "map.fitToBounds({southwest: {lat: 48, lon: 1}, northeast: {lat: 52, lon: 5}});\n var fit = map.getBounds();\n"
                + "map.setBounds({southwest: {lat: 10, lon: 20}, northeast: {lat: 11, lon: 21}});\n"
                + "out.push(fit.southwest.lat <= 48, fit.southwest.lon <= 1, fit.northeast.lat >= 52, fit.northeast.lon >= 5,\n"
                + "  fit.northeast.lat - fit.southwest.lat < 4.01 || fit.northeast.lon - fit.southwest.lon < 4.01);");
        // The booleans are pushed as the script ends. The bad calls' codes reach the handler
        // later, since those calls are posted, so the report must come after the app idles.
        step("report");
        assertEquals("true true true true true 11001 11001", message());
        // The path relies on the form's layout: content view, screen, a ScrollView, its child,
        // then the map as first child.
        ViewGroup screen = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        MapRenderer map = (MapRenderer) ((ViewGroup) ((ScrollView) screen.getChildAt(0)).getChildAt(0)).getChildAt(0);
        List<String> shown = new ArrayList<>();
        for (MapRenderer.Overlay overlay : map.getOverlays()) {
            shown.add(overlay.kind + ":" + overlay.points.length + ":" + overlay.callout);
        }
        // Each overlay is kind:point count:callout, where points holds flat lat/lon pairs. So a
        // pin has 2, the two-location polyline 4, the triangle 6, and the circle 2 for its centre.
        // Pin p's callout was dismissed. Pin q shows name and desc joined by a newline.
        assertEquals("[0:2:null, 0:2:Lille\nnorth, 1:4:null, 2:6:null, 3:2:null]", shown.toString());
        assertEquals(50.63, map.getOverlays().get(1).points[0], 0);
        assertEquals(20000, map.getOverlays().get(4).radius, 0);
        // Latitude 11 and longitude 20 come from setBounds, which was called after fitToBounds and
        // so decides the final position.
        assertEquals(11, map.getLatitude(), 0);
        assertEquals(20, map.getLongitude(), 0);
        step("clear");
        assertTrue(map.getOverlays().isEmpty());
    }
}
