/*
 * Holds the script's application callbacks and runs them from KonyMain's lifecycle.
 * setApplicationCallbacks stores the functions and registers this object as a lifecycle listener,
 * and onStart and onStop then call them. The inBackground flag makes onforeground run only on a
 * start that follows a stop. postappinit is kept in a static field because the static postAppInit
 * reads it.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Namespace is kony.application. Index 0 gives the form on screen (null when there is none), 1
 * the application mode (KonyMain.setAppMode's number, as the script's constants give it), 2 sets
 * the callbacks onforeground, onbackground and onappterminate, which KonyMain's start and stop
 * call, 3 sets the initialization events, of which postappinit runs once the app's script has run.
 */
public final class ApplicationLib implements Library, KonyMain.ActivityLifeCycleListener {
    private static String[] supportedMethods = {"getCurrentForm", "getApplicationMode", "setApplicationCallbacks",
            "setApplicationInitializationEvents"};
    /**
     * Static and cleared when it runs, so each event that is set fires at most once.
     */
    private static Function postAppInit = null;
    private Function onForeground = null;
    private Function onBackground = null;
    private Function onAppTerminate = null;
    /** KonyMain has stopped, so its next start brings the app to the foreground. */
    private boolean inBackground = false;

    public ApplicationLib() {
    }

    public final Object[] execute(int index, Object[] args) {
        switch (index) {
            case 0: { // getCurrentForm
                String id = KonyMain.getCurrentFormId();
                if (id == null) {
                    return null;
                }
                LuaTable form = new LuaTable();
                form.setTable("id", id);
                return new Object[]{form};
            }
            case 1: // getApplicationMode
                // Cast to double because script numbers are doubles.
                return new Object[]{(double) KonyMain.getAppMode()};
            case 2: { // setApplicationCallbacks(events)
                // A missing or non-table argument clears all three callbacks.
                LuaTable events = args.length > 0 && args[0] instanceof LuaTable ? (LuaTable) args[0] : new LuaTable();
                // A value that is not a function becomes null, so that callback is skipped.
                onForeground = function(events.getTable("onforeground"));
                onBackground = function(events.getTable("onbackground"));
                onAppTerminate = function(events.getTable("onappterminate"));
                // Removing before adding keeps this object registered once, however often the
                // callbacks are set.
                KonyMain.removeActivityLifeCycleListener(this);
                KonyMain.addActivityLifeCycleListener(this);
                break;
            }
            case 3: // setApplicationInitializationEvents(events)
                // A missing argument, a non-table argument or a missing postappinit field clears
                // any pending event.
                postAppInit = args.length > 0 && args[0] instanceof LuaTable
                        ? function(((LuaTable) args[0]).getTable("postappinit")) : null;
                break;
            default:
                break;
        }
        return null;
    }

    private static Function function(Object value) {
        return value instanceof Function ? (Function) value : null;
    }

    /**
     * The app's script has run: postappinit, where one is set, runs once.
     */
    public static void postAppInit() {
        // Cleared before running, so a second call, or one made from inside the event, does
        // nothing.
        Function event = postAppInit;
        postAppInit = null;
        if (event != null) {
            event.execute(new Object[0]);
        }
    }

    @Override
    public void onStart() {
        // On the first start inBackground is still false, so onforeground is skipped. After a stop
        // it runs, and then the flag resets.
        if (inBackground && onForeground != null) {
            onForeground.execute(new Object[0]);
        }
        inBackground = false;
    }

    /** KonyMain stops: the app goes to the background, and ends when KonyMain is finishing. */
    @Override
    public void onStop() {
        inBackground = true;
        if (onBackground != null) {
            onBackground.execute(new Object[0]);
        }
        // onappterminate runs only when the activity is finishing, after onbackground in the same
        // stop. A stop that is not finishing leaves the app free to return.
        KonyMain main = KonyMain.getActContext();
        if (main != null && main.isFinishing() && onAppTerminate != null) {
            onAppTerminate.execute(new Object[0]);
        }
    }

    public final String getNameSpace() {
        return "kony.application";
    }

    public final String[] getMethods() {
        return supportedMethods;
    }
}
