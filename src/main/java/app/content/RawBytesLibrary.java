/*
 * Exposes a script class whose constructor wraps its first argument, together with the VM handle,
 * in a ContentSource. The class has no methods, so scripts only construct instances and pass them
 * on.
 */
package app.content;

import com.solvavo.libintf.JSLibrary;

/**
 * The script class kony.types.RawBytes: data that scripts hand from one native call to another
 * (bytes, a file, a stream, ...), held as a ContentSource of the data's type.
 */
public final class RawBytesLibrary extends JSLibrary {
    @Override
    public Object createInstance(Object[] args, long handle) {
        // With no arguments the constructor yields null rather than a ContentSource.
        return args.length > 0 ? new ContentSource(args[0], handle) : null;
    }

    @Override
    public Object[] execute(int index, Object[] args) {
        return null;
    }

    @Override
    public String getNameSpace() {
        return "kony.types";
    }

    @Override
    public String[] getMethods() {
        return new String[0];
    }
}
