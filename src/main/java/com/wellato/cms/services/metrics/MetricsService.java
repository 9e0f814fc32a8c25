/*
 * Declares the public metrics operations: setting the session, user and flow tag, sending custom
 * metrics, reporting errors and handled exceptions, queueing events under an event configuration,
 * and flushing or reading the event buffer.
 */
package com.wellato.cms.services.metrics;

import com.wellato.cms.common.KonyCMSException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The metrics service that KonyCMSClient.getMetricsService() gives: sessions, custom metrics, and
 * events that are buffered, stored and sent in batches.
 */
public interface MetricsService {

	/**
	 * The type of an event. toString gives the name that the event carries as its evttype.
	 */
	enum EventType {
		EVENT_TYPE_ERROR("Error"), EVENT_TYPE_CRASH("Crash"), EVENT_TYPE_EXCEPTION("Exception"),
		EVENT_TYPE_SERVICE_REQUEST("ServiceRequest"), EVENT_TYPE_SERVICE_RESPONSE("ServiceResponse");

		private final String name;

		EventType(String name) {
			this.name = name;
		}

		/**
		 * Because toString is overridden, valueOf still needs the constant's name, such as
		 * EVENT_TYPE_CRASH, not "Crash".
		 */
		@Override
		public String toString() {
			return name;
		}
	}

	enum EventConfigType {
		INSTANT, BUFFER
	}

	void setSessionId(String sessionId);

	void sendCustomMetrics(String groupId, Object metricsData);

	void setUserId(String userId);

	void setEventConfig(EventConfigType confType, int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyCMSException;

	void setBatchSize(int batchSize) throws KonyCMSException;

	void setFlowTag(String flowTag) throws KonyCMSException;

	String getFlowTag();

	void clearFlowTag();

	void reportError(String errorCode, String log, String errorMessage, String stackTrace) throws KonyCMSException;

	void reportHandledException(String exceptionCode, String log, String exceptionMessage, String stackTrace) throws KonyCMSException;

	void sendEvent(EventType eventType, String eventSubType, String formID, String widgetID, String flowTag, String metaData) throws KonyCMSException;

	void flushEvents();

	Vector<Hashtable> getEventsInBuffer();
}
