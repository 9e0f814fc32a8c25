/*
 * Defines the int codes that tell StateListener which state changed. A class with a private
 * constructor holds them.
 */
package com.solvavo.api.ui;

/**
 * The codes of the state changes that StateListener hears.
 */
public final class EventCodes {
    /** The selected item's index changed; the value is the index as a Double. */
    public static final int SELECTED_INDEX = 1;

    private EventCodes() {
    }
}
