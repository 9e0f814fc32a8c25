package com.google.android.gms.wearable;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the wearable data layer of Play services and for the watch paired with this device,
 * all in this process. Nodes: this device ("phone") and one connected watch ("watch"). Data items
 * that the app puts are stored (wear://phone/path) and reported as data events; messages to the
 * watch are kept (getMessages) and messages from it (sendMessage) reach the app. The data, message
 * and capability listeners of connected clients hear of events on the main thread, and each data
 * or message event also starts the app's listener service (the manifest's service for
 * DATA_CHANGED or MESSAGE_RECEIVED, see WearableListenerService). The watch has the capabilities
 * given to setCapability (none at first); remote intents to it are kept (getRemoteIntents). Runs
 * and tests play the watch's part through the public static methods.
 */
public final class PairedWatch {
    public static final String PHONE = "phone";
    public static final String WATCH = "watch";
    /** The status of a call for a node that is not connected. */
    public static final int NODE_NOT_CONNECTED = 4000;
    private static final String TAG = "PairedWatch";
    static final Node watch = new Node(WATCH, "Watch");
    private static final Map<String, DataItem> items = new ConcurrentHashMap<>();
    private static final List<MessageEvent> messages = new CopyOnWriteArrayList<>();
    private static final List<Intent> remoteIntents = new CopyOnWriteArrayList<>();
    private static final Set<String> capabilities = ConcurrentHashMap.newKeySet();
    private static final List<Registration> listeners = new CopyOnWriteArrayList<>();

    /** A listener added through a client to an API (for a capability, with its name). */
    private static final class Registration {
        final Class<?> api;
        final GoogleApiClient client;
        final Object listener;
        final String capability;

        Registration(Class<?> api, GoogleApiClient client, Object listener, String capability) {
            this.api = api;
            this.client = client;
            this.listener = listener;
            this.capability = capability;
        }

        boolean is(Class<?> api, Object listener, String capability) {
            return this.api == api && (listener == null || this.listener == listener)
                    && (capability == null || capability.equals(this.capability));
        }
    }

    private PairedWatch() {
    }

    static void addListener(Class<?> api, GoogleApiClient client, Object listener, String capability) {
        removeListener(api, listener, capability);
        listeners.add(new Registration(api, client, listener, capability));
    }

    static void removeListener(Class<?> api, Object listener, String capability) {
        listeners.removeIf(registration -> registration.is(api, listener, capability));
    }

    /** Tells the listeners of the API (and capability) whose clients are connected, on the main thread. */
    private static void tell(Class<?> api, String capability, Consumer<Object> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Registration registration : listeners) {
                if (registration.is(api, null, capability) && registration.client.isConnected()) {
                    call.accept(registration.listener);
                }
            }
        });
    }

    /** Starts the app's listener service for the event, as Play services does. */
    private static void startService(String action, Uri uri, Object event) {
        Context context = ActivityThread.currentApplication();
        Intent intent = new Intent(action, uri).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            WearableListenerService.pending.add(event);
            // The service is started with startService here, whereas Play services binds to the
            // app's listener service.
            context.startService(new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name));
        }
    }

    static void putDataItem(PutDataRequest request) {
        DataItem item = new DataItem(Uri.parse("wear://" + PHONE + request.path), request.dataMap);
        items.put(request.path, item);
        // Every put is reported, even one whose data is unchanged, unlike Play services, which
        // raises a data event only when the item's data actually changed.
        tell(DataApi.class, null, listener -> ((DataApi.DataListener) listener).onDataChanged(new DataEventBuffer(new DataEvent(item))));
        startService("com.google.android.gms.wearable.DATA_CHANGED", item.getUri(), new DataEventBuffer(new DataEvent(item)));
    }

    static Status messageToNode(String nodeId, String path, byte[] data) {
        if (!WATCH.equals(nodeId)) {
            return new Status(NODE_NOT_CONNECTED);
        }
        messages.add(new MessageEvent(path, data, PHONE));
        Log.i(TAG, "The watch got the message " + path + (data == null ? "" : ": " + new String(data)));
        return new Status(0);
    }

    static CapabilityInfo capability(String name) {
        return new CapabilityInfo(name, capabilities.contains(name) ? Collections.singleton(watch) : Collections.emptySet());
    }

    /** Opens the intent's activity on the node; false when the node is not connected. */
    public static boolean startRemoteActivity(Intent intent, String nodeId) {
        if (!WATCH.equals(nodeId)) {
            return false;
        }
        remoteIntents.add(intent);
        Log.i(TAG, "The watch opened " + intent.getData());
        return true;
    }

    /** The watch sends the app a message. */
    public static void sendMessage(String path, byte[] data) {
        MessageEvent event = new MessageEvent(path, data, WATCH);
        tell(MessageApi.class, null, listener -> ((MessageApi.MessageListener) listener).onMessageReceived(event));
        startService("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://" + WATCH + path), event);
    }

    /** The watch gains or loses a capability (an app that offers it); its listeners hear of a change. */
    public static void setCapability(String name, boolean has) {
        if (has ? capabilities.add(name) : capabilities.remove(name)) {
            tell(CapabilityApi.class, name, listener -> ((CapabilityApi.CapabilityListener) listener).onCapabilityChanged(capability(name)));
        }
    }

    /** The data items as the watch has them, by path. */
    public static Map<String, DataItem> getDataItems() {
        return items;
    }

    /** The messages that the watch got, in order. */
    public static List<MessageEvent> getMessages() {
        return messages;
    }

    /** The intents that the watch was asked to open, in order. */
    public static List<Intent> getRemoteIntents() {
        return remoteIntents;
    }
}
