/*
 * Holds, in static fields, the configuration that setAppConfig reads from the service document;
 * MetricsNetworkUtility and MetricsUtility read appConfiguration when they build posts.
 */
package com.wellato.cms.client;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration that the service document gives: the app's metrics parameters
 * (appConfiguration) and the urls that sessions and custom reports go to (reportConfiguration).
 */
class KonyCMSSettings {
	/**
	 * setAppConfig only adds to this table, so values from an earlier document stay unless a later
	 * one replaces them.
	 */
	static Hashtable<String, String> appConfiguration = new Hashtable<String, String>();
	/**
	 * Null until the first accepted document, then replaced as a whole, so readers see either the
	 * old url pair or the new one.
	 */
	static Hashtable<String, String> reportConfiguration;
	/**
	 * Why the last configuration was refused; null once one is taken.
	 */
	static String currentException;

	/**
	 * Takes appId, baseId, name, reportingsvc.session and reportingsvc.custom from the document,
	 * and appkey and appsecret where it has them. A document without one of the first five is
	 * refused: false, with the reason in currentException.
	 */
	static boolean setAppConfig(JSONObject serviceDoc) {
		try {
			JSONObject reportingService = serviceDoc.getJSONObject(KonyCMSConstants.APP_REPORT);
			Hashtable<String, String> urls = new Hashtable<String, String>();
			urls.put(KonyCMSConstants.SESSION_URL, reportingService.getString(KonyCMSConstants.APP_SESSION));
			urls.put(KonyCMSConstants.CUSTOM_URL, reportingService.getString(KonyCMSConstants.APP_CUSTOM));
			appConfiguration.put(KonyCMSConstants.MFAID, serviceDoc.getString(KonyCMSConstants.APP_APPID));
			appConfiguration.put(KonyCMSConstants.MFBASEID, serviceDoc.getString(KonyCMSConstants.APP_BASEID));
			appConfiguration.put(KonyCMSConstants.MFANAME, serviceDoc.getString(KonyCMSConstants.APP_NAME));
			// isNull is true both for a missing key and for a JSON null, so in either case any
			// earlier key or secret stays.
			for (String key : new String[] { KonyCMSConstants.APP_KEY, KonyCMSConstants.APP_SECRET }) {
				if (!serviceDoc.isNull(key)) {
					appConfiguration.put(key, serviceDoc.getString(key));
				}
			}
			// Set only after every required read has passed, so a refused document leaves the
			// earlier urls in place.
			reportConfiguration = urls;
			currentException = null;
			return true;
		} catch (JSONException e) {
			currentException = "Invalid App Config. " + e.getMessage();
			KonyLogger.getSharedInstance().logException(currentException, e);
			return false;
		}
	}
}
