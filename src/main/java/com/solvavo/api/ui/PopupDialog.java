/*
 * Builds a dialog without a title whose only content is a padded text view with black text on
 * white, and posts it for showing when asked from any thread.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

/**
 * A popup with a message over the screen, until a touch outside it or Back closes it.
 */
public class PopupDialog extends Dialog {
    public PopupDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, because Android refuses window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.WHITE);
        text.setTextSize(18);
        // Padding of 24 converted by ImageSource.toPixels and used on all four sides.
        int padding = ImageSource.toPixels(24);
        text.setPadding(padding, padding, padding, padding);
        setContentView(text);
        // A Dialog already closes on Back; this also closes it on a touch outside the popup.
        setCanceledOnTouchOutside(true);
    }

    /** Shows the popup from any thread: ShowDialogRunnable shows it on the main thread. */
    public void showOnUiThread() {
        // Posts the request and returns at once; the caller does not wait for the popup to appear.
        KonyMain.post(new ShowDialogRunnable(this));
    }
}
