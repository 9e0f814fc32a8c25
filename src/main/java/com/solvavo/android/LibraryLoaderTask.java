/*
 * Background task that loads the native libraries for "protected" builds, then runs the runtime
 * preparation and engine warm-up steps unless the security check has failed, and finally posts a
 * MainThreadTask to the main looper.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;

final class LibraryLoaderTask implements Runnable {
    final StartupInitializer initializer;

    LibraryLoaderTask(StartupInitializer initializer) {
        this.initializer = initializer;
    }

    public final void run() {
        // Requires StartupInitializer.properties to be loaded and to hold a BUILD entry before
        // this thread starts.
        if (StartupInitializer.properties.getProperty("BUILD").equals("protected")) {
            System.loadLibrary("c++_shared");
            System.loadLibrary("konyjsvm");
        }
        if (!KonyApplication.isSecurityCheckFailed()) {
            StartupInitializer.prepareRuntime();
        }
        if (!KonyApplication.isSecurityCheckFailed()) {
            StartupInitializer.warmUpEngine();
        }
        new Handler(Looper.getMainLooper()).post(new MainThreadTask(this));
    }
}
