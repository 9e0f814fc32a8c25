/*
 * Turns one changed wearable data item into a table and posts it, with the item's path and host,
 * to the main handler for the owner's data callback. It runs on its own thread, one per event.
 * String, Double and Boolean values go in as they are, and byte arrays are wrapped as RawBytes
 * objects. Asset values are read through a client connected on demand and shared by all keys of
 * the item. Values of other types are skipped.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

final class DataChangeTask implements Runnable {

	/**
	 * The event's data item is read only when run executes, not when the task is created.
	 */
	private DataEvent event;
	private WearableForeground owner;
	
	DataChangeTask(WearableForeground owner, DataEvent event) {
		this.owner = owner;
		this.event = event;
	}
	
	@Override
	public final void run() {
		final DataItem item = event.getDataItem();
		final DataMap map = DataMapItem.fromDataItem(item).getDataMap();
		final Bundle bundle_map = map.toBundle();
		GoogleApiClient assetClient = null;
		boolean assetconnected = false;
		LuaTable lua_map = null;

		// An empty map leaves lua_map null, so the posted message carries null under key1.
		if (bundle_map.keySet().size() > 0) {
			final Iterator<String> it = bundle_map.keySet().iterator();
			lua_map = new LuaTable(0, bundle_map.keySet().size());
			while (it.hasNext()) {
				Object tableValue = null;
				final String key = it.next();
				final Object value = bundle_map.get(key);
				if (value instanceof String) {
					tableValue = value;
				} else if (value instanceof Double) {
					tableValue = value;
				} else if (value instanceof Boolean) {
					tableValue = value;
				} else if (value instanceof byte[]) {
					tableValue = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {value});
				} else if (value instanceof Asset) {
					// assets are fetched through a separate blocking client connection
					if (assetClient == null) {
						assetClient = new GoogleApiClient.Builder(KonyApplication.getAppContext()).addApi(Wearable.API).build();
						// The connection is tried once per run, with a 500 ms limit. If it fails,
						// assetClient is already non-null, so every later Asset in the same map is
						// skipped without another attempt.
						assetconnected = assetClient.blockingConnect(500, TimeUnit.MILLISECONDS).isSuccess();
					}
					if (assetconnected) {
						byte[] assetData = KonyWearableListenerService.getAssetBytes((Asset)value, assetClient);
						// When no bytes come back, tableValue stays null and is still passed to
						// setTable for this key.
						if (assetData != null) {
							tableValue = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {assetData});
						}
					} else {
						continue;
					}
				} else {
					continue;
				}
				lua_map.setTable(key, tableValue);
			}	
			// A client exists only if at least one Asset value was seen. It is disconnected once
			// the loop has ended, so all assets share one connection.
			if (assetClient != null) assetClient.disconnect();
		}

		Bundle bundle = new Bundle(5);
		bundle.putSerializable("key0", item.getUri().getPath());
		bundle.putSerializable("key1", lua_map);
		bundle.putSerializable("key2", item.getUri().getHost());
		Message newMsg = Message.obtain();
		newMsg.what = 1;
		// The callback is read from the owner when the message is built, so it reflects the latest
		// registration rather than the one in place when the event arrived.
		newMsg.obj = owner.dataFunction;
		bundle.putSerializable("hideProgress", true);
		bundle.putSerializable("keepVKBOpen", true);
		newMsg.setData(bundle);
		KonyMain.getMainHandler().sendMessage(newMsg);
	}
}
