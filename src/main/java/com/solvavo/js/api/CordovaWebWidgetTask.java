/*
 * Runs one CordovaWebWidgetLib call when posted to the UI thread, storing the static dispatch
 * output in the owner's result field.
 */
package com.solvavo.js.api;

final class CordovaWebWidgetTask implements Runnable {

    private int index;
    private Object[] args;
    private CordovaWebWidgetLib owner;

    CordovaWebWidgetTask(CordovaWebWidgetLib owner, int index, Object[] args) {
        this.owner = owner;
        this.index = index;
        this.args = args;
    }


    @Override
    public final void run() {
        owner.result = CordovaWebWidgetLib.dispatch(index, args);
    }
}
