/*
 * Builds, once per process, the registry the VM reads. initialize fills three static collections:
 * native libraries, script class names mapped to their libraries, and preloaded script sources.
 * The getters hand back those same collections. Order matters in each: libraries and sources keep
 * their add order, and classes is a LinkedHashMap, so names keep theirs too. Callers must run
 * initialize before the getters, or they see empty collections.
 */
package runtime;

import app.content.CollectionViewWidget;
import app.content.ImageLibrary;
import app.content.RawBytesLibrary;
import app.content.WorkerLibrary;
import com.solvavo.api.UiLib;
import com.solvavo.ffi.N_andPaymentFFI;
import com.solvavo.ffi.N_andScanFFI;
import com.solvavo.ffi.N_andTbtFFI;
import com.solvavo.ffi.N_ffiSignJS;
import com.solvavo.ffi.N_printFFI;
import com.solvavo.api.wearable.WearableLibrary;
import com.solvavo.ffi.N_reduceImageFFI;
import com.solvavo.js.api.ApplicationLib;
import com.solvavo.js.api.CollectionViewLibrary;
import com.solvavo.js.api.DataStoreLib;
import com.solvavo.api.MvcApi;
import com.solvavo.api.ui.CordovaWebWidget;
import com.solvavo.api.ui.NativeContainerWidget;
import com.solvavo.api.ui.WidgetClass;
import com.solvavo.js.api.CordovaWebWidgetLib;
import com.solvavo.js.api.ExceptionHandlerLib;
import com.solvavo.js.api.FileLib;
import com.solvavo.js.api.GlobalLib;
import com.solvavo.js.api.KonyLib;
import com.solvavo.js.api.NetworkLib;
import com.solvavo.js.api.OSLib;
import com.solvavo.js.appsrc.ConstantsSource;
import com.solvavo.js.appsrc.APMSessionSource;
import com.solvavo.js.api.MvcLibrary;
import com.solvavo.js.api.NativeContainerLibrary;
import com.solvavo.js.api.KeychainLib;
import com.solvavo.js.api.LocalNotificationLibrary;
import com.solvavo.js.api.NotificationSettingsLibrary;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.js.appsrc.PaaSLicenseSource;
import com.solvavo.libintf.Library;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.js.api.MapLibrary;
import com.solvavo.js.api.MapWidgetLibrary;
import com.wellato.binary.utility.JobListenerLib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one list of what the VM offers scripts: libraries by namespace, classes by their script
 * names, and the script sources that run before the app's script, in order.
 */
public final class RuntimeRegistry {
    /**
     * Libraries in registration order; its emptiness is also the already-initialized flag that
     * initialize checks.
     */
    private static final List<Library> libraries = new ArrayList<>();
    /**
     * Script name to library; a name put twice keeps its first place in the order but takes the
     * later library.
     */
    private static final Map<String, Library> classes = new LinkedHashMap<>();
    private static final List<KonyJavaScriptSource> sources = new ArrayList<>();

    private RuntimeRegistry() {
    }

    public static synchronized void initialize() {
        // Because the method is synchronized and returns once libraries is non-empty, a second or
        // concurrent call adds nothing, so no entry is ever registered twice.
        if (!libraries.isEmpty()) {
            return;
        }
        libraries.add(new GlobalLib());
        libraries.add(new ExceptionHandlerLib());
        libraries.add(new UiLib());
        libraries.add(new N_reduceImageFFI());
        // files, images and content sources
        classes.put("kony.io.File", new FileLib());
        classes.put("kony.types.RawBytes", new RawBytesLibrary());
        classes.put("kony.image.createImage", new ImageLibrary());
        // Licence and session tracking: the libraries its script calls, then the script.
        libraries.add(new KonyLib());
        libraries.add(new DataStoreLib());
        libraries.add(new OSLib());
        libraries.add(new ApplicationLib());
        libraries.add(new NetworkLib());
        // The constants script is added before the licence script, and the APM source after both,
        // so sources holds them in that order.
        sources.add(new ConstantsSource());
        sources.add(new PaaSLicenseSource());
        // worker threads
        classes.put("WorkerThread", new WorkerLibrary());
        // APM: the crash reporter's session id (after PaaSLicenseSource)
        sources.add(new APMSessionSource());
        // the app's own native functions (N_reduceImageFFI is above)
        libraries.add(new N_andScanFFI());
        libraries.add(new N_ffiSignJS());
        libraries.add(new N_printFFI());
        libraries.add(new N_andPaymentFFI());
        libraries.add(new N_andTbtFFI());
        // Forms and widgets: new <namespace>(props...) makes a widget (see WidgetClass).
        libraries.add(new MvcLibrary());
        // The widget classes go into the same classes map as the file and worker classes, keyed by
        // their script names.
        MvcApi.registerWidgets(classes);
        WidgetClass.register(classes, new NativeContainerLibrary(), NativeContainerWidget::new);
        WidgetClass.register(classes, new CordovaWebWidgetLib(), CordovaWebWidget::new);
        // wearable data layer: WearableLibrary leaves its namespace to the registrar
        final Library wearable = new WearableLibrary();
        libraries.add(new Library() {
            @Override
            public Object[] execute(int index, Object[] args) {
                return wearable.execute(index, args);
            }

            @Override
            public String getNameSpace() {
                return "kony.wearable";
            }

            @Override
            public String[] getMethods() {
                return wearable.getMethods();
            }
        });
        libraries.add(new KeychainLib());
        libraries.add(new LocalNotificationLibrary());
        libraries.add(new NotificationSettingsLibrary());
        // Maps: kony.map's utilities, and the map widget kony.ui.Map.
        libraries.add(new MapLibrary());
        // The map utilities go in as a library and the map widget as a class, so the two are
        // reached through different lookups.
        WidgetClass.register(classes, new MapWidgetLibrary(), MapWidget::new);
        // Binary data: the JS layer's on-demand binary jobs (kony.sync.pollingThread.listner).
        libraries.add(new JobListenerLib());
        // CollectionView: a sectioned list (app.content.LuaRecyclerSegUI)
        WidgetClass.register(classes, new CollectionViewLibrary(), CollectionViewWidget::new);
    }

    /**
     * Returns the live list, not a copy, as the other getters do with theirs: a change made
     * through it changes the registry for every later caller.
     */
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
