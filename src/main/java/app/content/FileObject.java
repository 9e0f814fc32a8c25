/*
 * Gives scripts file-system operations on one path: inspecting, creating, copying, moving,
 * deleting, reading and writing. The wrapped File is the only state. moveTo and rename replace it,
 * so name and fullPath then report the new place. I/O failures give false or null results instead
 * of script errors.
 */
package app.content;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The script's kony.io.File: a file or directory by its path. read gives the content as
 * kony.types.RawBytes; write takes a String or raw bytes. Failures give false or null.
 */
public final class FileObject extends KonyJSObject {
    /**
     * Not final, because moveTo points it at the moved file.
     */
    private File file;

    public FileObject(String path, long handle) {
        this(new File(path), handle);
    }

    public FileObject(File file, long handle) {
        this.file = file;
        this.handle = handle;
    }

    @Override
    public Object getTable(Object key) {
        // Both values are computed from the current file on each read, so they follow moves.
        if ("name".equals(key)) {
            return file.getName();
        }
        if ("fullPath".equals(key)) {
            return file.getAbsolutePath();
        }
        return super.getTable(key);
    }

    /** The path in destDir (default: the file's own directory) under newName (default: its name). */
    private File target(String destDir, String newName) {
        // Example: for /data/a.txt, a null destDir with newName "b.txt" targets /data/b.txt.
        return new File(destDir != null ? new File(destDir) : file.getAbsoluteFile().getParentFile(),
                newName != null ? newName : file.getName());
    }

    /** Copies the file, or the directory with its content; gives the copy. */
    public Object copyTo(String destDir, String newName) {
        File to = target(destDir, newName);
        try {
            // Files.copy fails when the target exists, which gives null. A failure partway through
            // a directory keeps whatever was already copied.
            copy(file, to);
        } catch (IOException e) {
            return null;
        }
        return KonyJSVM.createJSObject("kony.io.File", new Object[]{to});
    }

    private static void copy(File from, File to) throws IOException {
        // Copying a directory creates an empty directory; its entries then follow one by one,
        // depth first.
        Files.copy(from.toPath(), to.toPath());
        File[] children = from.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            copy(children[i], new File(to, children[i].getName()));
        }
    }

    /** Moves the file or directory; this object then names the new place, and is given back. */
    public Object moveTo(String destDir, String newName) {
        File to = target(destDir, newName);
        try {
            // An existing target or any other failure leaves this object on its old path and gives
            // null.
            Files.move(file.toPath(), to.toPath());
        } catch (IOException e) {
            return null;
        }
        file = to;
        return this;
    }

    public boolean remove(Boolean recursive) {
        // A non-recursive call on a directory that has entries makes delete return false.
        // Recursively, the entries go first, and only this path's own delete decides the result.
        File[] children = recursive ? file.listFiles() : null;
        for (int i = 0; children != null && i < children.length; i++) {
            new FileObject(children[i], 0).remove(true);
        }
        return file.delete();
    }

    public boolean rename(String newName) {
        // Moves within the same directory, so only the name changes.
        return moveTo(null, newName) != null;
    }

    public boolean createFile() {
        try {
            // Gives false when the file already exists.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public boolean createDirectory() {
        // Creates any missing parent directories too; gives false when the directory already
        // exists.
        return file.mkdirs();
    }

    public boolean fileExists() {
        return file.exists();
    }

    /** The directory's entries, or null for a file. */
    public FileArrayObject getFilesList() {
        File[] files = file.listFiles();
        // listFiles gives null for a file, a missing path or a read error.
        return files != null ? new FileArrayObject(files, 0) : null;
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /** The file's content (a ContentSource over the file), or null when it is no file. */
    public Object read() {
        // The RawBytes object is handed the File itself, so the content is not read here.
        return file.isFile() ? KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{file}) : null;
    }

    /** Writes a String (UTF-8) or raw bytes, appending or replacing; other data writes nothing. */
    public boolean write(Object data, Boolean append) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // A ContentSource supplies its own stream, such as another file's RawBytes.
            if (data instanceof ContentSource) {
                in = ((ContentSource) data).getInputStream();
            } else if (data instanceof String) {
                in = new ByteArrayInputStream(((String) data).getBytes(StandardCharsets.UTF_8));
            }
            if (in == null) {
                return false;
            }
            // When append is false the file is truncated first; when true, data is written after
            // the existing content.
            out = new FileOutputStream(file, append);
            in.transferTo(out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed on every path, including the early returns.
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }
}
