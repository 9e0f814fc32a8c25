/*
 * Starts the app through AppHarness with a small script and checks what the user or the log would
 * see. That covers the alert its script raises, the error alert for an uncaught error, a
 * script-set uncaught-exception handler, imported scripts and calls into the script from native
 * code. Each test starts its own app and the After method stops it, so no runtime, handler or
 * dialog carries over to the next test.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Stops the app after every test, even a failing one, so the next start begins with no running
     * script.
     */
    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    private static String message(Dialog dialog) {
        // Only works on an AlertDialog; any other kind of dialog ends in a ClassCastException.
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    private static String title(Dialog dialog) {
        // String.valueOf turns a missing title into the text null instead of throwing.
        return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
    }

    private static boolean logged(String text) {
        // Matches a substring against every log line ShadowLog holds.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    // J1: the application starts the runtime, the libraries are bound and the app's script runs
    // on KonyMain.
    @Test
    public void appStartsAndRunsItsScript() throws Exception {
        KonyMain main = AppHarness.start("alert(typeof kony.lang.setUncaughtExceptionHandler + ' ' + typeof kony.ui.Alert);");
        assertSame(main, KonyMain.getActContext());
        // Both names being functions shows that the kony.lang and kony.ui libraries are bound
        // before the app's script runs.
        assertEquals("function function", message(AppHarness.dialog()));
        assertTrue(logged("KonyStartupInitializer:init() is called"));
        assertTrue(logged("App started in"));
    }

    // J2: an uncaught error shows "Unexpected error" with its code; dismissing it logs the details.
    @Test
    public void uncaughtErrorShowsTheAlertWithItsCode() throws Exception {
        AppHarness.start("var e = new Error('boom'); e.code = 1234; throw e;");
        Dialog dialog = AppHarness.dialog();
        assertEquals("Error code 1234", title(dialog));
        assertEquals("Unexpected error", message(dialog));
        dialog.dismiss();
        // Runs the main looper's queued work so the dismiss listener has logged its line before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Unexpected error dismissed"));
    }

    // J2: an error of the script itself (here a reference error) has the script error code.
    @Test
    public void scriptErrorHasTheScriptErrorCode() throws Exception {
        AppHarness.start("undefinedFunction();");
        assertEquals("Error code 1000", title(AppHarness.dialog()));
    }

    // J3: the handler gets the error and no alert shows; get gives it back; null restores the alert.
    @Test
    public void uncaughtExceptionHandlerTakesErrors() throws Exception {
        // The handler's alert also compares kony.lang.getUncaughtExceptionHandler() with h. One
        // alert therefore proves both that the thrown error reached h and that get returns the
        // same function.
        AppHarness.start("function h(e) { alert('caught ' + e.message + ' ' + (kony.lang.getUncaughtExceptionHandler() === h)); }\n"
                + "kony.lang.setUncaughtExceptionHandler(h);\n"
                + "throw new Error('boom');");
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Exactly one dialog is shown: the handler's alert, with no Unexpected error alert beside
        // it.
        assertEquals(1, shown.size());
        assertEquals("caught boom true", message(shown.get(0)));
    }

    @Test
    public void nullHandlerRestoresTheAlert() throws Exception {
        AppHarness.start("kony.lang.setUncaughtExceptionHandler(function (e) {});\n"
                + "kony.lang.setUncaughtExceptionHandler(null);\n"
                + "throw new Error('again');");
        // Setting null from the script clears the handler on the native side too.
        assertNull(KonyMain.getUncaughtExceptionHandler());
        assertEquals("Unexpected error", message(AppHarness.dialog()));
    }

    // J4: importScripts runs a script beside the app's; a missing one is logged, not thrown.
    @Test
    public void importScriptsAndAlert() throws Exception {
        // The first file picks a new directory, and app.js is written into that same directory so
        // './util.js' resolves beside it.
        File dir = AppHarness.script(null, "util.js", "function greet(n) { return 'hello ' + n; }").getParentFile();
        File app = AppHarness.script(dir, "app.js", "importScripts('./util.js');\n"
                + "importScripts('missing.js');\n"
                + "alert(greet('world'));");
        AppHarness.start(app, 300, 20000);
        assertEquals("hello world", message(AppHarness.dialog()));
        // The missing import only logs, with the same code 1000 as a script error, and the alert
        // after it still runs.
        assertTrue(logged("statusMsg=[Script not found: missing.js] statusCode=[1000]"));
    }

    // A script function called from another thread runs on the VM thread (the what=1 message).
    @Test
    public void functionCalledFromTheMainThreadRunsOnTheVmThread() throws Exception {
        AppHarness.start("kony.lang.setUncaughtExceptionHandler(function (text) { alert('got ' + text); });");
        KonyMain.getUncaughtExceptionHandler().execute(new Object[]{"x"});
        // The call only hands the function to the VM thread, so the test waits for it before
        // reading the dialog.
        AppHarness.waitIdle(300, 20000);
        assertEquals("got x", message(AppHarness.dialog()));
    }
}
