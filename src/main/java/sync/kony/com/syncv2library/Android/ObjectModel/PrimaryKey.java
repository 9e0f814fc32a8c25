/*
 * Wraps the key's field names; their order is the order in which KSSyncSession appends key values
 * to a blob id.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.List;

/**
 * The names of the fields that make an object's primary key, in order.
 */
public class PrimaryKey {
    private final List<String> primaryKeyNamesList;

    public PrimaryKey(List<String> primaryKeyNamesList) {
        this.primaryKeyNamesList = primaryKeyNamesList;
    }

    public List<String> getPrimaryKeyNamesList() {
        return primaryKeyNamesList;
    }
}
