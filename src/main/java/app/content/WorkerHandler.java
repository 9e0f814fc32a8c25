/*
 * Handler that forwards messages with what 1 or 7 to the VM controller; on what 6 it removes
 * pending what-1 messages whose obj matches.
 */
package app.content;

import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyMain;

final class WorkerHandler extends Handler {
    private WorkerThread worker = null;

    WorkerHandler(WorkerThread worker) {
        this.worker = worker;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1 || msg.what == 7) {
            KonyMain.getVmController().sendMessage(msg);
        } else if (msg.what == 6) {
            this.worker.handler.removeMessages(1, msg.obj);
        }
    }
}
