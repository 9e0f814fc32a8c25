/*
 * Adds object creation to Library with defaults: no nested classes, createInstance giving null,
 * and the handle form ignoring the handle. Subclasses override only what they need.
 */
package com.solvavo.libintf;

/**
 * A library that makes script objects: its methods act on the object, passed as args[0].
 */
public abstract class JSLibrary implements Library {
    /** Classes nested under this library's namespace. */
    public Library[] getClasses() {
        return null;
    }

    public Object createInstance(Object[] args) {
        return null;
    }

    /**
     * Makes the object for new; handle names the script object that will hold it.
     */
    public Object createInstance(Object[] args, long handle) {
        return createInstance(args);
    }
}
