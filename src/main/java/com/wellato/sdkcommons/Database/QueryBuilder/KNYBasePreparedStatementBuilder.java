/*
 * Holds the shared state and SQL fragment helpers for builders that turn lists of single-column
 * maps into a parameterised SQL string plus its bound values. Callers chain the add methods to
 * store lists, then call a subclass's build(). build() validates the lists, joins _queryPrefix
 * with clauses such as buildWhereCondition's, and pairs the text with getPreparedStatementValues
 * or its own value list. Each map names its column by its first key, and for bound values it also
 * carries a "dataType" entry. The where map list wins over the like list, which wins over the raw
 * where string, and both the SQL and the values follow that precedence so placeholders and values
 * stay aligned.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonConstants;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class KNYBasePreparedStatementBuilder {

    /**
     * Boxed flag set to false in the constructor; setSkipValidation only turns it on, and nothing
     * here turns it back off.
     */
    private Boolean _skipValidation;

    /**
     * SQL head that each subclass constructor sets before any build; the build methods put it in
     * front of the generated clauses.
     */
    String _queryPrefix;

    /**
     * Equality conditions joined with AND; each map's first inserted key is the column and its
     * value is the bound argument, so insertion order within a LinkedHashMap matters.
     */
    List<LinkedHashMap<String, Object>> _whereConditionMap;

    /**
     * Raw condition text placed after WHERE unchanged; it is used only when neither condition map
     * list is non-empty, and it adds no bound values.
     */
    private String _whereConditionAsAString;
    List<LinkedHashMap<String, Object>> _likeConditionMap;

    List<LinkedHashMap<String, Object>> _updateColumnsMap;

    List<LinkedHashMap<String, Object>> _insertValuesMap;

    /**
     * Plain HashMaps, read only by the read builder, which takes each map's first key as the
     * column and its value as the sort direction.
     */
    List<HashMap<String, Object>> _orderByMap;

    /**
     * Statement produced by the last successful build(); each successful build overwrites it.
     */
    KNYPreparedStatement _statement;

    List<String> _projectionColumns;

    final String _tableName;

    public abstract KNYPreparedStatement build() throws KNYDatabaseException;

    KNYBasePreparedStatementBuilder(String tableName){
        _tableName = tableName;
        _skipValidation = false;
    }

    /**
     * Wraps a name in square brackets so it is read as an identifier; a name containing ']' would
     * close the bracket early, so it is rejected with IllegalArgumentException, which the build()
     * methods report as KNYDatabaseException 2902. A null name becomes the text "null" through
     * String.valueOf.
     */
    static String quoteIdentifier(String name) {
        String identifier = String.valueOf(name);
        if (identifier.indexOf(']') >= 0) {
            throw new IllegalArgumentException("Identifier must not contain ']': " + identifier);
        }
        return '[' + identifier + ']';
    }

    /**
     * Renders one "column op ?" term per map, joined by logicalOperator; the loop writes every map
     * but the last, and the tail step writes the last one without a trailing operator. Example:
     * maps keyed id then name, with "=" and "AND", give "[id] = ? AND [name] = ? ". A null or
     * empty list gives an empty string, and an empty map throws NoSuchElementException from
     * iterator().next().
     */
    static String getColumnAndPlaceholderSubstring(List<LinkedHashMap<String, Object>> mapList, String separator, String logicalOperator){
        StringBuilder result = new StringBuilder("");
        if (mapList != null && !mapList.isEmpty()) {
            int finalIndex = 0;
            for (finalIndex = 0; finalIndex < mapList.size() - 1; finalIndex++) {
                LinkedHashMap<String, Object> columnDictionary = mapList.get(finalIndex);
                Set<String> allKeys = columnDictionary.keySet();

                result.append(quoteIdentifier(allKeys.iterator().next())).append(' ').append(separator).append(" ? ").append(logicalOperator).append(' ');
            }

            LinkedHashMap<String, Object> lastColumnDictionary = mapList.get(finalIndex);
            Set<String> allKeys = lastColumnDictionary.keySet();
            result.append(quoteIdentifier(allKeys.iterator().next())).append(' ').append(separator).append(" ? ");
        }

        return result.toString();
    }

    /**
     * Builds one (SQL type, value) pair per map in list order, so the pairs line up with the
     * placeholders from getColumnAndPlaceholderSubstring. The value comes from the first key, so
     * the column entry must be inserted before "dataType".
     */
    private static ArrayList<Pair<KNYSQLType, Object>> getValuesListForPreparedStatements(List<LinkedHashMap<String, Object>> mapList){
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);
        if (mapList == null || mapList.isEmpty()) return values;

        for (LinkedHashMap<String, Object> dicKeyValue : mapList) {
            Object value = dicKeyValue.get(dicKeyValue.keySet().iterator().next());
            // The "dataType" entry must hold an ObjectAttributeDataType, or the cast throws
            // ClassCastException; a missing entry gives null, and the switch on null throws
            // NullPointerException.
            KNYSQLType type = convertObjectAttributeDataTypeToSQLType((ObjectAttributeDataType) dicKeyValue.get("dataType"));
            values.add(new Pair<>(type, value));
        }
        return values;
    }

    /**
     * Treats a null list as no condition and checks only that every element is a LinkedHashMap, so
     * empty lists and empty maps pass. Elements are iterated as Object so that null entries, or
     * wrong types let in through unchecked generic lists, reach the instanceof test with error
     * code 2900.
     */
    static void validateListOfMaps(List<LinkedHashMap<String, Object>> listOfMaps) throws KNYDatabaseException {
        if (listOfMaps == null) {
            return;
        }
        for (Object object : listOfMaps) {
            if (!(object instanceof LinkedHashMap)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in the list is null or not an instance of map");
                throw new KNYDatabaseException(2900, "SDKCommonsDomain",
                        String.format("%s: %s","Validation failed in prepared statement builder","An element in the list is null or not an instance of map"));
            }
        }
    }

    /**
     * Stricter than validateListOfMaps: the list must be non-null and non-empty, every element
     * must be a LinkedHashMap, and at least one map must be non-empty. Example: [{}, {a:1}]
     * passes, while [{}, {}] fails with 2900.
     */
    static void validateInsertOrUpdateColumnsMap(List<LinkedHashMap<String, Object>> listOfMaps) throws KNYDatabaseException {
        if (listOfMaps == null || listOfMaps.isEmpty()) {
            KNYLoggerUtility.getSharedInstance().logError("List is null or empty or not an instance of list");
            throw new KNYDatabaseException(2900, "SDKCommonsDomain",
                    String.format("%s: %s","Validation failed in prepared statement builder","List is null or empty or not an instance of list"));
        }
        int numberOfNonEmptyMaps = 0;
        for (Object object : listOfMaps) {
            if (!(object instanceof LinkedHashMap)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in the list is null or not an instance of map");
                throw new KNYDatabaseException(2900, "SDKCommonsDomain",
                        String.format("%s: %s","Validation failed in prepared statement builder","An element in the list is null or not an instance of map"));
            } else {
                LinkedHashMap<String, Object> indexMap = (LinkedHashMap<String, Object>)object;
                if (!indexMap.isEmpty()) {
                    numberOfNonEmptyMaps += 1;
                }
            }
        }
        if (numberOfNonEmptyMaps == 0) {
            KNYLoggerUtility.getSharedInstance().logError("All Maps in the list are empty");
            throw new KNYDatabaseException(2900, "SDKCommonsDomain",
                    String.format("%s: %s","Validation failed in prepared statement builder","All Maps in the list are empty"));
        }
    }

    /**
     * Null means no projection; otherwise every element must be a non-null String, checked through
     * Object for the same reason as the map lists.
     */
    static void validateProjectionColumns(List<String> projectionColumns) throws KNYDatabaseException {
        if (projectionColumns == null) {
            return;
        }
        for (Object object : projectionColumns) {
            if (!(object instanceof String)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in ProjectionColumns is null or not an instance of String");
                throw new KNYDatabaseException(2900, "SDKCommonsDomain",
                        String.format("%s: %s","Validation failed in prepared statement builder","An element in ProjectionColumns is null or not an instance of String"));
            }
        }
    }

    /**
     * BOOLEAN shares SQLINT and DATE shares SQLTEXT, so those values are bound in those forms; any
     * constant without a case falls to SQLDEFAULT.
     */
    private static KNYSQLType convertObjectAttributeDataTypeToSQLType(ObjectAttributeDataType objectAttributeDataType){
        KNYSQLType returnType;
        switch (objectAttributeDataType) {
            case INTEGER:
            case BOOLEAN:
                returnType = KNYSQLType.SQLINT;
                break;
            case NUMERIC:
                returnType = KNYSQLType.SQLREAL;
                break;
            case TEXT:
            case DATE:
                returnType = KNYSQLType.SQLTEXT;
                break;
            case BLOB:
                returnType = KNYSQLType.SQLBLOB;
                break;
            default:
                returnType = KNYSQLType.SQLDEFAULT;
                break;
        }
        return returnType;
    }

    /**
     * Each add method replaces the stored value rather than appending to it, and returns this for
     * chaining; subclasses override the ones their statement cannot use.
     */
    public KNYBasePreparedStatementBuilder addWhereConditionAsAString(String whereCondition) {
        _whereConditionAsAString = whereCondition;
        return this;
    }

    public KNYBasePreparedStatementBuilder addWhereConditionMap(List<LinkedHashMap<String, Object>> whereCondition) {
        _whereConditionMap = whereCondition;
        return this;
    }

    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderBy) {
        _orderByMap = orderBy;
        return this;
    }

    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        _projectionColumns = projectionColumns;
        return this;
    }

    public KNYBasePreparedStatementBuilder addLikeConditionMap(List<LinkedHashMap<String, Object>> likeCondition){
        _likeConditionMap = likeCondition;
        return this;
    }

    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumns){
        _updateColumnsMap = updateColumns;
        return this;
    }

    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValues){
        _insertValuesMap = insertValues;
        return this;
    }

    /**
     * Chooses exactly one source: the where map list if non-empty, else the like list with LIKE
     * terms, else the raw string. With none set it returns an empty string, so the query has no
     * WHERE clause. Example: a like list keyed name gives "WHERE [name] LIKE ? ". This precedence
     * must match getPreparedStatementValues, or the bound values shift.
     */
    String buildWhereCondition(){
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        String whereClause = "";
        if(_whereConditionMap != null && !_whereConditionMap.isEmpty()){
            String objectsArrayValues = getColumnAndPlaceholderSubstring(_whereConditionMap,"=", "AND");
            if (objectsArrayValues.length() > 0) {
                whereClause = "WHERE " + objectsArrayValues;
            }
        } else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
            String likeClause = getColumnAndPlaceholderSubstring(_likeConditionMap, "LIKE", "AND");
            if (likeClause.length() > 0) {
                whereClause = "WHERE " + likeClause;
            }
        } else if (_whereConditionAsAString != null && _whereConditionAsAString.length() != 0){
            whereClause = "WHERE " + _whereConditionAsAString + " ";
        }
        return whereClause;
    }

    /**
     * Collects bound values in placeholder order: insert values, then update columns, then the one
     * condition list that buildWhereCondition chose. Example: one update column and one where map
     * give two pairs, the update value first and the condition value second.
     */
    ArrayList<Pair<KNYSQLType, Object>> getPreparedStatementValues() {
        ArrayList<Pair<KNYSQLType, Object>> preparedStatementValues = new ArrayList<>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);
        preparedStatementValues.addAll(getValuesListForPreparedStatements(_insertValuesMap));
        preparedStatementValues.addAll(getValuesListForPreparedStatements(_updateColumnsMap));
        if(_whereConditionMap != null && !_whereConditionMap.isEmpty()){
            preparedStatementValues.addAll(getValuesListForPreparedStatements(_whereConditionMap));
        } else if(_likeConditionMap != null && !_likeConditionMap.isEmpty()){
            preparedStatementValues.addAll(getValuesListForPreparedStatements(_likeConditionMap));
        }
        return preparedStatementValues;
    }

    /**
     * In the code here, only the read builder's build() consults this flag.
     */
    public void setSkipValidation() {
        this._skipValidation = true;
    }

    boolean skipValidation() {
        return this._skipValidation;
    }

}
