/*
 * Runnable that wraps a value in a one-entry table under key "data" and passes it to each message
 * listener of the worker in registration order. WorkerThread.deliverMessage posts it to the
 * worker's handler.
 */
package app.content;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

final class MessageDispatchTask implements Runnable {
    private WorkerThread worker;
    private Object data;

    MessageDispatchTask(WorkerThread worker, Object data) {
        this.worker = worker;
        this.data = data;
    }

    @Override
    public final void run() {
        // All listeners share this one table, so a change made by one listener is seen by the
        // later ones.
        LuaTable t = new LuaTable(0, 1);
        t.setTable("data", this.data);
        int size = this.worker.messageListeners.size();
        for (int i = 0; i < size; i++) {
            Function function = this.worker.messageListeners.get(i);
            try {
                function.execute(new Object[]{t}, this.worker);
            } catch (Exception e) {
                if (e instanceof LuaError) {
                    throw ((LuaError) e);
                }
                throw new LuaError("Error in JavaScript callback invocation at " + e.getMessage(), 605);
            }
        }
    }
}
