/*
 * Sends requests through KNYNetworkCore.getResponse inside the started app to a local echo server
 * that returns the request it received as a text body, so the tests can check the request line,
 * headers and body they sent. Each test gets a fresh app and a server on a free port. Afterwards
 * the global headers are cleared and the log level is reset so that nothing carries into the next
 * test. The call helper turns the asynchronous callback into an Outcome by waiting on a latch and
 * calling AppHarness.waitIdle between short waits. Cookie handling is checked through the default
 * CookieHandler that the app installs.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYGlobalNetworkParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.EchoServer;

/** KNYNetworkCore inside the started app, against the echo server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {
    /**
     * base is the server's root URL, built from the port that was actually bound.
     */
    private EchoServer server;
    private String base;
    /**
     * JUnit makes a new instance per test, so options starts empty each time; start adds the
     * context, and a test may add flags such as runInBackground.
     */
    private final HashMap<String, Object> options = new HashMap<>();

    @Before
    public void start() throws Exception {
        AppHarness.start("");
        // Port 0 lets the system choose any free port.
        server = new EchoServer(0);
        base = "http://127.0.0.1:" + server.getPort();
        options.put("context", KonyMain.getAppContext());
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // The global headers belong to a shared singleton, so a header added by one test would
        // otherwise be sent by all later ones.
        KNYGlobalNetworkParams.getInstance().getHeaders().clear();
        // Undoes any log level the server's responses set during the test.
        KNYLoggerUtility.setLogLevel("TRACE");
        AppHarness.stop();
    }

    /** The request's outcome: the response map and the error. */
    private static final class Outcome {
        Map<String, Object> response;
        NetworkException error;

        /**
         * Used only when a response exists; with a null response this throws a
         * NullPointerException.
         */
        KNYHttpResponse http() {
            return (KNYHttpResponse) response.get("httpResponse");
        }

        String body() {
            return new String(http().getBody(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A null body is passed as null bytes rather than as an empty array. Exceptions that
     * getResponse throws directly, such as for an unusable URL, leave this method without passing
     * through the callback.
     */
    private Outcome call(String url, KNYHttpMethod method, HashMap<String, String> headers, Map<String, String> query, String body) throws Exception {
        Outcome outcome = new Outcome();
        CountDownLatch done = new CountDownLatch(1);
        KNYNetworkCore.getResponse(url, method, headers, query, body == null ? null : body.getBytes(StandardCharsets.UTF_8), (response, error) -> {
            outcome.response = response;
            outcome.error = error;
            done.countDown();
        }, options);
        // Waits in 10 ms steps for up to 20 seconds, calling AppHarness.waitIdle between checks,
        // and fails with the URL once the time runs out.
        for (long end = System.currentTimeMillis() + 20000; !done.await(10, TimeUnit.MILLISECONDS); ) {
            AppHarness.waitIdle(0, 20);
            if (System.currentTimeMillis() > end) {
                fail("no response from " + url);
            }
        }
        return outcome;
    }

    /**
     * Takes alternating keys and values, so map("a", "1", "b", "2") gives {a=1, b=2}; an odd count
     * throws when reading pairs[i + 1].
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Takes a snapshot of the live threads named "KNYHttpService"; comparing snapshots shows
     * whether request threads outlived their requests.
     */
    private static Set<Thread> requestThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !thread.getName().equals("KNYHttpService"));
        return threads;
    }

    /**
     * Counts the lines Robolectric has captured since the test began that contain the text.
     */
    private static long logged(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    // J42: GET and POST with headers, query parameters and body; the global headers go along; the
    // server's log level is kept, echoed in later requests and dropped again with OFF. Each
    // request's thread ends after it.
    @Test
    public void getAndPostReachTheServerAndTheLogLevelIsHonoured() throws Exception {
        // Taken before any request, so that only threads started by this test count as leftovers.
        Set<Thread> before = requestThreads();
        KNYGlobalNetworkParams.getInstance().getHeaders().put("X-Global", "g1");
        // The space in "a b" reaches the server as "+"; X-Log-Level asks the echo server to return
        // WARN as a log level.
        Outcome get = call(base + "/items", KNYHttpMethod.GET, map("X-Custom", "c1", "X-Log-Level", "WARN"), map("q", "a b"), null);
        assertNull(get.error);
        assertEquals(200, get.http().getStatusCode());
        assertEquals("text/plain; charset=utf-8", get.http().getHeaders().get("Content-Type").get(0));
        assertTrue(get.body(), get.body().startsWith("GET /items?q=a+b HTTP/1.1\n"));
        assertTrue(get.body().contains("\nX-Global: g1\n") && get.body().contains("\nX-Custom: c1\n"));

        Outcome post = call(base + "/items?x=1", KNYHttpMethod.POST, map("Content-Type", "application/json"), null, "{\"n\":1}");
        assertEquals(200, post.http().getStatusCode());
        assertTrue(post.body(), post.body().startsWith("POST /items?x=1 HTTP/1.1\n") && post.body().endsWith("\n\n{\"n\":1}"));
        // The WARN taken from the first response travels on the next request as the device
        // log-level header.
        assertTrue(post.body().contains("\nX-KONY-DEVICE-LOG-LEVEL: WARN\n"));
        // Exactly one "Begin Prepare" line appears across both requests, so the second request,
        // made under WARN, logs none.
        assertEquals(1, logged("Begin Prepare"));

        // An OFF level drops the header, as the request after it shows.
        call(base + "/off", KNYHttpMethod.GET, map("X-Log-Level", "OFF"), null, null);
        assertFalse(call(base + "/after", KNYHttpMethod.GET, null, null, null).body().contains("X-KONY-DEVICE-LOG-LEVEL"));
        // Request threads may take a moment to finish, so this polls for up to 5 seconds until
        // none remain beyond the snapshot.
        for (long end = System.currentTimeMillis() + 5000; !before.containsAll(requestThreads()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(before.containsAll(requestThreads()));
    }

    // J42: the same through the background service (KNYHttpService).
    @Test
    public void runInBackgroundGoesThroughTheService() throws Exception {
        // This flag sends the request through the background service; the service's start log line
        // is expected exactly once.
        options.put("runInBackground", true);
        Outcome outcome = call(base + "/background", KNYHttpMethod.PUT, map("X-Custom", "c2"), null, "data");
        assertNull(outcome.error);
        assertTrue(outcome.body(), outcome.body().startsWith("PUT /background HTTP/1.1\n") && outcome.body().contains("\nX-Custom: c2\n"));
        assertEquals(1, logged("Starting service with key"));
    }

    // An error status keeps its status and body; transport, parameter and URL errors have their codes.
    @Test
    public void errorsHaveTheirCodes() throws Exception {
        // A 404 still delivers the response with its status and echoed body, alongside a 2030
        // error whose message ends with the status.
        Outcome missing = call(base + "/missing", KNYHttpMethod.GET, null, null, null);
        assertEquals(404, missing.http().getStatusCode());
        assertTrue(missing.body().startsWith("GET /missing HTTP/1.1\n"));
        assertEquals(2030, missing.error.getErrorCode());
        assertTrue(missing.error.getMessage().endsWith("Http Status Code :  404"));

        // The socket is opened only to learn a free port and then closed, so nothing listens
        // there; the failure still delivers a response, with status 0.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Outcome down = call("http://127.0.0.1:" + closedPort + "/", KNYHttpMethod.GET, null, null, null);
        assertEquals(2034, down.error.getErrorCode());
        assertEquals(0, down.http().getStatusCode());

        // An empty query value is rejected before sending: there is no response, only code 2030.
        Outcome badQuery = call(base + "/", KNYHttpMethod.GET, null, map("q", ""), null);
        assertNull(badQuery.response);
        assertEquals(2030, badQuery.error.getErrorCode());

        // An unusable URL throws straight out of call instead of reaching the callback.
        try {
            call("no url", KNYHttpMethod.GET, null, null, null);
            fail();
        } catch (NetworkException e) {
            assertEquals(2030, e.getErrorCode());
        }

        // The Robolectric shadow removes the active network, so the request fails with 2034 and no
        // response.
        ConnectivityManager connectivity = (ConnectivityManager) KonyMain.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Outcome offline = call(base + "/", KNYHttpMethod.GET, null, null, null);
        assertNull(offline.response);
        assertEquals(2034, offline.error.getErrorCode());
    }

    // J43: the app's URL connections keep the server's cookies (UriCookieStore, installed by the
    // app) and send them back by path; a deleted cookie and one for another domain are not sent.
    @Test
    public void cookiesSetByTheServerAreSentBack() throws Exception {
        // Path scoping: "/apix" does not match Path=/api; the cookie with the longer path is sent
        // first ("a=2; s=1"); Max-Age=0 deletes s; and the other.example cookie is never stored,
        // which leaves the store with only a=2.
        call(base + "/login", KNYHttpMethod.GET, map("X-Set-Cookie", "s=1; Path=/"), null, null);
        assertTrue(call(base, KNYHttpMethod.GET, null, null, null).body().contains("\nCookie: s=1\n"));
        call(base + "/api/set", KNYHttpMethod.GET, map("X-Set-Cookie", "a=2; Path=/api"), null, null);
        assertTrue(call(base + "/api/x", KNYHttpMethod.GET, null, null, null).body().contains("\nCookie: a=2; s=1\n"));
        assertTrue(call(base + "/apix", KNYHttpMethod.GET, null, null, null).body().contains("\nCookie: s=1\n"));
        call(base + "/x", KNYHttpMethod.GET, map("X-Set-Cookie", "s=; Max-Age=0; Path=/"), null, null);
        call(base + "/api/y", KNYHttpMethod.GET, map("X-Set-Cookie", "d=3; Domain=other.example; Path=/"), null, null);
        assertTrue(call(base + "/api/z", KNYHttpMethod.GET, null, null, null).body().contains("\nCookie: a=2\n"));
        assertEquals("[a=2]", ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().toString());
    }
}
