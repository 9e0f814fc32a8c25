/*
 * Three table kinds; CommonUtils.getSQLTableName turns one, with an object's name, into a table
 * name.
 */
package sync.kony.com.syncv2library.Android.Constants;

/**
 * The tables of an object: Main holds its records, Original the first snapshot of each record
 * that a local change replaced (for rollback), History the local changes still to upload.
 */
public enum TableType {
    Main,
    Original,
    History
}
