/*
 * Tags each value of a write statement with how it is bound.
 */
package com.wellato.sdkcommons.Database;

/**
 * How a prepared statement binds a value: as text, integer, real or blob; SQLDEFAULT binds NULL.
 */
public enum KNYSQLType {
    SQLTEXT,
    SQLINT,
    SQLREAL,
    SQLBLOB,
    SQLDEFAULT
}
