/*
 * Sets a cancelled result, replaces it only if the configured image decodes, and finishes inside
 * onCreate, unlike the real scanner, which waits on its camera.
 */
package scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for the barcode scanner app: it answers the SCAN intent by decoding the barcode in the
 * image file that the setting scanner.image names (in place of the camera), giving SCAN_RESULT
 * and SCAN_RESULT_FORMAT; without a readable barcode the scan is cancelled.
 */
public class ScannerActivity extends Activity {
    public static final String IMAGE_SETTING = "scanner.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty(IMAGE_SETTING);
        Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
        setResult(RESULT_CANCELED);
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                Result result = new MultiFormatReader().decode(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
                setResult(RESULT_OK, new Intent(getIntent().getAction())
                        .putExtra("SCAN_RESULT", result.getText())
                        .putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString()));
            } catch (com.google.zxing.NotFoundException e) {
                // no barcode in the image: the scan is cancelled
            }
        }
        finish();
    }
}
