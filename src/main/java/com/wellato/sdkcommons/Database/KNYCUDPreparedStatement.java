/*
 * A write statement that keeps each value with its KNYSQLType and also offers the values as text.
 */
package com.wellato.sdkcommons.Database;

import android.util.Pair;

import java.util.ArrayList;

/**
 * An insert, update or delete statement; each value carries the type it is bound as.
 */
public class KNYCUDPreparedStatement extends KNYPreparedStatement {

    private final ArrayList<Pair<KNYSQLType, Object>> valuesWithType;

    public KNYCUDPreparedStatement(String query, ArrayList<Pair<KNYSQLType, Object>> valuesWithType) {
        super(query);
        // The caller's list is kept as it is, not copied, so later changes to it show here.
        this.valuesWithType = valuesWithType;
    }

    public ArrayList<Pair<KNYSQLType, Object>> getValuesWithType() {
        return valuesWithType;
    }

    @Override
    public String[] getStringValuesArray() {
        String[] values = new String[valuesWithType.size()];
        for (int i = 0; i < values.length; i++) {
            // The type is dropped: (SQLINT, 5) and (SQLTEXT, "a") give "5" and "a", and a null
            // value gives "null".
            values[i] = String.valueOf(valuesWithType.get(i).second);
        }
        return values;
    }
}
