/*
 * Callbacks that take an offline object operation's result, or its error on failure.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

/**
 * The outcome of an offline object operation: its result, or the error (an OfflineObjectsException,
 * or a map holding the status).
 */
public interface SyncCallback {
    void onSuccess(Object result);

    void onFailure(Object error);
}
