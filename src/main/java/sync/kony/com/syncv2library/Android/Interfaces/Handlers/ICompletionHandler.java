/*
 * Declares a single callback through which asynchronous code hands back its outcome; the
 * implementer decides how to read both arguments.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Told once when an asynchronous operation ends: its result, and the error when it failed.
 */
public interface ICompletionHandler {
    void completion(Object responseObject, OfflineObjectsException error);
}
