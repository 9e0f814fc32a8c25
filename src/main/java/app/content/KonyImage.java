/*
 * Holds a bitmap for the script's image operations. cropToRect and scale replace it with a new
 * bitmap, while compress only records the format and quality that getImageAsRawBytes later uses to
 * encode. The constructors get the bitmap by decoding a source, a path or a URI, by copying
 * another image, or by drawing a widget's view.
 */
package app.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The script's image (kony.image.createImage): a bitmap that scripts crop, scale and compress,
 * get back as raw bytes (format 0 PNG, 1 JPEG, -1 the image's own: PNG until compress) or save to
 * the media gallery.
 */
public final class KonyImage extends KonyJSObject {
    private Bitmap bitmap;
    /**
     * 0 is PNG and 1 is JPEG; quality runs 0 to 100, as Bitmap.compress takes it.
     */
    private int format = 0;
    private int quality = 100;

    public KonyImage(Bitmap bitmap, long handle) {
        this.bitmap = bitmap;
        this.handle = handle;
    }

    /** Decodes the source's stream; data that is no image raises 101. */
    public KonyImage(ContentSource source, long handle) {
        this(decode(source), handle);
    }

    /** A file path, or a URI (with a scheme, such as file:// or content://). */
    public KonyImage(String location, long handle) {
        // A string containing "://" is parsed as a URI; anything else is a file path.
        this(decode(new ContentSource(location.contains("://") ? Uri.parse(location) : new File(location), handle)), handle);
    }

    public KonyImage(KonyImage image, long handle) {
        // A mutable copy that keeps the same format and quality, so changes to one image never
        // reach the other.
        this(image.bitmap.copy(image.bitmap.getConfig(), true), handle);
        format = image.format;
        quality = image.quality;
    }

    /** The widget's view as it is drawn now. */
    public KonyImage(LuaWidget widget, long handle) {
        this(draw(widget.getWidget()), handle);
    }

    private static Bitmap draw(View view) {
        // Drawn at its current size. A view not yet laid out has size 0, which createBitmap
        // rejects with IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap decode(ContentSource source) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = source.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // no image
        } finally {
            StreamUtils.closeQuietly(in);
        }
        // An unreadable stream and data that BitmapFactory can't decode both end here, as error
        // 101.
        if (bitmap == null) {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
        }
        return bitmap;
    }

    private byte[] encode(int format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Any format but 1 gives PNG, which ignores quality.
        bitmap.compress(format == 1 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
        return out.toByteArray();
    }

    /** The encoded image as kony.types.RawBytes. */
    public Object getImageAsRawBytes(int format) {
        // Example: after compress(1, 0.8f), format -1 gives JPEG at quality 80.
        return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{encode(format < 0 ? this.format : format)});
    }

    public int getImageWidth() {
        return bitmap.getWidth();
    }

    public int getImageHeight() {
        return bitmap.getHeight();
    }

    public void cropToRect(int x, int y, int width, int height) {
        // A rectangle that goes outside the bitmap makes createBitmap throw
        // IllegalArgumentException.
        bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public void scale(float factor) {
        // Sizes are rounded: 101 x 50 scaled by 0.5 becomes 51 x 25.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                Math.round(bitmap.getHeight() * factor), true);
    }

    /** From now on the image encodes as format at quality (0 to 1). */
    public void compress(int format, float quality) {
        this.format = format;
        // Example: 0.75 becomes 75. Nothing is encoded until the bytes are asked for.
        this.quality = Math.round(quality * 100);
    }

    /** Saves the image to the gallery; a callback function gets the saved image's URI, or null. */
    public void writeToMediaGallery(Object callback) {
        // insertImage gives the new entry's URI as a string, or null when the insert fails; it
        // runs on the calling thread before the callback.
        String uri = MediaStore.Images.Media.insertImage(KonyMain.getAppContext().getContentResolver(), bitmap, "image", null);
        if (callback instanceof Function) {
            ((Function) callback).execute(new Object[]{uri});
        }
    }
}
