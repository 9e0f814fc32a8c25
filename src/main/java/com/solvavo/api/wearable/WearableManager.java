/*
 * Serves the script's wearable calls over one GoogleApiClient owned by a lazily made singleton.
 * Each call gets the client through client(), which connects it synchronously when needed, and
 * then awaits every data layer result, so all these methods block the calling thread. Results
 * reach scripts through report, and node lists through nodes.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.content.ContentSource;
import app.content.StreamUtils;

/**
 * Carries the kony.wearable calls to the data layer: data items, messages, connected nodes and
 * capabilities, through a client that is connected when a call needs it. Script callbacks get
 * statuses (0 for success, else the data layer's status code) and nodes as [{id, name, isNearby}].
 */
public final class WearableManager {

	static final String TAG = "KonyWearableManager";
	private static final long CONNECT_TIMEOUT_MS = 5000;
	private static WearableManager instance;
	/**
	 * Built on the application context so it can live as long as the singleton. No connection
	 * callbacks are added, since client() connects synchronously.
	 */
	private final GoogleApiClient apiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
			.addApi(Wearable.API).build();
	/**
	 * Kept so that removeCapabilityChangeListener can hand the data layer the same listener
	 * object. It is touched only in the two synchronized methods.
	 */
	private final Map<String, CapabilityApi.CapabilityListener> capabilityListeners = new HashMap<>();

	public static synchronized WearableManager getInstance() {
		if (instance == null) {
			instance = new WearableManager();
		}
		return instance;
	}

	/**
	 * Each call that finds the client disconnected blocks for up to five seconds. The client is
	 * returned whether or not the connect succeeded.
	 */
	final GoogleApiClient client() {
		if (!apiClient.isConnected()) {
			apiClient.blockingConnect(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		}
		return apiClient;
	}

	/** Calls the script callback, where one was given, with the values. */
	final void report(Function callback, Object... values) {
		if (callback != null) {
			callback.execute(values);
		}
	}

	/**
	 * Builds one table per node, in the collection's order, and adds it to the result's list part.
	 * An empty collection gives an empty list.
	 */
	final LuaTable nodes(Collection<Node> nodes) {
		LuaTable list = new LuaTable(nodes.size(), 0);
		for (Node node : nodes) {
			LuaTable entry = new LuaTable(0, 3);
			entry.setTable("id", node.getId());
			entry.setTable("name", node.getDisplayName());
			entry.setTable("isNearby", node.isNearby());
			list.list.add(entry);
		}
		return list;
	}

	/** The stream's bytes, or null where it can't be read. */
	static byte[] readAll(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies up to 8192 bytes per read until -1 marks the end. The finally block closes
			// the stream even when reading fails.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			KonyApplication.getLogger().log(0, TAG, "Could not read: " + e);
			return null;
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	/**
	 * Gives null when the source has no stream or cannot open one, so callers skip it.
	 */
	private static byte[] bytes(ContentSource source) {
		try {
			InputStream in = source.getInputStream();
			return in == null ? null : readAll(in);
		} catch (IOException e) {
			KonyApplication.getLogger().log(0, TAG, "Could not read: " + e);
			return null;
		}
	}

	/**
	 * Puts the payload's strings, numbers, booleans and raw bytes (as assets) as the data item at
	 * the path; the callback gets the status.
	 */
	public void putDataItem(String path, LuaTable data, Function statusCallback, LuaTable options) {
		PutDataMapRequest request = PutDataMapRequest.create(path);
		DataMap map = request.getDataMap();
		if (data != null) {
			// Only keyed entries are read. The list part and values of other types, such as nested
			// tables, are left out, and a number counts only when it is boxed as a Double.
			for (Map.Entry<String, Object> entry : data.map.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof String) {
					map.putString(entry.getKey(), (String) value);
				} else if (value instanceof Double) {
					map.putDouble(entry.getKey(), (Double) value);
				} else if (value instanceof Boolean) {
					map.putBoolean(entry.getKey(), (Boolean) value);
				} else if (value instanceof ContentSource) {
					// An unreadable source drops just that key instead of failing the whole put.
					byte[] bytes = bytes((ContentSource) value);
					if (bytes != null) {
						map.putAsset(entry.getKey(), Asset.createFromBytes(bytes));
					}
				}
			}
		}
		Status status = Wearable.DataApi.putDataItem(client(), request.asPutDataRequest()).await().getStatus();
		report(statusCallback, status.getStatusCode());
	}

	/**
	 * Sends the payload (a string as its bytes, or raw bytes) to the node options.nodeId, else to
	 * each connected node; the callback gets the status and the node's id, for each node.
	 */
	public void sendMessage(String path, Object payload, Function statusCallback, LuaTable options) {
		// A string is sent as bytes in the platform's default charset. Any other payload gives
		// null data.
		byte[] data = payload instanceof String ? ((String) payload).getBytes()
				: payload instanceof ContentSource ? bytes((ContentSource) payload) : null;
		// Only a string nodeId picks one node. A missing or any other value means every connected
		// node, and with none connected nothing is sent and the callback never runs.
		Object nodeId = options == null ? null : options.getTable("nodeId");
		List<String> nodeIds = new ArrayList<>();
		if (nodeId instanceof String) {
			nodeIds.add((String) nodeId);
		} else {
			for (Node node : Wearable.NodeApi.getConnectedNodes(client()).await().getNodes()) {
				nodeIds.add(node.getId());
			}
		}
		// Each send is awaited before the next, so the callback runs once per node, in order.
		for (String id : nodeIds) {
			Status status = Wearable.MessageApi.sendMessage(client(), id, path, data).await().getStatus();
			report(statusCallback, status.getStatusCode(), id);
		}
	}

	public Object[] getConnectedNodes() {
		return new Object[] {nodes(Wearable.NodeApi.getConnectedNodes(client()).await().getNodes())};
	}

	/**
	 * onChanged(capability, nodes) hears each change of the nodes that have the capability, in
	 * place of an earlier listener of it; onError(status) hears that the listener was not added.
	 */
	public synchronized void addCapabilityChangeListener(String capability, final Function onChanged, Function onError) {
		// Dropping the earlier listener first leaves at most one listener per capability, even
		// when the new add fails.
		removeCapabilityChangeListener(capability);
		CapabilityApi.CapabilityListener listener = info -> report(onChanged, info.getName(), nodes(info.getNodes()));
		Status status = Wearable.CapabilityApi.addCapabilityListener(client(), listener, capability).await();
		if (status.isSuccess()) {
			// Stored only on success, so a failed add leaves nothing to remove.
			capabilityListeners.put(capability, listener);
		} else {
			report(onError, status.getStatusCode());
		}
	}

	public synchronized void removeCapabilityChangeListener(String capability) {
		CapabilityApi.CapabilityListener listener = capabilityListeners.remove(capability);
		if (listener != null) {
			// The removal is not awaited or checked. The entry is already gone from the map either
			// way.
			Wearable.CapabilityApi.removeCapabilityListener(client(), listener, capability);
		}
	}
}
