/*
 * Script worker: the constructor checks the script path, then either starts a ScriptThread or
 * posts a not-found error. Listeners for "message" and "error" are kept in two Vectors and run
 * only through tasks posted to the worker's Handler, which is bound to the creating thread's
 * looper. Data goes to the script thread through sendMessage and comes back through
 * deliverMessage. Errors also climb to the workers that created this one inside their script
 * threads.
 */
package app.content;

import android.os.Handler;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public final class WorkerThread extends KonyJSObject implements WorkerApi {
    private ScriptThread scriptThread;
    private WorkerThread parent;
    /**
     * Read by ErrorDispatchTask when an error is dispatched.
     */
    Vector<Function> errorListeners;
    Handler handler;
    Vector<Function> messageListeners;
    public String scriptPath;

    /**
     * args[0] must be the script path as a String.
     */
    public WorkerThread(Object[] args, long token) {
        this.scriptThread = null;
        this.parent = null;
        this.scriptPath = null;
        this.messageListeners = new Vector<>();
        this.errorListeners = new Vector<>();
        this.handler = new WorkerHandler(this);
        // The handle is created before the path check, so even a rejected worker holds one.
        handle = KonyJSVM.createPersistent(token);
        this.scriptPath = (String) args[0];
        Thread current = Thread.currentThread();
        // A worker created from inside a script thread records that thread's worker as its parent,
        // so its errors also reach the parent's listeners.
        if (current instanceof ScriptThread) {
            this.parent = ((ScriptThread) current).getWorker();
        }
        // Paths ending in ".js" are accepted as they are; any other path must be valid for ScriptPaths
        if (scriptPath == null || scriptPath.trim().length() == 0 || (!scriptPath.endsWith(".js") && !ScriptPaths.isValid(scriptPath))) {
            // Posting instead of dispatching at once lets the caller add error listeners before
            // the task runs on the looper.
            this.handler.post(new ScriptNotFoundTask(this));
            return;
        }
        this.scriptThread = new ScriptThread(this);
        // The new script thread is registered as a child of the script thread that created this
        // worker.
        if (current instanceof ScriptThread) {
            ((ScriptThread) current).childThreads.add(this.scriptThread);
        }
        this.scriptThread.start();
    }

    /**
     * Posts a separate task for this worker and for each ancestor, so each notifies its own
     * listeners. For example, if C was created in B's script thread and B in A's, tasks are posted
     * to C, then B, then A.
     */
    public final void dispatchError(LuaTable data) {
        WorkerThread worker = this;
        while (true) {
            worker.handler.post(new ErrorDispatchTask(worker, data));
            if (worker.parent == null) {
                return;
            }
            worker = worker.parent;
        }
    }

    @Override
    public final void addListener(String event, Function callback) {
        if (event.equals("message")) {
            messageListeners.add(callback);
        } else if (event.equals("error")) {
            errorListeners.add(callback);
        }
    }

    @Override
    public final void sendMessage(Object data) {
        if (scriptThread == null) {
            return;
        }
        scriptThread.postMessage(data);
    }

    /**
     * Null data is dropped; other data reaches the listeners later, through the handler.
     */
    public final void deliverMessage(Object data) {
        if (data == null) {
            return;
        }
        handler.post(new MessageDispatchTask(this, data));
    }

    @Override
    public final boolean canHandle(Object[] params) {
        return false;
    }

    @Override
    public final void removeListener(String event, Function callback) {
        Vector<Function> listeners = null;
        if (event.equals("message")) {
            listeners = this.messageListeners;
        } else if (event.equals("error")) {
            listeners = this.errorListeners;
        }
        // Only the first entry equal to the callback is removed, so a callback added twice stays
        // registered once.
        if (listeners != null && listeners.size() > 0) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                Function function = listeners.get(i);
                if (callback.equals(function)) {
                    listeners.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Disposal of the VM handle runs later, on the handler's looper.
     */
    public final void cleanup() {
        if (this.handler != null) {
            this.handler.post(new DisposeTask(this));
        }
    }

    public final void setHandler(Handler handler) {
        this.handler = null;
    }

    @Override
    public final void setTable(Object key, Object value) {
        super.setTable(key, value);
    }

    @Override
    public final void terminate() {
        if (scriptThread == null) {
            return;
        }
        scriptThread.terminate();
        scriptThread = null;
    }
}
