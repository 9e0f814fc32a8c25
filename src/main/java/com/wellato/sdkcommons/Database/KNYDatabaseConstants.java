/*
 * Constants for the database layer: asset and shared-library file names, a maximum SQL query
 * length, and Android ABI identifiers.
 */
package com.wellato.sdkcommons.Database;

public class KNYDatabaseConstants {
    public static final String SQLCIPHER_ASSET_LIB_CRYPTO_MP3 = "libcrypto.mp3";
    public static final String SQLCIPHER_ASSET_LIB_X_CRYPTO_MP3 = "libxcrypto.mp3";
    public static final String SQLCIPHER_LIB_CRYPTO_SO = "/libcrypto.so.1.0.0";
    public static final int MAX_SQL_QUERY_LENGTH = 500;
    public static final String SQLCIPHER_CONFIG_ARM64_V8A = "arm64-v8a";
    public static final String SQLCIPHER_CONFIG_ARMEABI_V7A = "armeabi-v7a";
    public static final String SQLCIPHER_CONFIG_ARMEABI = "armeabi";
    public static final String SQLCIPHER_CONFIG_X86 = "x86";
}
