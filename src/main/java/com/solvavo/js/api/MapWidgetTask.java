package com.solvavo.js.api;

/**
 * Deferred call to dispatchMethod, posted to the main thread by MapWidgetLibrary.execute. The
 * return value of the call is discarded.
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
        this.mapLibrary.dispatchMethod(this.methodIndex, this.params);
    }
}
