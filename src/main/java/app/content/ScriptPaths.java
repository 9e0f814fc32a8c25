/*
 * Checks for a script by opening and closing it; any IOException counts as the script being
 * absent.
 */
package app.content;

import com.solvavo.android.AppResources;

import java.io.IOException;

/**
 * Script paths of the app (see AppResources.openScript).
 */
public final class ScriptPaths {
    private ScriptPaths() {
    }

    /** Whether the app has a script file at path. */
    public static boolean isValid(String path) {
        try {
            // The stream is closed at once, since only the open matters.
            AppResources.openScript(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
