/*
 * Runs a worker's script on its own looper thread. Once the looper is ready, it reads the script,
 * builds a fresh VM with the registry's libraries plus this object, and runs the script. A missing
 * script posts a not-found task to the worker's handler and quits the thread. Messages for the
 * script are posted to this looper, so the script's listeners always run on the worker thread.
 * Messages from the script and uncaught errors go back through the worker, and terminate ends
 * child workers before this thread.
 */
package app.content;

import android.os.Handler;
import android.os.HandlerThread;

import com.solvavo.android.AppResources;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.VirtualMachine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import runtime.RuntimeRegistry;

/**
 * A worker's thread: runs the worker's script in a script VM of its own, with the app's libraries
 * and two globals of the worker, postMessage(data) (to the worker's "message" listeners) and
 * addEventListener("message", fn) (fn gets {data} for each message the worker is sent). An error
 * that the script does not catch goes to the worker's "error" listeners.
 */
final class ScriptThread extends HandlerThread implements Library, ErrorListener {
    /**
     * The order sets the indexes: execute treats index 0 as postMessage and any other index as
     * addEventListener.
     */
    private static final String[] methods = {"postMessage", "addEventListener"};
    /**
     * Threads of workers started from this script; terminate ends each one before quitting this
     * thread.
     */
    final Vector<ScriptThread> childThreads = new Vector<>();
    /**
     * Listeners are copied to an array before each dispatch, so a listener that registers another
     * one does not disturb the loop in progress.
     */
    private final Vector<Function> messageListeners = new Vector<>();
    private final WorkerThread worker;

    ScriptThread(WorkerThread worker) {
        super("WorkerThread " + worker.scriptPath);
        this.worker = worker;
    }

    WorkerThread getWorker() {
        return worker;
    }

    @Override
    protected void onLooperPrepared() {
        String source;
        try {
            source = AppResources.readText(AppResources.openScript(worker.scriptPath));
        } catch (IOException e) {
            worker.handler.post(new ScriptNotFoundTask(worker));
            quit();
            return;
        }
        VirtualMachine vm = KonyJavaScriptVM.createWorkerVm();
        vm.setErrorListener(this);
        // Adding to a copy leaves the registry's own list unchanged.
        List<Library> libraries = new ArrayList<>(RuntimeRegistry.getLibraries());
        // This object supplies the script's global postMessage and addEventListener, under the
        // empty namespace.
        libraries.add(this);
        vm.init(libraries, RuntimeRegistry.getClasses());
        // The script runs on this thread, so everything it registers belongs to this looper.
        vm.runScript(source, worker.scriptPath);
    }

    /** The script's "message" listeners get {data: data} on this thread. */
    void postMessage(Object data) {
        // One event table is built on the caller's thread and handed to every listener.
        LuaTable event = new LuaTable(0, 1);
        event.setTable("data", data);
        // If the thread has started, getLooper waits until the looper exists, so a message sent
        // right after start still lands on this thread's queue.
        new Handler(getLooper()).post(() -> {
            for (Function listener : messageListeners.toArray(new Function[0])) {
                listener.execute(new Object[]{event});
            }
        });
    }

    /**
     * Ends the workers this one started, then this thread once its current work is done; what is
     * still queued for it is dropped.
     */
    void terminate() {
        for (ScriptThread child : childThreads.toArray(new ScriptThread[0])) {
            child.getWorker().terminate();
        }
        quit();
        worker.cleanup();
    }

    @Override
    public Object[] execute(int index, Object[] args) {
        if (index == 0) {
            // A postMessage call with no argument sends null.
            worker.deliverMessage(args.length > 0 ? args[0] : null);
        } else if (args.length > 1 && "message".equals(args[0]) && args[1] instanceof Function) {
            messageListeners.add((Function) args[1]);
        }
        return null;
    }

    @Override
    public String getNameSpace() {
        return "";
    }

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public void onLuaError(LuaError error) {
        onError(error.getErrorCode(), error);
    }

    @Override
    public void onError(int code, Throwable th) {
        LuaTable table = new LuaTable(0, 1);
        // Listeners get a table with only the throwable's message; the error code is not passed
        // on.
        table.setTable("message", th.getMessage());
        worker.dispatchError(table);
    }
}
