package com.solvavo.android;

import com.solvavo.stubs.LicenseServer;

import maps.DirectionsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.ObjectServiceServer;

/**
 * The run command's launcher (README), not a test: starts the app with the script that app.script
 * names, waits until it has been quiet for app.quiet ms (at most app.wait ms), and saves the
 * screen to app.png. The app's log goes to the output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        File script = new File(System.getProperty("app.script"));
        // The licence/metrics server stand-in, where the run gives its port.
        Integer licensePort = Integer.getInteger("licenseserver.port");
        LicenseServer licenseServer = licensePort == null ? null : LicenseServer.start(licensePort);
        // The directions service stand-in, where the run gives its port.
        Integer directionsPort = Integer.getInteger(DirectionsService.PORT_SETTING);
        DirectionsService directions = directionsPort == null ? null : new DirectionsService(directionsPort);
        // The object service stand-in (offline object sync), where the run gives its port.
        Integer objectServicePort = Integer.getInteger("objectservice.port");
        ObjectServiceServer objectService = objectServicePort == null ? null : ObjectServiceServer.start(objectServicePort);
        if (objectService != null && System.getProperty("objectservice.url") == null) {
            System.setProperty("objectservice.url", objectService.getUrl());
        }
        KonyMain main = AppHarness.start(script, Long.getLong("app.quiet", 1000), Long.getLong("app.wait", 60000));
        File png = new File(System.getProperty("app.png", "screen.png"));
        AppHarness.savePng(DeviceHost.top(main), png);
        System.out.println("Screen saved to " + png.getAbsolutePath()
                + (AppHarness.dialog() != null ? " (with a dialog)" : ""));
        AppHarness.stop();
        if (licenseServer != null) {
            licenseServer.stop();
        }
        if (directions != null) {
            directions.stop();
        }
        if (objectService != null) {
            objectService.stop();
        }
    }
}
