/*
 * Callbacks for a binary field's download: a start and a completion notice, each given a file
 * information map, or a failure with the error.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;

/**
 * Told of a binary field's download: "fileId" and "context", then also "filePath"; or the error.
 */
public interface BinaryDownloadCallback {
    void onFileDownloadStarted(HashMap<String, Object> fileInfo);

    void onFileDownloadCompleted(HashMap<String, Object> fileInfo);

    void onDownloadFailure(Object error);
}
