/*
 * Runnable that WorkerThread.cleanup posts to free the worker's persistent VM handle.
 */
package app.content;

import com.solvavo.vmintf.KonyJSVM;

final class DisposeTask implements Runnable {
    private WorkerThread worker;

    DisposeTask(WorkerThread workerThread) {
        this.worker = workerThread;
    }

    @Override
    public final void run() {
        KonyJSVM.disposePersistent(this.worker.handle);
        // Zeroing the field leaves no stale handle value on the worker after disposal.
        this.worker.handle = 0;
    }
}
