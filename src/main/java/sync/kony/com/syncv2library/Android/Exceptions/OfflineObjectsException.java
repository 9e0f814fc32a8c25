/*
 * Carries an error code and domain from BaseException, plus an optional map of sync errors, and
 * can take over the stack trace of an underlying exception so the reported trace shows where the
 * failure began. toString and getCallStack turn it into text for logging.
 */
package sync.kony.com.syncv2library.Android.Exceptions;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

/**
 * Exception which is thrown for error scenarios encountered
 */

public class OfflineObjectsException extends BaseException {

    private HashMap<String , Object> syncErrors;

    /**
     * Only the first element of the list supplies the stack trace. An empty list leaves this
     * exception's own trace in place, and a null first element is skipped.
     */
    public OfflineObjectsException(int errorCode, String errorDomain, String errorDescription, List<Exception> errorArray) {
        super(errorCode, errorDomain, errorDescription);
        if(errorArray.size()>0){
            final Exception exception = errorArray.get(0);
            if (exception != null) {
                setStackTrace(exception.getStackTrace());
            }
        }
    }

    public OfflineObjectsException(int errorCode, String errorDomain, String errorDescription) {
        super(errorCode, errorDomain, errorDescription);
    }

    /**
     * The given throwable only lends its stack trace and is not recorded as the cause, so toString
     * prints cause lines only if a cause is set some other way.
     */
    public OfflineObjectsException(int errorCode, String errorDomain, String errorDescription, Throwable exception) {
        super(errorCode, errorDomain, errorDescription);
        if (exception != null) {
            setStackTrace(exception.getStackTrace());
        }
    }

    public void setSyncErrors(HashMap<String , Object> syncErrors) {

        this.syncErrors = syncErrors;
    }

    /**
     * Returns the errors collected during sync.
     * @return Map of sync errors.
     */
    public HashMap<String , Object> getSyncErrors() {
        return syncErrors;
    }


    @Override
    public String toString() {
        // Example: with error code 5 this yields the Throwable summary followed by a line
        // "ErrorCode: 5"; the "Caused by" and stack-trace lines follow only when getCause is
        // non-null.
        String result = super.toString()+"\nErrorCode: "+getErrorCode();
        final Throwable cause = getCause();
        if (cause != null) {
            result += "\nCaused by " + cause;
            result += "\nStackTrace: " + Log.getStackTraceString(cause);
        }
        return result;
    }

    /**
     * Call stack of where exception took place.
     * @return String with call stack info.
     */
    public String getCallStack() {
        // printStackTrace writes into the StringWriter, so the returned text is the same trace,
        // including any copied one, that would otherwise go to a stream.
        StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        printStackTrace(pw);
        return sw.toString();
    }

}
