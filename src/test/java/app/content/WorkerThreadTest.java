package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.solvavo.android.AppHarness;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WorkerThread, through the started app's VM and a worker script beside the app's. */
@RunWith(RobolectricTestRunner.class)
public class WorkerThreadTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    // J8: a message answered with a computed value, a worker's error to the "error" listener (not
    // to the app's handler), terminate, and scripts that are not there.
    @Test
    public void workerAnswersReportsErrorsAndEnds() throws Exception {
        AppHarness.script(tmp.getRoot(), "square.js", "addEventListener('message', function (e) {\n"
                + "  if (e.data.n < 0) throw new Error('negative ' + e.data.n);\n"
                + "  postMessage(e.data.n * e.data.n);\n"
                + "});");
        AppHarness.start(AppHarness.script(tmp.getRoot(), "app.js", "var out = [];\n"
                + "function show(s) { out.push(s); if (out.length == 4) alert(out.sort().join('|')); }\n"
                + "kony.lang.setUncaughtExceptionHandler(function (e) { show('app handler ' + e.message); });\n"
                + "var w = new WorkerThread('square.js');\n"
                + "w.addEventListener('message', function (e) { show('message ' + e.data + ' ' + (this === w)); });\n"
                + "w.addEventListener('error', function (e) { show('error ' + e.message); w.terminate(); });\n"
                + "w.postMessage({n: 7}); w.postMessage({n: -1});\n"
                + "new WorkerThread('missing.js').addEventListener('error', function (e) { show('missing.js ' + e.message); });\n"
                + "new WorkerThread('').addEventListener('error', function (e) { show('empty ' + e.message); });"), 300, 20000);
        assertEquals("empty WorkerThread: InvalidParameter. WorkerThread script not found|error negative -1|message 49 true"
                        + "|missing.js WorkerThread: InvalidParameter. WorkerThread script not found",
                shadowOf((AlertDialog) AppHarness.dialog()).getMessage().toString());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("WorkerThread (square|missing)\\.js")) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
