/*
 * Runnable that runs StartupInitializer.preloadResources on its own thread; loadAppProperties
 * starts it before it reads any properties.
 */
package com.solvavo.android;

final class PreloadTask implements Runnable {
    private StartupInitializer initializer = null;

    PreloadTask(StartupInitializer startupInitializer) {
        this.initializer = startupInitializer;
    }

    public final void run() {
        StartupInitializer.preloadResources();
    }
}
