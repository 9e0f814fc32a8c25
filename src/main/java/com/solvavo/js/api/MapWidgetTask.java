package com.solvavo.js.api;

import com.solvavo.vmintf.KonyJavaScriptVM;

/**
 * Deferred call to dispatchMethod, posted to the main thread by MapWidgetLibrary.execute. The
 * return value of the call is discarded; an error goes to the script's uncaught error path.
 */
final class MapWidgetTask implements Runnable {

    private MapWidgetLibrary mapLibrary;
    private int methodIndex;
    private Object[] params;

    MapWidgetTask(MapWidgetLibrary mapWidgetLibrary, int methodIndex, Object[] params) {
        this.mapLibrary = mapWidgetLibrary;
        this.methodIndex = methodIndex;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            this.mapLibrary.dispatchMethod(this.methodIndex, this.params);
        } catch (RuntimeException e) {
            KonyJavaScriptVM.reportError(e);
        }
    }
}
