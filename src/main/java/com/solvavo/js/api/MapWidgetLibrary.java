/*
 * Bridges script calls on a map widget to MapWidget methods. execute dispatches getBounds and
 * setCalloutVisibility at once on the calling thread. Every other index is wrapped in a
 * MapWidgetTask and posted to the main thread, which later calls dispatchMethod. dispatchMethod
 * compares the index against a name-to-index map built once per instance, checks argument count
 * and types, casts params[0] to MapWidget and calls the matching method. Failed checks raise
 * LuaError code 11001, and only getBounds yields a return value.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import runtime.LibraryUtils;

public final class MapWidgetLibrary implements Library {
    /**
     * Built in the constructor from this library by LibraryUtils and read by both execute and
     * dispatchMethod. Each lookup unboxes the Integer for comparison with the requested index.
     */
    private HashMap<String, Integer> methodIndexes;
    /**
     * Returned by getMethods; dispatchMethod refers to the methods by these names rather than by
     * position.
     */
    private static String[] methodNames = new String[]{"navigateTo", "navigateToLocation", "addPolyline", "removePolyline", "dismissCallout", "getBounds", "clear", "addPolygon", "removePolygon", "addCircle", "removeCircle", "addPin", "addPins", "removePin", "removePins", "updatePin", "updatePins", "setCalloutVisibility", "loadRawResourceStyle", "setBounds", "fitToBounds"};

    public MapWidgetLibrary() {
        // Must be filled before any execute call, since every branch reads methodIndexes.
        this.methodIndexes = LibraryUtils.getMethodIndexes(this);
    }

    /**
     * Package-private so MapWidgetTask can call it. The if-chain returns from the first branch
     * whose name maps to m, and an index matching no name falls through to null. Argument errors
     * are thrown on whichever thread runs this.
     */
    final Object[] dispatchMethod(int m, Object[] params) {
        // Callout target for dismissCallout; set to null when no second argument is given.
        LuaTable param;
        if (m == methodIndexes.get("navigateTo"))   {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing mapview.navigateTo() method");
            // Exactly three arguments: widget, zoom and animate flag.
            if (params == null || params.length != 3)   {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateTo() method", 11001);
            }
            // The converted zoom is a Double truncated to int, so 12.7 becomes zoom level 12.
            int requiredZoom = ((Double) LibraryUtils.convertArgument(params[1], 1)).intValue();
            // convertArgument with type 0 yields a Boolean here; the same call produces the
            // tracking and animate flags of navigateToLocation.
            boolean requiresAnimate = (Boolean) LibraryUtils.convertArgument(params[2], 0);
            ((MapWidget) params[0]).navigateTo(requiredZoom, requiresAnimate);
            return null;
        }
        if (m == methodIndexes.get("navigateToLocation"))  {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing mapview.navigateToLocation() method");
            // Four arguments: widget, location table, tracking flag and animate flag. The location
            // is cast to LuaTable without a type check.
            if (params == null || params.length != 4)  {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateToLocation() method", 11001);
            }
            boolean isTrackingLocation = (Boolean) LibraryUtils.convertArgument(params[2], 0);
            boolean requiresAnimate = (Boolean) LibraryUtils.convertArgument(params[3], 0);
            ((MapWidget) params[0]).navigateToLocation((LuaTable) params[1], isTrackingLocation, requiresAnimate);
            return null;
        }
        if (m == methodIndexes.get("addPolyline")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPolyline() method");
            // Exactly two arguments; the polyline table is passed on with true as the second flag.
            if (params == null || params.length != 2)  {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolyline() method", 11001);
            }
            ((MapWidget) params[0]).addPolyline((LuaTable) params[1], true);
            return null;
        }
        if (m == methodIndexes.get("removePolyline")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePolyline() method");
            // The second argument is cast to String to identify the polyline to remove.
            if (params == null || params.length != 2)  {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolyline() method", 11001);
            }
            ((MapWidget) params[0]).removePolyline((String) params[1]);
            return null;
        }
        if (m == methodIndexes.get("dismissCallout")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing dismissCallout() method");
            // Any non-empty argument list passes this check.
            if (params == null || params.length <= 0)  {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget dismissViewForLocation() method", 11001);
            }
            // Only a two-argument call supplies a callout table. One argument, or three or more,
            // dismisses with null.
            if (params.length == 2) {
                param = (LuaTable) params[1];
            } else {
                param = null;
            }
            ((MapWidget) params[0]).dismissCallout(param);
            return null;
        }
        if (m == methodIndexes.get("getBounds")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing getBounds() method");
            // Only the widget is required; extra arguments are ignored.
            if (params == null || params.length <= 0)  {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget getBounds() method", 11001);
            }
            // The bounds are wrapped as the single return value. This branch runs on the caller's
            // thread, so the value reaches the script directly.
            return new Object[]{((MapWidget) params[0]).getBounds()};
        }
        if (m == methodIndexes.get("clear")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing clear() method");
            // clear takes the widget only, and any extra argument is rejected.
            if (params == null || params.length != 1)  {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget clear() method", 11001);
            }
            ((MapWidget) params[0]).clear();
            return null;
        }
        if (m == methodIndexes.get("addPolygon")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPolygon() method");
            // Needs at least two arguments with a table second. Further arguments are ignored, and
            // the widget argument itself is not type-checked.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolygon() method", 11001);
            }
            ((MapWidget) params[0]).addPolygon((LuaTable) params[1], true);
            return null;
        }
        if (m == methodIndexes.get("removePolygon")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePolygon() method");
            // Rejects a missing second argument. If params[1] is null, null != LuaNil.nil makes
            // the second group true; if it is LuaNil.nil, LuaNil.nil != null does. Any other value
            // of any type is accepted and converted with toString, so a Double 7.0 arrives as the
            // string 7.0.
            if (params == null || params.length <= 1 || ((params[1] == null || params[1] == LuaNil.nil) && (params[1] != LuaNil.nil || params[1] != null))) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolygon() method", 11001);
            }
            ((MapWidget) params[0]).removePolygon(params[1].toString());
            return null;
        }
        if (m == methodIndexes.get("addCircle")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing addCircle() method");
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addCircle() method", 11001);
            }
            ((MapWidget) params[0]).addCircle((LuaTable) params[1], true);
            return null;
        }
        if (m == methodIndexes.get("removeCircle")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing removeCircle() method");
            // Same null and LuaNil.nil rejection as removePolygon; the circle id is taken from
            // toString.
            if (params == null || params.length <= 1 || ((params[1] == null || params[1] == LuaNil.nil) && (params[1] != LuaNil.nil || params[1] != null))) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removeCircle() method", 11001);
            }
            ((MapWidget) params[0]).removeCircle(params[1].toString());
            return null;
        }
        if (m == methodIndexes.get("addPin")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPin() method");
            // A single pin table is handed to the widget unchanged.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPin() method", 11001);
            }
            ((MapWidget) params[0]).addPin((LuaTable) params[1]);
            return null;
        }
        if (m == methodIndexes.get("addPins")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPins() method");
            // The whole pin collection goes to the widget in one call, unlike removePins, which
            // loops here.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPins() method", 11001);
            }
            ((MapWidget) params[0]).addPins((LuaTable) params[1]);
            return null;
        }
        if (m == methodIndexes.get("removePin")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePin() method");
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePin() method", 11001);
            }
            ((MapWidget) params[0]).removePin((LuaTable) params[1]);
            return null;
        }
        if (m == methodIndexes.get("removePins")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePins() method");
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePins() method", 11001);
            }
            MapWidget mapWidget = (MapWidget) params[0];
            LuaTable pins = (LuaTable) params[1];
            KonyApplication.getLogger().log(3, "LuaMap", " Calling removePins API " + pins);
            // Walks the list part of the table by index and removes pins one at a time through
            // removePin, so each element must be a pin table or the cast fails. Entries stored
            // only under keys are not visited.
            for (int i = 0; i < pins.size(); i++) {
                mapWidget.removePin((LuaTable) pins.list.get(i));
            }
            return null;
        }
        if (m == methodIndexes.get("updatePin")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing updatePin() method");
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePin() method", 11001);
            }
            ((MapWidget) params[0]).updatePin((LuaTable) params[1]);
            return null;
        }
        if (m == methodIndexes.get("updatePins")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing updatePins() method");
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePins() method", 11001);
            }
            ((MapWidget) params[0]).updatePins((LuaTable) params[1]);
            return null;
        }
        if (m == methodIndexes.get("setCalloutVisibility")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing setCalloutVisibility() method");
            // Needs a Boolean flag second and a table third. This branch is reached synchronously
            // from execute, so these errors surface to the caller directly.
            if (params == null || params.length <= 2 || !(params[1] instanceof Boolean) || !(params[2] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget setCalloutVisibility() method", 11001);
            }
            ((MapWidget) params[0]).setCalloutVisibility((Boolean)params[1], (LuaTable) params[2]);
            return null;
        }
        // Unlike the branches above, this one and the two after it log nothing.
        if (m == methodIndexes.get("loadRawResourceStyle")) {
            // The style argument may be a String, null or LuaNil.nil; it is passed on as Object
            // without conversion.
            if (params == null || params.length <= 1 || (!(params[1] instanceof String) && params[1] != null && params[1] != LuaNil.nil)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget loadRawResourceStyle() method", 11001);
            }
            // A third argument that is present and not LuaNil.nil must be a Function; otherwise
            // the style loads with a null callback. A Java null third argument is not LuaNil.nil,
            // so it fails the Function check and raises.
            if (params.length > 2 && params[2] != LuaNil.nil) {
                if (params[2] instanceof Function) {
                    ((MapWidget) params[0]).loadRawResourceStyle(params[1], params[2]);
                } else {
                    throw new LuaError("Invalid callback  passed to loadRawResourceStyle,Expected:Type-Function", 11001);
                }
            } else {
                ((MapWidget) params[0]).loadRawResourceStyle(params[1], null);
            }
            return null;
        }
        if (m == methodIndexes.get("setBounds")) {
            // setBounds requires a table second argument and passes it on unchanged.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget setBounds() method", 11001);
            }
            ((MapWidget) params[0]).setBounds((LuaTable) params[1]);
            return null;
        }
        if (m == methodIndexes.get("fitToBounds")) {
            // Same check as setBounds; the table goes to fitToBounds instead.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget fitToBounds() method", 11001);
            }
            ((MapWidget) params[0]).fitToBounds((LuaTable) params[1]);
            return null;
        }
        // Reached only when m matches none of the method names.
        return null;
    }

    /**
     * Only getBounds and setCalloutVisibility run on the caller's thread. All other calls return
     * null immediately, and their LuaErrors, including argument checks, are thrown on the main
     * thread, where MapWidgetTask hands them to the script's uncaught error path.
     */
    @Override
    public final Object[] execute(int m, Object[] params) {
        // Methods returning a result run on the caller's thread; the rest are posted asynchronously
        if (m == methodIndexes.get("getBounds") || m == methodIndexes.get("setCalloutVisibility")) {
            // Argument-check errors propagate straight to the caller here.
            return dispatchMethod(m, params);
        } else {
            // The task captures this instance, the index and the same params array; nothing is
            // validated before posting.
            KonyMain.runOnMainThread(new MapWidgetTask(this, m, params));
            return null;
        }
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.Map";
    }
}
