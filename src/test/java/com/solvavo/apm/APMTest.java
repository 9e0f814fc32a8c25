/*
 * Tests KonyAPM provider registration, the KonyAPMEvent pool and KonyAPMCrashReporter acting as
 * the thread default uncaught-exception handler. These share static state: the default handler,
 * KonyMain's current form id and the pending crash report. The @After hook unregisters the
 * reporter and clears the handler so that nothing carries over into the next test.
 */
package com.solvavo.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APMTest {
    @After
    public void stop() throws Exception {
        AppHarness.stop();
        // Unregistering gives back the handler that was current at install time; the next line
        // then clears it, whatever that handler was.
        KonyAPMCrashReporter.unregister();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Sets KonyMain's static currentFormId by reflection (null target), so events and reports pick
     * up a form id without a real form being shown.
     */
    private static void showForm(String id) throws Exception {
        Field formId = KonyMain.class.getDeclaredField("currentFormId");
        formId.setAccessible(true);
        formId.set(null, id);
    }

    /**
     * Throws on a separate thread named "worker" so the default handler receives the exception;
     * join waits until the handler has finished before the caller reads the report. The same
     * instance is returned so it can be compared with what was passed on.
     */
    private static Throwable crash(String message) throws InterruptedException {
        IllegalStateException e = new IllegalStateException(message);
        Thread thread = new Thread(() -> {
            throw e;
        }, "worker");
        thread.start();
        thread.join();
        return e;
    }

    // J37: a sent event reaches the registered provider with the form on screen; after
    // unregister APM is inactive and nothing reaches it; a recycled event comes back clean.
    @Test
    public void providerGetsSentEventsUntilUnregistered() throws Exception {
        AppHarness.start("");
        showForm("frmHome");
        List<String> got = new ArrayList<>();
        // The provider folds all the fields into one string, so a single list comparison at the
        // end checks every field, including the form id set by showForm.
        IKonyAPMProvider provider = event -> got.add(event.widgetId + " " + event.eventType + " " + event.subEventType + " " + event.formId);
        KonyAPM.registerListener(provider);
        assertTrue(KonyAPM.isActive());
        KonyAPMEvent event = KonyAPMEvent.obtain("btnSave", "touch", "onClick");
        // A non-null target lets the test see that recycle clears it.
        event.target = this;
        event.send();
        event.recycle();
        // After recycle, obtain hands back the same pooled instance with its fields cleared.
        KonyAPMEvent again = KonyAPMEvent.obtain();
        assertSame(event, again);
        assertNull(again.target);
        assertNull(again.widgetId);
        KonyAPM.unregisterListener(provider);
        assertFalse(KonyAPM.isActive());
        // After unregistering, this send adds nothing, so got still holds only the first event.
        again.send();
        again.recycle();
        assertEquals(List.of("btnSave touch onClick frmHome"), got);
    }

    // J38: the reporter installed at start saves an uncaught exception of a thread with the device
    // state, then the handler of install time gets it; the report loads and deletes.
    @Test
    public void crashIsSavedPassedOnLoadedAndDeleted() throws Exception {
        AppHarness.start("");
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof KonyAPMCrashReporter);
        // unregister gives back the handler of install time, also when there was none
        KonyAPMCrashReporter.unregister();
        // The handler is null before install, so the unregister that follows must put back null.
        Thread.setDefaultUncaughtExceptionHandler(null);
        KonyAPMCrashReporter.install();
        KonyAPMCrashReporter.unregister();
        assertNull(Thread.getDefaultUncaughtExceptionHandler());
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        KonyAPMCrashReporter.install();
        // no battery broadcast: the report is saved all the same, without the level
        Throwable first = crash("first");
        // Without a battery broadcast the level is -1, yet a report is still saved.
        assertEquals(-1, KonyAPMCrashReporter.loadPendingReport().batteryLevel, 0);

        showForm("frmHome");
        KonyAPMCrashReporter.setSessionId("s-42");
        // Level 45 out of scale 50 is expected as 90, that is 45 / 50 * 100.
        KonyMain.getAppContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The expected total of 4 and free of 1 stand in the same 4:1 ratio as the 1024 total
        // blocks and the 256 available blocks. This shows diskFree is read from the available
        // blocks, not from the 512 free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 512, 256);
        Throwable second = crash("boom");
        // Both exceptions reach the earlier handler, in order, after being saved.
        assertEquals(List.of(first, second), passedOn);
        KonyAPMCrashReporter.CrashReport report = KonyAPMCrashReporter.loadPendingReport();
        assertEquals("java.lang.IllegalStateException", report.exceptionName);
        assertEquals("java.lang.IllegalStateException: boom", report.message);
        // The stack trace starts with the name of the crashing thread.
        assertTrue(report.stackTrace.startsWith("Thread : worker"));
        assertTrue(report.fullTrace.startsWith(report.message + "\n" + report.stackTrace));
        assertEquals("frmHome", report.formId);
        assertEquals("s-42", report.sessionId);
        assertTrue(report.ramUsed > 0);
        assertEquals(90, report.batteryLevel, 0);
        assertEquals("mobilenetwork", report.networkType);
        assertEquals(4, report.diskTotal, 0);
        assertEquals(1, report.diskFree, 0);
        // a native crash's report takes the session id too
        KonyAPMCrashReporter.reportNativeCrash("SIGSEGV");
        report = KonyAPMCrashReporter.loadPendingReport();
        assertTrue(report.message.endsWith("SIGSEGV"));
        assertEquals("s-42", report.sessionId);
        // After the delete, no report is pending, so load gives null.
        KonyAPMCrashReporter.deletePendingReport();
        assertNull(KonyAPMCrashReporter.loadPendingReport());
    }
}
