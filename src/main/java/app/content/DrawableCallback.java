/*
 * Callback interface that receives a single Drawable through onDrawable.
 */
package app.content;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawable(Drawable drawable);
}
