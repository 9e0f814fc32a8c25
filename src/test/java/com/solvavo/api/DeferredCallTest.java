/*
 * Checks that script calls whose UI work is deferred to the main thread take effect there. The
 * shown form becomes current, the alert appears, and destroying the form clears the current form.
 */
package com.solvavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Script calls whose work is deferred to the main thread. */
@RunWith(RobolectricTestRunner.class)
public class DeferredCallTest {
    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    // J7: alert (AsyncInvokeOne), form.show (AsyncInvokeTwo) and form.destroy (AsyncInvokeThree)
    // run on the main thread and come back right.
    @Test
    public void alertAndFormCallsRunOnTheMainThread() throws Exception {
        AppHarness.start("var form = new kony.ui.Form({id: 'frmHome'});\n form.show();\n"
                + "kony.lang.setUncaughtExceptionHandler(function () { form.destroy(); });\n"
                + "alert('shown');");
        assertEquals("frmHome", KonyMain.getCurrentFormId());
        assertEquals("shown", shadowOf((AlertDialog) AppHarness.dialog()).getMessage().toString());
        // The uncaught-exception handler serves as a hook into the script: executing it runs
        // form.destroy, and waitIdle lets the deferred destroy finish before the check.
        KonyMain.getUncaughtExceptionHandler().execute(new Object[0]);
        AppHarness.waitIdle(300, 20000);
        assertNull(KonyMain.getCurrentFormId());
    }
}
