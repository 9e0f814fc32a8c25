/*
 * Builds DELETE statements whose only variable part is the WHERE clause from the shared base
 * logic. Order-by, projection, update and insert inputs are refused with a warning, so bound
 * values come only from the chosen condition list. Unlike the read builder, this builder always
 * runs validation.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class KNYDeletePreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    private static final String TAG = KNYDeletePreparedStatementBuilder.class.getName();

    public KNYDeletePreparedStatementBuilder(String tableName) {
        super(tableName);
        // Example: table orders gives "DELETE FROM [orders] ".
        _queryPrefix = "DELETE FROM "+quoteIdentifier(tableName)+" ";
    }

    @Override
    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderBy) {
        KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Projection columns can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValues) {
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Delete Builder.");
        return this;
    }

    /**
     * Both condition lists are checked even though buildWhereCondition uses at most one of them.
     * With no condition set, the query is just "DELETE FROM [t] ", with no WHERE clause. Example:
     * a where list keyed id gives "DELETE FROM [t] WHERE [id] = ? " and one bound value.
     */
    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            validateListOfMaps(_whereConditionMap);
            validateListOfMaps(_likeConditionMap);
            String query = buildQuery();
            _statement = new KNYCUDPreparedStatement(query, getPreparedStatementValues());
        } catch (KNYDatabaseException knyDatabaseException) {
            String errorMessage = "Building of query failed: Error : Invalid whereCondition or likeCondition, " + knyDatabaseException.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw knyDatabaseException;
        } catch (RuntimeException e) {
            String errorMessage = "Building of query failed: Error :" + e.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                    String.format("%s: %s", "An error occurred while building queries", e.getMessage()),e);
        }
        return _statement;
    }

    private String buildQuery(){
        return _queryPrefix + buildWhereCondition();
    }
}
