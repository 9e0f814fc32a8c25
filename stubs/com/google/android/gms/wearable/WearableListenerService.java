package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for Play services' listener service base: the data layer stand-in (PairedWatch) starts
 * the app's service (declared in the manifest for DATA_CHANGED and MESSAGE_RECEIVED) once for each
 * event, and the service hands the event to onDataChanged or onMessageReceived on a thread of its
 * own, as Play services calls them off the main thread.
 */
public abstract class WearableListenerService extends Service {
    /** The events whose start has not yet reached the service, in order. */
    static final Queue<Object> pending = new ConcurrentLinkedQueue<>();

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null in this stub, unlike Play services, whose base returns the binder through which
        // events reach the service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Object event = pending.poll();
        new Thread(() -> {
            if (event instanceof DataEventBuffer) {
                onDataChanged((DataEventBuffer) event);
            } else if (event instanceof MessageEvent) {
                onMessageReceived((MessageEvent) event);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
