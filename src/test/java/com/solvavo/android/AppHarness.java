package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part for tests and the run command: starts KonyMain with a script in place of
 * the app's script, waits until the app is quiet, saves the screen, and stops the runtime.
 */
public final class AppHarness {
    private AppHarness() {
    }

    /** Writes a script file (in a new folder, beside any others written there). */
    public static File script(File dir, String name, String source) throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("scripts").toFile();
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Starts the app with the script source as its script and waits until it is quiet. */
    public static KonyMain start(String source) throws IOException {
        return start(script(null, "app.js", source), 300, 20000);
    }

    public static KonyMain start(File script, long quietMillis, long maxMillis) {
        System.setProperty(AppResources.SCRIPT_SETTING, script.getAbsolutePath());
        DeviceHost.prepare();
        // The device's key store and its alarms that go off.
        // The provider is the JVM's, shared by the test sandboxes: each start puts in its own.
        java.security.Security.removeProvider("AndroidKeyStore");
        java.security.Security.addProvider(new keystore.AndroidKeyStoreProvider());
        org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true);
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        waitIdle(quietMillis, maxMillis);
        return main;
    }

    /**
     * Runs the main looper (its clock kept with real time) until the app has started and neither
     * the main thread nor the VM thread has had work for quietMillis.
     */
    public static void waitIdle(long quietMillis, long maxMillis) {
        long start = System.currentTimeMillis();
        long quietSince = start;
        long clock = start;
        while (System.currentTimeMillis() - start < maxMillis) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            long tick = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tick - clock));
            clock = tick;
            busy |= startServices();
            busy |= !KonyMain.startupState.appStarted || !vmIdle();
            busy |= DeviceHost.step();
            // What the VM thread posted while it was checked runs before the wait may end.
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
            } else if (now - quietSince >= quietMillis) {
                return;
            }
        }
    }

    /** The services that the app started, by class name: one instance each, as the system keeps. */
    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private static int lastStartId;

    /** Does the system's part for started services: each intent goes to its service's onStartCommand. */
    @SuppressWarnings("unchecked")
    private static boolean startServices() {
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            service.withIntent(intent).startCommand(0, ++lastStartId);
            started = true;
        }
        return started;
    }

    private static boolean vmIdle() {
        StartupInitializer.LooperThread thread = StartupInitializer.vmThread;
        Handler handler = thread == null ? null : thread.mHandler;
        if (handler == null) {
            return false;
        }
        CountDownLatch done = new CountDownLatch(1);
        handler.post(done::countDown);
        try {
            return done.await(10, TimeUnit.MILLISECONDS) && handler.getLooper().getQueue().isIdle();
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Saves a PNG of the activity and the dialog on it (needs the NATIVE graphics mode). */
    public static void savePng(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View view = dialog.getWindow().getDecorView();
            view.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Ends the runtime, so that the next test's app starts anew. */
    public static void stop() throws InterruptedException {
        DeviceHost.stop();
        StartupInitializer.LooperThread thread = StartupInitializer.vmThread;
        if (thread != null) {
            while (thread.mHandler == null && thread.isAlive()) {
                Thread.sleep(5);
            }
            if (thread.mHandler != null) {
                thread.mHandler.getLooper().quit();
            }
            thread.join(5000);
        }
        StartupInitializer.vmThread = null;
        services.clear();
        StartupInitializer.mainHandler = null;
        StartupInitializer.vmInterface = null;
        KonyMain.uncaughtExceptionHandler = null;
        KonyMain.actContext = null;
        KonyMain.currentFormId = null;
        KonyMain.activityResultListeners.clear();
        KonyMain.lifeCycleListeners.clear();
        System.clearProperty(AppResources.SCRIPT_SETTING);
    }
}
