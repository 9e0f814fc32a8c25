/*
 * Runs on the main looper after LibraryLoaderTask. If the security check passed, it clears the
 * pending root-detection flag and starts the runtime, and if the current activity has a launch
 * pending it runs the deferred launch. If the check failed and an activity exists, it shows the
 * security failure on that activity.
 */
package com.solvavo.android;

final class MainThreadTask implements Runnable {
    private LibraryLoaderTask loaderTask = null;

    MainThreadTask(LibraryLoaderTask libloaderTask) {
        this.loaderTask = libloaderTask;
    }

    public final void run() {
        if (!KonyApplication.isSecurityCheckFailed()) {
            KonyApplication.isRootDetectionPending = false;
            this.loaderTask.initializer.startRuntime();
            if (KonyMain.getActContext() != null) {
                KonyMain ctx = KonyMain.getActContext();
                if (ctx.launchPending) {
                    ctx.prepareLaunch();
                    KonyMain.startApp();
                    ctx.completeLaunch();
                }
            }
        }
        if (KonyApplication.isSecurityCheckFailed() && KonyMain.getActContext() != null) {
            KonyMain.getActContext().showSecurityFailure(KonyMain.getActContext());
        }
    }
}
