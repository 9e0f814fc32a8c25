/*
 * Implements StorageCMSManager over one SharedPreferences file that is opened when the manager is
 * built, so KonyCMSClient's context must be set by then.
 */
package com.wellato.cms.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the items in the app's private preferences "KonyCMSStorage", each with its type: a Long
 * or an Integer comes back as such, anything else as its text.
 */
public class KonyCMSStorageManager implements StorageCMSManager {
	private final SharedPreferences preferences = KonyCMSClient.getContext().getSharedPreferences("KonyCMSStorage", Context.MODE_PRIVATE);

	public KonyCMSStorageManager() {
	}

	@Override
	public Object getItem(String key) {
		return preferences.getAll().get(key);
	}

	@Override
	public void storeItem(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			// Any other value is kept as text: Boolean true becomes "true", and a null value
			// becomes the text "null" rather than a removal.
			editor.putString(key, String.valueOf(value));
		}
		// apply() updates the in-memory map at once and writes to disk later, so a following
		// getItem already sees the value.
		editor.apply();
	}

	@Override
	public void removeItem(String key) {
		preferences.edit().remove(key).apply();
	}
}
