/*
 * Lists the four kinds of statement a prepared statement builder makes: create, read, update and
 * delete.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

public enum KNYPreparedStatementBuilderType {
    KSPreparedStatementBuilderTypeCreate,
    KSPreparedStatementBuilderTypeRead,
    KSPreparedStatementBuilderTypeUpdate,
    KSPreparedStatementBuilderTypeDelete
}
