/*
 * Makes a LabelWidget that starts out in WidgetFactory's scaled display type.
 */
package com.solvavo.api.ui;

import android.content.Context;

/**
 * WidgetFactory's scaled label widget: a label widget whose texts shrink to fit their width.
 */
public class ScaledLabelWidget extends LabelWidget {
    public ScaledLabelWidget(Context context) {
        super(context);
        setDisplayType(WidgetFactory.TYPE_SCALED);
    }
}
