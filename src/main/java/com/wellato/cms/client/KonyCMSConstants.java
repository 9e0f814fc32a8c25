/*
 * Shared names and numbers for the CMS client, grouped by use: the SQLite database, table and
 * column names, storage keys, the JSON field names read from error and service responses, HTTP
 * status codes and header names, metrics payload keys, an image file-name pattern, logging
 * settings and service-document parameters. SQLiteUtil, for example, writes each serialized event
 * into the EVENT_JSON column of the table named here. The class is package-private, so only code
 * in this package can refer to these values.
 */
package com.wellato.cms.client;

class KonyCMSConstants {

    /**
     * Database file, table and column names; EventJSON holds a whole event serialized as one JSON
     * string.
     */
    public static final String DATABASE_NAME= "CMS_DB";
    public static final String CMS_TABLE_NAME= "CMSEvents";
    public static final String EVENT_SEQID = "EventID";
    public static final String EVENT_REQUEST_ID = "EventRequestID";
    public static final String EVENT_JSON = "EventJSON";

    public static final String KEY_EVENTS_STORAGE = "customevents";
    public static final String KEY_EVENTS_STORAGE_COUNT = "customeventscount";
    public static final int MAX_SESSION_COUNT = 500;

    public static final String ERROR_MESSAGE = "message";
    public static final String HTTP_STATUS_CODE_MW = "httpStatusCode";
    public static final String ERROR_DETAIL = "errorDetail";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_CAUSE = "errorCause";
    /**
     * A network failure is reported as the string "-1", while 200 (OK) and 504 (Gateway Timeout)
     * are int HTTP status codes.
     */
    public static final String NETWORK_ERROR = "-1";
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_TIMEOUT = 504;

    public static final String SESSION_URL = "sessionurl";
    public static final String CUSTOM_URL = "customurl";

    /**
     * Form-encoded request body type with the UTF-8 charset set explicitly.
     */
    public static final String CONTENT_TYPE_FORM_URL_ENCODED = "application/x-www-form-urlencoded;charset=utf-8";
    public static final String APP_NAME = "name";
    public static final String APP_SESSION = "session";
    public static final String APP_CUSTOM = "custom";
    public static final String APP_REPORT = "reportingsvc";
    public static final String APP_APPID = "appId";
    public static final String APP_BASEID = "baseId";
    public static final String APP_KEY = "appkey";
    public static final String APP_SECRET = "appsecret";

    public static final String OP_STATUS = "opstatus";

    /**
     * HTTP header names, in their exact wire spelling, unlike the lower-case JSON keys elsewhere
     * in this class.
     */
    public static final String Kony_APP_KEY = "X-Kony-App-Key";
    public static final String Kony_APP_SECRET = "X-Kony-App-Secret";
    public static final String X_KONY_REQUESTID = "X-Kony-RequestId";
    public static final String Kony_SDK_Version = "X-Kony-SDK-Version";
    public static final String Kony_PLATFORM_Type = "X-Kony-Platform-Type";
    public static final String Kony_SDK_Type = "X-Kony-SDK-Type";

    /**
     * Short keys used in the metrics payload, e.g. "dm" for device model and "did" for device id.
     */
    public static final String METRICS_METRICS = "metrics";
    public static final String METRICS_KONYREPORTING_PARAMS = "konyreportingparams";
    public static final String METRICS_EVENTS = "events";

    public static final String METRICS_RSID = "rsid";
    public static final String METRICS_MFAPPID = "mfaid";
    public static final String METRICS_MFANAME = "mfaname";
    public static final String METRICS_MFBASEID = "mfbaseid";
    public static final String METRICS_AID = "aid";
    public static final String METRICS_ANAME = "aname";

    public static final String METRICS_MFID = "mfid";
    public static final String METRICS_STYPE = "stype";
    public static final String METRICS_ATYPE = "atype";
    public static final String METRICS_SVCID = "svcid";
    public static final String METRICS_AVERSION = "aver";

    public static final String METRICS_DEVICEMODEL = "dm";
    public static final String METRICS_OS = "os";
    public static final String METRICS_DEVICEID = "did";
    public static final String METRICS_KUID = "kuid";
    public static final String METRICS_LAUNCHDATES = "launchDates";

    public static final String METRICS_PLATFORM = "plat";
    public static final String METRICS_XMODE = "xmode";
    public static final String METRICS_CHANNEL = "chnl";
    public static final String METRICS_SDKTYPE = "sdktype";
    public static final String METRICS_SDKVERSION = "sdkversion";
    public static final String METRICS_USERAGENT = "ua";

    /**
     * Matches a name with no whitespace that ends in a dot and one of the listed extensions; (?i)
     * makes the extension case-insensitive and $ pins it to the end, so "logo.PNG" matches but
     * "logo.png?x=1" does not.
     */
    public static final String EVENT_SUBTYPE_PATTERN_FOR_IMAGES= "([^\\s]+(\\.(?i)(jpg|png|jpeg|tiff|gif|bmp|svg|ico))$)";

    public static final int DEFAULT_CAPACITY =8;
    public static final int LOGGING_INDIRECTION_LEVEL = 1;
    public static final String LOGGER_NAME = "KonyCMSLogger";

    /**
     * Success value of the opstatus response field, which is separate from the HTTP status code.
     */
    public static final int OPSTATUS_SUCCESS = 0;

    public static final String SVCID_SENDEVENTS = "SendEvents";
    /**
     * Several keys here repeat values defined above (APPID and METRICS_AID are both "aid",
     * MFBASEID and METRICS_MFBASEID are both "mfbaseid"), so either name gives the same key.
     */
    public static final String APPID ="aid";
    public static final String APPNAME = "aname"; //Service Document Parameters

    public static final String MFBASEID = "mfbaseid";
    public static final String MFANAME = "mfaname";
    public static final String MFAID = "mfaid"; //Metrics Parameters
    /**
     * SQL ascending keyword, usable as the direction in an orderBy argument such as the one
     * fetchDataQuery passes on.
     */
    public static final String ORDERBY_ASCENDING = "ASC";
}
