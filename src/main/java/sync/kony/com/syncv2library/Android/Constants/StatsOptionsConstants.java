/*
 * Two constants with no data; the enum holds only their names and order.
 */
package sync.kony.com.syncv2library.Android.Constants;

/**
 * The values of the getSyncStats option: TRUE gives the detailed stats, FALSE the record counts.
 */
public enum StatsOptionsConstants {
    TRUE,
    FALSE
}
