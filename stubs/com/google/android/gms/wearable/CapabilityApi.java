package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' capability API: the capabilities of the watch of the data layer
 * stand-in (PairedWatch), which is always reachable.
 */
public final class CapabilityApi {
    public static final int FILTER_REACHABLE = 1;

    public interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    public static final class GetCapabilityResult {
        private final CapabilityInfo capability;

        GetCapabilityResult(CapabilityInfo capability) {
            this.capability = capability;
        }

        public CapabilityInfo getCapability() {
            return capability;
        }
    }

    CapabilityApi() {
    }

    public PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        PairedWatch.addListener(CapabilityApi.class, client, listener, capability);
        return new PendingResult<>(new Status(0));
    }

    public void removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        PairedWatch.removeListener(CapabilityApi.class, listener, capability);
    }

    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
        // The node filter is ignored in this stub, unlike Play services, which returns only the
        // nodes that pass the given filter.
        return new PendingResult<>(new GetCapabilityResult(PairedWatch.capability(capability)));
    }
}
