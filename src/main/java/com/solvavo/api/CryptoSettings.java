/*
 * Holds one process-wide switch, off by default.
 */
package com.solvavo.api;

/**
 * UseCryptoLibrary in application.properties.
 */
public final class CryptoSettings {
    public static boolean useCryptoLibrary = false;
}
