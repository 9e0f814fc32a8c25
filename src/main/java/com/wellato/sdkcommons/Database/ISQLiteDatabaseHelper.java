/*
 * Package-private contract that KNYDatabaseAPI delegates to, satisfied by both the encrypted and
 * the plain helpers it creates. It covers select queries returning rows as String-to-Object maps,
 * execution of raw or prepared statement lists with a transaction flag, and a table-existence
 * check.
 */
package com.wellato.sdkcommons.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.HashMap;
import java.util.List;

interface ISQLiteDatabaseHelper {

    List<HashMap<String, Object>> executeSelectQuery(String rawQuery) throws KNYDatabaseException;

    List<HashMap<String, Object>> executeSelectPreparedStatements(String query, String... preparedStatements)
            throws KNYDatabaseException;

    void executeQueries(List<String> rawQueries, boolean isTransactional) throws KNYDatabaseException;

    void executePreparedStatements(List<KNYPreparedStatement> knyPreparedStatements, boolean isTransactional)
            throws KNYDatabaseException;

    boolean isTableFound(String tableName) throws KNYDatabaseException;
}
