/*
 * Runs the licence and metrics scripts inside the started app against a LicenseServer that records
 * every request by path with its form fields. Tests read results three ways: from those recorded
 * requests, from kony.ds through DataStoreLib, and from the alert dialog. Each test starts a fresh
 * server in startServer and prepends base, which holds its URL and an appConfig, to the script.
 * Because the server answers asynchronously, tests use waitFor to poll a condition before
 * asserting.
 */
package com.solvavo.js.appsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.DataStoreLib;
import com.solvavo.stubs.LicenseServer;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The licence script with the libraries it calls, in the started app, against the licence server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTrackingTest {
    private LicenseServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = LicenseServer.start(0);
        // The port is only known once the server has started, so the script prefix is built per
        // test.
        base = "var base = 'http://127.0.0.1:" + server.getPort() + "/';\n"
                + "appConfig = {url: base + 'mwservlet', appId: 'A1', appVersion: '1.0', appName: 'Demo'};\n";
    }

    @After
    public void stop() throws Exception {
        AppHarness.stop();
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls for up to 20 seconds and gives up quietly. The idle wait that follows lets work
        // triggered by the last change settle, and the asserts then report any condition that
        // never came true.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            AppHarness.waitIdle(20, 200);
        }
        AppHarness.waitIdle(100, 2000);
    }

    /** What kony.ds holds under the key, or null. */
    private static Object ds(String key) {
        // Index 1 reads a key. A kept value comes back wrapped in a LuaTable whose list holds it
        // at position 0, which is why callers use list.get(0).
        Object[] value = new DataStoreLib().execute(1, new Object[]{key});
        return value == null ? null : value[0];
    }

    private List<LicenseServer.Request> requests(String path) {
        // Keeps arrival order, so get(0) is the first request the server saw on that path.
        return server.getRequests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    private static String alerted() {
        AlertDialog dialog = (AlertDialog) AppHarness.dialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    // J5: at start the session registration reaches the licence server, is refused and counted
    // offline; a later POST carries the reporting parameters, and none once reporting is disabled.
    @Test
    public void sessionIsRegisteredAndServiceCallsCarryTheReportingParams() throws Exception {
        AppHarness.start(base + "kony.setUserID('u1');\n"
                + "kony.application.setApplicationInitializationEvents({postappinit: function () {\n"
                + "  kony.net.invokeServiceAsync(base + 'orders', {item: '1'}, function () {\n"
                + "    kony.license.disableMetricReporting();\n"
                + "    kony.net.invokeServiceAsync(base + 'orders', {item: '2'}, null);\n"
                + "  });\n"
                + "}});");
        // The condition waits for both /orders calls and for the refused registration to be
        // counted in kony.ds.
        waitFor(() -> requests("/orders").size() == 2 && ds("konyOfflineSessionsCount") != null);
        JSONObject session = new JSONObject(requests("/IST").get(0).fields.get("konyreportingparams"));
        assertEquals("RegisterKonySession", session.getString("svcid"));
        // The UUID kept in kony.ds equals the first field of the first launchDates entry sent with
        // the registration.
        assertEquals(session.getJSONArray("launchDates").getJSONArray(0).getString(0), ((LuaTable) ds("konyUUID")).list.get(0));
        // The server refused the registration, so it was counted as one offline session.
        assertEquals(1.0, ((LuaTable) ds("konyOfflineSessionsCount")).list.get(0));
        LicenseServer.Request first = requests("/orders").get(0);
        JSONObject params = new JSONObject(first.fields.get("konyreportingparams"));
        assertEquals("1", first.fields.get("item"));
        // The service call reuses the registration's device id. aid comes from appConfig and kuid
        // from setUserID.
        assertEquals(session.getString("did"), params.getString("did"));
        assertFalse(params.getString("did").isEmpty());
        assertEquals("A1", params.getString("aid"));
        assertEquals("u1", params.getString("kuid"));
        assertEquals("native", params.getString("atype"));
        // The second call was made after disableMetricReporting, so it carries its own fields but
        // no reporting parameters.
        assertFalse(requests("/orders").get(1).fields.containsKey("konyreportingparams"));
    }

    // J6: a report goes to the metrics endpoint and its refusal keeps it; the next report sends
    // both, one list; a metrics value that is not a table is reported as invalid and not sent.
    @Test
    public void refusedMetricsAreKeptForTheNextReport() throws Exception {
        // whenKept waits without timers: it makes a GET to /wait and checks again in the callback
        // until the kept list has n entries. The frmCart report is made only after the refused
        // first report has been kept.
        AppHarness.start(base + "function whenKept(n, then) {\n"
                + "  var kept = kony.ds.read('konyCustomReportData');\n"
                + "  if (kept && kept.length === n) { then(); return; }\n"
                + "  kony.net.invokeServiceAsync(base + 'wait', {httpconfig: {method: 'get'}}, function () { whenKept(n, then); });\n"
                + "}\n"
                + "kony.metric.report('frmHome', 'clicks');\n"
                + "kony.metric.report('frmHome', {clicks: 3});\n"
                + "whenKept(1, function () { kony.metric.report({id: 'frmCart'}, {items: 2}); });");
        // The string metrics value is rejected before sending, so only two reports reach /CMS: the
        // first alone, then both together.
        waitFor(() -> requests("/CMS").size() == 2 && ds("konyCustomReportData") != null);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("Invalid parameters to kony.metric.report")));
        JSONObject params = new JSONObject(requests("/CMS").get(1).fields.get("konyreportingparams"));
        assertEquals("CaptureKonyCustomMetrics", params.getString("svcid"));
        JSONArray sent = params.getJSONArray("reportData");
        assertEquals(2, sent.length());
        // The kept report goes first and the new one second. The second report's form was given as
        // an object with an id, and it arrives as the plain fid.
        assertEquals("frmHome", sent.getJSONObject(0).getString("fid"));
        assertEquals(3, sent.getJSONObject(0).getJSONObject("metrics").getInt("clicks"));
        assertEquals("frmCart", sent.getJSONObject(1).getString("fid"));
        LuaTable kept = (LuaTable) ds("konyCustomReportData");
        // The second send was refused too, so both reports remain kept for the next one.
        assertEquals(2, kept.size());
        assertEquals("frmCart", ((LuaTable) kept.list.get(1)).getTable("fid"));
        assertEquals(2, requests("/CMS").size());
    }

    // The callbacks follow KonyMain: its stop keeps the time of the last access, a start more than
    // 30 minutes after it registers a new session, and a finishing stop clears it.
    @Test
    public void applicationCallbacksTrackSessionsThroughTheLifecycle() throws Exception {
        KonyMain main = AppHarness.start(base);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A stop records the last access time in kony.ds.
        instrumentation.callActivityOnStop(main);
        AppHarness.waitIdle(100, 2000);
        assertNotNull(ds("konyLastAccessTime"));
        // Overwrites the saved access time with a timestamp far in the past, so the next start
        // counts as more than 30 minutes later.
        LuaTable longAgo = new LuaTable();
        longAgo.list.add("2000-01-01T00:00:00Z");
        new DataStoreLib().execute(0, new Object[]{longAgo, "konyLastAccessTime"});
        instrumentation.callActivityOnStart(main);
        waitFor(() -> requests("/IST").size() == 1 && ds("konyOfflineSessionsCount") != null);
        // This stop and start follow each other at once. The final count of one /IST request shows
        // that such a quick restart registers no new session.
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnStart(main);
        // finish() makes the next stop a finishing one, which removes the kept access time.
        main.finish();
        instrumentation.callActivityOnStop(main);
        AppHarness.waitIdle(300, 2000);
        assertNull(ds("konyLastAccessTime"));
        assertEquals(1, requests("/IST").size());
    }

    // kony.ds keeps values in the app's private storage, as JSON; remove drops them.
    @Test
    public void dataStoreKeepsValuesInTheAppStorage() throws Exception {
        AppHarness.start("kony.ds.save([1, 'a', {b: [true, 2.5]}, null], 'k');\n"
                + "kony.ds.save(['gone'], 'r');\n"
                + "kony.ds.remove('r');\n"
                + "alert(JSON.stringify(kony.ds.read('k')) + ' ' + kony.ds.read('r'));");
        // A removed key reads back as undefined, and nested arrays, objects, booleans, decimals
        // and null survive the round trip.
        assertEquals("[1,\"a\",{\"b\":[true,2.5]},null] undefined", alerted());
        // The stored JSON wraps the saved value in a one-element array, the same wrapping ds()
        // unwraps through list.get(0).
        assertEquals("[[1,\"a\",{\"b\":[true,2.5]},null]]", KonyMain.getAppContext()
                .getSharedPreferences("kony.ds", Context.MODE_PRIVATE).getString("k", null));
    }

    // kony.net: a refused call and an unreachable one fail with an opstatus other than 0 and an
    // errmsg, in the sync form and in the async callback, whose status is 400.
    @Test
    public void refusedAndUnreachableServiceCallsFail() throws Exception {
        int closed;
        // Binding port 0 and closing the socket yields a port that no longer has a listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        AppHarness.start(base + "var refused = kony.net.invokeServiceSync(base + 'svc', {a: 'b'});\n"
                + "var gone = 'http://127.0.0.1:" + closed + "/svc';\n"
                + "var unreachable = kony.net.invokeServiceSync(gone, {});\n"
                + "kony.net.invokeServiceAsync(gone, {}, function (status, result) {\n"
                + "  alert([refused.opstatus, refused.errmsg, unreachable.opstatus, unreachable.errmsg.length > 0,"
                + " status, result.opstatus].join('|'));\n"
                + "});");
        waitFor(() -> alerted() != null);
        // The server refuses /svc with opstatus 403 and its errmsg. The dead port gives opstatus
        // -1 with a non-empty errmsg. The async callback gets status 400 with the same -1.
        assertEquals("403|Refused by the licence server|-1|true|400|-1", alerted());
        // The refused call still reached the server with its parameter a.
        assertEquals("b", requests("/svc").get(0).fields.get("a"));
    }
}
