package app.content;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

public final class FileArrayObject extends KonyJSObject {
    private File[] files;

    public FileArrayObject(File[] fileArr, long j) {
        this.files = fileArr;
        this.handle = j;
    }

    @Override
    public final Object getTable(Object obj) {
        int i = 0;
        // Interning makes == compare string content; only "length" is answered, and other keys
        // give null.
        if (((String) obj).intern() == "length") {
            if (this.files != null) {
                i = this.files.length;
            }
            return i;
        }
        return null;
    }

    public final FileObject getFile(int i) {
        // An out-of-range index or a null array yields null.
        if (this.files != null && i >= 0 && i < this.files.length) {
            return (FileObject) KonyJSVM.createJSObject("kony.io.File", new Object[]{this.files[i]});
        }
        return null;
    }
}
