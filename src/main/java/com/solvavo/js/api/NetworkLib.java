/*
 * Carries the script's service calls over HttpURLConnection. invoke builds a URL-encoded form from
 * the input table, sends it, parses the JSON reply into a script table and sets opstatus and
 * errmsg, returning a table instead of throwing on network or JSON failure. toJson and fromJson
 * convert between script values and org.json, and DataStoreLib uses them as well.
 */
package com.solvavo.js.api;

import com.solvavo.android.AppResources;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * Namespace is kony.net. Index 0, invokeServiceAsync(url, input, callback, config), calls the
 * service on a thread of its own and then the callback with the status 400 and the result; index
 * 1, invokeServiceSync(url, input, isBlocking), gives the result. The input's fields go as a form,
 * by POST unless input.httpconfig.method is "get"; input.httpconfig.timeout is in seconds. The
 * result is the service's JSON answer, its opstatus 0 unless the answer gives one; an error answer
 * has its HTTP status as opstatus, and no answer (refused, unreachable, timed out, not JSON) has
 * NO_ANSWER, with errmsg telling why.
 */
public final class NetworkLib implements Library {
    private static String[] supportedMethods = {"invokeServiceAsync", "invokeServiceSync"};
    static final double NO_ANSWER = -1;

    public NetworkLib() {
    }

    public final Object[] execute(int index, Object[] args) {
        // A missing url becomes the empty string, which new URL rejects, so the result is a
        // NO_ANSWER table.
        final String url = String.valueOf(args.length > 0 ? args[0] : "");
        final LuaTable input = args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : new LuaTable();
        switch (index) {
            case 0: { // invokeServiceAsync
                final Object callback = args.length > 2 ? args[2] : null;
                // The callback runs on this new thread, not on the caller's.
                new Thread(() -> {
                    LuaTable result = invoke(url, input);
                    if (callback instanceof Function) {
                        ((Function) callback).execute(new Object[]{400.0, result});
                    }
                }, "kony.net").start();
                break;
            }
            case 1: // invokeServiceSync
                return new Object[]{invoke(url, input)};
            default:
                break;
        }
        return null;
    }

    public static LuaTable invoke(String url, LuaTable input) {
        LuaTable result = new LuaTable();
        try {
            Object config = input.getTable("httpconfig");
            Object timeout = config instanceof LuaTable ? ((LuaTable) config).getTable("timeout") : null;
            boolean get = config instanceof LuaTable && "get".equals(((LuaTable) config).getTable("method"));
            StringBuilder form = new StringBuilder();
            // Every keyed field except httpconfig is sent. The table's list part is not.
            for (Map.Entry<String, Object> field : input.map.entrySet()) {
                if (!field.getKey().equals("httpconfig")) {
                    Object value = field.getValue();
                    // Numbers go through JSONObject.numberToString, so 5.0 is sent as 5. A nested
                    // table goes as its JSON text, and nil as the text null.
                    String text = value instanceof Number ? JSONObject.numberToString((Number) value) : String.valueOf(toJson(value));
                    // Key and value are form-encoded as UTF-8, so a space becomes +, and fields
                    // are joined with &.
                    form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(text, "UTF-8"));
                }
            }
            // GET appends the form as the query, after & when the URL already has a ?. With no
            // fields the URL is unchanged. POST sends the form as the body below.
            HttpURLConnection connection = (HttpURLConnection) new URL(get && form.length() > 0
                    ? url + (url.contains("?") ? "&" : "?") + form : url).openConnection();
            // Seconds become milliseconds for both connect and read, so 2.5 gives 2500. With no
            // timeout the connection keeps its defaults.
            if (timeout instanceof Double) {
                connection.setConnectTimeout((int) (1000 * (Double) timeout));
                connection.setReadTimeout((int) (1000 * (Double) timeout));
            }
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            boolean ok = status / 100 == 2;
            // Any 2xx status reads the normal stream and other statuses read the error stream. The
            // error stream may be null, and is then parsed as empty text.
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            try {
                result = (LuaTable) fromJson(new JSONObject(in == null ? "" : AppResources.readText(in)));
            } catch (JSONException e) {
                if (ok) {
                    throw e;
                }
            }
            if (!ok) {
                // The HTTP status replaces any opstatus the reply gave, so a 404 gives opstatus
                // 404.0.
                result.setTable("opstatus", (double) status);
                // An errmsg from the reply is kept. Otherwise one is built from the status line,
                // as in HTTP 404 Not Found.
                if (result.getTable("errmsg") == LuaNil.nil) {
                    result.setTable("errmsg", "HTTP " + status + " " + connection.getResponseMessage());
                }
            } else if (result.getTable("opstatus") == LuaNil.nil) {
                result.setTable("opstatus", 0.0);
            }
        } catch (IOException | JSONException e) {
            // A fresh table drops any partial result, leaving only opstatus and the exception's
            // text.
            result = new LuaTable();
            result.setTable("opstatus", NO_ANSWER);
            result.setTable("errmsg", e.toString());
        }
        return result;
    }

    /** A script value as JSON: a table with named keys is an object, else an array. */
    static Object toJson(Object value) throws JSONException {
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            // With no keyed entries the list part becomes an array, so an empty table gives [].
            if (table.map.isEmpty()) {
                JSONArray array = new JSONArray();
                for (Object item : table.list) {
                    array.put(toJson(item));
                }
                return array;
            }
            JSONObject object = new JSONObject();
            // In a mixed table the list items become the keys "0", "1" and so on, beside the named
            // keys.
            for (int i = 0; i < table.list.size(); i++) {
                object.put(String.valueOf(i), toJson(table.list.get(i)));
            }
            for (Map.Entry<String, Object> entry : table.map.entrySet()) {
                object.put(entry.getKey(), toJson(entry.getValue()));
            }
            return object;
        }
        return value == LuaNil.nil ? JSONObject.NULL : value;
    }

    /** JSON as a script value. */
    static Object fromJson(Object value) throws JSONException {
        LuaTable table = new LuaTable();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                table.list.add(fromJson(((JSONArray) value).get(i)));
            }
            return table;
        }
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                table.setTable(key, fromJson(((JSONObject) value).get(key)));
            }
            return table;
        }
        if (value instanceof Number) {
            // Every JSON number becomes a double, so 3 comes back as 3.0.
            return ((Number) value).doubleValue();
        }
        return value == JSONObject.NULL ? LuaNil.nil : value;
    }

    public final String getNameSpace() {
        return "kony.net";
    }

    public final String[] getMethods() {
        return supportedMethods;
    }
}
