/*
 * Static helpers: closing a stream while ignoring failures, forwarding a type conversion, and
 * computing the screen's diagonal in inches from display metrics.
 */
package app.content;

import android.util.DisplayMetrics;

import com.solvavo.android.KonyApplication;

import runtime.LibraryUtils;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
    private StreamUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted and does nothing; an IOException from close is swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** LibraryUtils.convertArgument under the name that com.solvavo.api calls. */
    public static Object convertToType(Object value, int type) {
        return LibraryUtils.convertArgument(value, type);
    }

    public static double getScreenDiagonalInches() {
        DisplayMetrics metrics = KonyApplication.getAppContext().getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give each side in inches, and Pythagoras gives the
        // diagonal. Example: 1080px at 400 dpi is 2.7 inches.
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }
}
