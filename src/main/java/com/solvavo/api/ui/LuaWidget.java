package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.js.api.KonyJSObject;

/**
 * The base of widgets: a script object whose property table describes the widget.
 */
public class LuaWidget extends KonyJSObject {
    /** The widget's state while it is being restored. */
    public static final int KONY_WIDGET_RESTORE = 1;
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    /** The widget's state. */
    public int akn = 0;

    /** The widget's type and properties, as alert(widget) shows them. */
    public String getPropertiesInfo() {
        return getClass().getSimpleName() + " " + table;
    }

    /** The Android view that the widget shows; a widget that shows one gives it. */
    public View getWidget() {
        return null;
    }
}
