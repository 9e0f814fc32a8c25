/*
 * Builds INSERT or INSERT OR REPLACE statements from the insert values list only. Every other add
 * method is overridden to log a warning and drop its input, so getPreparedStatementValues yields
 * only the insert values. build() validates the list, renders the column list and the same number
 * of placeholders, and wraps the text and values in a KNYCUDPreparedStatement.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class KNYCreatePreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    /**
     * isReplace picks the INSERT OR REPLACE form; the table name is quoted here, so a name
     * containing ']' throws from the constructor, outside build()'s error wrapping.
     */
    public KNYCreatePreparedStatementBuilder(String tableName, boolean isReplace) {
        super(tableName);
        if (isReplace) {
            _queryPrefix = "INSERT OR REPLACE INTO "+quoteIdentifier(tableName)+" ";
        } else {
            _queryPrefix = "INSERT INTO "+quoteIdentifier(tableName)+" ";
        }
    }

    /**
     * Emits count comma-separated "?" marks by appending "?, " each time and then cutting the last
     * two characters. A count of 3 gives "?, ?, ?", and zero or a negative count gives an empty
     * string.
     */
    private static String getPlaceholderStringForCount(long count){
        StringBuilder placeholders = new StringBuilder("");
        if(count > 0){
            for (int i=0; i<count; i++) {
                placeholders.append("?, ");
            }
            placeholders.delete(placeholders.length() - 2, placeholders.length());
        }
        return placeholders.toString();
    }

    /**
     * Ignores the argument and returns this, so chained calls still compile and run.
     */
    @Override
    public KNYBasePreparedStatementBuilder addWhereConditionAsAString(String whereCondition) {
        KNYLoggerUtility.getSharedInstance().logWarning("Where condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addWhereConditionMap(List<LinkedHashMap<String, Object>> whereCondition){
        KNYLoggerUtility.getSharedInstance().logWarning("Where condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderBy){
        KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns){
        KNYLoggerUtility.getSharedInstance().logWarning("Projection columns can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addLikeConditionMap(List<LinkedHashMap<String, Object>> likeCondition){
        KNYLoggerUtility.getSharedInstance().logWarning("Like condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumns){
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Create Builder.");
        return this;
    }

    /**
     * Validation runs before any rendering, so a null or empty list fails with 2900 instead of
     * breaking inside the string builders. That exception is logged and rethrown unchanged, while
     * RuntimeExceptions such as a rejected identifier are wrapped with code 2902. Example: maps
     * keyed id and name on table t give "INSERT INTO [t] ([id], [name]) VALUES (?, ?) ".
     */
    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            validateInsertOrUpdateColumnsMap(_insertValuesMap);
            String query = buildQuery();
            _statement = new KNYCUDPreparedStatement(query, getPreparedStatementValues());
        } catch (KNYDatabaseException knyDatabaseException) {
            String errorMessage = "Building of query failed: Error : Invalid insertValueMap, " + knyDatabaseException.getMessage();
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
        return _queryPrefix + buildColumnNamesSubstring() + buildValuesSubstring();
    }

    /**
     * Takes the first key of each map as a column and cuts the trailing ", " after the loop, which
     * validation keeps valid by requiring at least one map. An empty map among others throws
     * NoSuchElementException, which build() reports as 2902.
     */
    private String buildColumnNamesSubstring(){
        StringBuilder query = new StringBuilder("(");
        for(LinkedHashMap<String, Object> dicKeyValue: _insertValuesMap){

            Set<String> keySet = dicKeyValue.keySet();
            query.append(quoteIdentifier(keySet.iterator().next())).append(", ");
        }
        query.delete(query.length() - 2, query.length());
        query.append(") ");
        return query.toString();
    }

    /**
     * The placeholder count equals the list size, matching one column and one bound value per map.
     */
    private String buildValuesSubstring(){
        String valuePlaceholders = getPlaceholderStringForCount(_insertValuesMap.size());
        return "VALUES (" + valuePlaceholders + ") ";
    }
}
