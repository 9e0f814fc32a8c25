/*
 * Exposes image operations to scripts under the kony.image namespace. createInstance turns the
 * first argument into a KonyImage. execute applies the operation at a methodNames position to the
 * image passed first. Only the width, height and raw-byte calls can return a value; the other
 * operations always return null.
 */
package app.content;

import android.graphics.Bitmap;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ImageLibrary extends JSLibrary {
    private static final String[] methodNames = {"getImageAsRawBytes", "getImageWidth", "getImageHeight", "cropToRect", "scale", "compress", "writeToMediaGallery"};

    @Override
    public final Object createInstance(Object[] args, long handle) {
        Object image = null;
        // Missing arguments raise error code 100. Types not matched below raise code 101.
        if (args == null || args.length == 0) {
            throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
        }
        Object source = args[0];
        if (source instanceof ContentSource) {
            image = new KonyImage((ContentSource) source, handle);
        } else if (source instanceof String) {
            image = new KonyImage((String) source, handle);
        } else if (source instanceof KonyImage) {
            image = new KonyImage((KonyImage) source, handle);
        } else if (source instanceof LuaWidget) {
            image = new KonyImage((LuaWidget) source, handle);
        } else if (source instanceof Bitmap) {
            image = new KonyImage((Bitmap) source, handle);
        } else {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
        }
        return image;
    }

    // The index follows the order of methodNames.
    @Override
    public final Object[] execute(int index, Object[] args) {
        Object result = null;
        // A missing or null first argument returns null without running any operation. A first
        // argument that is not a KonyImage fails the cast.
        KonyImage konyImage = (args == null || args.length == 0) ? null : (KonyImage) args[0];
        if (konyImage == null) {
            return null;
        }
        switch (index) {
            case 0:
                // The optional second argument is a script number truncated to int. Without it, -1
                // is passed, so execute(0, {img}) calls getImageAsRawBytes(-1).
                result = konyImage.getImageAsRawBytes(args.length > 1 ? ((Double) args[1]).intValue() : -1);
                break;
            case 1:
                result = Double.valueOf(konyImage.getImageWidth());
                break;
            case 2:
                result = Double.valueOf(konyImage.getImageHeight());
                break;
            case 3:
                // Expects a table whose list part holds at least four numbers, passed in order to
                // cropToRect. For example, {10.7, 20, 30, 40} becomes 10, 20, 30, 40.
                Vector vector = ((LuaTable) args[1]).list;
                konyImage.cropToRect(((Double) vector.get(0)).intValue(), ((Double) vector.get(1)).intValue(), ((Double) vector.get(2)).intValue(), ((Double) vector.get(3)).intValue());
                break;
            case 4:
                konyImage.scale(((Double) args[1]).floatValue());
                break;
            case 5:
                // The first argument is fixed at 1. The script's number becomes the float second
                // argument.
                konyImage.compress(1, ((Double) args[1]).floatValue());
                break;
            case 6:
                // Passes null when the script supplies no second argument.
                if (args.length > 1) {
                    konyImage.writeToMediaGallery(args[1]);
                } else {
                    konyImage.writeToMediaGallery(null);
                }
                break;
        }
        // A non-null result is wrapped in a one-element array; otherwise the call returns null.
        return result != null ? new Object[]{result} : null;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.image";
    }
}
