/*
 * Gives native code an empty FrameLayout, made like any widget's view, to fill with views of its
 * own.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A place on a form for native code's own views: its view is an empty container.
 */
public class NativeContainerWidget extends LuaWidget {
    public NativeContainerWidget(Object[] props) {
        super(props);
    }

    @Override
    protected View createView(Context context) {
        return new FrameLayout(context);
    }

    /** The container view, that native code puts its views in. */
    public Object[] getContainerView() {
        // getWidget must run on the main thread while this may be called from another thread, so
        // it is run there and waited for. The view comes back as a one-element array.
        return new Object[]{fromUiThread(this::getWidget)};
    }
}
