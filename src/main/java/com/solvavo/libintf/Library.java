/*
 * Declares how a native library is bound into scripts: its namespace, and its method names, whose
 * positions are the indexes execute receives.
 */
package com.solvavo.libintf;

/**
 * A native library for scripts: namespace.method(...) calls execute with the method's position
 * in getMethods(). The result's first value is the call's value; null gives none.
 */
public interface Library {
    Object[] execute(int index, Object[] args);

    String getNameSpace();

    String[] getMethods();
}
