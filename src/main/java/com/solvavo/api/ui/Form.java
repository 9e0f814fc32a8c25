/*
 * Builds the screen-level container. show and destroy log, then ask KonyMain on the UI thread to
 * make this form's view the current one, or to clear it.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import content.FlexContainer;

/**
 * A form: the container of widgets that fills KonyMain's screen while it is shown.
 */
public class Form extends FlexContainer {
    public Form(Object[] props) {
        super(props);
    }

    /** Puts the form on the screen in place of the one there; its "id" becomes the current form's. */
    public void show() {
        KonyApplication.getLogger().log(0, "Form", "Showing form " + getID());
        // A null ID is passed as null, not as the string "null".
        onUiThread(() -> KonyMain.setCurrentForm(getID() == null ? null : getID().toString(), getWidget()));
    }

    /** Takes the form away from the screen. */
    public void destroy() {
        KonyApplication.getLogger().log(0, "Form", "Destroying form " + getID());
        onUiThread(() -> {
            // Clears the current form only when this form's view is attached to a parent. A form
            // not attached leaves the screen unchanged.
            if (getWidget().getParent() != null) {
                KonyMain.setCurrentForm(null, null);
            }
        });
    }
}
