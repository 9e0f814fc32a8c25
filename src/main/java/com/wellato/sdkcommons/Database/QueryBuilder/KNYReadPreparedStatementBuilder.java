/*
 * Builds SELECT statements from a projection, the table, the WHERE clause from the base class, and
 * ORDER BY from the order-by maps. Unlike the other builders, it passes bound values as an array
 * of strings taken from the chosen condition list, and it ignores each map's dataType. build()
 * validates the four inputs unless setSkipValidation was called, then assembles the text in
 * buildQuery and wraps it in a KNYSelectPreparedStatement.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KNYReadPreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    private final String TAG = KNYReadPreparedStatementBuilder.class.getName();

    public KNYReadPreparedStatementBuilder(String tableName) {
        super(tableName);
        _queryPrefix = "SELECT ";
    }

    /**
     * Passing true selects SELECT DISTINCT; the single-argument constructor always uses plain
     * SELECT.
     */
    public KNYReadPreparedStatementBuilder(String tableName, Boolean returnDistinctRecords) {
        super(tableName);
        if (returnDistinctRecords)
            _queryPrefix = "SELECT DISTINCT ";
        else
            _queryPrefix = "SELECT ";
    }

    /**
     * Converts each map's first-key value with String.valueOf, so a null value becomes the text
     * "null" and a number 5 becomes "5". The array is sized to the list, so index order equals
     * placeholder order.
     */
    private static String[] getStringifiedValuesArrayForPreparedStatements(List<LinkedHashMap<String, Object>> mapList){
        String[] values = new String[mapList.size()];
        int index = 0;

        for (LinkedHashMap<String, Object> dicKeyValue : mapList) {

            Object value = dicKeyValue.get(dicKeyValue.keySet().iterator().next());
            String stringValue = String.valueOf(value);
            values[index++] = stringValue;
        }

        return values;
    }

    /**
     * Maps the first key's value to a direction, matching case-insensitively: "desc_ignorecase"
     * gives "COLLATE NOCASE DESC", and null, empty or unrecognised text gives ASC. A non-String
     * value fails the cast, and build() reports it as 2902.
     */
    private static String getSortOrder(Map<String, Object> orderMap){

        String sortType = "ASC";
        String sortTypeString = (String) orderMap.get(orderMap.keySet().iterator().next());

        if (sortTypeString != null) {
            if (sortTypeString.isEmpty()) {
                return sortType;
            } else if (sortTypeString.equalsIgnoreCase("DESC")) {
                sortType = "DESC";
            } else if (sortTypeString.equalsIgnoreCase("ASC_IGNORECASE")) {
                sortType = "COLLATE NOCASE ASC";
            } else if (sortTypeString.equalsIgnoreCase("DESC_IGNORECASE")) {
                sortType = "COLLATE NOCASE DESC";
            }
        }
        return sortType;
    }

    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumns){
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Read Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValues){
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Read Builder.");
        return this;
    }

    /**
     * With validation skipped, wrong element types surface later as RuntimeExceptions, which are
     * wrapped as 2902 instead of being rejected with 2900.
     */
    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            if(!skipValidation()) {
                validateListOfMaps(_whereConditionMap);
                validateListOfMaps(_likeConditionMap);
                validateListOrderByMap(_orderByMap);
                validateProjectionColumns(_projectionColumns);
            }
            String query = buildQuery();
            _statement = new KNYSelectPreparedStatement(query, getPreparedStatementValuesForRead());
        } catch (KNYDatabaseException knyDatabaseException) {
            String errorMessage = "Building of query failed: Error : Invalid WhereCondition or LikeCondition or projectionColumns or OrderByMap, " + knyDatabaseException.getMessage();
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

    /**
     * Accepts any Map element, not only LinkedHashMap, because order-by lists are declared as
     * lists of HashMap.
     */
    private void validateListOrderByMap(List<HashMap<String, Object>> listOfMaps) throws KNYDatabaseException {
        if (listOfMaps == null) {
            return;
        }
        for (Object object: listOfMaps) {
            if (!(object instanceof Map)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in the list is null or not an instance of map");
                throw new KNYDatabaseException(2900, "SDKCommonsDomain",
                        String.format("%s: %s","Validation failed in prepared statement builder","An element in the list is null or not an instance of map"));
            }
        }
    }

    /**
     * Follows the same where-over-like precedence as buildWhereCondition; with neither list set
     * the array is empty, even when the raw where string supplies the condition.
     */
    private String[] getPreparedStatementValuesForRead(){
        String[] values = new String[0];
        if(_whereConditionMap != null && !_whereConditionMap.isEmpty()){
            values = getStringifiedValuesArrayForPreparedStatements(_whereConditionMap);
        } else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()){
            values = getStringifiedValuesArrayForPreparedStatements(_likeConditionMap);
        }
        return values;
    }

    /**
     * Example: projection [a, b], table t, a where list keyed a and order [{a:"DESC"}] give
     * "SELECT [a], [b] FROM [t] WHERE [a] = ? ORDER BY [a] DESC". The spacing relies on the WHERE
     * part ending with a space.
     */
    private String buildQuery(){
        return _queryPrefix + buildProjectionColumnSubstring() + " FROM " + quoteIdentifier(_tableName) + " " + buildWhereCondition() + buildOrderByClause();
    }

    /**
     * A null or empty projection selects every column with "*".
     */
    private String buildProjectionColumnSubstring(){
        StringBuilder subString = new StringBuilder("");
        if (_projectionColumns == null || _projectionColumns.isEmpty()){
            subString.append('*');
        } else {
            for(String columnName: _projectionColumns){
                subString.append(quoteIdentifier(columnName)).append(", ");
            }
            // drop the trailing ", "
            subString.delete(subString.length() - 2, subString.length());
        }
        return subString.toString();
    }

    /**
     * Maps without keys are skipped. Example: [{name:"DESC"}, {}, {age:""}] gives "ORDER BY [name]
     * DESC, [age] ASC".
     */
    private String buildOrderByClause() {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        StringBuilder query = new StringBuilder("");

        if (_orderByMap != null && !_orderByMap.isEmpty()) {
            query.append("ORDER BY ");
            for (Map orderMap : _orderByMap) {
                Set<String> keys = orderMap.keySet();
                if (keys.iterator().hasNext()) {
                    String columnName = keys.iterator().next();
                    query.append(quoteIdentifier(columnName)).append(' ').append(getSortOrder(orderMap)).append(", ");
                }
            }
            // drop the trailing ", ", or the whole clause when no map named a column
            query.delete(query.length() > "ORDER BY ".length() ? query.length() - 2 : 0, query.length());
        }
        return query.toString();
    }

}
