/*
 * One callback, which a StateHolder calls with a code and the new value.
 */
package com.solvavo.api.ui;

/**
 * Hears a widget's state changes: the code (EventCodes) and the new value.
 */
public interface StateListener {
    void updateState(int code, Object value);
}
