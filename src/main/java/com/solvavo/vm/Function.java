/*
 * Wraps a script function so that native code can hold and call it. Every call goes through
 * KonyJavaScriptVM.call, which either runs it now or posts it to the VM thread.
 */
package com.solvavo.vm;

import com.solvavo.vmintf.KonyJavaScriptVM;

/**
 * A script function held by native code. A call from another thread than the VM's is carried to
 * the VM thread and gives no result.
 */
public final class Function {
    /** The script function (a Rhino Function). */
    public final Object fn;

    public Function(Object fn) {
        this.fn = fn;
    }

    public Object[] execute(Object[] args) {
        return execute(args, null);
    }

    /**
     * Calls the function with thisObject as this; the result is the function's value, or null.
     */
    public Object[] execute(Object[] args, Object thisObject) {
        return KonyJavaScriptVM.call(this, args, thisObject);
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal only when they hold the very same script function, which matches
        // the identity hash below.
        return o instanceof Function && ((Function) o).fn == fn;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fn);
    }
}
