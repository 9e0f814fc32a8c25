/*
 * Key-value storage reached through KonyCMSClient.getStorageManager(); KonyCMSStorageManager
 * implements it over SharedPreferences and returns null for missing keys.
 */
package com.wellato.cms.client;

/**
 * Where the metrics client keeps its items across launches (last access time, offline sessions,
 * user id, unsent launches and reports).
 */
public interface StorageCMSManager {
	Object getItem(String key);

	void storeItem(String key, Object value);

	void removeItem(String key);
}
