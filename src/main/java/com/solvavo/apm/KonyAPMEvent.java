/*
 * Pools APM event objects and hands them to the registered providers. obtain reuses an idle event
 * or allocates a new one, and stamps it with the current form id. The overloads of obtain also set
 * the event and widget fields. recycle clears every field and returns the event to the pool.
 */
package com.solvavo.apm;

import android.support.v4.util.Pools;

import com.solvavo.android.KonyMain;

public class KonyAPMEvent {
	public String eventType;
	public String subEventType;
	public String formId;
	public String widgetId;
	public String flowTag;
	public String metaData;
	public Object target;

	private static final Pools.SynchronizedPool<KonyAPMEvent> pool = new Pools.SynchronizedPool<KonyAPMEvent>(30);

	private KonyAPMEvent() {

	}

	public static KonyAPMEvent obtain() {
		KonyAPMEvent event = pool.acquire();
		if (event == null) {
			event = new KonyAPMEvent();
		}

		// A recycled event has its form id reset here. The id is null when there is no activity
		// context.
		event.formId = KonyMain.getActivityContext()!=null? KonyMain.getCurrentFormId():null;
		return event;
	}


	public static KonyAPMEvent obtain(String eventType, String subEventType) {
		KonyAPMEvent event = obtain();
		event.eventType = eventType;
		event.subEventType = subEventType;
		return event;
	}

	public static KonyAPMEvent obtain(String widgetId, String eventType, String subEventType) {
		KonyAPMEvent event = obtain();
		event.widgetId = widgetId;
		event.eventType = eventType;
		event.subEventType = subEventType;
		return event;
	}

	public void recycle() {
		eventType = subEventType = formId = widgetId = flowTag = metaData = null;
		target = null;
		pool.release(this);
	}

	/**
	 * Hands the event to each registered provider; the caller recycles it afterwards.
	 */
	public void send() {
		if (KonyAPM.providers == null)
			return;
		// The loop runs over an array copy of the list, so providers added or removed during
		// onEvent do not change it.
		for (IKonyAPMProvider provider : KonyAPM.providers.toArray(new IKonyAPMProvider[0]))
			provider.onEvent(this);
	}
}
