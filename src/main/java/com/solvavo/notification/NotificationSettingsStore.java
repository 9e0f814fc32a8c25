/*
 * Persists notification actions, categories, registration flags and per-category properties as
 * JSON strings in one preferences file, under keys that start with action., category., registered.
 * and properties.. The instance writers stage changes in one editor that close commits, while the
 * readers query the preferences directly. A store therefore sees its own staged writes only after
 * close. LocalNotificationManager.fire makes a new store for each notification and reads a
 * category's actions and extras from it; createCategory commits at once on a store of its own.
 */
package com.solvavo.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The notification actions and categories of kony.notificationsettings, kept in the app's
 * preferences: an action is its label, image and visibility; a category the ids of its actions,
 * whether it is registered, and its properties. A notification of a registered category shows the
 * category's actions and carries its properties in its extras. Changes are written on close.
 */
public final class NotificationSettingsStore {
    private final SharedPreferences preferences;
    /**
     * Each store has one editor, and every staged change is lost unless close is called.
     */
    private final SharedPreferences.Editor editor;

    public NotificationSettingsStore() {
        preferences = KonyMain.getAppContext().getSharedPreferences("notificationsettings", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * A later createAction with the same id overwrites the action. The image is kept as text and
     * read back by getActions as a drawable name.
     */
    public void createAction(Object id, Object label, Object image, double visibility) {
        Map<String, Object> action = new Hashtable<>();
        action.put("label", label);
        if (image != null) {
            action.put("image", image.toString());
        }
        // visibleOn is stored as given; getActions does not read it.
        action.put("visibleOn", visibility);
        editor.putString("action." + id, new JSONObject(action).toString());
    }

    /**
     * createCategory({categoryId, actions: [actionId or createAction's {actionId}, ...]}) gives
     * {categoryId}; errors as the other methods of kony.notificationsettings.
     */
    public static Object[] createCategory(Object[] params) {
        // The error codes are 101 for no argument, 100 for a non-table argument or non-string
        // categoryId, and 102 for a bad actions value.
        if (params == null || params.length <= 0) {
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.createCategory()");
        } else if (!(params[0] instanceof LuaTable) || !(((LuaTable) params[0]).getTable("categoryId") instanceof String)) {
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createCategory()");
        }
        Object categoryId = ((LuaTable) params[0]).getTable("categoryId");
        Object actions = ((LuaTable) params[0]).getTable("actions");
        JSONArray actionIds = new JSONArray();
        // actions may be a list or absent; an absent value stores an empty list.
        if (actions instanceof LuaTable) {
            for (Object action : ((LuaTable) actions).list) {
                // Each entry is either an id string or a table with actionId, so ["a", {actionId:
                // "b"}] stores ["a","b"]. The actions need not exist yet, because getActions skips
                // missing ones.
                Object actionId = action instanceof LuaTable ? ((LuaTable) action).getTable("actionId") : action;
                if (!(actionId instanceof String)) {
                    throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
                }
                actionIds.put(actionId);
            }
        } else if (actions != LuaNil.nil) {
            throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
        }
        NotificationSettingsStore store = new NotificationSettingsStore();
        // This replaces any earlier action list of the category but leaves its registration and
        // properties alone.
        store.editor.putString("category." + categoryId, actionIds.toString());
        store.close();
        LuaTable result = new LuaTable();
        result.setTable("categoryId", categoryId);
        return new Object[]{result};
    }

    /**
     * Nothing here sets registration back to false, and fire shows actions and extras only for
     * registered categories.
     */
    public void registerCategory(Object categoryId) {
        editor.putBoolean("registered." + categoryId, true);
    }

    public void setProperties(Hashtable<String, Object> properties, Object categoryId) {
        // This replaces the category's whole properties object.
        editor.putString("properties." + categoryId, new JSONObject(properties).toString());
    }

    public void close() {
        // commit is synchronous and writes everything staged since the store was made.
        editor.commit();
    }

    boolean isRegistered(Object categoryId) {
        return preferences.getBoolean("registered." + categoryId, false);
    }

    /** The category's actions that exist, each {id, label, image name}. */
    List<String[]> getActions(Object categoryId) {
        List<String[]> actions = new ArrayList<>();
        try {
            // A category that was never created reads as an empty list, which gives no actions.
            JSONArray ids = new JSONArray(preferences.getString("category." + categoryId, "[]"));
            for (int i = 0; i < ids.length(); i++) {
                // Listed ids whose action was never created are skipped; the rest keep the list's
                // order.
                String json = preferences.getString("action." + ids.getString(i), null);
                if (json != null) {
                    JSONObject action = new JSONObject(json);
                    actions.add(new String[]{ids.getString(i), action.getString("label"), action.optString("image")});
                }
            }
        } catch (JSONException e) {
            // Malformed stored JSON becomes a state error, not a script error.
            throw new IllegalStateException(e);
        }
        return actions;
    }

    /** The category's properties as notification extras. */
    Bundle getProperties(Object categoryId) {
        Bundle extras = new Bundle();
        try {
            // Missing properties read as an empty object, which gives an empty Bundle.
            JSONObject properties = new JSONObject(preferences.getString("properties." + categoryId, "{}"));
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value goes in as a string extra under its property name.
                extras.putString(key, properties.getString(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return extras;
    }
}
