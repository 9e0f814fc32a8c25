/*
 * Holds the shared keys, codes, formats and paths of the binary data manager as static fields;
 * other code reads these fields and nothing here runs logic apart from filling one lookup map. The
 * download state codes are plain non-final ints and are mapped to readable text in the states map,
 * which a static block fills when the class loads. The remaining string constants are key names
 * for request parameters, storage columns, S3 request signing and upload options, plus format
 * strings and one regex for templates.
 */
package com.wellato.binarydatamanager.constant;

import java.util.HashMap;
import java.util.regex.Pattern;

public class BinaryDataManagerConstants {

    // States of Binary Operation
    public static int DOWNLOAD_NOT_STARTED = 101;
    public static int DOWNLOAD_STARTED = 102;
    public static int DOWNLOAD_ERRORED = 103;
    public static int DOWNLOAD_PAUSED = 104;
    public static int FILE_AVAILABLE = 50;
    public static int DELETE_ACCEPTED = 201;
    /**
     * Maps a state code to display text using whatever values the int fields hold when the class
     * loads. HashMap.get returns null for a code that was never put, and DELETE_ACCEPTED is one
     * such code.
     */
    public static HashMap<Integer, String> states = new HashMap<>();

    static {
        // This block runs after the field initializers above it, so each key is already its
        // assigned code, for example 101 maps to "Download not started".
        states.put(DOWNLOAD_NOT_STARTED, "Download not started");
        states.put(DOWNLOAD_STARTED, "Download Started");
        states.put(DOWNLOAD_ERRORED, "Download failed");
        states.put(DOWNLOAD_PAUSED, "Download paused");
        states.put(FILE_AVAILABLE, "File is available");
    }

    // Download Constants
    public static final int DEFAULT_CHUNK_SIZE = 1024 * 1024; // 1MB
    /**
     * These are fixed limits, and their effect depends on the code that reads them.
     */
    public static final int MAX_PARALLEL_JOBS = 5;
    public static final int RETRY_ATTEMPTS = 3;

    public static final String BINARY_DOWNLOAD_CALLBACKS = "BinaryDownloadCallbacks";
    public static final String BINARY_UPLOAD_CALLBACKS = "BinaryUploadCallbacks";

    // Network Call Query Params
    public static final String ONLINE_DOWNLOAD_TASK = "OnlineDownloadTask";
    public static final String URL = "URL";
    public static final String HEADERS = "Headers";
    public static final String HEADERS_LOWERCASE = "headers";
    public static final String HOST = "Host";
    public static final String SIGNATURE = "Signature";
    public static final String SIGNED_HEADERS = "SignedHeaders";
    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String RANGE_HEADER = "Range";
    /**
     * Filled in with String.format using a start and end byte offset. With a start of 0 and
     * DEFAULT_CHUNK_SIZE of 1048576 bytes, the end is 1048575 and the result is "bytes=0-1048575",
     * because HTTP byte ranges include both ends.
     */
    public static final String RANGE_HEADER_VALUE = "bytes=%d-%d";

    // DataBase Access Credentials
    public static final String CONTEXT = "Context";
    public static final String SESSION_ID = "SessionID";
    public static final String CLIENT_ID = "ClientID";
    public static final String SOURCE_DB = "SourceDB";
    public static final String TABLE_NAME = "TableName";
    public static final String SCOPE_NAME = "ScopeName";
    public static final String PRIMARY_KEY_TABLE = "PrimaryKeyTable";

    // Primary Keys of Binary tables
    public static final String FILE_ID = "fileId";
    public static final String CHUNK_ID = "ChunkID";
    public static final String BLOB_ID = "BlobID";

    // Download Related Primary Keys
    public static final String TOTAL_BYTES_DOWNLOADED = "TotalBytesDownloaded";
    public static final String IS_DOWNLOAD_COMPLETE = "IsDownloadComplete";
    public static final String TOTAL_FILE_SIZE = "TotalFileSize";
    public static final String NULL_FILE_PATH = "";

    // Cache Default Table Names
    public static final String KONY_SYNC_BLOB_STORE_MANAGER = "konysyncBLOBSTOREMANAGER";
    public static final String KONY_ONLINE_BLOB_STORE_MANAGER = "konyOnlineBLOBSTOREMANAGER";

    // Default Columns for Binary Tables
    public static final String FILE_PATH = "FilePath";
    public static final String FILE_SIZE = "FileSize";
    public static final String DATA_CHUNK = "DataChunk";
    public static final String CHUNK_DATA = "ChunkData";
    public static final String CHUNK_SIZE = "ChunkSize";
    public static final String BINARY_COLUMN = "BinaryColumn";

    // Miscallaneous Constants
    public static final String MISSING_VARIABLES = "missingVariables";
    public static final String REGION_NAME = "regionName";
    public static final String ENDPOINT_URL = "endpointUrl";
    public static final String BUCKET_NAME = "bucketName";
    public static final String OBJECT_NAME = "objectName";
    public static final String ACCESS_KEYID = "accessKeyID";
    public static final String SECRET_ACCESS_KEY = "secretAccessKey";
    public static final String SERVICE_NAME = "serviceName";
    public static final String AUTH = "Auth";
    public static final String AUTH_PARAMETERS = "AuthParameters";
    public static final String UTF_8 = "UTF-8";
    /**
     * These are the standard JCA names, as accepted by Mac.getInstance for HMAC-SHA256 and
     * MessageDigest.getInstance for SHA-256.
     */
    public static final String HMAC_ALGO_SHA256 = "HmacSHA256";
    public static final String DATE_FORMAT = "yyyyMMdd";
    /**
     * In Java date pattern syntax the quoted T and Z are literal letters, so this gives an
     * eight-digit date, a T, six time digits and a trailing Z. DATE_FORMAT above yields the
     * eight-digit date part alone.
     */
    public static final String TIMESTAMP_FORMAT = "yyyyMMdd'T'HHmmss'Z'";
    public static final String HMAC_DIGEST = "HMACDigest";
    public static final String SHA_256 = "SHA-256";
    /**
     * These lowercase header names match the form that AWS Signature Version 4 requires for
     * canonical and signed headers. The capitalised X_AMZ_CONTENT_SHA256 and X_AMAZON_DATE further
     * down are separate keys with different case.
     */
    public static final String AWS_ENCODED_CONTENT_HEADER = "x-amz-content-sha256";
    public static final String AWS_UPLOAD_CONTENT_TYPE_HEADER = "content-type";
    public static final String AWS_HOST_HEADER = "host";
    public static final String AWS_X_AMAZON_DATE_HEADER = "x-amz-date";
    public static final String ERROR = "Error";
    public static final String S3_AUTHORIZATION_UTILS = "S3HMACGenerator";
    public static final String STREAMING = "Streaming";
    public static final String KONY_AUTHORIZATION = "X-Kony-Authorization";
    public static final String ASTERISK = "*";
    public static final String MIDDLEWARE_DOMAIN = "#middlewaredomain";
    public static final String APPLICATION_CONTEXT = "applicationContext";
    public static final String DETAILS = "details";
    public static final String OP_STATUS = "opstatus";
    public static final String HTTP_STATUS_CODE = "httpStatusCode";
    public static final String OPTIONS = "options";
    public static final String HTTP_METHOD = "method";
    public static final String PROCESSED_TEMPLATE = "processedTemplate";
    public static final String DISABLE_INTEGRITY_CHECK = "disableIntegrityCheck";
    public static final String REDIRECTION_TEMPLATE = "redirectionTemplate";

    public static final String ADAPTER_TEMPLATE = "redirectionTemplate";

    public static final String TEMPLATE_PARAM_RELATIVE_PATH = "relativepath";
    public static final String TEMPLATE_PARAM_DOMAIN = "domain";

    /**
     * In AWS Signature Version 4, the credential scope ends with aws4_request, and
     * AWS4-HMAC-SHA256 is the algorithm name at the start of the Authorization header value.
     */
    public static final String AWS4REQUEST = "aws4_request";
    public static final String HMACALGORITHM = "AWS4-HMAC-SHA256";

    public static final String CREDENTIAL = "Credential";
    public static final String X_AMZ_CONTENT_SHA256 = "X-Amz-Content-Sha256";
    public static final String X_AMAZON_DATE = "X-Amz-Date";

    public static final String BINARY_OCTET_STREAM = "binary/octet-stream";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String EMPTY_STRING = "";

    /**
     * The %s is filled with String.format. An app package name of com.example.app would give
     * "/data/data/com.example.app/downloads/", and the trailing slash lets a file name be appended
     * directly.
     */
    public static final String PARENT_DIRECTORY_PATH = "/data/data/%s/downloads/";
    public static final String BLOB_DIRECTORY_PATH = "/data/data/%s/blobs/";

    // Constants for raw upload
    public static final String UPLOAD_MODE = "uploadMode";
    public static final String UPLOAD_MODE_MULTI_PART = "multipart";
    public static final String UPLOAD_MODE_BINARY = "binary";
    public static final String FILE_DETAILS = "FileDetails";
    public static final String UPLOAD_PARAMS = "uploadParams";
    public static final String UPLOAD_FILE_NAME = "fileName";
    public static final String UPLOAD_FOLDER_ID = "folderId";
    public static final String UPLOAD_REQUEST_BODY = "requestBody";
    public static final String RAW_BYTES = "rawBytes";

    /**
     * A zero-length array has no elements to change, so a single instance can be shared by every
     * reader.
     */
    public static final byte[] EMPTY_BUFFER = new byte[0];

    /**
     * Matches placeholders of the form ${name}, where group 2 holds the name. The reluctant .*?
     * stops at the first closing brace, so "${a}/${b}" yields two matches with the names "a" and
     * "b". Because of the repeated (\$\{)+ group, "${${x}" matches as a single placeholder whose
     * name is "x".
     */
    public static final Pattern DOLLAR_VARIABLE_PATTERN = Pattern.compile("(\\$\\{)+(\\w.*?)(\\})");

    public static final int WORKER_THREAD_SIZE = 5;
}
