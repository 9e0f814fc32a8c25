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

    MapWidgetTask(MapWidgetLibrary mapWidgetLibrary, int i, Object[] objArr) {
        this.mapLibrary = mapWidgetLibrary;
        this.methodIndex = i;
        this.params = objArr;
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
