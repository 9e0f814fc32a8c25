/*
 * Holds static state shared by the metrics client and builds the JSON parameters for each type of
 * post. getDeviceInfo starts from addGenericMetricParams and then, by request type, either appends
 * a new launch or report to the list kept in storage and writes that list back, or reads a batch
 * of events through BatchEventManager. setGroupId and setMetrics supply what the next custom
 * report carries.
 */
package com.wellato.cms.client;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metrics client's shared state (the event buffer, the session id, the custom metrics to
 * send) and the parameters that each post carries.
 */
class MetricsUtility {
	static Vector<Hashtable> eventBuffer = new Vector<Hashtable>();
	static String sessionId;
	/**
	 * How many of the oldest stored events the flush sends; once read, how many it sent, which a
	 * success deletes and a failure stamps with the request id.
	 */
	static int temp_batchSize;
	/**
	 * Read by getDeviceInfo for the next custom report; nothing here clears them.
	 */
	private static String groupId;
	private static Object metrics;

	static void setGroupId(String id) {
		groupId = id;
	}

	static void setMetrics(Object metricsData) {
		metrics = metricsData;
	}

	static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The session id that events and posts carry: the one set with setSessionId, else a new one.
	 */
	static String getSID() {
		// Made lazily, so every event and post in one run shares the same id until sessionId is
		// changed.
		if (sessionId == null) {
			sessionId = generateUUID();
		}
		return sessionId;
	}

	/**
	 * Now, in UTC, as yyyy-MM-dd HH:mm:ss.
	 */
	static String getCurrentDateTime() {
		// Built on each call, with the US locale so that digits and separators do not follow the
		// device's locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	static void clearLastAccess() {
		KonyCMSClient.getStorageManager().removeItem("konyLastAccessTime");
	}

	static void captureBackgroundTime() {
		// Stored as a Long, which the preferences manager keeps as a long.
		KonyCMSClient.getStorageManager().storeItem("konyLastAccessTime", Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Adds the app's and the device's metrics parameters to the object.
	 */
	static void addGenericMetricParams(JSONObject params) {
		Context context = KonyCMSClient.getContext();
		try {
			// putOpt skips null values, so app settings not yet read from the service document are
			// left out rather than sent as null.
			for (String key : new String[] { KonyCMSConstants.APPID, KonyCMSConstants.APPNAME, KonyCMSConstants.MFAID,
					KonyCMSConstants.MFBASEID, KonyCMSConstants.MFANAME }) {
				params.putOpt(key, KonyCMSSettings.appConfiguration.get(key));
			}
			// A failure here, such as a missing package, ends the block: keys added before it
			// stay, and the rest are missing.
			params.putOpt(KonyCMSConstants.METRICS_AVERSION, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			params.putOpt(KonyCMSConstants.METRICS_DEVICEID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			params.put(KonyCMSConstants.METRICS_OS, Build.VERSION.RELEASE);
			params.put(KonyCMSConstants.METRICS_DEVICEMODEL, Build.MODEL);
			params.putOpt(KonyCMSConstants.METRICS_USERAGENT, System.getProperty("http.agent"));
			params.put(KonyCMSConstants.METRICS_PLATFORM, KonyCMSVersion.getPlatformType());
			params.put(KonyCMSConstants.METRICS_CHANNEL, "mobile");
			params.put(KonyCMSConstants.METRICS_ATYPE, "native");
			params.put(KonyCMSConstants.METRICS_STYPE, "b2c");
			Object userId = KonyCMSClient.getStorageManager().getItem("konyUserID");
			// A user who was never set is sent as an empty id.
			params.put(KonyCMSConstants.METRICS_KUID, userId == null ? "" : userId);
			params.put(KonyCMSConstants.METRICS_SDKTYPE, KonyCMSVersion.getSdkType());
			params.put(KonyCMSConstants.METRICS_SDKVERSION, KonyCMSVersion.getSdkVersion());
			params.put(KonyCMSConstants.METRICS_RSID, getSID());
		} catch (Exception e) {
			KonyLogger.getSharedInstance().logException("Could not add the metrics parameters", e);
		}
	}

	/**
	 * The generic parameters and, for a session, the launches not yet registered, for custom
	 * metrics the reports not yet sent, for events the batch of stored events to send.
	 */
	static JSONObject getDeviceInfo(MetricsRequestType type) {
		JSONObject info = new JSONObject();
		addGenericMetricParams(info);
		StorageCMSManager storage = KonyCMSClient.getStorageManager();
		try {
			if (type == MetricsRequestType.TYPE_SESSION) {
				// Each launch is a [session id, time] pair, kept until a session post succeeds.
				JSONArray launches = readList("konyOfflineAccessData");
				// Example: one unsent launch in storage plus this one gives two pairs, and both
				// are stored before the post, so a failed post keeps them.
				launches.put(new JSONArray().put(getSID()).put(getCurrentDateTime()));
				storage.storeItem("konyOfflineAccessData", launches.toString());
				info.put(KonyCMSConstants.METRICS_LAUNCHDATES, launches);
				info.put(KonyCMSConstants.METRICS_SVCID, "RegisterKonySession");
			} else if (type == MetricsRequestType.TYPE_CUSTOM_METRICS) {
				JSONArray reports = readList("konyCustomReportData");
				// JSONObject.wrap turns maps, collections and arrays in the metrics into JSON; the
				// report is stamped with the current time and session.
				reports.put(new JSONObject().put("groupId", groupId).put(KonyCMSConstants.METRICS_METRICS, JSONObject.wrap(metrics))
						.put("ts", getCurrentDateTime()).put(KonyCMSConstants.METRICS_RSID, getSID()));
				storage.storeItem("konyCustomReportData", reports.toString());
				info.put("reportData", reports);
				info.put(KonyCMSConstants.METRICS_SVCID, "CaptureKonyCustomMetrics");
			} else {
				// temp_batchSize goes in as the number wanted and is set to the number read; for
				// example, 50 asked with 12 stored gives 12.
				Vector<Hashtable> events = BatchEventManager.getBatchEventsFromDB(temp_batchSize);
				if (events == null) {
					// The table could not be read: nothing is sent, deleted or stamped.
					events = new Vector<Hashtable>();
				}
				temp_batchSize = events.size();
				info.put(KonyCMSConstants.METRICS_EVENTS, new JSONArray(events));
				info.put(KonyCMSConstants.METRICS_SVCID, KonyCMSConstants.SVCID_SENDEVENTS);
			}
		} catch (JSONException e) {
			KonyLogger.getSharedInstance().logException("Could not build the " + type + " parameters", e);
		}
		return info;
	}

	private static JSONArray readList(String key) throws JSONException {
		Object stored = KonyCMSClient.getStorageManager().getItem(key);
		// A missing key gives an empty list; stored text that is not a JSON array throws, and
		// getDeviceInfo then logs it and returns the parameters built so far.
		return stored == null ? new JSONArray() : new JSONArray((String) stored);
	}
}
