/*
 * Has a single constant, notDone, which the integrity manager gives for every response.
 */
package com.wellato.sdkcommons.Network;

/**
 * The outcome of the message-integrity check of a response.
 */
public enum KNYIntegrityCheckStatus {
    notDone
}
