/*
 * Wraps a Java array of files as a script object. Its table lookup answers only "length", and
 * getFile builds a kony.io.File object for one entry when asked.
 */
package app.content;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

public final class FileArrayObject extends KonyJSObject {
    private File[] files;

    public FileArrayObject(File[] files, long handle) {
        this.files = files;
        this.handle = handle;
    }

    @Override
    public final Object getTable(Object key) {
        int length = 0;
        // Interning lets == match the literal. A non-String key fails the cast, and any other key
        // returns null.
        if (((String) key).intern() == "length") {
            if (this.files != null) {
                length = this.files.length;
            }
            return length;
        }
        return null;
    }

    public final FileObject getFile(int index) {
        if (this.files != null && index >= 0 && index < this.files.length) {
            return (FileObject) KonyJSVM.createJSObject("kony.io.File", new Object[]{this.files[index]});
        }
        return null;
    }
}
