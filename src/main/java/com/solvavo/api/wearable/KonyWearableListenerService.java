/*
 * Turns data layer events into script calls. The listeners are static because the system creates
 * the service itself, while scripts set them from their own thread. Data events become (path,
 * table, source node) and messages become (path, payload, source node). toTable turns a DataMap
 * into a table, fetching any asset's bytes through a short-lived client.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * The app's wearable listener service: the data layer starts it with data and message events,
 * also while the app is in the background, and it hands them to the script's background listeners
 * (kony.wearable.setDataItemListener and setMessageListener) with the arguments that the
 * foreground listeners get.
 */
public class KonyWearableListenerService extends WearableListenerService {

	/**
	 * volatile, so a listener set on one thread is seen on the thread the service's callbacks run
	 * on.
	 */
	private static volatile Function dataItemListener;
	private static volatile Function messageListener;

	static void setDataItemListener(Function listener) {
		dataItemListener = listener;
	}

	static void setMessageListener(Function listener) {
		messageListener = listener;
	}

	/** Reads the asset through a connected client; null where it can't be read. */
	static byte[] getAssetBytes(Asset asset, GoogleApiClient client) {
		// await blocks until the asset's descriptor is ready, so this has to run off the main
		// thread.
		InputStream in = Wearable.DataApi.getFdForAsset(client, asset).await().getInputStream();
		return in == null ? null : WearableManager.readAll(in);
	}

	@Override
	public void onDataChanged(DataEventBuffer events) {
		// Read once, so a whole batch goes to one listener even if it is replaced meanwhile.
		Function listener = dataItemListener;
		for (DataEvent event : events) {
			// Only changed items reach the listener; deleted ones are skipped.
			if (listener != null && event.getType() == DataEvent.TYPE_CHANGED) {
				DataItem item = event.getDataItem();
				// The URI's path is the item's path, and its host is the node that wrote the item.
				listener.execute(new Object[] {item.getUri().getPath(),
						toTable(DataMapItem.fromDataItem(item).getDataMap()), item.getUri().getHost()});
			}
		}
		// Closed after the loop whether or not a listener ran, releasing the events the buffer
		// holds.
		events.close();
	}

	@Override
	public void onMessageReceived(MessageEvent event) {
		Function listener = messageListener;
		byte[] data = event.getData();
		if (listener != null) {
			// Null or empty data gives a nil payload.
			Object payload = null;
			if (data != null && data.length > 0) {
				try {
					// A fresh decoder reports malformed bytes instead of replacing them, so data
					// that is not text in the default charset goes to the catch and arrives as raw
					// bytes.
					payload = Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(data)).toString();
				} catch (CharacterCodingException e) {
					payload = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {data});
				}
			}
			listener.execute(new Object[] {event.getPath(), payload, event.getSourceNodeId()});
		}
	}

	/** The map's strings, numbers, booleans and bytes (an asset's too, as raw bytes); null when it is empty. */
	private LuaTable toTable(DataMap map) {
		Bundle values = map.toBundle();
		// An empty map gives nil rather than an empty table.
		if (values.isEmpty()) {
			return null;
		}
		LuaTable table = new LuaTable(0, values.size());
		GoogleApiClient assetClient = null;
		for (String key : values.keySet()) {
			Object value = values.get(key);
			if (value instanceof Asset) {
				// One client per map, made only at the first asset, so maps without assets connect
				// nothing; connecting waits up to 500 ms.
				if (assetClient == null) {
					assetClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
					assetClient.blockingConnect(500, TimeUnit.MILLISECONDS);
				}
				// An unreadable asset gives null, which matches neither branch below, so its key
				// is left out.
				value = getAssetBytes((Asset) value, assetClient);
			}
			if (value instanceof byte[]) {
				table.setTable(key, KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {value}));
			} else if (value instanceof String || value instanceof Double || value instanceof Boolean) {
				table.setTable(key, value);
			}
		}
		if (assetClient != null) {
			// Disconnected only after every key is done, and only when an asset needed the client.
			assetClient.disconnect();
		}
		return table;
	}
}
