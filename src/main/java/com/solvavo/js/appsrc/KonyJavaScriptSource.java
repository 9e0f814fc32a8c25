/*
 * Subclasses return their script text as an array of strings, along with a name for it.
 */
package com.solvavo.js.appsrc;

/**
 * A script that ships inside the app and runs when the VM starts (see runtime.RuntimeRegistry).
 */
public abstract class KonyJavaScriptSource {
    public abstract String[] getSource();

    public abstract String getSourceName();
}
