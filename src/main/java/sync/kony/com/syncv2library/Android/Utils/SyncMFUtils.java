/*
 * Routes an operation's outcome to the caller's SyncCallback, or, when there is none, logs the
 * caller's message under its tag so the result is not silently lost.
 */
package sync.kony.com.syncv2library.Android.Utils;

import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;

/**
 * Hands a result to the caller's callback; without a callback the given message is logged.
 */
public final class SyncMFUtils {
    private SyncMFUtils() {
    }

    /**
     * The result is never logged when a callback is present; only the fallback message is logged
     * when it is absent.
     */
    public static void invokeSuccessCallBack(SyncCallback syncCallback, Object result, String tag, String messageIfNoCallback) {
        if (syncCallback != null) {
            syncCallback.onSuccess(result);
        } else {
            CommonUtils.printMissingCallbackMsg(tag, messageIfNoCallback);
        }
    }

    public static void invokeFailureCallBack(SyncCallback syncCallback, Object error, String tag, String messageIfNoCallback) {
        if (syncCallback != null) {
            syncCallback.onFailure(error);
        } else {
            CommonUtils.printMissingCallbackMsg(tag, messageIfNoCallback);
        }
    }
}
