/*
 * Receives the outcome of one metrics post; onError may receive null.
 */
package com.wellato.cms.client;

/**
 * Told of the outcome of a MetricsNetworkUtility.POST: the answer's body, or the error.
 */
interface INetworkMetricsCallback {
	void onSuccess(String responseString);

	void onError(String errorMessage);
}
