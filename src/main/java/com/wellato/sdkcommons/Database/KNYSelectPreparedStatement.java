/*
 * A read statement whose text values are kept and returned as the same array, not a copy.
 */
package com.wellato.sdkcommons.Database;

/**
 * A select statement with its values as text.
 */
public class KNYSelectPreparedStatement extends KNYPreparedStatement {

    private final String[] values;

    public KNYSelectPreparedStatement(String query, String[] values) {
        super(query);
        this.values = values;
    }

    @Override
    public String[] getStringValuesArray() {
        return values;
    }
}
