/*
 * Starts the app with a script that drives kony.wearable against the PairedWatch watch, then
 * checks the outcome by searching Robolectric's log for lines the script prints with a "J24 "
 * prefix. Each test follows the same order: AppHarness.start runs the script, PairedWatch sends
 * watch-side messages and capability changes, AppHarness.waitIdle lets the app dispatch them, and
 * only then do the assertions run. Instrumentation stops and starts the activity to show which
 * listeners depend on it. The @After hook stops the harness so every test starts a fresh app.
 */
package com.solvavo.api.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PairedWatch;
import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** kony.wearable through the started app, with the data layer stand-in's watch. */
@RunWith(RobolectricTestRunner.class)
public class WearableTest {
    /**
     * Stopping after each test means the next AppHarness.start never meets listeners or state left
     * by an earlier script.
     */
    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    /**
     * Compares whole messages, not prefixes, so each assertFalse below proves that exactly that
     * line never appeared, including its node and payload parts.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("J24 " + text));
    }

    // J24: data items, messages both ways, nodes, capabilities and the store intent reach the
    // script's listeners and callbacks; foreground listeners stop and start with the activity, the
    // background ones hear events through the listener service; removed listeners hear no more.
    @Test
    public void scriptTalksWithThePairedWatch() throws Exception {
        // With the capability off at start, getCapabilityAsync reports zero nodes ("query viewer
        // 0"); turning it on later must then fire the change listener with one node.
        PairedWatch.setCapability("viewer", false);
        // The data item listener writes the received blob into this folder and reads it back as
        // text, which proves the RawBytes value arrived as the bytes of "xyz".
        File dir = Files.createTempDirectory("wear").toFile();
        // The listeners are added before putDataItem so that the put reaches both data listeners;
        // the second sendMessage names a node id that does not exist.
        KonyMain main = AppHarness.start("var W = kony.wearable; function log(s) { kony.print('J24 ' + s); }\n"
                + "var nodes = W.getConnectedNodes(); log('nodes ' + nodes.length + ' ' + nodes[0].id + ' ' + nodes[0].name);\n"
                + "W.addForegroundDataItemListener(function (path, data, node) {\n"
                + "  var f = new kony.io.File('" + dir + "/blob.txt'); f.write(data.blob);\n"
                + "  log('data ' + path + ' ' + node + ' ' + data.title + ' ' + data.count + ' ' + data.done + ' ' + f.read().text); }, null);\n"
                + "W.addForegroundMessageListener(function (path, payload, node) { log('fg ' + path + ' ' + node + ' ' + payload);\n"
                + "  if (path == '/bye') { W.removeForegroundMessageListener(); W.removeForegroundDataItemListener();\n"
                + "    W.setMessageListener(null); W.setDataItemListener(null); W.removeCapabilityChangeListener('viewer'); } }, null);\n"
                + "W.setDataItemListener(function (path, data, node) { log('bg data ' + path + ' ' + node + ' ' + data.count); });\n"
                + "W.setMessageListener(function (path, payload, node) { log('bg ' + path + ' ' + payload); });\n"
                + "W.addCapabilityChangeListener('viewer', function (name, nodes) { log('changed ' + name + ' ' + nodes.length); }, null);\n"
                + "W.getCapabilityAsync('viewer', function (name, nodes) { log('query ' + name + ' ' + nodes.length); });\n"
                + "W.putDataItem('/note', {title: 'Hi', count: 3, done: true,\n"
                + "  blob: new kony.types.RawBytes(new java.lang.String('xyz').getBytes())}, function (s) { log('put ' + s); });\n"
                + "W.sendMessage('/ping', 'hello', function (s, node) { log('sent ' + s + ' ' + node); });\n"
                + "W.sendMessage('/ping', 'lost', function (s, node) { log('sent ' + s + ' ' + node); }, {nodeId: 'nowhere'});\n"
                + "W.openAppListingInPlayStoreOnRemoteDevice('com.solvavo.app', 'watch', function (r) { log('store ' + r); });");
        // These checks come without waitIdle, so the script's calls and their callbacks must
        // already have logged by the time start returns.
        assertTrue(logged("nodes 1 watch Watch"));
        assertTrue(logged("put 0"));
        // The node is "phone" because the item was put from this side, and the blob reads back as
        // "xyz".
        assertTrue(logged("data /note phone Hi 3 true xyz"));
        assertTrue(logged("bg data /note phone 3"));
        assertTrue(logged("sent 0 watch"));
        // A send to the unknown node gives status 4000, and the callback still receives the node
        // id it was given.
        assertTrue(logged("sent 4000 nowhere"));
        // The last message the watch holds is "/ping hello", which shows the message to "nowhere"
        // never reached it.
        List<MessageEvent> got = PairedWatch.getMessages();
        MessageEvent last = got.get(got.size() - 1);
        assertEquals("/ping hello", last.getPath() + " " + new String(last.getData()));
        assertTrue(logged("store 0"));
        // The store call leaves a remote intent whose data is the market URI built from the
        // package name.
        List<android.content.Intent> opened = PairedWatch.getRemoteIntents();
        assertEquals("market://details?id=com.solvavo.app", String.valueOf(opened.get(opened.size() - 1).getData()));
        assertTrue(logged("query viewer 0"));

        // Events now come from the watch side, so waitIdle is needed before the listeners' lines
        // can be checked.
        PairedWatch.setCapability("viewer", true);
        PairedWatch.sendMessage("/pong", "hi".getBytes());
        AppHarness.waitIdle(300, 20000);
        assertTrue(logged("changed viewer 1"));
        assertTrue(logged("fg /pong watch hi"));
        assertTrue(logged("bg /pong hi"));

        // While the activity is stopped, only the background listener may hear "/away"; the
        // foreground one must stay silent.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(main);
        PairedWatch.sendMessage("/away", null);
        AppHarness.waitIdle(300, 20000);
        assertTrue(logged("bg /away null"));
        assertFalse(logged("fg /away watch null"));
        // After the restart the foreground listener hears messages again.
        instrumentation.callActivityOnStart(main);
        PairedWatch.sendMessage("/back", null);
        AppHarness.waitIdle(300, 20000);
        assertTrue(logged("fg /back watch null"));

        // "/bye" makes the foreground callback remove every listener. After that, neither "/gone"
        // nor the capability turning off may reach any of them.
        PairedWatch.sendMessage("/bye", null);
        AppHarness.waitIdle(300, 20000);
        PairedWatch.sendMessage("/gone", null);
        PairedWatch.setCapability("viewer", false);
        AppHarness.waitIdle(300, 20000);
        assertTrue(logged("fg /bye watch null"));
        // "changed viewer 0" would only be logged if the capability listener were still registered
        // when the capability was turned off.
        assertFalse(logged("fg /gone watch null") || logged("bg /gone null") || logged("changed viewer 0"));
    }

    // J24: a payload that is no text comes to both message listeners as raw bytes; a foreground
    // listener removed while the activity is stopped hears nothing once it starts again.
    @Test
    public void binaryPayloadsAndRemovalWhileStopped() throws Exception {
        // The background listener removes the foreground one when "/off" arrives; the test sends
        // "/off" while the activity is stopped.
        KonyMain main = AppHarness.start("var W = kony.wearable; function log(s) { kony.print('J24 ' + s); }\n"
                + "W.addForegroundMessageListener(function (path, payload) { log('fg ' + path + ' ' + typeof payload); }, null);\n"
                + "W.setMessageListener(function (path, payload) { log('bg ' + path + ' ' + typeof payload);\n"
                + "  if (path == '/off') W.removeForegroundMessageListener(); });");
        // Bytes that are text reach both listeners as a string. A byte array that is not text
        // reaches them as an object.
        PairedWatch.sendMessage("/text", "hi".getBytes());
        PairedWatch.sendMessage("/bin", new byte[]{(byte) 0xff, 0, 7});
        AppHarness.waitIdle(300, 20000);
        assertTrue(logged("fg /text string") && logged("bg /text string"));
        assertTrue(logged("fg /bin object") && logged("bg /bin object"));

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(main);
        // "/off" arrives while the activity is stopped, so only the background listener runs, and
        // it removes the foreground listener at that point.
        PairedWatch.sendMessage("/off", null);
        AppHarness.waitIdle(300, 20000);
        instrumentation.callActivityOnStart(main);
        PairedWatch.sendMessage("/on", null);
        AppHarness.waitIdle(300, 20000);
        // A null payload shows as "object" because typeof null is "object" in JavaScript; only the
        // background line may appear.
        assertTrue(logged("bg /on object"));
        assertFalse(logged("fg /on object"));
    }

    // J24: bad arguments raise the library's errors: 100 for too few, 101 for null or wrong types.
    @Test
    public void badArgumentsRaiseTheLibrarysErrors() throws Exception {
        // Each bad call runs in its own try, and the script records either "none" or the error's
        // name and code. A path without a leading "/" is checked separately by its message.
        AppHarness.start("var W = kony.wearable, out = [];\n"
                + "[function () { W.putDataItem('/a', null); }, function () { W.putDataItem('a', null, null); },\n"
                + " function () { W.putDataItem('/a', {}, null); }, function () { W.putDataItem('/a', null, 'cb'); },\n"
                + " function () { W.sendMessage('/a', 5, null); }, function () { W.addForegroundDataItemListener(null, null); },\n"
                + " function () { W.setMessageListener('x'); }, function () { W.addCapabilityChangeListener(null, function () {}, null); },\n"
                + " function () { W.getCapabilityAsync('viewer', null); },\n"
                + " function () { W.openAppListingInPlayStoreOnRemoteDevice('com.solvavo.app', null, null); }\n"
                + "].forEach(function (call) { try { call(); out.push('none'); } catch (e) { out.push(e.name + ' ' + e.code); } });\n"
                + "try { W.sendMessage('ping', 'x', null); } catch (e) { out.push(e.message); }\n"
                + "alert(out.join('|'));");
        // The first call passes two arguments instead of three, so it gives 100; all the others
        // give 101. The message, including its missing space before "character" and its trailing
        // space, is matched literally.
        assertEquals("Error 100|Error 101|Error 101|Error 101|Error 101|Error 101|Error 101|Error 101|Error 101|Error 101|"
                        + "path argument of kony.wearable.sendMessage() must start with single \"/\" (forward slash)character ",
                shadowOf((AlertDialog) AppHarness.dialog()).getMessage().toString());
    }
}
