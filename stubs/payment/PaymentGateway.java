/*
 * Answers every request with HTTP 200 and a plain-text decline that names the order, the amount
 * and the card's last four digits. A missing order or amount field shows as null, and nothing is
 * checked or charged.
 */
package payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the card payment gateway: an HTTP server on 127.0.0.1 that reads the form that
 * AndPaymentFFI.AuthorizePayment posts and declines every payment; its answer says the order
 * is not paid.
 */
public final class PaymentGateway {
    /** A setting that starts the gateway for a run, on that port. */
    public static final String PORT_SETTING = "payment.port";

    private final HttpServer server;

    public PaymentGateway(int port) throws IOException {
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
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String card = form.getOrDefault("accountnumber", "");
        byte[] body = ("DECLINED order " + form.get("ordernumber") + ": " + form.get("transactionamount")
                + " on card ending " + card.substring(Math.max(0, card.length() - 4)) + " not paid")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
