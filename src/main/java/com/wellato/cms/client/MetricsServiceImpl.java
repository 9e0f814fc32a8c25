/*
 * Records app metrics on Android: session posts, custom reports and typed events. Events go into
 * the shared in-memory MetricsUtility.eventBuffer, are written to the CMSEvents SQLite table, and
 * are then posted in batches to the configured custom URL. The constructor fails unless reporting
 * configuration has been loaded. captureSessionInfo and the foreground listener decide when a
 * session is posted, and a successful session post triggers a flush of any stored events.
 * sendEvent checks its arguments, buffers the event, and can write the buffer to the database and
 * start flushEventsInBackground. That method posts one batch, deletes it on success and moves on
 * to the next, or calls updateBatchWithRequestID on failure. Static flags, shared by all
 * instances, keep to one batch post at a time and record whether a flush below batch size is
 * forced.
 */
package com.wellato.cms.client;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MetricsServiceImpl implements MetricsService
{
   /* Keys of event hash table */
    private final String KEY_EVENT_TYPE = "evttype";
    /**
     * sendEvent stores each event in a Hashtable under these keys, so they become the field names
     * of stored events. reportError and reportHandledException also read flowTag, formID and
     * widgetID from the caller's JSON under these same names.
     */
    private final String KEY_EVENT_SUB_TYPE = "evtSubType";
    private final String KEY_FORM_ID = "formID";
    private final String KEY_WIDGET_ID = "widgetID";
    private final String KEY_FLOW_TAG = "flowTag";
    private final String KEY_SESSION_TAG = "SID";
    private final String KEY_TIMESTAMP_TAG = "ts";
    private final String KEY_METADATA = "metaData";

    private static String TAG = "MetricsServiceImpl";

    // eventBufferAutoFlushCount and eventBufferMaxCount set here will be used if user does not call the setEventConfig API
    // eventBufferAutoFlushCount can be modified via setEventConfig API call
    // eventBufferMaxCount can be modified via setEventConfig API call
    private int eventBufferAutoFlushCount = 15;
    /**
     * Caps the number of rows in CMSEvents plus the events still buffered. sendEvent drops a new
     * event once that sum reaches this value. setBatchSize also uses it as its upper bound.
     */
    private int eventBufferMaxCount = 1000;

    private String confType = "BUFFER" ;

    /**
     * Default flow tag for events whose own flowTag argument is null. setFlowTag may set it to
     * null, and then such events carry no flow tag at all.
     */
    private String flowTag = "";

    // Private static variable for flag to override the batch flush
    private static boolean flusheventsFlag=true;
    /**
     * When true, flushEventsInBackground posts even if fewer than batch-size events are stored.
     * flushEvents sets it. It is cleared when there is nothing to flush, when the request-ID count
     * fails, and when a post fails. A successful post leaves it set, so the chained flushes keep
     * sending until the table is empty.
     */
    private static boolean forceFlushFlag =false;
    /**
     * Default constructor
     * @throws KonyCMSException when metrics are not initialized
     */
    public MetricsServiceImpl() throws KonyCMSException
    {
        // A null reportConfiguration means initialisation has not run or did not succeed. If
        // initialisation recorded an exception, that exception is passed on instead of the generic
        // message.
        if(KonyCMSSettings.reportConfiguration==null)
        {
            if(KonyCMSSettings.currentException==null)
                throw new KonyCMSException("Call Init First") ;
            else
                throw new KonyCMSException(KonyCMSSettings.currentException);
        }
    }


    /**
     * A true flowstart marks the start of a flow: it registers the foreground/background listener,
     * clears the last access record, and always leads to a session post. A false flowstart posts
     * only when the stored access time is missing or at least 30 minutes old.
     */
    public void captureSessionInfo(boolean flowstart)
    {
    /* Initialize the application status to capture key on foreground and background state changes */
        if(flowstart)
        {
            // myListener is added only when the status object has no listeners at all, so repeated
            // flow starts do not register it a second time.
            if(KonyCMSClient.applicationStatus!=null && KonyCMSClient.applicationStatus.listeners.size()==0)
                KonyCMSClient.applicationStatus.addListener(myListener);

            MetricsUtility.clearLastAccess();
        }

        boolean isSessionPostingRequired = true;
        // Example: an access time 10 minutes old (600000 ms) with flowstart false gives 600000 <
        // 1800000, so no post. At 40 minutes old the stored time is removed and a session is
        // posted. When no time is stored, a session is always posted.
        if (KonyCMSClient.getStorageManager().getItem("konyLastAccessTime") != null) {
            final Date now = new Date();
            // The stored item is cast to Long, so anything that writes konyLastAccessTime must
            // store a Long.
            final long lastAccessTime = (Long) KonyCMSClient.getStorageManager().getItem("konyLastAccessTime");
            // a new session is posted when the last access is at least 30 minutes old or a flow starts
            if ((now.getTime() - lastAccessTime) < 1800000L && !flowstart)
                isSessionPostingRequired = false;
            else
                KonyCMSClient.getStorageManager().removeItem("konyLastAccessTime");

        }
        if(isSessionPostingRequired) {
            try {
                // A failure here is only logged, so the caller never learns that the session was
                // not posted.
                postSessionInfoInBackground();
            } catch (KonyCMSException e) {
               KonyLogger.getSharedInstance().logException("failed to post session info", e);
            }
        }
    }


    // Listener used to capture background and foreground events
    ApplicationStatus.Listener myListener = new ApplicationStatus.Listener() {
        @Override
        public void onBecameForeground() {
            KonyLogger.getSharedInstance().logDebug("inForeground");
            captureSessionInfo(false);
        }
        @Override
        public void onBecameBackground() {
            KonyLogger.getSharedInstance().logDebug("inbackground");
            MetricsUtility.captureBackgroundTime();
        }
    };

    /**
     * This method is used to post session object into CMS Server
     */
    private void postSessionInfoInBackground() throws KonyCMSException
    {
        // The request carries a single parameter, konyreportingparams, which holds the device info
        // string built for TYPE_SESSION.
        String sessionURL = KonyCMSSettings.reportConfiguration.get("sessionurl");
        Hashtable sessionparams = addSessionParams(MetricsRequestType.TYPE_SESSION);
        MetricsNetworkUtility.POST(sessionURL, null, MetricsRequestType.TYPE_SESSION, sessionparams, new INetworkMetricsCallback() {
            @Override
            public void onSuccess(String repsonseString) {
               KonyLogger.getSharedInstance().logDebug("Response body of network call : "+repsonseString);
               // On success the offline session data and its counter are removed. Events stored in
               // CMSEvents, for example those kept while offline, are then flushed.
               KonyCMSClient.getStorageManager().removeItem("konyOfflineAccessData");
               KonyCMSClient.getStorageManager().removeItem("konyOfflineSessionsCount");

                // send events stored in the database to the metrics layer
                if(SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents")>0)
                {
                    try{
                        flushEventsInBackground();
                    }catch (KonyCMSException e) {
                        KonyLogger.getSharedInstance().logException("flushEbventsInBackgroun failed",e);
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                KonyLogger.getSharedInstance().logError("failed to post customreport" + errorMessage);
                int offlineSessionCounts = 0;
                // The counter starts at 1 when nothing is stored and otherwise is the stored
                // Integer plus one, so a stored 2 becomes 3. Reaching MAX_SESSION_COUNT is only
                // logged, and later session posts still go ahead.
                final Object count = KonyCMSClient.getStorageManager().getItem("konyOfflineSessionsCount");
                if (count != null) {
                    offlineSessionCounts = incrementOfflineSessionCount(1);
                } else
                    offlineSessionCounts = 1;
                KonyCMSClient.getStorageManager().storeItem("konyOfflineSessionsCount", offlineSessionCounts);
                if (offlineSessionCounts >= KonyCMSConstants.MAX_SESSION_COUNT)
                    KonyLogger.getSharedInstance().logDebug("Maximum Offline Sessions Exceeded " + offlineSessionCounts);
            }

        }, null);
    }

    private int incrementOfflineSessionCount(int i) {
        // Reads the Integer that onError stored through autoboxing and returns it plus one. The
        // caller checks first that the item exists, so the cast does not meet null on that path.
        return ((Integer) KonyCMSClient.getStorageManager().getItem("konyOfflineSessionsCount")).intValue() + 1;
    }

    @Override
    public void setSessionId(String sessionId) {
        // The session ID is kept in MetricsUtility's static field, so it applies to every
        // instance, not just this one.
        MetricsUtility.sessionId = sessionId;
    }

    /**
     * This method sends custom metrics data to the CMS server
     * @param groupId groupId of the event
     * @param metricsData JSON object containing custom data
     */
    @Override
    public void sendCustomMetrics(String groupId,Object metricsData)
    {
        // Permitted only objects of type JSONArray, JSONObject, Vector and Hashtable
        if(groupId==null || metricsData==null)
        {
            // Every rejected input is logged and returns without an exception, unlike sendEvent. A
            // groupId of 251 characters is rejected, while 250 is accepted.
            KonyLogger.getSharedInstance().logDebug("Invalid Parameters to Kony.metric.sendCustomMetrics");
            return;
        }
        else if(!(metricsData instanceof JSONArray || metricsData instanceof JSONObject||metricsData instanceof Vector||metricsData instanceof Hashtable))
        {
            KonyLogger.getSharedInstance().logDebug("Invalid Parameters to Kony.metric.sendCustomMetrics");
            return;
        }
        else if(groupId.length()>250)
        {
            KonyLogger.getSharedInstance().logDebug("groupId exceed the limit of 250 chars");
            return;
        }
        else
        {
            // Both values are stored in MetricsUtility before the post starts. The post itself
            // receives only the parameters built by addSessionParams for TYPE_CUSTOM_METRICS.
            MetricsUtility.setGroupId(groupId);
            MetricsUtility.setMetrics(metricsData);
            try{
                postCustomReportInBackground();
            }catch (KonyCMSException e) {
                KonyLogger.getSharedInstance().logException("postCustomReportInBackground failed", e);
            }
        }
    }

    /**
     * This method is used to post custom report into CMS Server
     */
    private void postCustomReportInBackground() throws KonyCMSException
    {
        // konyCustomReportData is removed only on success. On error the message is logged and the
        // stored data is left in place.
        String customURL = KonyCMSSettings.reportConfiguration.get("customurl");
        Hashtable customReportParam = addSessionParams(MetricsRequestType.TYPE_CUSTOM_METRICS);
        MetricsNetworkUtility.POST(customURL, null, MetricsRequestType.TYPE_CUSTOM_METRICS, customReportParam, new INetworkMetricsCallback() {
            @Override
            public void onSuccess(String repsonseString) {
               KonyLogger.getSharedInstance().logDebug("Response body of network call : "+repsonseString);
               KonyCMSClient.getStorageManager().removeItem("konyCustomReportData");
            }

            @Override
            public void onError(String errorMessage) {
               KonyLogger.getSharedInstance().logError("failed to post customreport"+errorMessage);
            }

        }, null);
    }
	/* Removes the user id from storage */
    protected void removeUserId() {
        // Removes konyUserID only when something is stored under it.
        if(KonyCMSClient.getStorageManager().getItem("konyUserID")!=null) {
            KonyCMSClient.getStorageManager().removeItem("konyUserID");
        }
    }
    /**
     * This method stores the user id used in metrics
     * @param userid user id to store
     */
    @Override
    public void setUserId(String userid)
    {
        // A null ID or one longer than 100 characters is only logged, and any stored ID stays
        // unchanged. An ID of exactly 100 characters is stored.
        if(userid==null) {
            KonyLogger.getSharedInstance().logDebug("Invalid Parameters to setUserId()");
        }
        else if(userid.length()>100) {
            KonyLogger.getSharedInstance().logDebug("userId exceed the limit of 100 chars");
        }
        else {
            KonyCMSClient.getStorageManager().storeItem("konyUserID",userid);
        }
    }

    /**
     *  private method used to add device information along with metrics
     */
    private Hashtable addSessionParams(MetricsRequestType metricsType) {
        // Returns a table with one entry, konyreportingparams, which holds the string form of the
        // device info for the given request type.
        Hashtable params = new Hashtable();
        params.put("konyreportingparams",  MetricsUtility.getDeviceInfo(metricsType).toString());
        return params;
    }

    // setEventConfig() API to set confType, eventBufferAutoFlushCount, eventBufferMaxCount
    @Override
    public void setEventConfig(EventConfigType confType, int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyCMSException {
        // confType is checked for null and logged but not stored. The confType field keeps its
        // value, and the counts are handled by the two-argument overload.
        if (confType == null)
            throw new KonyCMSException("Provide a proper confType. It should be either INSTANT or BUFFER" ,"KNY2005E");
        else
            KonyLogger.getSharedInstance().logDebug("setEventConfig(ConfType: " + confType.toString() + ", eventBufferAutoFlushCount: " + eventBufferAutoFlushCount
                    + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");
        setEventConfig(eventBufferAutoFlushCount, eventBufferMaxCount);
    }

    // setEventConfig() API to set eventBufferAutoFlushCount, eventBufferMaxCount
    public void setEventConfig(int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyCMSException {
        KonyLogger.getSharedInstance().logDebug("setEventConfig(eventBufferAutoFlushCount: " + eventBufferAutoFlushCount
                + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");
        // The checks run in order, and the first one that fails throws. (20, 10) fails because the
        // auto-flush count exceeds the maximum. (15, 1000) is accepted, and so is an auto-flush
        // count equal to the maximum.
        if(eventBufferAutoFlushCount <= 0)
            throw new KonyCMSException("Value of eventBufferAutoFlushCount can not be less than  or equals to zero", "KNY2005E");
        else if(eventBufferMaxCount <= 0)
            throw new KonyCMSException("Value of eventBufferMaxCount value can not be less than or equals to zero", "KNY2005E");
        else if(eventBufferAutoFlushCount > eventBufferMaxCount)
            throw new KonyCMSException("Value of eventBufferAutoFlushCount can not be greater than eventBufferMaxCount value", "KNY2005E");
        else{
            this.eventBufferAutoFlushCount = eventBufferAutoFlushCount;
            this.eventBufferMaxCount = eventBufferMaxCount;
        }
        // Reached only after the limits are accepted. The events already buffered are written to
        // the database at once, and an empty buffer makes this a no-op.
        storeEventsInDB(MetricsUtility.eventBuffer);
    }

    // API to set batchsize for outbound call
    @Override
    public void setBatchSize(int batchSize) throws KonyCMSException {
        // Accepts 1 up to the current eventBufferMaxCount. BatchEventManager.batchSize is static,
        // so the value applies to every flush, not only to this instance.
        if(batchSize<= 0 || batchSize > eventBufferMaxCount)
            throw new KonyCMSException("Provide a proper batchSize. It should not be less than 0 and greater then eventBufferMaxCount", "KNY2005E");
        else{
            BatchEventManager.batchSize = batchSize;
            KonyLogger.getSharedInstance().logDebug("Batch size set to: " + BatchEventManager.batchSize);
        }
    }

    @Override
    public void setFlowTag(String flowTag) throws KonyCMSException {
        KonyLogger.getSharedInstance().logDebug("setEventFlowTag(flowTag: " + flowTag + ") called");
        // Null is accepted and clears the default tag. A length of exactly 256 is allowed and 257
        // throws.
        if(flowTag != null && flowTag.length() > 256)
            throw new KonyCMSException("flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars", "KNY2005E");
        else
            this.flowTag = flowTag;
    }

    @Override
    public String getFlowTag(){
        return flowTag;
    }

    @Override
    public void clearFlowTag(){
        // Resets to the empty string rather than null, so sendEvent still adds a flowTag entry to
        // events that pass no tag of their own.
        flowTag = "";
    }

    // method added to maintain legacy, internally sendEvent API is called.
    @Override
    public void reportError(String errorCode, String log, String errorMessage, String stackTrace) throws KonyCMSException {
        // errorCode and errorMessage go straight into metaData. stackTrace must be JSON object
        // text, and its errfile, errmethod, errline and errstacktrace fields are copied across.
        // Its flowTag, formID and widgetID are taken out and passed to sendEvent as separate
        // arguments instead of metadata.
        JSONObject metaData = new JSONObject();
        String formIDValue = null;
        String widgetIDValue = null;
        String flowTagValue = null;

        try {
            if(errorCode!=null){
                metaData.put("errcode",errorCode);
            }
            if(errorMessage!=null){
                metaData.put("errmsg",errorMessage);
            }
            if(stackTrace != null) {
                // If stackTrace is not valid JSON, the JSONException is logged and the event is
                // still sent with whatever metaData already holds, such as errcode and errmsg
                // only.
                JSONObject errorDetails = new JSONObject(stackTrace);
                if (!errorDetails.isNull("errfile"))
                    metaData.put("errfile", errorDetails.getString("errfile"));
                if (!errorDetails.isNull("errmethod"))
                    metaData.put("errmethod", errorDetails.getString("errmethod"));
                if (!errorDetails.isNull("errline"))
                    metaData.put("errline", errorDetails.getString("errline"));
                if (!errorDetails.isNull("errstacktrace"))
                    metaData.put("errstacktrace", errorDetails.getString("errstacktrace"));
                if(!errorDetails.isNull(KEY_FLOW_TAG))
                    flowTagValue = errorDetails.getString(KEY_FLOW_TAG);

                if(!errorDetails.isNull(KEY_FORM_ID)) {
                    formIDValue = errorDetails.getString(KEY_FORM_ID);
                }
                if(!errorDetails.isNull(KEY_WIDGET_ID)) {
                    widgetIDValue = errorDetails.getString(KEY_WIDGET_ID);
                }
            }
        }
        catch (JSONException e) {
            KonyLogger.getSharedInstance().logException("Exception occured while converting ErrorDetails to a JSON",e);
        }
        catch (Exception e)
        {
            KonyLogger.getSharedInstance().logException("Exception occured while reporting error", e);
        }
        // EVENT_TYPE_ERROR makes sendEvent write the buffer to the database and flush straight
        // away, whatever the buffer count.
        sendEvent(EventType.EVENT_TYPE_ERROR, log, formIDValue, widgetIDValue, flowTagValue, metaData.toString());
    }

    // method added to maintain legacy, internally sendEvent API is called.
    @Override
    public void reportHandledException(String exceptionCode, String log, String exceptionMessage, String stackTrace) throws KonyCMSException{
        // Mirrors reportError with exception-prefixed keys. EVENT_TYPE_EXCEPTION does not force an
        // immediate flush, so these events wait for the auto-flush count.
        JSONObject metaData = new JSONObject();
        String formIDValue = null;
        String widgetIDValue = null;
        String flowTagValue = null;

        try {
            if(exceptionCode!=null){
                metaData.put("exceptioncode",exceptionCode);
            }
            if(exceptionMessage!=null){
                metaData.put("exceptionmsg",exceptionMessage);
            }

            if(stackTrace != null) {
                JSONObject exceptionDetails = new JSONObject(stackTrace);
                if (!exceptionDetails.isNull("exceptionfile")) {
                    metaData.put("exceptionfile", exceptionDetails.getString("exceptionfile"));
                }
                if (!exceptionDetails.isNull("exceptionmethod")) {
                    metaData.put("exceptionmethod", exceptionDetails.getString("exceptionmethod"));
                }
                if ((!exceptionDetails.isNull("exceptionline"))) {
                    metaData.put("exceptionline", exceptionDetails.getString("exceptionline"));
                }
                if (!exceptionDetails.isNull("exceptionstacktrace")) {
                    metaData.put("exceptionstacktrace", exceptionDetails.getString("exceptionstacktrace"));
                }

                if(!exceptionDetails.isNull(KEY_FLOW_TAG))
                 flowTagValue = exceptionDetails.getString(KEY_FLOW_TAG);

                if(!exceptionDetails.isNull(KEY_FORM_ID)) {
                    formIDValue = exceptionDetails.getString(KEY_FORM_ID);
                }
                if(!exceptionDetails.isNull(KEY_WIDGET_ID)) {
                    widgetIDValue = exceptionDetails.getString(KEY_WIDGET_ID);
                }
            }
        }
        catch (JSONException e){
            KonyLogger.getSharedInstance().logException("Exception Occured while converting Exception Details to a JSON", e);
        }
        catch (Exception e){
            KonyLogger.getSharedInstance().logException("Exception occured while reporting exception", e);
        }
        sendEvent(EventType.EVENT_TYPE_EXCEPTION, log, formIDValue, widgetIDValue, flowTagValue, metaData.toString());
    }

    @Override
    public void sendEvent(EventType eventType, String eventSubType, String formID, String widgetID, String flowTag, String metaData) throws KonyCMSException {
        // Service request and response events are dropped without notice when the subtype, with no
        // whitespace, ends in an image extension (case-insensitive). For example, "img/logo.PNG"
        // is dropped and "api/login" is sent. Other event types skip this check.
        String appRegex = "([^\\s]+(\\.(?i)(jpg|png|jpeg|tiff|gif|bmp|svg|ico))$)"; // regex to exclude image URLs from service event subtype
        Pattern pattern = Pattern.compile(appRegex);
        if (eventType.equals(EventType.EVENT_TYPE_SERVICE_REQUEST) || eventType.equals(EventType.EVENT_TYPE_SERVICE_RESPONSE)) {
            if (!pattern.matcher(eventSubType).matches())
                sendEvent(eventType.toString(), eventSubType, formID, widgetID, flowTag, metaData);
        } else {
            sendEvent(eventType.toString(), eventSubType, formID, widgetID, flowTag, metaData);
        }
    }

    /**
     * Checks run before anything is buffered: a null type or any string argument over 256
     * characters throws, and the buffer stays unchanged.
     */
    private void sendEvent(String eventType, String eventSubType, String formID, String widgetID, String flowTag, String metaData) throws KonyCMSException {

        // event type can not be null
        if(eventType == null)
            throw new KonyCMSException("eventType can not be null. Provide a proper eventType","KNY2005E");

        // isArgumentValid() to check no char sequences in the arguments exceed the limit of 256 chars
        isArgumentValid(eventSubType, "eventSubType value is greater than 256 characters. Provide a Event Subtype with at most 256 chars");

        isArgumentValid(formID, "formId value is greater than 256 characters. Provide a Form ID with at most 256 chars");

        isArgumentValid(widgetID, "widgetID value is greater that 256 characters. Provide a widget ID with at most 256 chars");

        isArgumentValid(flowTag, "flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars");

        //get the record count present in the storage
        long eventsPresentInDB = SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents");
        KonyLogger.getSharedInstance().logInfo("Events in Storage: " + eventsPresentInDB);
        // check the size of the eventBuffer against eventBufferMaxCount
        if((eventsPresentInDB+MetricsUtility.eventBuffer.size())<eventBufferMaxCount){
            Hashtable eventData = null;

            boolean isEventParamInvalid = false;
            try {
                eventData = new Hashtable();
                // Each event gets its timestamp and session ID when it is captured, not when it is
                // later stored or sent.
                eventData.put(KEY_TIMESTAMP_TAG, MetricsUtility.getCurrentDateTime());
                eventData.put(KEY_SESSION_TAG, MetricsUtility.getSID());
                eventData.put(KEY_EVENT_TYPE, eventType);
                if (eventSubType != null)
                    eventData.put(KEY_EVENT_SUB_TYPE, eventSubType);
                if (formID != null)
                    eventData.put(KEY_FORM_ID, formID);
                if (widgetID != null)
                    eventData.put(KEY_WIDGET_ID, widgetID);
                // A flowTag passed with the call takes precedence. Otherwise the instance default
                // is used when it is not null.
                if (flowTag != null)
                    eventData.put(KEY_FLOW_TAG, flowTag);
                else if (this.flowTag != null) // check for flowTag passed in the call and flowtag passed using setEventFlowTag()
                    // if flowTag is not passed in the call, flowTag provided using setEventFlowTag will be used
                    eventData.put(KEY_FLOW_TAG, this.flowTag);
                if (metaData != null)
                    eventData.put(KEY_METADATA, metaData);
                JSONObject eventJSON = null;
                try {
                    // The JSONObject is built only as a check. The buffer receives the Hashtable
                    // itself.
                    eventJSON = new JSONObject(eventData);
                } catch (NullPointerException e) {
                    isEventParamInvalid = true;
                    KonyLogger.getSharedInstance().logException("JSONException",e);
                }

                if (eventJSON == null) {
                   KonyLogger.getSharedInstance().logWarning( " sendEvent Invalid eventJSON.");
                    isEventParamInvalid = true;
                } else {
                    // if the check for event argument success, then add event hashTable to eventBuffer
                    MetricsUtility.eventBuffer.addElement(eventData);
                }
            } catch (Exception e) {
                KonyLogger.getSharedInstance().logException("Exception",e);
            }
            // Thrown after the try block so that the caller sees the failure, while other
            // exceptions inside the try are only logged.
            if (isEventParamInvalid)
                throw new KonyCMSException("Invalid json string for events data");

            KonyLogger.getSharedInstance().logInfo("EventData posted by user: "+ eventData.toString());
            KonyLogger.getSharedInstance().logInfo( "Events in Buffer After call: " + MetricsUtility.eventBuffer.size());
            // Check conditions for autoflush
            if (MetricsUtility.eventBuffer.size() >= eventBufferAutoFlushCount || eventType.equals(EventType.EVENT_TYPE_ERROR.toString()) || eventType.equals(EventType.EVENT_TYPE_CRASH.toString())) {
                storeEventsInDB(MetricsUtility.eventBuffer);
                flushEventsInBackground();
            }
        }
        else{
            KonyLogger.getSharedInstance().logError("Event buffer size has exceeded the provided maxBufferSize limit");
            // The new event is neither buffered nor stored. The flush is meant to free space for
            // later events.
            flushEventsInBackground();
        }

    }

    // stores buffer events in SQlite DB
    protected synchronized static void storeEventsInDB(Vector<Hashtable> eventBuffer){
        // The lock is the class monitor, the same one used by the guard block in
        // flushEventsInBackground. On a successful insert MetricsUtility.eventBuffer is cleared,
        // whichever vector was passed in, so callers pass that buffer. On failure the buffer is
        // kept and the next store retries the same events.
        if(eventBuffer.isEmpty()){
            KonyLogger.getSharedInstance().logDebug("Events buffer is empty, doing nothing");
            return;
        }
        SQLiteDatabase db = null;
        long insertedRowId;
        DatabaseHandler dbHelper = null;
        try {
            dbHelper = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
            // get writable database from DatabaseHandler class
            db = dbHelper.getWritableDatabase();
            // call executeInsert() method of SQliteUtil class to execute insert operation for the buffer
            insertedRowId = SQLiteUtil.executeInsert(db, "CMSEvents", eventBuffer);
            // if insert unsuccessful, raise a warning
            // if insert successful, empty the event buffer
            if(insertedRowId!=-1) {
                KonyLogger.getSharedInstance().logDebug("Buffered events inserted in database "+insertedRowId);
                MetricsUtility.eventBuffer.clear();
            }
            else
                KonyLogger.getSharedInstance().logWarning("Buffered events not inserted in database");
        }catch(SQLException e){
            KonyLogger.getSharedInstance().logException("Exception Occured while storing events in DB: ", e);
        }catch(Exception e){
            KonyLogger.getSharedInstance().logException("Exception Occured while storing events in DB: ", e);
        }finally{
            // Closed in finally, so the database and its helper are released even when the insert
            // throws.
            if(db!=null)
                db.close();
            if(dbHelper!=null)
                dbHelper.close();
        }
    }

    // flushEvents() API call
    @Override
    public void flushEvents(){
        // The buffer is written first so that the flush counts every pending event. The force flag
        // stays set if a post is already in flight, and the chained flush after that post picks it
        // up.
        storeEventsInDB(MetricsUtility.eventBuffer);
        try {
            forceFlushFlag = true;
            flushEventsInBackground();
        }catch (KonyCMSException e) {
           KonyLogger.getSharedInstance().logException("Exception",e);
        }
    }

    // background flushing of stored events
    private void flushEventsInBackground() throws KonyCMSException{
        // Acts as an in-flight guard, checked and set in one step. While this is false, every
        // flushEventsInBackground call returns at once, so only one batch POST is outstanding at
        // a time. A path that posts nothing, and each callback path, sets it back to true; a path
        // that skipped that would block all later flushes.
        synchronized (MetricsServiceImpl.class) {
            if(!flusheventsFlag){
                return;
            }
            flusheventsFlag=false;
        }

        //check for event records present in the database. If record count = 0, return.
        long eventsPresentInDB = SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents");
        // With nothing stored there is nothing to force, so the force flag is cleared along with
        // the guard.
        if(eventsPresentInDB == 0){
            forceFlushFlag = false;
            flusheventsFlag=true;
            KonyLogger.getSharedInstance().logInfo("There are no events to flush");
            return;
        }
        int eventsWithRequestID = -1;
        try{
            eventsWithRequestID = BatchEventManager.getCountOfEventsWithRequestID();

        } catch(KonyCMSException e){
            KonyLogger.getSharedInstance().logException(e.getMessage(),e);
            forceFlushFlag = false;
            flusheventsFlag=true;
            return;
        }

        //Sets the number of events that need to be flushed
        MetricsUtility.temp_batchSize = eventsWithRequestID == 0? BatchEventManager.getBatchSize():eventsWithRequestID;

        // check for batch size
        if(eventsPresentInDB >=BatchEventManager.getBatchSize() || forceFlushFlag){
            String customURL = KonyCMSSettings.reportConfiguration.get("customurl");
            Hashtable backgroundMetricsParam = addSessionParams(MetricsRequestType.TYPE_METRICS);
            MetricsNetworkUtility.POST(customURL, null, MetricsRequestType.TYPE_METRICS, backgroundMetricsParam, new INetworkMetricsCallback() {
                @Override
                public void onSuccess(String repsonseString) {
                    KonyLogger.getSharedInstance().logDebug("Inside Success Response"+repsonseString);
                    // After temp_batchSize events are deleted, the guard is reopened, the request
                    // ID is cleared and the next batch starts. The chain ends when the table is
                    // empty, or when fewer than batch-size events remain and the flush is not
                    // forced. If the delete fails, the guard reopens but no further batch starts.
                    if(BatchEventManager.deleteBatchEventsFromDB(MetricsUtility.temp_batchSize)){
                        KonyLogger.getSharedInstance().logInfo("Batch deleted from DB");
                        flusheventsFlag=true;
                        BatchEventManager.requestID = null;
                        try{
                            KonyLogger.getSharedInstance().logInfo("Flushing next batch with forceFlushFlag as :" + forceFlushFlag);
                            flushEventsInBackground();
                        }catch (KonyCMSException e){
                            KonyLogger.getSharedInstance().logException("Exception Occurred In flushing events: ", e);
                        }
                    }
                    else{
                        KonyLogger.getSharedInstance().logError("Batch not deleted from DB");
                        flusheventsFlag=true;
                    }

                }

                @Override
                public void onError(String errorMessage) {
                    KonyLogger.getSharedInstance().logDebug("CMS call failed "+errorMessage);
                    //updating the events with requestId in the Database's Batch
                    if(BatchEventManager.updateBatchWithRequestID(MetricsUtility.temp_batchSize))
                        KonyLogger.getSharedInstance().logInfo("Events batch updated with requestID");
                    else
                        KonyLogger.getSharedInstance().logError("Update with requestID failed");

                    flusheventsFlag=true;
                    forceFlushFlag =false;
                }

            }, null);

        }
        else
        {
            flusheventsFlag=true;
            KonyLogger.getSharedInstance().logInfo("Events cannot be flushed as no. of events in storage are not greater than or equal to the batch Size");
        }
    }

    // a helper method is used to validate no of characters sequences in all arguments
    // method returns true when no of char sequences <=256
    // method throws KonyCMSException when no of char sequences > 256
    private boolean isArgumentValid(String arg, String reason) throws KonyCMSException {
        // Returns true or throws. Callers ignore the result, so it works only as a length check:
        // null and 256 characters pass, and 257 throws.
        if(arg != null && arg.length()>256){
            // throw error
            throw new KonyCMSException(reason,"KNY2005E");
        }
        else
            return true;
    }

    // method to get events stored in the database and in the buffer
    @Override
    public Vector<Hashtable> getEventsInBuffer(){
        // Stored events come first, followed by the buffered ones in buffer order. When the table
        // is empty the result holds only the buffered events.
        Vector<Hashtable> events = new Vector<Hashtable>();
        long eventsPresentInDB = SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents");
        if(eventsPresentInDB>0)
            events = BatchEventManager.getAllEventsFromDB();
        for(int i =0; i<MetricsUtility.eventBuffer.size(); i++){
            events.add(MetricsUtility.eventBuffer.elementAt(i));
        }
        return events;
    }

}
