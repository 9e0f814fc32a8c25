package app.content;

import android.graphics.Bitmap;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ImageLibrary extends JSLibrary {
    /**
     * Each name's position is the index execute switches on; reordering the names changes which
     * operation runs.
     */
    private static final String[] methodNames = {"getImageAsRawBytes", "getImageWidth", "getImageHeight", "cropToRect", "scale", "compress", "writeToMediaGallery"};

    @Override
    public final Object createInstance(Object[] objectArr, long j) {
        Object obj = null;
        // Only the first argument is used; null or empty arguments raise error 100, and an
        // unsupported type raises 101.
        if (objectArr == null || objectArr.length == 0) {
            throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
        }
        Object obj2 = objectArr[0];
        if (obj2 instanceof ContentSource) {
            obj = new KonyImage((ContentSource) obj2, j);
        } else if (obj2 instanceof String) {
            obj = new KonyImage((String) obj2, j);
        } else if (obj2 instanceof KonyImage) {
            obj = new KonyImage((KonyImage) obj2, j);
        } else if (obj2 instanceof LuaWidget) {
            obj = new KonyImage((LuaWidget) obj2, j);
        } else if (obj2 instanceof Bitmap) {
            obj = new KonyImage((Bitmap) obj2, j);
        } else {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
        }
        return obj;
    }

    // The index i follows the order of methodNames.
    @Override
    public final Object[] execute(int i, Object[] objectArr) {
        Object obj = null;
        // A null or missing image argument makes every method return null instead of failing.
        KonyImage konyImage = (objectArr == null || objectArr.length == 0) ? null : (KonyImage) objectArr[0];
        if (konyImage == null) {
            return null;
        }
        switch (i) {
            case 0:
                // Script numbers arrive as Double; without a second argument, -1 is passed.
                obj = konyImage.getImageAsRawBytes(objectArr.length > 1 ? ((Double) objectArr[1]).intValue() : -1);
                break;
            case 1:
                obj = new Double((double) konyImage.getImageWidth());
                break;
            case 2:
                obj = new Double((double) konyImage.getImageHeight());
                break;
            case 3:
                // The table's first four list entries are truncated to ints and passed in order.
                Vector vector = ((LuaTable) objectArr[1]).list;
                konyImage.cropToRect(((Double) vector.get(0)).intValue(), ((Double) vector.get(1)).intValue(), ((Double) vector.get(2)).intValue(), ((Double) vector.get(3)).intValue());
                break;
            case 4:
                konyImage.scale(((Double) objectArr[1]).floatValue());
                break;
            case 5:
                konyImage.compress(1, ((Double) objectArr[1]).floatValue());
                break;
            case 6:
                if (objectArr.length > 1) {
                    konyImage.writeToMediaGallery(objectArr[1]);
                } else {
                    konyImage.writeToMediaGallery(null);
                }
                break;
        }
        // Only cases 0 to 2 yield a value; the rest return null, so the script call gets nothing
        // back.
        return obj != null ? new Object[]{obj} : null;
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
