/*
 * Only these four verbs exist, so no HEAD, PATCH or OPTIONS request can be made.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * The HTTP verb of a request; its name is the verb.
 */
public enum KNYHttpMethod {
    GET, POST, PUT, DELETE
}
