/*
 * Counts started activities through the Android lifecycle callbacks and turns that count into
 * foreground and background events for the registered listeners. get() builds the one instance and
 * registers it with the Application on its first call, so counting starts only from then.
 * Listeners are called on whichever thread delivers the lifecycle callbacks.
 */
package com.wellato.cms.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities and tells the listeners when the app goes to the background (no
 * activity of it is started any more) and when it comes back to the foreground.
 */
class ApplicationStatus implements Application.ActivityLifecycleCallbacks {

	interface Listener {
		void onBecameForeground();

		void onBecameBackground();
	}

	private static ApplicationStatus instance;
	/**
	 * A copy-on-write list, so a listener may add listeners while an event is being delivered
	 * without breaking the loop.
	 */
	final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private int startedActivities;
	private boolean inBackground;

	static synchronized ApplicationStatus get(Context context) {
		if (instance == null) {
			instance = new ApplicationStatus();
			((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	void addListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedActivities++;
		if (inBackground) {
			inBackground = false;
			for (Listener listener : listeners) {
				listener.onBecameForeground();
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// An activity started before this object was made is not counted, so the count stays at 0.
		if (startedActivities > 0) {
			startedActivities--;
		}
		// Example: A and B start (count 2), A stops (1), B stops (0), so listeners hear background
		// once; the next start brings foreground.
		if (startedActivities == 0 && !inBackground) {
			inBackground = true;
			for (Listener listener : listeners) {
				listener.onBecameBackground();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
