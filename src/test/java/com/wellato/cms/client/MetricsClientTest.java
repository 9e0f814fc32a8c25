package com.wellato.cms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.solvavo.stubs.MetricsServer;
import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;
import com.wellato.cms.services.metrics.MetricsService.EventConfigType;
import com.wellato.cms.services.metrics.MetricsService.EventType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.function.BooleanSupplier;

/** The metrics client inside the started app, against the metrics server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MetricsClientTest {
    private MetricsServer server;
    private int port;
    private final KonyCMSClient client = new KonyCMSClient();

    @Before
    public void start() throws Exception {
        AppHarness.start("");
        server = MetricsServer.start(0);
        port = server.getPort();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        AppHarness.stop();
    }

    private JSONObject doc(String... without) throws Exception {
        JSONObject doc = new JSONObject().put("appId", "A1").put("baseId", "B1").put("name", "Demo")
                .put("reportingsvc", new JSONObject().put("session", "http://127.0.0.1:" + port + "/session")
                        .put("custom", "http://127.0.0.1:" + port + "/custom"));
        for (String key : without) {
            doc.remove(key);
        }
        return doc;
    }

    /** The initialised service, with the default limits (they outlive a test, as the service does). */
    private MetricsService service(int batchSize, int autoFlushCount) throws Exception {
        client.initWithServiceDoc(KonyMain.getAppContext(), "key", "secret", doc());
        MetricsService service = client.getMetricsService();
        service.setEventConfig(EventConfigType.BUFFER, autoFlushCount, 1000);
        service.setBatchSize(batchSize);
        return service;
    }

    private static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); AppHarness.waitIdle(0, 20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    private List<MetricsServer.Post> posts(int count) {
        waitFor(() -> server.getPosts().size() >= count);
        AppHarness.waitIdle(300, 2000);
        assertEquals(count, server.getPosts().size());
        return server.getPosts();
    }

    private static JSONObject params(MetricsServer.Post post) throws Exception {
        return new JSONObject(post.fields.get("konyreportingparams"));
    }

    /** The events that a post carried, as their subtypes. */
    private static List<String> events(MetricsServer.Post post) throws Exception {
        JSONArray events = params(post).getJSONArray("events");
        List<String> subTypes = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            subTypes.add(events.getJSONObject(i).getString("evtSubType"));
        }
        return subTypes;
    }

    private static List<String> storedRequestIds() {
        SQLiteDatabase db = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB").getReadableDatabase();
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT EventRequestID FROM CMSEvents ORDER BY EventID", null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        db.close();
        return ids;
    }

    // J45: the session post, events buffered, stored and sent by a flush, custom metrics; a
    // document without appId, baseId or name is refused.
    @Test
    public void sessionEventsAndCustomMetricsReachTheServer() throws Exception {
        for (String key : new String[] {"appId", "baseId", "name"}) {
            try {
                client.initWithServiceDoc(KonyMain.getAppContext(), "key", "secret", doc(key));
                fail(key);
            } catch (KonyCMSException e) {
                assertEquals("Invalid App Config. " + key + " is missing", e.getMessage());
            }
        }
        MetricsService service = service(50, 15);
        client.performOnSuccessForInitFromSDK();
        JSONObject session = params(posts(1).get(0));
        assertEquals("/session", server.getPosts().get(0).path);
        assertEquals("RegisterKonySession", session.getString("svcid"));
        assertEquals("A1", session.getString("mfaid"));
        assertEquals(1, session.getJSONArray("launchDates").length());

        service.setUserId("u1");
        service.sendEvent(EventType.EVENT_TYPE_SERVICE_REQUEST, "api/login", "frmHome", "btnLogin", null, null);
        service.sendEvent(EventType.EVENT_TYPE_SERVICE_REQUEST, "img/logo.PNG", "frmHome", null, null, null);
        service.reportHandledException("E1", "handled", "message", null);
        service.reportError("42", "failed", "boom", "{\"errline\":\"7\"}");
        // The error event stores the buffer; fewer than a batch wait for a flush.
        assertEquals(3, SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents"));
        AppHarness.waitIdle(300, 2000);
        assertEquals(1, server.getPosts().size());

        service.flushEvents();
        MetricsServer.Post batch = posts(2).get(1);
        assertEquals("/custom", batch.path);
        assertNotNull(batch.requestId);
        assertEquals(List.of("api/login", "handled", "failed"), events(batch));
        JSONObject error = params(batch).getJSONArray("events").getJSONObject(2);
        assertEquals("Error", error.getString("evttype"));
        assertEquals("7", new JSONObject(error.getString("metaData")).getString("errline"));
        assertEquals("u1", params(batch).getString("kuid"));
        assertEquals(0, SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents"));

        Hashtable<String, Object> metrics = new Hashtable<>();
        metrics.put("cart", 3);
        service.sendCustomMetrics("checkout", metrics);
        JSONObject report = params(posts(3).get(2)).getJSONArray("reportData").getJSONObject(0);
        assertEquals("checkout", report.getString("groupId"));
        assertEquals(3, report.getJSONObject("metrics").getInt("cart"));
    }

    // The autoflush count stores the buffer; each full batch goes in a post of its own with its
    // own request id, oldest first; a rest smaller than a batch waits for flushEvents. Events
    // without a flow tag go also when the flow tag set is null.
    @Test
    public void storedEventsGoInBatchesOfTheBatchSize() throws Exception {
        MetricsService service = service(2, 5);
        service.setFlowTag(null);
        for (int i = 1; i <= 5; i++) {
            service.sendEvent(EventType.EVENT_TYPE_SERVICE_RESPONSE, "e" + i, null, null, null, null);
        }
        List<MetricsServer.Post> posts = posts(2);
        assertEquals(List.of("e1", "e2"), events(posts.get(0)));
        assertEquals(List.of("e3", "e4"), events(posts.get(1)));
        assertNotEquals(posts.get(0).requestId, posts.get(1).requestId);
        assertEquals(1, SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents"));

        service.flushEvents();
        assertEquals(List.of("e5"), events(posts(3).get(2)));
        assertEquals(0, SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents"));
    }

    // Two flushes at once: one batch is in flight at a time, so each stored event goes once.
    @Test
    public void twoFlushesAtOncePostEachEventOnce() throws Exception {
        MetricsService service = service(2, 15);
        for (int i = 1; i <= 4; i++) {
            service.sendEvent(EventType.EVENT_TYPE_SERVICE_RESPONSE, "e" + i, null, null, null, null);
        }
        CyclicBarrier together = new CyclicBarrier(2);
        Thread other = new Thread(() -> {
            try {
                together.await();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            service.flushEvents();
        });
        other.start();
        together.await();
        service.flushEvents();
        other.join();
        List<MetricsServer.Post> posts = posts(2);
        assertEquals(List.of("e1", "e2"), events(posts.get(0)));
        assertEquals(List.of("e3", "e4"), events(posts.get(1)));
        assertEquals(0, SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents"));
    }

    // With the server down the batch stays stored, stamped with the request id it was sent with;
    // the next flush sends it again with that id, then the events that came since.
    @Test
    public void aFailedBatchStaysStoredAndGoesAgainWithItsRequestId() throws Exception {
        MetricsService service = service(50, 15);
        server.stop();
        service.sendEvent(EventType.EVENT_TYPE_SERVICE_REQUEST, "a", null, null, null, null);
        service.sendEvent(EventType.EVENT_TYPE_SERVICE_REQUEST, "b", null, null, null, null);
        service.flushEvents();
        waitFor(() -> storedRequestIds().get(0) != null);
        List<String> stamped = storedRequestIds();
        assertEquals(2, stamped.size());
        assertEquals(stamped.get(0), stamped.get(1));

        service.sendEvent(EventType.EVENT_TYPE_SERVICE_REQUEST, "c", null, null, null, null);
        server = MetricsServer.start(port);
        service.flushEvents();
        List<MetricsServer.Post> posts = posts(2);
        assertEquals(List.of("a", "b"), events(posts.get(0)));
        assertEquals(stamped.get(0), posts.get(0).requestId);
        assertEquals(List.of("c"), events(posts.get(1)));
        assertNotEquals(stamped.get(0), posts.get(1).requestId);
        assertTrue(storedRequestIds().isEmpty());
    }
}
