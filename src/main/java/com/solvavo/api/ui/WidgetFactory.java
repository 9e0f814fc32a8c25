/*
 * Maps a widget type constant to a new Widget for the given context; any type other than the three
 * named ones yields a BasicWidget.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Build;

import com.solvavo.android.KonyMain;

public final class WidgetFactory {
    public static int TYPE_BASIC = 1;
    public static int TYPE_PHOTO = 2;
    public static int TYPE_EXTENDED = 3;
    public static int TYPE_SCALED = 4;

    public static Widget createWidget(Context context, int type) {
        if (type == TYPE_PHOTO) {
            return new PhotoWidget(context);
        } else if (type == TYPE_BASIC) {
            return new LabelWidget(context);
        } else if (type == TYPE_SCALED) {
            // Below ECLAIR_MR1, a LabelWidget set to the scaled display type is returned instead
            // of ScaledLabelWidget.
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.ECLAIR_MR1) {
                return new ScaledLabelWidget(context);    
            } else {
                LabelWidget label = new LabelWidget(context);
                label.setDisplayType(WidgetFactory.TYPE_SCALED);
                return label;   
            }
        } else {
            return new BasicWidget(context);
        }
    }

}
