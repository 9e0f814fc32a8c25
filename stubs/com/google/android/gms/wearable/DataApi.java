package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for Play services' data item API, over the data layer stand-in (PairedWatch).
 */
public final class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static final class DataItemResult {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static final class GetFdForAssetResult {
        private final InputStream in;

        GetFdForAssetResult(InputStream in) {
            this.in = in;
        }

        public InputStream getInputStream() {
            return in;
        }
    }

    DataApi() {
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        PairedWatch.addListener(DataApi.class, client, listener, null);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        PairedWatch.removeListener(DataApi.class, listener, null);
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        // The item is stored and reported at once, and the status is always 0 in this stub, unlike
        // Play services, which syncs it in the background and can report a failure.
        PairedWatch.putDataItem(request);
        return new PendingResult<>(new DataItemResult(new Status(0)));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<>(new GetFdForAssetResult(new ByteArrayInputStream(asset.data)));
    }
}
