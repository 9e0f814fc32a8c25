/*
 * Pairs a drawable with a padding value for skins. The static helpers convert dp to pixels through
 * the app context's density and load drawables from file paths or file: URIs for the image
 * widgets.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.solvavo.android.KonyApplication;

/**
 * A skin's image: a drawable and the padding that content keeps inside it. Also the size
 * conversion and the image loading that the image widgets share.
 */
public class ImageSource {
    private final Drawable drawable;
    private final int padding;

    public ImageSource(Drawable drawable, int padding) {
        this.drawable = drawable;
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /** A size in dp, in pixels of the screen. */
    public static int toPixels(int dp) {
        // Uses the app context's density. For example, at density 1.5, 5 dp is 7.5 and rounds to 8
        // px.
        return Math.round(dp * KonyApplication.getAppContext().getResources().getDisplayMetrics().density);
    }

    public static int scaleSize(int dp) {
        return toPixels(dp);
    }

    /** The image of a file, given by its path or a file: URI; null when it can't be read. */
    public static Drawable loadDrawable(String path) {
        return Drawable.createFromPath(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
    }
}
