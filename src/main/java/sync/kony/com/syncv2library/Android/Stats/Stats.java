/*
 * Sums one object's sync figures in a single map. The constructor records the object and the start
 * time. addBatch adds each batch into a per-phase map made on first use and refreshes the elapsed
 * time. toMap returns a copy with the detail optionally removed. addBatch and toMap lock the
 * instance, but getSyncStats returns the live map without locking.
 */
package sync.kony.com.syncv2library.Android.Stats;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.KSPublicConstants;

/**
 * The stats of one object's sync: its start, how long it took, and per phase (upload, download)
 * the records sent or received and, in detail, the time on the network and in the database.
 */
public class Stats {
    private final HashMap<String, Object> syncStats = new HashMap<>();
    private final long startTime = System.currentTimeMillis();

    public Stats(String objectName) {
        syncStats.put(KSPublicConstants.OBJECT, objectName);
        syncStats.put(KSPublicConstants.START_TIME, startTime);
    }

    /** Adds a batch of the phase (KSPublicConstants.UPLOAD_TAG or DOWNLOAD_TAG). */
    public synchronized void addBatch(String phase, int records, long networkDurationTime, long dataPersistanceTime) {
        HashMap<String, Long> phaseStats = getPhaseStats(phase);
        // merge adds to the running total or starts it with the batch value: upload batches of 50
        // and 12 records give an uploaded count of 62. Any phase other than UPLOAD_TAG counts as
        // download.
        phaseStats.merge(phase.equals(KSPublicConstants.UPLOAD_TAG) ? KSPublicConstants.UPLOADED_RECORDS : KSPublicConstants.DOWNLOADED_RECORDS, (long) records, Long::sum);
        phaseStats.merge(KSPublicConstants.NETWORK_DURATION_TIME, networkDurationTime, Long::sum);
        phaseStats.merge(KSPublicConstants.DATA_PERSISTANCE_TIME, dataPersistanceTime, Long::sum);
        // Elapsed time is taken at the end of the latest batch, not when the stats are read.
        syncStats.put(KSPublicConstants.SYNC_ELAPSED_TIME, System.currentTimeMillis() - startTime);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Long> getPhaseStats(String phase) {
        String key = phase.equals(KSPublicConstants.UPLOAD_TAG) ? KSPublicConstants.UPLOAD_STATS : KSPublicConstants.DOWNLOAD_STATS;
        // The unchecked cast holds because this method is what stores the maps under these two
        // keys.
        return (HashMap<String, Long>) syncStats.computeIfAbsent(key, name -> new HashMap<String, Long>());
    }

    public HashMap<String, Object> getSyncStats() {
        return syncStats;
    }

    /** The stats as maps; without detail only the record counts of each phase. */
    public synchronized HashMap<String, Object> toMap(boolean detailed) {
        // This is a shallow copy, so each phase map is copied again below before keys are removed;
        // otherwise toMap(false) would strip the detail from the live stats.
        HashMap<String, Object> map = new HashMap<>(syncStats);
        // Before any batch has been added the elapsed time is computed now; after one, the value
        // from the latest batch is kept.
        map.putIfAbsent(KSPublicConstants.SYNC_ELAPSED_TIME, System.currentTimeMillis() - startTime);
        for (String phase : new String[]{KSPublicConstants.UPLOAD_STATS, KSPublicConstants.DOWNLOAD_STATS}) {
            if (map.get(phase) != null) {
                HashMap<?, ?> phaseStats = new HashMap<>((HashMap<?, ?>) map.get(phase));
                if (!detailed) {
                    phaseStats.remove(KSPublicConstants.NETWORK_DURATION_TIME);
                    phaseStats.remove(KSPublicConstants.DATA_PERSISTANCE_TIME);
                }
                map.put(phase, phaseStats);
            }
        }
        return map;
    }
}
