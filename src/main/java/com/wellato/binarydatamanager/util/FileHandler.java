/*
 * Wraps a java.io.File for one path so callers can read its size and delete it; a null path is
 * turned into an empty one before the File is built.
 */
package com.wellato.binarydatamanager.util;

import java.io.File;
import java.io.IOException;

/**
 * The file of a binary record, by its path; an empty or null path names no file.
 */
public class FileHandler {

    private final File file;

    public FileHandler(String path) {
        file = new File(path == null ? "" : path);
    }

    // 0 for a file that does not exist
    public long getFileSize() {
        return file.length();
    }

    // A missing file is left as it is; a file that stays raises the IOException.
    public void deleteFile() throws IOException {
        if (file.exists() && !file.delete())
            throw new IOException("Unable to delete the file " + file.getPath());
    }
}
