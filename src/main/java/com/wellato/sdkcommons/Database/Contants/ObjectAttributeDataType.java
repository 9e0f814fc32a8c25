/*
 * Names the kinds of column value the database builders' maps can hold.
 */
package com.wellato.sdkcommons.Database.Contants;

/**
 * The data type of a column value in the builders' maps (key "dataType").
 */
public enum ObjectAttributeDataType {
    INTEGER,
    BOOLEAN,
    NUMERIC,
    TEXT,
    DATE,
    BLOB
}
