/*
 * One method, through which a widget is given the listener it reports to.
 */
package com.solvavo.api.ui;

/**
 * A widget that tells a StateListener of its state changes.
 */
public interface StateHolder {
    void setStateListener(StateListener listener);
}
