/*
 * Central constants for the on-device sync database. It holds the database file name and SQL
 * keyword prefixes that callers join with table and column names. It also holds the bracket-quoted
 * names of the internal bookkeeping tables, complete statements and templates for the properties
 * and metadata tables, and column fragments appended to per-object table definitions. The rest are
 * names tied to loading the SQLCipher crypto library for each Android ABI. Every member is a
 * compile-time constant, so uses elsewhere are inlined and no run-time state is shared.
 */
package sync.kony.com.syncv2library.Android.Constants;

public class DatabaseConstants {

    public static final String SYNC_DATABASE_NAME = "sync.db";

    /**
     * Each prefix ends in a space so a table name can be appended directly, e.g. SQL_DELETE +
     * "[konysyncMETAINFO]" gives "DELETE FROM [konysyncMETAINFO]"; INSERT OR REPLACE makes SQLite
     * drop a row whose key conflicts before inserting the new one.
     */
    public static final String SQL_INSERT = "INSERT INTO ";
    public static final String SQL_INSERT_OR_REPLACE_INTO = "INSERT OR REPLACE INTO ";
    public static final String SQL_UPDATE = "UPDATE ";
    public static final String SQL_DELETE = "DELETE FROM ";
    public static final String SQL_SELECT_ALL = "SELECT * FROM ";
    /**
     * Has no parentheses or trailing space, so the caller must append "(tableName)" to read a
     * table's column info.
     */
    public static final String SQL_PRAGMA = "PRAGMA table_info";
    public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS ";
    /**
     * Decimal text of the largest signed 64-bit integer, the upper bound of a SQLite INTEGER.
     */
    public static final String SQL_INT_MAX = "9223372036854775807";
    public static final String SQL_DROP_TABLE = "DROP TABLE ";
    /**
     * Unlike the prefixes above, these two carry no trailing space, so callers must place spaces
     * around the table names themselves.
     */
    public static final String SQL_ALTER = "ALTER TABLE";
    public static final String SQL_RENAME_TO = "RENAME TO";
    
    /**
     * Square brackets quote identifiers in SQLite; each _WITHOUT_BRACES variant holds the same
     * name unquoted.
     */
    public static final String SQL_TABLE_KONY_SYNC_META_INFO = "[konysyncMETAINFO]";
    public static final String SQL_TABLE_KONY_SYNC_UPLOAD_CACHE_WITHOUT_BRACES =  "konysyncUPLOADCACHE";
    public static final String SQL_TABLE_KONY_SYNC_UPLOAD_CACHE =  "[konysyncUPLOADCACHE]";
    public static final String SQL_TABLE_KONY_SYNC_BLOB_MANAGER = "[konysyncBLOBMANAGER]";
    public static final String SQL_TABLE_KONY_SYNC_OBJECT_DELTA_CONTEXT = "[konysyncOBJECTDELTACONTEXT]";
    public static final String SQL_TABLE_KONY_SYNC_OBJECT_DELTA_CONTEXT_WITHOUT_BRACES = "konysyncOBJECTDELTACONTEXT";
    
    public static final String PROPERTIES_TABLE_NAME = "[konysyncPROPERTIES]";
    public static final String PROPERTIES_TABLE_KEY_COLUMN = "key";
    public static final String PROPERTIES_TABLE_VALUE_COLUMN = "value";
    /**
     * Key-value store with key as primary key, so each key appears at most once and an INSERT OR
     * REPLACE with an existing key overwrites its value.
     */
    public static final String PROPERTIES_TABLE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + PROPERTIES_TABLE_NAME
            + " ( " + PROPERTIES_TABLE_KEY_COLUMN + " TEXT PRIMARY KEY, " + PROPERTIES_TABLE_VALUE_COLUMN + " TEXT  ) ";

    public static final String METADATA_TABLE_NAME = "[konysyncMETADATA]";
    public static final String METADATA_TABLE_OBJECT_SERVICE_NAME = "objectServiceName";
    public static final String METADATA_TABLE_METADATA_JSON = "metadataJSON";
    public static final String METADATA_TABLE_DELTA_CONTEXT = "deltaContext";
    public static final String METADATA_TABLE_VERSION = "version";
    /**
     * These _ATTRIBUTE names hold the same strings as the matching column names above, so either
     * name reads the same column.
     */
    public static final String METADATA_TABLE_DELTA_CONTEXT_ATTRIBUTE = "deltaContext";
    public static final String METADATA_TABLE_VERSION_ATTRIBUTE = "version";
    public static final String METADATA_TABLE_METADATA_JSON_ATTRIBUTE = "metadataJSON";

    public static final String UPLOAD_SESSION_NO = "uploadsessionno";



    /**
     * One row per object service keyed by objectServiceName, with metadataJSON, deltaContext and
     * version all stored as TEXT.
     */
    public static final String METADATA_TABLE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " +
            METADATA_TABLE_NAME + " (" + METADATA_TABLE_OBJECT_SERVICE_NAME + " TEXT PRIMARY KEY,"
            + " " + METADATA_TABLE_METADATA_JSON + " TEXT,"
            + " " + METADATA_TABLE_DELTA_CONTEXT  + " TEXT," + " "+METADATA_TABLE_VERSION+" TEXT);";


    public static final String LAST_GENERATED_ID = "lastgeneratedid";
    public static final String FILTER_VALUE = "filtervalue";
    public static final String DB_SCHEMA_VERSION = "dbschemaversion";

    public static final String KONY_BLOB_REF_ID_COLUMN_PREFIX = "konyBlobId_";

    /**
     * Each fragment starts with ", " so it can follow the last column definition of a CREATE
     * TABLE; the column names it uses are declared further down and reached in class-qualified
     * form, which Java accepts as a forward reference, and since all are constants the text is
     * fixed at compile time.
     */
    public static final String ATTRIBUTE_FRAGMENT_FOR_MAIN_TABLE =
            ", "+DatabaseConstants.KONY_SYNC_CHANGE_TYPE+" INTEGER, " + UPLOAD_SESSION_NO +  " INTEGER, "+DatabaseConstants.KONY_SYNC_HASH_SUM+" TEXT";

    /**
     * Same text as the main-table fragment.
     */
    public static final String ATTRIBUTE_FRAGMENT_FOR_ORIGINAL_TABLE =
            ", "+DatabaseConstants.KONY_SYNC_CHANGE_TYPE+" INTEGER, " + UPLOAD_SESSION_NO + " INTEGER, "+DatabaseConstants.KONY_SYNC_HASH_SUM+" TEXT";

    /**
     * Adds replaysequencenumber and konysyncchangetime to those columns, with uploadsessionno
     * placed first.
     */
    public static final String ATTRIBUTE_FRAGMENT_FOR_HISTORY_TABLE =
            ", "+UPLOAD_SESSION_NO +" INTEGER, "+DatabaseConstants.KONY_SYNC_CHANGE_TYPE+" INTEGER, "+DatabaseConstants.REPLAY_SEQUENCE_NUMBER+" INTEGER, "+DatabaseConstants.KONY_SYNC_CHANGE_TIME+" NUMERIC, "+DatabaseConstants.KONY_SYNC_HASH_SUM+" TEXT";

    public static final char TABLE_TYPE_CONNECTOR_CHARACTER = '_';
    public static final char NAMESPACE_SUFFIX_CHARACTER = '.';
    /**
     * A char joined with a String concatenates to text, giving "_temp".
     */
    public static final String UNDERSCORE_TEMP = TABLE_TYPE_CONNECTOR_CHARACTER+"temp";
    public static final String SET_CLAUSE_END = "END";
    public static final int MAX_SQL_QUERY_LENGTH = 500;

    /**
     * Starts with "/" so it can be appended to a directory path; the values below are Android ABI
     * names and two asset file names.
     */
    public static final String SQLCIPHER_LIB_CRYPTO_SO = "/libcrypto.so.1.0.0";

    public static final String SQLCIPHER_CONFIG_ARM64_V8A = "arm64-v8a";
    public static final String SQLCIPHER_CONFIG_ARMEABI_V7A = "armeabi-v7a";
    public static final String SQLCIPHER_CONFIG_X86 = "x86";
    public static final String SQLCIPHER_CONFIG_ARMEABI = "armeabi";
    public static final String SQLCIPHER_ASSET_LIB_CRYPTO_MP3 = "libcrypto.mp3";
    public static final String SQLCIPHER_ASSET_LIB_X_CRYPTO_MP3 = "libxcrypto.mp3";

    public static final String TABLE_NAME_START_CHARACTER = "[";
    public static final String TABLE_NAME_END_CHARACTER = "]";

    /**
     * String.format template whose four %s fill objectServiceName, metadataJSON, deltaContext and
     * version in that order, each inside single quotes.
     */
    public static final String METADATA_TABLE_INSERT_QUERY = "INSERT INTO " + METADATA_TABLE_NAME +
            "( " + METADATA_TABLE_OBJECT_SERVICE_NAME + ", " + METADATA_TABLE_METADATA_JSON + ", " + METADATA_TABLE_DELTA_CONTEXT + " ,"+METADATA_TABLE_VERSION+") values " +
            "('%s', '%s', '%s', '%s');";

 /**
  * Placeholder order differs from the insert: metadataJSON, deltaContext and version come first,
  * and objectServiceName comes last for the WHERE clause.
  */
 public static final String METADATA_TABLE_UPDATE_JSON_QUERY_TEMPLATE = "UPDATE "
            + METADATA_TABLE_NAME + " SET " + METADATA_TABLE_METADATA_JSON + "= '%s',"
             +METADATA_TABLE_DELTA_CONTEXT + "= '%s',"+ METADATA_TABLE_VERSION + "= '%s' WHERE " +
            METADATA_TABLE_OBJECT_SERVICE_NAME + " = '%s';";



    /**
     * Ends with " = " and no value, so the caller must append the service name, quoted as needed,
     * to finish the statement.
     */
    public static final String METADATA_TABLE_SELECT_METADATA_JSON_AND_DELTACONTEXT_QUERY_TEMPLATE = "SELECT " + METADATA_TABLE_METADATA_JSON + ", " + METADATA_TABLE_DELTA_CONTEXT + ", " + METADATA_TABLE_VERSION+" from " + METADATA_TABLE_NAME + " where " + METADATA_TABLE_OBJECT_SERVICE_NAME + " = ";

    public static final String RECORD_COUNT = "recordCount";



    public static final String SQL_VACUUM_COMMAND = "VACUUM;";


    /**
     * These keywords carry no surrounding spaces, so callers must add them when joining;
     * SET_CLAUSE_END above supplies the END that closes a CASE.
     */
    public static final String SQL_SET = "SET";
    public static final String SQL_CASE = "CASE";
    public static final String SQL_WHEN = "WHEN";
    public static final String SQL_THEN = "THEN";
    public static final String SQL_IN = "IN";
    public static final String SQL_WHERE = "WHERE";

    public static final String BLOBMANAGER_PRIMARY_KEY_ID = "id";
    public static final String BLOBMANAGER_STATE = "state";
    public static final String BLOBMANAGER_FILE_PATH = "filePath";
    public static final String BLOBMANAGER_MARK_FOR_DELETION = "markForDeletion";

    public static final String REPLAY_SEQUENCE_NUMBER = "replaysequencenumber";
    public static final String KONY_SYNC_CHANGE_TYPE = "konysyncchangetype";
    public static final String KONY_SYNC_HASH_SUM = "konysynchashsum";
    public static final String KONY_SYNC_CHANGE_TIME = "konysyncchangetime";
    
    public static final String UPLOAD_CACHE_OBJECT_NAME = "object_name";
    public static final String UPLOAD_CACHE_REQUEST_ID = "request_id";
    public static final String UPLOAD_CACHE_REQUEST_CONTEXT = "request_context";
    public static final String UPLOAD_CACHE_REQUEST_BODY = "request_body";
    public static final String UPLOAD_CACHE_OBJECT_TYPE = "object_type";
    public static final String UPLOAD_CACHE_NO_OF_REATTEMPTS = "no_of_reattempts";
    public static final String UPLOAD_CACHE_LAST_ATTEMPTED = "last_attempted";
}
