/*
 * Hosts the app's forms and holds the runtime's process-wide state in static fields. onCreate
 * installs a white FrameLayout as the root, and setCurrentForm swaps the single form view inside
 * it. Start-up is a handshake with the VM thread: if the VM is not ready, the activity sets
 * launchPending. On VM_READY, MainThreadHandler sets vmReady and calls prepareLaunch, startApp and
 * completeLaunch in that order, and startApp sends START_APP through vmController only once.
 * Activity results and start/stop events are passed on to the registered listeners.
 */
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.solvavo.api.ui.KonyAlert;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.VirtualMachine;

import java.util.Properties;
import java.util.Vector;

/**
 * The launcher activity: the screen the app's forms show on, and the runtime's shared state.
 */
public class KonyMain extends Activity {
    public static int mSDKVersion = Build.VERSION.SDK_INT;
    public static int targetSdkVersion = 0;
    public static boolean skipDebugDialog = false;
    public static boolean jsBindingsEnabled = false;
    public static boolean idForAutomationEnabled = false;
    public static boolean automationEnabled = false;
    /** 1: kony.wearable's foreground listeners reach the data layer while the app is on screen. */
    public static int wearableMode = 1;
    /**
     * Shared by the activity, MainThreadHandler and startApp: vmReady is set when VM_READY
     * arrives, and appStarted makes sure START_APP goes out only once.
     */
    public static StartupState startupState = new StartupState();
    /**
     * The activity on screen. onDestroy clears it only if it still points to that instance, so a
     * newer activity keeps its slot.
     */
    static KonyMain actContext = null;
    static Context appContext = null;
    static Handler mainHandler = null;
    static VirtualMachine vm = null;
    static Thread vmThread = null;
    static final VmController vmController = new VmController();
    static Properties appProperties = null;
    static int appMode = 1;
    static int devLang = 0;
    /**
     * Volatile, so a handler set on one thread is seen by a thread that reads it later.
     */
    static volatile Function uncaughtExceptionHandler = null;
    static String currentFormId = null;
    /**
     * Vectors are synchronized for add and remove, and the dispatch loops work on an array
     * snapshot of them.
     */
    static final Vector<ActivityResultListener> activityResultListeners = new Vector<>();
    static final Vector<ActivityLifeCycleListener> lifeCycleListeners = new Vector<>();
    /** The app waits for the runtime to start it. */
    boolean launchPending = false;
    /** The view the app's forms show in. */
    FrameLayout root;

    /** Start-up progress. */
    public static class StartupState {
        volatile boolean vmReady = false;
        boolean appStarted = false;

        public StartupState() {
        }
    }

    /** Told when KonyMain starts and stops. */
    public interface ActivityLifeCycleListener {
        void onStart();

        void onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content is set, which is why this runs
        // ahead of super.onCreate and setContentView.
        if (!ActionBarConfig.isEnabled()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        actContext = this;
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        setContentView(root);
        // If the VM finished first, the app starts now. Otherwise the flag lets MainThreadHandler
        // start it when VM_READY arrives.
        if (startupState.vmReady) {
            startApp();
        } else {
            launchPending = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Iterating a snapshot lets a listener remove itself during the call without disturbing
        // the loop.
        for (ActivityLifeCycleListener listener : lifeCycleListeners.toArray(new ActivityLifeCycleListener[0])) {
            listener.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityLifeCycleListener listener : lifeCycleListeners.toArray(new ActivityLifeCycleListener[0])) {
            listener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer KonyMain may already have replaced actContext; clearing it unconditionally would
        // drop that instance.
        if (actContext == this) {
            actContext = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every listener receives every result; request codes are not filtered here, so each
        // listener must check its own.
        for (ActivityResultListener listener : activityResultListeners.toArray(new ActivityResultListener[0])) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static KonyMain getActContext() {
        return actContext;
    }

    public static KonyMain getActivityContext() {
        return actContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /** Reads what the runtime needs from the app context. */
    public static void prepareContext() {
        // appContext must already be set through setAppContext, or this call has nothing to read
        // from.
        targetSdkVersion = appContext.getApplicationInfo().targetSdkVersion;
    }

    /**
     * Starts the app's script once the VM is ready; before that the activity waits for it.
     */
    public static void startApp() {
        // When the VM is not ready, the request is only remembered on the current activity. If
        // there is no activity, nothing is recorded, and the next onCreate checks vmReady itself.
        if (!startupState.vmReady) {
            if (actContext != null) {
                actContext.launchPending = true;
            }
            return;
        }
        // Both onCreate and VM_READY can get here. For example, if the VM is ready before
        // onCreate, onCreate starts the app, and a later call returns at this check.
        if (startupState.appStarted) {
            return;
        }
        // The flag is set before the message is sent, so a repeated call can never send a second
        // START_APP.
        startupState.appStarted = true;
        Message msg = Message.obtain();
        msg.what = VmThreadHandler.START_APP;
        vmController.sendMessage(msg);
    }

    void prepareLaunch() {
        // Cleared so that a later VM_READY does not start the launch again for this activity.
        launchPending = false;
    }

    void completeLaunch() {
        // startApp has just set appStarted when the VM is ready, so the elapsed time since
        // StartupInitializer.startTimeMillis is logged after a successful start.
        if (startupState.appStarted) {
            KonyApplication.getLogger().log(0, "KonyMain", "App started in "
                    + (System.currentTimeMillis() - StartupInitializer.startTimeMillis) + " ms");
        }
    }

    /** The device failed the security check: the user is told and the app closes. */
    void showSecurityFailure(final Activity activity) {
        KonyAlert alert = new KonyAlert(activity);
        alert.setTitle("Security check failed");
        alert.setMessage("This device does not meet the minimum security requirements for this app.");
        alert.setAlertType(1);
        // Dismissing the alert finishes the activity the alert was shown over.
        alert.setListener(dialog -> activity.finish());
        alert.show();
    }

    public static void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static VmController getVmController() {
        return vmController;
    }

    public static void setVm(VirtualMachine machine) {
        vm = machine;
    }

    public static void setVmThread(Thread thread) {
        vmThread = thread;
    }

    public static int getAppType() {
        // Always 1, whatever the configuration.
        return 1;
    }

    public static void setAppProperties(Properties properties) {
        appProperties = properties;
    }

    public static void setAppMode(int mode) {
        appMode = mode;
    }

    public static int getAppMode() {
        return appMode;
    }

    public static void setDevLang(int lang) {
        devLang = lang;
    }

    public static void setUncaughtExceptionHandler(Function handler) {
        uncaughtExceptionHandler = handler;
    }

    public static Function getUncaughtExceptionHandler() {
        return uncaughtExceptionHandler;
    }

    /** The id of the form on screen, or null. */
    public static String getCurrentFormId() {
        return currentFormId;
    }

    /** Shows the form's view (on the main thread) as the current form; null views clear the screen. */
    public static void setCurrentForm(String formId, View formView) {
        // The id is recorded even when no activity exists; the view is placed only when one does.
        currentFormId = formId;
        if (actContext != null) {
            // Clearing first keeps the root holding at most one form view.
            actContext.root.removeAllViews();
            if (formView != null) {
                actContext.root.addView(formView);
            }
        }
    }

    public static void post(Runnable task) {
        // A new main-looper Handler is made for each call, and the task always runs later, even
        // when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postToUiThread(Runnable task) {
        post(task);
    }

    /** Runs the task now on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable task) {
        // On the main thread the task runs before this returns; from the VM thread it is queued
        // like post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }

    public static void addActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    public static void removeActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.remove(listener);
    }

    public static void addActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        lifeCycleListeners.add(listener);
    }

    public static void removeActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        lifeCycleListeners.remove(listener);
    }
}
