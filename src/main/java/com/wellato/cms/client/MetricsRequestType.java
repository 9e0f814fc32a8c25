/*
 * Selects the parameters getDeviceInfo builds and whether a post carries a request id.
 */
package com.wellato.cms.client;

/**
 * What a post of the metrics client carries: a session, custom metrics or a batch of events.
 */
enum MetricsRequestType {
	TYPE_SESSION, TYPE_CUSTOM_METRICS, TYPE_METRICS
}
