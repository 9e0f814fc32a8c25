package runtime;

import com.solvavo.api.UiLib;
import com.solvavo.ffi.N_reduceImageFFI;
import com.solvavo.js.api.ExceptionHandlerLib;
import com.solvavo.js.api.GlobalLib;
import com.solvavo.js.api.KeychainLib;
import com.solvavo.js.api.LocalNotificationLibrary;
import com.solvavo.js.api.NotificationSettingsLibrary;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.libintf.Library;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one list of what the VM offers scripts: libraries by namespace, classes by their script
 * names, and the script sources that run before the app's script, in order.
 */
public final class RuntimeRegistry {
    private static final List<Library> libraries = new ArrayList<>();
    private static final Map<String, Library> classes = new LinkedHashMap<>();
    private static final List<KonyJavaScriptSource> sources = new ArrayList<>();

    private RuntimeRegistry() {
    }

    public static synchronized void initialize() {
        if (!libraries.isEmpty()) {
            return;
        }
        libraries.add(new GlobalLib());
        libraries.add(new ExceptionHandlerLib());
        libraries.add(new UiLib());
        libraries.add(new N_reduceImageFFI());
        libraries.add(new KeychainLib());
        libraries.add(new LocalNotificationLibrary());
        libraries.add(new NotificationSettingsLibrary());
    }

    public static List<Library> getLibraries() {
        return libraries;
    }

    public static Map<String, Library> getClasses() {
        return classes;
    }

    public static List<KonyJavaScriptSource> getSources() {
        return sources;
    }
}
