/*
 * Picks, by builder type, the prepared statement builder for one table after checking that a table
 * name was given.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

public class KNYPreparedStatementBuilderFactory {

    /**
     * The builder of the given type for a table: create (a plain insert), read, update or delete.
     */
    public static KNYBasePreparedStatementBuilder getPreparedStatementForTableName(String tableName,
            KNYPreparedStatementBuilderType builderType) throws KNYDatabaseException {
        // A null or empty name is logged and thrown as error 2900 before any builder is made.
        if (KNYCommonUtility.isNullOrEmptyString(tableName)) {
            KNYLoggerUtility.getSharedInstance().logError("Table name is null or empty");
            throw new KNYDatabaseException(2900, "SDKCommonsDomain",
                    String.format("%s: %s", "Validation failed in prepared statement builder", "Table name is null or empty"));
        }
        // A null builder type makes the switch throw a NullPointerException; any type other than
        // create, read and update gets the delete builder.
        switch (builderType) {
            case KSPreparedStatementBuilderTypeCreate:
                return new KNYCreatePreparedStatementBuilder(tableName, false);
            case KSPreparedStatementBuilderTypeRead:
                return new KNYReadPreparedStatementBuilder(tableName);
            case KSPreparedStatementBuilderTypeUpdate:
                return new KNYUpdatePreparedStatementBuilder(tableName);
            default:
                return new KNYDeletePreparedStatementBuilder(tableName);
        }
    }
}
