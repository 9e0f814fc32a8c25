/*
 * Answers every request the same way, whatever its method, path or body, so no post is ever
 * refused; a pair without '=' or with an empty name is dropped, and a repeated name keeps its last
 * value.
 */
package com.solvavo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the metrics server of the metrics client (com.wellato.cms): the urls of the service
 * document's reportingsvc point at it. An HTTP server on 127.0.0.1 that accepts each post (HTTP
 * 200, {"opstatus":0}), keeps it with its X-Kony-RequestId header and form fields, and prints it.
 */
public final class MetricsServer {
    private final HttpServer server;
    private final List<Post> posts = new CopyOnWriteArrayList<>();

    /** A post as it came: its path, request id header (null without one) and form fields. */
    public static final class Post {
        public final String path;
        public final String requestId;
        public final Map<String, String> fields = new LinkedHashMap<>();

        Post(String path, String requestId) {
            this.path = path;
            this.requestId = requestId;
        }

        @Override
        public String toString() {
            return path + " " + (requestId == null ? "" : "X-Kony-RequestId " + requestId + " ") + fields;
        }
    }

    private MetricsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::accept);
        server.start();
    }

    /** Starts the server at the port (0: any free port). */
    public static MetricsServer start(int port) throws IOException {
        return new MetricsServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void stop() {
        server.stop(0);
    }

    private void accept(HttpExchange exchange) throws IOException {
        Post post = new Post(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("X-Kony-RequestId"));
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                post.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        posts.add(post);
        System.out.println("MetricsServer accepted: " + post);
        byte[] answer = "{\"opstatus\":0}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
