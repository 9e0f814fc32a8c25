/*
 * Runnable that hands one error table to each error listener of a worker, in registration order,
 * passing the worker as the second execute argument. WorkerThread.dispatchError posts it to the
 * worker's handler.
 */
package app.content;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

final class ErrorDispatchTask implements Runnable {
    private WorkerThread worker;
    private LuaTable table;

    ErrorDispatchTask(WorkerThread worker, LuaTable table) {
        this.worker = worker;
        this.table = table;
    }

    @Override
    public final void run() {
        int size = this.worker.errorListeners.size();
        for (int i = 0; i < size; i++) {
            Function function = this.worker.errorListeners.get(i);
            try {
                function.execute(new Object[]{this.table}, this.worker);
            } catch (Exception e) {
                // A LuaError propagates unchanged, and any other exception becomes LuaError code
                // 605; either one skips the remaining listeners.
                if (e instanceof LuaError) {
                    throw ((LuaError) e);
                }
                throw new LuaError("Error in JavaScript callback invocation at " + e.getMessage(), 605);
            }
        }
    }
}
