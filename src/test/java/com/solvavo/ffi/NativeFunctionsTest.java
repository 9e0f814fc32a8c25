/*
 * Starts the app with scripts that call its native function objects and reads each result from the
 * alert dialog the script raises. The system properties scanner.image and printer.paired set up
 * the scanner and the printer before start, and @After clears them. Files go into a
 * TemporaryFolder whose path scripts see as dir. Native graphics mode makes bitmaps encode and
 * decode real pixels, which the image checks rely on.
 */
package com.solvavo.ffi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbemex.andFFIs.AndActivityFFI;
import com.solvavo.android.AppHarness;
import com.solvavo.android.DeviceHost;
import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import payment.PaymentGateway;

/** The app's own native functions (J31-J36), called by scripts of the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeFunctionsTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Clearing the properties keeps a paired printer or a scan image from leaking into the next
     * test.
     */
    @After
    public void stop() throws Exception {
        AppHarness.stop();
        System.clearProperty("scanner.image");
        System.clearProperty("printer.paired");
    }

    /** Runs the script with dir set to the temp folder's path; gives what it alerts. */
    private String run(String script) throws Exception {
        // alerted reads the dialog straight after start, so the script must alert before start
        // returns.
        AppHarness.start("var dir = '" + tmp.getRoot().getAbsolutePath() + "';\n" + script);
        return alerted();
    }

    private static String alerted() {
        return shadowOf((AlertDialog) AppHarness.dialog()).getMessage().toString();
    }

    private File save(Bitmap bitmap, String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 90 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    // J31: the stand-in scanner app decodes the QR image and the callback gets its text.
    @Test
    public void scanGivesTheCallbackTheBarcodesText() throws Exception {
        // The QR matrix is painted pixel by pixel, black for set modules and white for the rest,
        // so the decoder sees a plain image.
        BitMatrix matrix = new QRCodeWriter().encode("ORDER-4711", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        System.setProperty("scanner.image", save(qr, "qr.png", Bitmap.CompressFormat.PNG).getPath());
        // doBarCodeScan without a callback returns 100, which becomes the first word of the alert.
        assertEquals("100 ORDER-4711", run("var s = new andScanFFI.AndScanFFI(); s.doInitView();\n"
                + "var bad = s.doBarCodeScan();\n"
                + "s.doBarCodeScan(function (text) { alert(bad + ' ' + text); });"));
    }

    // J32: strokes then Done give the drawing as a Base64 PNG; an empty Done, Cancel and Back give null.
    @Test
    public void signatureScreenGivesThePngOrNull() throws Exception {
        // The call with (1, 2) records 100. Each callback pushes its result and opens a new screen
        // until five entries exist: strokes then Done, empty Done, Cancel and Back.
        AppHarness.start("var got = [ffiSignJS.onSignJSMethod(1, 2)];\n"
                + "function sign() { ffiSignJS.onSignJSMethod(function (png) {\n"
                + "  got.push(String(png)); if (got.length < 5) sign(); else alert(got.join(' ')); }); }\n"
                + "sign();");
        Activity screen = signatureScreen();
        // On this screen id 2 is the drawing area, 5 is Done and 4 is Cancel.
        View box = screen.findViewById(2);
        long t = SystemClock.uptimeMillis();
        // A horizontal stroke at y 50 from x 20 to 150, so pixel (80, 50) lies on the line and
        // (80, 80) lies off it.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 50, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 50, 0));
        screen.findViewById(5).performClick();
        // Each callback opens a fresh screen, so the top activity is fetched again for every step.
        signatureScreen().findViewById(5).performClick();
        signatureScreen().findViewById(4).performClick();
        screen = signatureScreen();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHarness.waitIdle(300, 20000);
        String[] got = alerted().split(" ");
        // got[1] holds the Base64 PNG from the first Done; the other positions hold the argument
        // error and the three nulls.
        assertEquals("100 null null null", got[0] + " " + got[2] + " " + got[3] + " " + got[4]);
        byte[] png = Base64.decode(got[1], Base64.DEFAULT);
        Bitmap drawing = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The PNG has the width of the drawing area.
        assertEquals(box.getWidth(), drawing.getWidth());
        assertEquals(Color.BLACK, drawing.getPixel(80, 50));
        assertEquals(Color.WHITE, drawing.getPixel(80, 80));
    }

    private static Activity signatureScreen() {
        // Waits for the screen to open, then insists the top activity is the signature activity.
        AppHarness.waitIdle(300, 20000);
        Activity top = DeviceHost.top(KonyMain.getActContext());
        assertTrue(top instanceof AndActivityFFI);
        return top;
    }

    // J33: a 1200x800 JPEG comes back as a Base64 JPEG of 300x200; data that is no image gives
    // null; a wrong argument count gives 100.
    @Test
    public void reduceImageGivesASmallerJpeg() throws Exception {
        // Reduced to width 300, the 1200x800 photo keeps its 3:2 ratio, so it becomes 300x200.
        Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        save(photo, "photo.jpg", Bitmap.CompressFormat.JPEG);
        Files.write(new File(tmp.getRoot(), "x.txt").toPath(), new byte[]{1, 2, 3});
        String[] got = run("alert([reduceImageFFI.reduceImageJS('file://' + dir + '/photo.jpg', 300),\n"
                + "  String(reduceImageFFI.reduceImageJS('file://' + dir + '/x.txt', 300)),\n"
                + "  reduceImageFFI.reduceImageJS('file://' + dir + '/photo.jpg')].join(' '));").split(" ");
        byte[] jpeg = Base64.decode(got[0], Base64.DEFAULT);
        Bitmap reduced = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The second byte of every JPEG is 0xd8, from the FF D8 start-of-image marker. The call
        // without a size gives 100.
        assertEquals("300x200 (byte) 0xd8 null 100", reduced.getWidth() + "x" + reduced.getHeight()
                + " (byte) 0x" + Integer.toHexString(jpeg[1] & 0xff) + " " + got[1] + " " + got[2]);
    }

    // J34: find, open, print and close reach the paired stand-in printer, which receives the text.
    @Test
    public void printerReceivesTheText() throws Exception {
        System.setProperty("printer.paired", "true");
        // print() with no argument gives 100 after the four successes.
        assertEquals("SUCCESS SUCCESS SUCCESS SUCCESS 100", run("alert([printFFI.findBT(), printFFI.openBT(),\n"
                + "  printFFI.print('text'), printFFI.closeBT(), printFFI.print()].join(' '));"));
        assertEquals("text", DeviceHost.printed());
    }

    // J34: a line of more than 1024 bytes from the printer is read whole; an openBT while the
    // printer is off (its socket stays closed) fails, and the next one connects once it is on.
    @Test
    public void printerReadsLongLinesAndConnectsOnceOn() throws Exception {
        // System.out is captured to see the line the app logs on reading, and it is restored in
        // finally.
        System.setProperty("printer.paired", "true");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            // After closeBT, the next openBT fails with "socket closed" until
            // ShadowBluetoothDevice.reset, after which openBT and closeBT both succeed.
            assertEquals("SUCCESS SUCCESS EXCEPTION: socket closed SUCCESS SUCCESS", run("var got = [printFFI.findBT(), printFFI.openBT()];\n"
                    + "Packages.com.solvavo.ffi.NativeFunctionsTest.send(2000); printFFI.print('a'); printFFI.closeBT();\n"
                    + "got.push(printFFI.openBT()); Packages.org.robolectric.shadows.ShadowBluetoothDevice.reset();\n"
                    + "alert(got.concat(printFFI.openBT(), printFFI.closeBT()).join(' '));"));
        } finally {
            System.setOut(out);
        }
        // The 2000 x's appear whole between the asterisks, so the line was not cut at 1024 bytes.
        assertTrue(log.toString().contains("*********" + "x".repeat(2000) + "*"));
    }

    /** The stand-in printer sends the app a line of that many x's. */
    public static void send(int length) throws IOException {
        // Feeds the line into the input stream of the RFCOMM socket of the device at this fixed
        // address; the trailing newline ends the line.
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:62:00:00:01");
        shadowOf(printer.createRfcommSocketToServiceRecord(null)).getInputStreamFeeder().write(("x".repeat(length) + "\n").getBytes());
    }

    // J34: with no paired printer findBT answers its error text, and nothing can be printed.
    @Test
    public void printerNotPairedIsNotFound() throws Exception {
        // The results are split on "|" because the error texts contain spaces.
        String[] got = run("alert([printFFI.findBT(), printFFI.openBT(), printFFI.print('text')].join('|'));").split("\\|");
        assertEquals("Unable to locate Star Micronics printer, please pair the printer with your device.", got[0]);
        assertTrue(got[1].startsWith("EXCEPTION: ") && got[2].startsWith("EXCEPTION: "));
        // Nothing was printed.
        assertEquals("", DeviceHost.printed());
    }

    // J35: the form goes to the stand-in gateway, which declines; the result is its answer.
    @Test
    public void paymentIsDeclinedByTheGateway() throws Exception {
        PaymentGateway gateway = new PaymentGateway(0);
        try {
            // The URL uses the port the gateway reports through getPort.
            String got = run("alert(andPaymentFFI.AuthorizePayment('http://127.0.0.1:" + gateway.getPort() + "/pay',\n"
                    + "  'SN-1', false, '', '', '', '', '', '', '4111111111111111', '12', '2030', '12.50', '123')\n"
                    + "  + '|' + andPaymentFFI.AuthorizePayment('x'));");
            // The order number may be any digits, and the card's last four digits appear as 1111;
            // the call with a single argument gives 100. got is the failure message.
            assertTrue(got, got.matches("SUCCESS DECLINED order \\d+: 12\\.50 on card ending 1111 not paid\\|100"));
        } finally {
            gateway.stop();
        }
    }

    // J36: the navigation intent for the maps app carries the address, a '#' in it too.
    @Test
    public void navigationStartsTheMapsAppWithTheAddress() throws Exception {
        // The third call passes one argument and gives 100, turned into a string by the leading
        // ''.
        assertEquals("100", run("andTbtFFI.doNavigation('12 Elm St #4', 'Springfield', 'IL', '62701');\n"
                + "andTbtFFI.doNavigation('1 Main St', 'Springfield', 'IL', '62701');\n"
                + "alert('' + andTbtFFI.doNavigation('1 Main St'));"));
        // Intents come back newest first, so this is the second navigation and the next one is the
        // first.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        assertEquals("google.navigation", intent.getScheme());
        // The address parts follow "a" and are joined with "+".
        assertEquals("q=a+1 Main St+Springfield+IL+62701", intent.getData().getSchemeSpecificPart());
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the one before
        // The "#" stays inside the scheme-specific part instead of starting a fragment.
        assertEquals("q=a+12 Elm St #4+Springfield+IL+62701", intent.getData().getSchemeSpecificPart());
    }
}
