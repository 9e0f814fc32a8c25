/*
 * Runnable posted when a worker's script path is rejected; it routes a fixed error message through
 * dispatchError.
 */
package app.content;

import com.solvavo.vm.LuaTable;

final class ScriptNotFoundTask implements Runnable {
    private WorkerThread worker;

    ScriptNotFoundTask(WorkerThread worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        LuaTable t = new LuaTable(0, 1);
        t.setTable("message", "WorkerThread: InvalidParameter. WorkerThread script not found");
        this.worker.dispatchError(t);
    }
}
