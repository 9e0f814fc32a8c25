/*
 * Reads integer settings from the app's application.properties asset, loading the file on the
 * first call and keeping it for the life of the process.
 */
package app.content;

import com.solvavo.android.KonyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings of its asset application.properties, read once.
 */
public final class ConfigStore {
    private static Properties settings;

    private ConfigStore() {
    }

    /** The setting as a number; 0 when it is not set or no number. */
    public static synchronized long getLong(String key) {
        // A missing file leaves an empty set that is kept, so the file is not opened again and
        // every key gives 0.
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = KonyApplication.getAppContext().getAssets().open("application.properties")) {
                settings.load(in);
            } catch (IOException e) {
                KonyApplication.getLogger().log(0, "ConfigStore", "No application.properties: " + e);
            }
        }
        try {
            // Surrounding spaces are trimmed: " 42 " gives 42, while "4.5" or "abc" give 0.
            return Long.parseLong(settings.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
