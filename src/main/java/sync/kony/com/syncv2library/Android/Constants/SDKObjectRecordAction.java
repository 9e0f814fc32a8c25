/*
 * Maps each record action to its numeric change code and back: forActionCode finds the action of a
 * code, isDeferred tells the deferred ones, and toggleDeferral moves between an action and its
 * deferred twin.
 */
package sync.kony.com.syncv2library.Android.Constants;

/**
 * What a change does to a record; its code is the konysyncchangetype that the change keeps in the
 * History table. A deferred change (code + 10, or 81) stays local until it is marked for upload.
 */
public enum SDKObjectRecordAction {
    create(1),
    update(2),
    delete(3),
    deferredcreate(11),
    deferredupdate(12),
    deferreddelete(13),
    // one History row for all the updates of a record (trackIntermediateUpdates false)
    dontTrackIntermediateUpdates(80),
    deferedAndDontTrackIntermediateUpdates(81);

    private final int actionCode;

    SDKObjectRecordAction(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    /** The action of the given code; an unknown code throws. */
    public static SDKObjectRecordAction forActionCode(int actionCode) throws IllegalArgumentException {
        // A linear search of all values; a code such as 4 or 90 has no action and throws.
        for (SDKObjectRecordAction action : values()) {
            if (action.actionCode == actionCode) {
                return action;
            }
        }
        throw new IllegalArgumentException("Invalid object record action " + actionCode + ", error " + SyncErrorCodes.EC_SYNC_INVALID_OBJECT_RECORD_ACTION);
    }

    public boolean isDeferred() {
        return this == deferredcreate || this == deferredupdate || this == deferreddelete || this == deferedAndDontTrackIntermediateUpdates;
    }

    /** The deferred variant of this action, or the action itself back from its deferred variant. */
    public SDKObjectRecordAction toggleDeferral() {
        // 80 and 81 are paired directly, since 80 + 10 is 90, which has no action, and 81 - 10 is
        // 71.
        if (this == dontTrackIntermediateUpdates || this == deferedAndDontTrackIntermediateUpdates) {
            return this == dontTrackIntermediateUpdates ? deferedAndDontTrackIntermediateUpdates : dontTrackIntermediateUpdates;
        }
        // Other codes move by 10: create 1 gives 11, and deferreddelete 13 gives 3.
        return forActionCode(isDeferred() ? actionCode - 10 : actionCode + 10);
    }
}
