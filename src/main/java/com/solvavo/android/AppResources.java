/*
 * Locates the app's files: a properties file in internal storage, and scripts either beside the
 * file named by a system property or in the assets' js folder. readText reads a stream fully as
 * UTF-8 and always closes it.
 */
package com.solvavo.android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.content.StreamUtils;

/**
 * The app's files outside the code: properties and scripts.
 */
public final class AppResources {
    /** The app's own script, in the assets' js folder. */
    static final String APP_SCRIPT = "app.js";
    /** A setting that names a script file to run in place of the app's own script. */
    static final String SCRIPT_SETTING = "app.script";

    /**
     * The properties of an app whose bundle was put in the app's files (app type 3), or null.
     */
    static InputStream openPropertiesStream() throws IOException {
        File file = new File(KonyApplication.getAppContext().getFilesDir(), "application.properties");
        // Returns null rather than throwing when the file is absent.
        return file.exists() ? new FileInputStream(file) : null;
    }

    /** The name of the script that starts the app. */
    static String appScriptName() {
        String path = System.getProperty(SCRIPT_SETTING);
        // Only the file name of the setting is kept. Example: a setting of dir/main.js gives
        // main.js.
        return path == null ? APP_SCRIPT : new File(path).getName();
    }

    /**
     * Opens a script of the app: beside the file that the app.script setting names, else in the
     * assets' js folder.
     */
    public static InputStream openScript(String name) throws IOException {
        String path = System.getProperty(SCRIPT_SETTING);
        if (path != null) {
            // The parent of the absolute path is used, so a relative setting resolves from the
            // working directory. Example: setting dir/main.js and name util.js open dir/util.js.
            return new FileInputStream(new File(new File(path).getAbsoluteFile().getParentFile(), name));
        }
        return KonyApplication.getAppContext().getAssets().open("js/" + name);
    }

    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Loops until read stops returning bytes, at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are read, so a multi-byte character split across
            // buffers stays intact.
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            // The stream is closed even when reading fails, and a failing close is ignored.
            StreamUtils.closeQuietly(in);
        }
    }
}
