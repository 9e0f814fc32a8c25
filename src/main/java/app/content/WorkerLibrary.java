/*
 * Script class for workers: construction builds a WorkerThread from the script's arguments. Each
 * method call reaches execute with the instance first and the script's arguments after it, and is
 * dispatched by its index in methods.
 */
package app.content;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;

/**
 * The script class WorkerThread: new WorkerThread(scriptPath) runs the script on a worker thread
 * (see ScriptThread); its objects have addEventListener(event, fn) and removeEventListener(event,
 * fn) for "message" ({data}) and "error" ({message}), postMessage(data) and terminate().
 */
public final class WorkerLibrary extends JSLibrary {
    /**
     * The order fixes the indexes execute switches on: 0 adds a listener, 1 removes one, 2 posts,
     * and anything else terminates.
     */
    private static final String[] methods = {"addEventListener", "removeEventListener", "postMessage", "terminate"};

    @Override
    public Object createInstance(Object[] args, long handle) {
        return new WorkerThread(args, handle);
    }

    @Override
    public Object[] execute(int index, Object[] args) {
        WorkerApi worker = (WorkerApi) args[0];
        if (index == 0) {
            worker.addListener((String) args[1], (Function) args[2]);
        } else if (index == 1) {
            worker.removeListener((String) args[1], (Function) args[2]);
        } else if (index == 2) {
            // postMessage with no argument sends null.
            worker.sendMessage(args.length > 1 ? args[1] : null);
        } else {
            worker.terminate();
        }
        return null;
    }

    @Override
    public String getNameSpace() {
        return "WorkerThread";
    }

    @Override
    public String[] getMethods() {
        return methods;
    }
}
