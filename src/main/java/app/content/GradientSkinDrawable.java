/*
 * Maps a skin's angle to the nearest lower 45-degree GradientDrawable orientation; color positions
 * apply only from API 29, and older systems spread the colors evenly.
 */
package app.content;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;

/**
 * A skin's gradient: colors at the given positions (0 to 1), along the angle in degrees (0 left
 * to right, 90 bottom to top, in steps of 45).
 */
public class GradientSkinDrawable extends GradientDrawable {
    public GradientSkinDrawable(int angle, int[] colors, float[] positions) {
        // The orientations run clockwise from TOP_BOTTOM. Examples: 0 gives (270 / 45) = 6,
        // LEFT_RIGHT; 315 gives floorMod(-1, 8) = 7, TL_BR; 20 truncates 250 / 45 to 5, BL_TR.
        super(Orientation.values()[Math.floorMod((270 - angle) / 45, 8)], colors);
        if (Build.VERSION.SDK_INT >= 29) {
            setColors(colors, positions);
        }
    }
}
