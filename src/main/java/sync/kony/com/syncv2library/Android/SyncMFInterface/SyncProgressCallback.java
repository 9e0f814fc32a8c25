/*
 * A callback that receives one progress map each time a sync reports a change of phase, state or
 * batch.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;

/**
 * Told as a sync goes on: "phase" (upload, download), "state" (started, batch, completed),
 * "object", "objectService", and "batchNumber" with the batch's "numberOfRecords".
 */
public interface SyncProgressCallback {
    void onProgress(HashMap<String, Object> progress);
}
