/*
 * Keeps each object's records in a map keyed by their primary-key values joined with '|'. Each
 * entry holds the data, a version from one shared counter and a deleted flag, so a delete leaves a
 * tombstone that delta downloads report. The constructor loads the seed data, numbered from
 * version 1, before the server starts, and answer and getRecords are synchronized, so requests run
 * one at a time. A POST checks every create before merging each change into the stored record. A
 * download keeps records newer than deltaContext, sorts them, cuts the batch and returns the last
 * version sent.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's object service (offline object sync): an HTTP server on 127.0.0.1 at the
 * given port (0: a free one) that holds one object service, given as JSON: {"name", "objects":
 * [metadata of each object], "data": {object: [records]}} (a binary field's value in Base64).
 * Under /services/name it answers GET /metadata ({"objects"}), GET /object?deltaContext=N&
 * downloadBatchSize=M (the records changed after version N, in version order: {"records":
 * [{"action": "update" or "delete", "data"}], "deltaContext", "hasMoreRecords"}; a binary field
 * gives its size), POST /object ({"records": [{"action": "create", "update" or "delete",
 * "data"}]}: applied in order; a create of a record that exists is refused with 409 and nothing is
 * applied) and GET /object/binary?columnName=c&key=value (the field's bytes). Each change of a
 * record gives it the next version.
 */
public final class ObjectServiceServer {
    /** A shop: categories (with a picture) and their products; deleting a category deletes its products. */
    public static final String SHOP = "{\"name\": \"Shop\", \"objects\": ["
            + "{\"name\": \"Category\", \"primaryKeys\": [\"id\"], \"attributes\": [{\"name\": \"id\", \"type\": \"INTEGER\"},"
            + " {\"name\": \"name\", \"type\": \"TEXT\", \"length\": 20}, {\"name\": \"picture\", \"type\": \"BLOB\"}],"
            + " \"relationships\": [{\"type\": \"OneToMany\", \"target\": \"Product\", \"cascade\": true, \"sourceAttributes\": [\"id\"], \"targetAttributes\": [\"categoryId\"]}]},"
            + "{\"name\": \"Product\", \"primaryKeys\": [\"id\"], \"attributes\": [{\"name\": \"id\", \"type\": \"INTEGER\"},"
            + " {\"name\": \"name\", \"type\": \"TEXT\"}, {\"name\": \"price\", \"type\": \"NUMERIC\"}, {\"name\": \"categoryId\", \"type\": \"INTEGER\"}]}],"
            + " \"data\": {\"Category\": [{\"id\": 1, \"name\": \"Tea\", \"picture\": \"VGVhIHBpY3R1cmU=\"}, {\"id\": 2, \"name\": \"Coffee\"}],"
            + " \"Product\": [{\"id\": 1, \"name\": \"Green tea\", \"price\": 3.5, \"categoryId\": 1}, {\"id\": 2, \"name\": \"Black tea\", \"price\": 2.5, \"categoryId\": 1},"
            + " {\"id\": 3, \"name\": \"Espresso\", \"price\": 2, \"categoryId\": 2}]}}";

    private final HttpServer server;
    private final String name;
    private final JSONArray objects;
    /** Each object's records by key: the data, its version and whether it is deleted. */
    private final Map<String, LinkedHashMap<String, Object[]>> records = new HashMap<>();
    private long version;

    public ObjectServiceServer(int port, String service) throws IOException, JSONException {
        JSONObject json = new JSONObject(service);
        name = json.getString("name");
        objects = json.getJSONArray("objects");
        for (int i = 0; i < objects.length(); i++) {
            String object = objects.getJSONObject(i).getString("name");
            records.put(object, new LinkedHashMap<>());
            JSONArray data = json.getJSONObject("data").optJSONArray(object);
            for (int j = 0; data != null && j < data.length(); j++) {
                put(object, data.getJSONObject(j), false);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/services/" + name + "/", this::answer);
        server.start();
    }

    /** The shop at the port. */
    public static ObjectServiceServer start(int port) throws IOException, JSONException {
        return new ObjectServiceServer(port, SHOP);
    }

    /** The URL under which the object services are (the app's objectservice.url). */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/services";
    }

    public void stop() {
        server.stop(0);
    }

    /** The records of the object that are not deleted. */
    public synchronized List<JSONObject> getRecords(String object) {
        List<JSONObject> list = new ArrayList<>();
        for (Object[] record : records.get(object).values()) {
            if (!(Boolean) record[2]) {
                list.add((JSONObject) record[0]);
            }
        }
        return list;
    }

    private JSONObject metadata(String object) throws JSONException {
        for (int i = 0; i < objects.length(); i++) {
            if (objects.getJSONObject(i).getString("name").equals(object)) {
                return objects.getJSONObject(i);
            }
        }
        return null;
    }

    private String key(String object, Map<String, String> values) throws JSONException {
        JSONArray primaryKeys = metadata(object).getJSONArray("primaryKeys");
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < primaryKeys.length(); i++) {
            key.append(values.get(primaryKeys.getString(i))).append('|');
        }
        return key.toString();
    }

    private String key(String object, JSONObject data) throws JSONException {
        Map<String, String> values = new HashMap<>();
        for (java.util.Iterator<String> names = data.keys(); names.hasNext(); ) {
            String field = names.next();
            Object value = data.get(field);
            // 2 and 2.0 are one key
            values.put(field, value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())
                    ? String.valueOf(((Number) value).longValue()) : String.valueOf(value));
        }
        return key(object, values);
    }

    private void put(String object, JSONObject data, boolean deleted) throws JSONException {
        records.get(object).remove(key(object, data));
        records.get(object).put(key(object, data), new Object[]{data, ++version, deleted});
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            String[] path = exchange.getRequestURI().getPath().substring(("/services/" + name + "/").length()).split("/");
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String param : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] pair = param.split("=", 2);
                query.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
            JSONObject answer = new JSONObject().put("opstatus", 0);
            if (path[0].equals("metadata")) {
                answer.put("objects", objects);
            } else if (!records.containsKey(path[0])) {
                status = 404;
                answer.put("opstatus", 404).put("errmsg", "No object " + path[0]);
            } else if (path.length > 1) {
                Object[] record = records.get(path[0]).get(key(path[0], query));
                String value = record == null || (Boolean) record[2] ? null : ((JSONObject) record[0]).optString(query.get("columnName"), null);
                if (value == null) {
                    status = 404;
                    answer.put("opstatus", 404).put("errmsg", "No binary data of " + query.get("columnName"));
                } else {
                    send(exchange, 200, Base64.getDecoder().decode(value));
                    return;
                }
            } else if (exchange.getRequestMethod().equals("POST")) {
                JSONArray changes = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("records");
                for (int i = 0; i < changes.length(); i++) {
                    Object[] record = records.get(path[0]).get(key(path[0], changes.getJSONObject(i).getJSONObject("data")));
                    if (changes.getJSONObject(i).getString("action").equals("create") && record != null && !(Boolean) record[2]) {
                        send(exchange, 409, new JSONObject().put("opstatus", 409).put("errmsg", "A " + path[0] + " record with the key "
                                + key(path[0], changes.getJSONObject(i).getJSONObject("data")) + " exists").toString().getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                for (int i = 0; i < changes.length(); i++) {
                    JSONObject data = changes.getJSONObject(i).getJSONObject("data");
                    Object[] record = records.get(path[0]).get(key(path[0], data));
                    JSONObject merged = record == null ? new JSONObject() : new JSONObject(record[0].toString());
                    for (java.util.Iterator<String> names = data.keys(); names.hasNext(); ) {
                        String field = names.next();
                        merged.put(field, data.get(field));
                    }
                    put(path[0], merged, changes.getJSONObject(i).getString("action").equals("delete"));
                }
                answer.put("uploadedRecords", changes.length());
            } else {
                long since = Long.parseLong(query.getOrDefault("deltaContext", "").isEmpty() ? "0" : query.get("deltaContext"));
                int batchSize = Integer.parseInt(query.getOrDefault("downloadBatchSize", String.valueOf(Integer.MAX_VALUE)));
                List<Object[]> changed = new ArrayList<>();
                for (Object[] record : records.get(path[0]).values()) {
                    if ((Long) record[1] > since) {
                        changed.add(record);
                    }
                }
                changed.sort((a, b) -> Long.compare((Long) a[1], (Long) b[1]));
                JSONArray list = new JSONArray();
                JSONArray attributes = metadata(path[0]).getJSONArray("attributes");
                for (Object[] record : changed.subList(0, Math.min(batchSize, changed.size()))) {
                    JSONObject data = new JSONObject(record[0].toString());
                    for (int i = 0; i < attributes.length(); i++) {
                        String field = attributes.getJSONObject(i).getString("name");
                        if (attributes.getJSONObject(i).getString("type").equals("BLOB") && data.has(field)) {
                            data.put(field, Base64.getDecoder().decode(data.getString(field)).length);
                        }
                    }
                    list.put(new JSONObject().put("action", (Boolean) record[2] ? "delete" : "update").put("data", data));
                    since = (Long) record[1];
                }
                answer.put("records", list).put("deltaContext", String.valueOf(since)).put("hasMoreRecords", changed.size() > batchSize);
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = ("{\"opstatus\": 400, \"errmsg\": " + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, status, body);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
