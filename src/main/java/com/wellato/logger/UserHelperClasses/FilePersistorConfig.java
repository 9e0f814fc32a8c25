/*
 * An immutable pair of optional limits for the file persister; using Integer rather than int is
 * what lets a value be null, and it implements the empty IPersistor interface.
 */
package com.wellato.logger.UserHelperClasses;

/**
 * The settings of the file persister: how many log files it keeps and the size (in characters) at
 * which it starts a new one. A null value keeps the persister's default.
 */
public class FilePersistorConfig implements IPersistor {

    private final Integer maxNumberOfLogFiles;
    private final Integer maxFileSize;

    public FilePersistorConfig(Integer maxNumberOfLogFiles, Integer maxFileSize) {
        this.maxNumberOfLogFiles = maxNumberOfLogFiles;
        this.maxFileSize = maxFileSize;
    }

    public Integer getMaxNumberOfLogFiles() {
        return maxNumberOfLogFiles;
    }

    public Integer getMaxFileSize() {
        return maxFileSize;
    }
}
