/*
 * Implementations receive events one at a time through onEvent, their only method.
 */
package com.solvavo.apm;

/**
 * An APM back-end: registered with KonyAPM, it is handed each event that is sent.
 */
public interface IKonyAPMProvider {
	void onEvent(KonyAPMEvent event);
}
