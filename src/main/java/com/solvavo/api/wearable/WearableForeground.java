/*
 * Connects the app to the Wearable Data and Message APIs and forwards incoming items and messages
 * to script callbacks, through the main handler. One shared instance is created lazily. It stays
 * tied to the activity lifecycle: onStart connects the client, onConnected adds a listener for
 * each callback already set, and onStop removes them and disconnects. A register call adds its
 * listener at once only when the client is already connected; otherwise onConnected adds it later.
 * The flags keep a listener from being added twice. Once both callbacks have been unregistered,
 * the shared instance is dropped.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.List;

final class WearableForeground extends WearableConnection implements DataApi.DataListener, MessageApi.MessageListener {

	/**
	 * Set back to null when both callbacks are unregistered, so the next getInstance builds a new
	 * instance with a new lifecycle registration.
	 */
	private static WearableForeground instance;
	/**
	 * Package-private because DataChangeTask reads it when posting results.
	 */
	Function dataFunction;
	private Function messageFunction;
	private Function dataStatusFunction;
	private Function messageStatusFunction;
	/**
	 * These flags are true while this object is added as a listener. Register and onConnected
	 * check them, and onStop and unregister reset them.
	 */
	private boolean dataListenerRegistered = false;
	private boolean messageListenerRegistered = false;

	/**
	 * The lifecycle listener is registered before connecting. The client is connected here only
	 * when wearableMode is 1.
	 */
	WearableForeground() {
		super(null);
		KonyMain.addActivityLifeCycleListener(this);
		if (KonyMain.wearableMode == 1) { 
			apiClient.connect();
		}
	}
	
	/**
	 * Calling this again replaces the callbacks without adding the listener a second time.
	 */
	public final synchronized void registerDataListener(Function action, Function status)
	{
		
		dataFunction = action;
		dataStatusFunction = status;
		
		if (KonyMain.wearableMode == 1) {
			
			if ((apiClient != null) && (apiClient.isConnected()) && (!dataListenerRegistered)) {
				Wearable.DataApi.addListener(apiClient, this);
				dataListenerRegistered = true;
			}
		}	
	}
	
	public final synchronized void registerMessageListener(Function action, Function status)
	{
		
		messageFunction = action;
		messageStatusFunction = status;
		
		 if (KonyMain.wearableMode == 1) {
			
			if ((apiClient != null) && ((apiClient.isConnected()) && (!messageListenerRegistered))) {
				Wearable.MessageApi.addListener(apiClient, this);
				messageListenerRegistered = true;
			}
		}
	}	
	
	/**
	 * Each status callback that is set gets its own message with the status under key0. With both
	 * set, two messages are posted.
	 */
	@Override
	public final void notifyStatus(int status) {
		if (dataStatusFunction != null) {
			Message newMsg = Message.obtain();
			newMsg.what = 1;
			newMsg.obj = dataStatusFunction;
			Bundle bundle = new Bundle(3);
			bundle.putSerializable("key0", status);
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			newMsg.setData(bundle);
			KonyMain.getMainHandler().sendMessage(newMsg);
		}
		if (messageStatusFunction != null) {
			Message newMsg = Message.obtain();
			newMsg.what = 1;
			newMsg.obj = messageStatusFunction;
			Bundle bundle = new Bundle(3);
			bundle.putSerializable("key0", status);
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			newMsg.setData(bundle);
			KonyMain.getMainHandler().sendMessage(newMsg);
		}
	}

	public static WearableForeground getInstance() {
		if (instance == null) {
			instance = new WearableForeground();
		}
		return instance;
	}

	@Override
	public final synchronized void onConnected(@Nullable Bundle connectionHint) {
		if (dataFunction != null && dataListenerRegistered == false) {
			Wearable.DataApi.addListener(apiClient, this);
			dataListenerRegistered = true;
		}
		if (messageFunction != null && messageListenerRegistered == false) {
			Wearable.MessageApi.addListener(apiClient, this);
			messageListenerRegistered = true;
		}
	}

	@Override
	public final void onConnectionSuspended(int cause) {
		
	}

	@Override
	public final void onDataChanged(DataEventBuffer events) {
		KonyApplication.getLogger().log(0, "KonyWearableForeground.", "onDataChanged called ");
		if (dataFunction != null) {
			// Frozen copies are kept because the buffer is closed on the next line, while the
			// worker threads read the events later.
			final List<DataEvent> copy =  FreezableUtils.freezeIterable(events);
			events.close();
			for (DataEvent event : copy) {
				// Only TYPE_CHANGED events are handled; other event types are dropped.
				if (event.getType() == DataEvent.TYPE_CHANGED) {
					// Each event gets its own thread, so the callbacks for items in one buffer can
					// be posted in any order.
					new Thread(new DataChangeTask(this, event)).start();
				}
			}
		}
	}

	@Override
	public final void onMessageReceived(MessageEvent evt) {
		KonyApplication.getLogger().log(0, "KonyWearableForeground.", "onMessageReceived is called ");
		if (messageFunction != null) {
			Bundle bundle = new Bundle(5);
			bundle.putSerializable("key0", evt.getPath());
			byte[] data = evt.getData();
			// A non-empty payload becomes a String in the platform default charset, or raw bytes
			// where it is no text in that charset; a null or empty payload is passed as null.
			if (data != null && data.length > 0) {
				String dataStr;
				try { 
					dataStr = Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(data)).toString();
					bundle.putSerializable("key1", dataStr);
				}catch (CharacterCodingException e) {
					bundle.putSerializable("key1", KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {data}));
				}
			} else {
				bundle.putSerializable("key1", null);	
			}
			// The message's path, payload and sender node go under key0, key1 and key2.
			bundle.putSerializable("key2", evt.getSourceNodeId());

			Message newMsg = Message.obtain();
			newMsg.what = 1;
			newMsg.obj = messageFunction;
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			newMsg.setData(bundle);
			KonyMain.getMainHandler().sendMessage(newMsg);
		}
	}
	
	@Override
	public final void onStart() {	
		// Once connected, onConnected adds the listeners again.
		if (apiClient != null) apiClient.connect();
	}

	@Override
	public final void onStop() {
		if (apiClient != null) {
			// Each listener is removed whenever its callback is set, and its flag is cleared.
			// onConnected checks that flag, so the listener is added again after the next onStart.
			if (dataFunction != null) {
				Wearable.DataApi.removeListener(apiClient, this);
				dataListenerRegistered = false;
			}
			if (messageFunction != null) {
				Wearable.MessageApi.removeListener(apiClient, this);
				messageListenerRegistered = false;
			}
			apiClient.disconnect();
		}
	}

	/**
	 * The listener is removed if the client is connected and it was added; the callbacks are
	 * cleared in any case. The singleton is torn down only once both the data and message
	 * callbacks are null.
	 */
	public final synchronized void unregisterDataListener() {
		if ((apiClient != null) && (apiClient.isConnected())) {
			if ((dataListenerRegistered)) {
				Wearable.DataApi.removeListener(apiClient, this);
				dataListenerRegistered = false;
			}
		}
		dataFunction = null;
		dataStatusFunction = null;

		// dataFunction was set to null just above, so this only checks whether the message
		// callback is gone too.
		if ((dataFunction == null) && (messageFunction == null)) {
			KonyMain.removeActivityLifeCycleListener(this);
			releaseClient();
			instance = null;
		}
	}

	public final synchronized void unregisterMessageListener() {
		if ((apiClient != null) && (apiClient.isConnected())) {
			if ((messageListenerRegistered)) {
				Wearable.MessageApi.removeListener(apiClient, this);
				messageListenerRegistered = false;
			}
		}
		messageFunction = null;
		messageStatusFunction = null;

		// messageFunction was set to null just above, so this only checks whether the data
		// callback is gone too.
		if ((messageFunction == null) && (dataFunction == null)) {
			KonyMain.removeActivityLifeCycleListener(this);
			releaseClient();
			instance = null;
		}	
	}
}
