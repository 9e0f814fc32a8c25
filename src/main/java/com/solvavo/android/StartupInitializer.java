/*
 * Drives application startup through mostly static state that is shared with KonyMain and
 * KonyApplication. init records timing, loads application.properties into that shared
 * configuration and starts LibraryLoaderTask on a background thread, which later posts
 * MainThreadTask to the main looper. Non-protected builds call startRuntime at once; "protected"
 * builds leave it to MainThreadTask. startRuntime creates the main-thread handler and the
 * scripting VM for the configured language, and runs that VM on a LooperThread. loadAppProperties
 * must run before startRuntime so that devLang is set; VM and Lua errors end in onError.
 */
package com.solvavo.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.wellato.library.KonyLibrary;
import com.solvavo.api.CryptoSettings;
import com.solvavo.api.location.LocationSettings;
import com.solvavo.api.ui.KonyAlert;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.VirtualMachine;
import com.solvavo.vmintf.VmFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import runtime.AppInfo;
import runtime.HttpsCertificatePolicy;
import runtime.RuntimeRegistry;
import app.content.StreamUtils;
import runtime.WebCertificatePolicy;

public final class StartupInitializer implements ErrorListener {
    /**
     * Status codes 0, 1 and 2; init sets initState to 1, the same value as statusReady.
     */
    public static int statusIdle = 0;
    public static int statusReady = 1;
    public static int statusLoading = 2;
    public static boolean isLibrary = false;
    public static AppInfo appInfo = null;
    public static boolean initStarted = false;
    /**
     * Passed to KonyLibrary.reportError when the security check fails in library mode.
     */
    public static int libraryErrorCode = -1;
    public static Long startTimeMillis = 0L;
    static String TAG = "KonyStartupInitializer";
    /**
     * Null until loadAppProperties runs; it is replaced by the tab variant on tablets, and
     * LibraryLoaderTask reads BUILD from it.
     */
    static Properties properties = null;
    /**
     * Non-null once startRuntime has built the VM thread, which stops it from being built a second
     * time.
     */
    static LooperThread vmThread = null;
    static Handler mainHandler = null;
    static VirtualMachine vmInterface = null;
    static boolean rootCheckDone = false;
    private static StartupInitializer instance = null;
    /**
     * Stays 0 until init sets it to 1.
     */
    private static int initState;
    /**
     * 1 means native, 2 mixed and 3 wrapper, taken from the AppMode property; the default is
     * native.
     */
    private static int appMode = 1;
    /**
     * Set from the DevLang property, or to LANG_JS when reading the properties fails before
     * DevLang is read.
     */
    private static int devLang;

    public static StartupInitializer getInstance() {
        if (instance == null) {
            instance = new StartupInitializer();
        }
        return instance;
    }

    public static void preloadResources() {
    }

    /**
     * Each call starts a new thread with a new LibraryLoaderTask, so each call posts its own
     * MainThreadTask.
     */
    private void startLoaderThread() {
        new Thread(new LibraryLoaderTask(this)).start();
    }

    public static int getInitState() {
        return initState;
    }

    public static void warmUpEngine() {
    }

    public static void prepareRuntime() {
    }

    @Override
    public final void onLuaError(LuaError luaError) {
        // A null error is ignored; otherwise its code and the error itself go to onError.
        if (luaError != null) {
            int errorCode = luaError.getErrorCode();
            onError(errorCode, luaError);
        }
    }

    protected final void startRuntime() {
        // Can be reached both from init and from MainThreadTask, so the handler and a fresh
        // StartupState are created only on the first call.
        if (this.mainHandler == null) {
            KonyMain.startupState = new KonyMain.StartupState();
            mainHandler = new MainThreadHandler(this);
            KonyMain.setMainHandler(mainHandler);
        }
        if (!KonyApplication.isSecurityCheckFailed()) {
            // The same guard makes VM creation one-time across both callers.
            if (vmThread == null) {
                vmInterface = VmFactory.createVm(devLang);
                // If createVm returns null, the LooperThread still starts, but no VM or error
                // listener is registered.
                if (vmInterface != null) {
                    KonyMain.setVm(vmInterface);
                    vmInterface.setErrorListener(this);
                }
                vmThread = new LooperThread();
                // Exceptions that escape the VM thread go to VmUncaughtExceptionHandler rather
                // than the handler captured in the LooperThread constructor.
                vmThread.setUncaughtExceptionHandler(new VmUncaughtExceptionHandler(this));
                KonyMain.setVmThread(vmThread);
                vmThread.start();
            }
        } else if (isLibrary) {
            Exception exc = new Exception("This device does not meet the minimum security requirements for this library.Please contact the library publisher for more details");
            KonyLibrary.reportError(libraryErrorCode, exc);
        }
    }

    final void loadAppProperties() {
        InputStream in = null;
        String DevLangProperty = null;
        // The preload thread runs at the same time as the property parsing below.
        new Thread(new PreloadTask(this)).start();

        try {
            // App type 3 reads its properties from AppResources; if that stream is null, or for
            // any other type, the bundled asset is used.
            if (KonyMain.getAppType() == 3) {
                in = AppResources.openPropertiesStream();
            }
            if (in == null) {
                in = KonyApplication.getAppContext().getAssets().open("application.properties");
            }
            properties = new Properties();
            properties.load(in);
            String appVariantTablet = properties.getProperty("isUniversalApp");

            boolean isTabDevice = false;
            if(appVariantTablet != null && appVariantTablet.trim().equals("true")) {
                KonyApplication.isUniversalApp = true;
                // A tablet needs isUniversalApp "true" and a diagonal at least
                // tabDefaultDiagonalInches; because the test is >=, a diagonal equal to the
                // threshold counts as a tablet.
                if (StreamUtils.getScreenDiagonalInches() >= KonyApplication.tabDefaultDiagonalInches) {
                    KonyApplication.isTabletDevice = true;
                    isTabDevice = true;
                }
            }
            // The first stream is closed and the whole Properties object is replaced, so keys
            // present only in the phone file are not seen on tablets.
            if (isTabDevice) {
                StreamUtils.closeQuietly(in);
                in = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
                properties = new Properties();
                properties.load(in);
            }

            // Published after the tablet swap so that KonyMain gets the final set.
            KonyMain.setAppProperties(properties);
            String buildProp = properties.getProperty("BUILD");
            // SkipDebugDialog is honoured only when BUILD is "debug"; AutomationEnabled below sets
            // skipDebugDialog whatever the build is.
            if(buildProp != null && buildProp.equals("debug")) {
                String skipDebugDlg = properties.getProperty("SkipDebugDialog");
                if (skipDebugDlg != null && skipDebugDlg.trim().equals("true"))
                    KonyMain.skipDebugDialog = true;
            }

            // Values are trimmed and compared with case: "native" gives 1, "mixed" gives 2 and
            // "wrapper" gives 3; a missing or other value keeps the current appMode.
            String appModeStr = properties.getProperty("AppMode");
            if (appModeStr != null && appModeStr.trim().equals("native")) {
                appMode = 1;
            } else if (appModeStr != null && appModeStr.trim().equals("wrapper")) {
                appMode = 3;
            } else if (appModeStr != null && appModeStr.trim().equals("mixed")) {
                appMode = 2;
            }

            KonyMain.setAppMode(appMode);
            DevLangProperty = properties.getProperty("DevLang");
            // Compared ignoring case but not trimmed, so "JS" selects LANG_JS but " js" leaves
            // devLang unchanged.
            if (DevLangProperty != null) {
                if (DevLangProperty.equalsIgnoreCase("js")) {
                    devLang = VmFactory.LANG_JS;
                } else if (DevLangProperty != null && DevLangProperty.equalsIgnoreCase("lua")) {
                    devLang = VmFactory.LANG_LUA;
                }
            }

            KonyMain.setDevLang(devLang);
            String enableActionBar = null;
            if ((enableActionBar = properties.getProperty("EnableActionBar")) != null) {
                if (enableActionBar.equalsIgnoreCase("true")) {
                    // The action bar is enabled only when both the device SDK and the target SDK
                    // are at least 11; a value other than "true" leaves the setting untouched.
                    ActionBarConfig.setEnabled(KonyMain.mSDKVersion >= 11 && KonyMain.targetSdkVersion >= 11);
                }
            }
            String selfSignedCerts = properties.getProperty("AllowSelfSignedCerts");
            if (selfSignedCerts != null) {
                // "None" sets 0, "Allow Bundled" sets ALLOW_BUNDLED and "All" sets ALLOW_ALL on
                // both the HTTPS and web policies; any other text keeps the current policies.
                if (selfSignedCerts.trim().equals("None")) {
                    HttpsCertificatePolicy.setAllowedCerts(0);
                    WebCertificatePolicy.setAllowedCerts(0);
                } else if (selfSignedCerts.trim().equals("Allow Bundled")) {
                    HttpsCertificatePolicy.setAllowedCerts(HttpsCertificatePolicy.ALLOW_BUNDLED);
                    WebCertificatePolicy.setAllowedCerts(WebCertificatePolicy.ALLOW_BUNDLED);
                } else if (selfSignedCerts.trim().equals("All")) {
                    HttpsCertificatePolicy.setAllowedCerts(HttpsCertificatePolicy.ALLOW_ALL);
                    WebCertificatePolicy.setAllowedCerts(WebCertificatePolicy.ALLOW_ALL);
                }
            }

            String useGMS = properties.getProperty("UseGooglePlayLocationServices");
            if( useGMS != null && useGMS.trim().equals("true")) {
                LocationSettings.setUseGooglePlayServices(true);
            }

            String useCryptoLibrary = properties.getProperty("UseCryptoLibrary");
            if(useCryptoLibrary != null && useCryptoLibrary.trim().equals("true")) {
                CryptoSettings.useCryptoLibrary = true;
            }

            String jsBridge = properties.getProperty("EnableJSBindings");
            if(jsBridge != null && jsBridge.trim().equals("true")) {
                KonyMain.jsBindingsEnabled = true;
            }

            String automation = properties.getProperty("EnableIdForAutomation");
            if (automation != null && automation.trim().equals("true")) {
                KonyMain.idForAutomationEnabled = true;
            }

            String pushNotificationType = properties.getProperty("PushNotificationType");
            if (pushNotificationType != null && !pushNotificationType.equals("")) {
                // Text that is not a number makes parseInt throw NumberFormatException, which the
                // IOException handler below does not catch.
                KonyApplication.pushNotificationType = Integer.parseInt(pushNotificationType);
            }
            String enableAutomation = properties.getProperty("AutomationEnabled");
            if (enableAutomation != null && enableAutomation.trim().equals("true")) {
                KonyMain.automationEnabled = true;
                KonyMain.skipDebugDialog = true;
            }
            // isLibrary can only be switched on here, never off, so a value already set to true
            // stays true.
            if(!isLibrary) {
                String lib = properties.getProperty("isLibrary");
                if (lib != null && lib.trim().equals("true"))
                    isLibrary = true;
            }
            in.close();
        } catch (IOException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + e);
            if (DevLangProperty == null)
                devLang = VmFactory.LANG_JS;
        } finally {
            // Closes again on every path, including when opening or loading failed, after the
            // explicit close above.
            StreamUtils.closeQuietly(in);
        }
    }

    @Override
    public final void onError(int code, Throwable th) {
        // With no current activity the error is only logged; otherwise an alert of type 1 shows
        // the code, and its listener receives the throwable.
        KonyMain ctx = KonyMain.getActContext();
        if (ctx == null) {
            KonyApplication.getLogger().log(0, TAG, "Error code=" + code + "Error message = Unexpected error");
            return;
        }
        KonyAlert ad = new KonyAlert(ctx);
        ad.setTitle("Error code " + code);
        ad.setMessage("Unexpected error");
        ad.setAlertType(1);
        ad.setListener(new ErrorDialogListener(this, th));
        ad.show();
    }

    public final void init() {
        startTimeMillis = System.currentTimeMillis();
        initStarted = true;

        Context appContext = KonyApplication.getAppContext();
        // Marks the device as a watch when the package manager reports FEATURE_WATCH.
        KonyApplication.isWearDevice = appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);

        KonyMain.setAppContext(appContext);
        KonyMain.prepareContext();
        // Must finish before the properties are published and BUILD is read on the next lines.
        loadAppProperties();
        KonyApplication.setAppProperties(properties);
        String apkType = properties.getProperty("BUILD");
        // The build type is recorded only for apps, not in library mode.
        if (!isLibrary) {
            KonyApplication.setBuildType(apkType);
        }

        startLoaderThread();
        KonyApplication.getLogger().log(0, TAG, "KonyStartupInitializer:init() is called ");
        KonyApplication.getLogger().log(0, TAG, "CPU_ABI :" + Build.CPU_ABI);
        // SUPPORTED_ABIS exists only from API 21, so older devices log just CPU_ABI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.SUPPORTED_ABIS != null) {
                for (String ABI : Build.SUPPORTED_ABIS) {
                    KonyApplication.getLogger().log(0, TAG, "SUPPORTED_ABIS :" + ABI);
                }
            }
        }
        initState = 1;
        RuntimeRegistry.initialize();
        appInfo = new AppInfo(KonyApplication.getAppContext());
        // Protected builds mark root detection as pending and start a further LibraryLoaderTask,
        // leaving the runtime start to MainThreadTask, which clears the flag. Other builds clear
        // the flag and start the runtime here, on the calling thread.
        if (apkType.equals("protected")) {
            KonyApplication.isRootDetectionPending = true;
            startLoaderThread();
        } else {
            KonyApplication.isRootDetectionPending = false;
            startRuntime();
        }
    }

    /**
     * Thread that owns the VM's Looper; messages posted to mHandler run on it.
     */
    final static class LooperThread extends Thread {
        /**
         * Captured in the constructor, before startRuntime installs VmUncaughtExceptionHandler, so
         * it holds the handler in effect before that.
         */
        Thread.UncaughtExceptionHandler previousHandler = null;
        /**
         * Volatile because run sets it on this thread while other threads read it; it is null
         * until run has created it.
         */
        public volatile Handler mHandler = null;

        public LooperThread() {
            previousHandler = getUncaughtExceptionHandler();
        }

        public final void run() {
            // The Looper must be prepared before the handler is created; the handler is registered
            // and message 0 is queued before loop, so that message runs first.
            Looper.prepare();
            this.mHandler = new VmThreadHandler(this);
            KonyMain.getVmController().setHandler(this.mHandler);
            this.mHandler.sendEmptyMessage(0);
            Looper.loop();
        }
    }
}
