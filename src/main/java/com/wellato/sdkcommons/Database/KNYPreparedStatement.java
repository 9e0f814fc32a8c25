/*
 * Base of the select and write statements, holding the query text; the package-private constructor
 * keeps subclasses within this package.
 */
package com.wellato.sdkcommons.Database;

/**
 * An SQL statement with ? placeholders and the values for them.
 */
public abstract class KNYPreparedStatement {

    private final String query;

    KNYPreparedStatement(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    /**
     * The values as text, in placeholder order, as a select query binds them.
     */
    public abstract String[] getStringValuesArray();
}
