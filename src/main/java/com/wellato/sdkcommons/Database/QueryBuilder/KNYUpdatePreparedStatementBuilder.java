/*
 * Builds the prepared UPDATE statement for one table. The constructor fixes the UPDATE ... SET
 * prefix. Setters inherited from the base builder fill the update columns and the where and like
 * conditions, and build joins them into one query with its bound values. Setters that make no
 * sense for an update are overridden to log a warning and drop their input. Every failure inside
 * build leaves it as a KNYDatabaseException.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class KNYUpdatePreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    public KNYUpdatePreparedStatementBuilder(String tableName) {
        super(tableName);
        // The table name is quoted. build appends the SET list and the WHERE part directly after
        // this prefix, so the trailing space is needed.
        _queryPrefix = "UPDATE " + quoteIdentifier(tableName) + " SET ";
    }

    /**
     * Stores nothing and returns this, so a chained call goes on while the ordering is ignored;
     * the next two overrides behave the same way.
     */
    @Override
    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderBy) {
        KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Update Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Projection columns can't be added for Update Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValues) {
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Update Builder.");
        return this;
    }

    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            // All three inputs are validated before any query text is built, so a bad map fails
            // here rather than yielding a partial query.
            validateInsertOrUpdateColumnsMap(_updateColumnsMap);
            validateListOfMaps(_whereConditionMap);
            validateListOfMaps(_likeConditionMap);
            // "=" and "," are passed as the joining strings for the SET list, and the where part
            // follows it with no separator added here.
            String query = _queryPrefix + getColumnAndPlaceholderSubstring(_updateColumnsMap, "=", ",") + buildWhereCondition();
            // The statement is kept in the inherited _statement field and is also what build
            // returns.
            _statement = new KNYCUDPreparedStatement(query, getPreparedStatementValues());
        } catch (KNYDatabaseException knyDatabaseException) {
            String errorMessage = "Building of query failed: Error : Invalid updateColumnsMap or whereCondition or likeCondition, " + knyDatabaseException.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            // Rethrown unchanged after logging, so the caller sees the validator's own code and
            // message.
            throw knyDatabaseException;
        } catch (RuntimeException e) {
            String errorMessage = "Building of query failed: Error :" + e.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            // Any other runtime failure becomes code 2902 with the original as cause, so build
            // never throws anything but KNYDatabaseException.
            throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                    String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
        }
        return _statement;
    }
}
