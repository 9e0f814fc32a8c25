package com.wellato.cms.client;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class KonyCMSClient {
	private static final String TAG = "KonyCMSClient";
	private static KonyCMSClient mKonyCMSClient;
	public static StorageCMSManager defaultStorageCMSManager;
	/**
	 * This is for lifecycle events
	 */
	protected static ApplicationStatus applicationStatus = null;
	private static String mAppKey;
	private static String mAppSecret;
	private static String mServiceUrl;

	/**
	 * An instance of Application Context.
	 */
	public static Context mContext;

	/**
	 * An instance of reporting service
	 */
	private static MetricsService mMetricsService;

	/**
	 * An instance of Database.
	 */
	private static SQLiteDatabase sqliteDatabase;

	/**
	 * Database helper.
	 */
	private static DatabaseHandler databaseHandler;

	/**
	 * Flag to check need of self signed cert support
	 */
	private static boolean _isSelfSignedCertsAccepted = false;

	/**
	 * This is default constructor.
	 */
	public KonyCMSClient() {
	}

	/**
	 * This is constructor
	 * 
	 * @param context
	 *            mContext An instance of Application Context.
	 * 
	 */
	public KonyCMSClient(Context context) {
		KonyCMSClient.mContext = context;
		KonyCMSClient.defaultStorageCMSManager = new KonyCMSStorageManager();
		setApplicationStatus();
	}

	/**
	 * Initialises the Service Manager class with the required values.
	 * 
	 * @param context
	 * @param appKey
	 * @param appSecret
	 * @param serviceDoc
	 * @throws KonyCMSException
	 */

	public void initWithServiceDoc(Context context, String appKey,
			String appSecret, JSONObject serviceDoc) throws KonyCMSException {

		// Validation runs before any state is set, so a rejected doc leaves the context and
		// storage manager unchanged. isNull is true both for an absent key and for a JSON null.
		if (serviceDoc == null) {

			throw new KonyCMSException("Service Doc missing");
		} else {
			if (serviceDoc.isNull("appId")) {
					throw new KonyCMSException("Invalid App Config. appId is missing");
			}
			if (serviceDoc.isNull("baseId")) {
					throw new KonyCMSException("Invalid App Config. baseId is missing");
			}
			if (serviceDoc.isNull("name")) {
					throw new KonyCMSException("Invalid App Config. name is missing");
			}
			
		}

		// This sets the same state as the Context constructor.
		KonyCMSClient.mContext = context;
		KonyCMSClient.defaultStorageCMSManager = new KonyCMSStorageManager();
		setApplicationStatus();
		// Only success is logged. A false from setAppConfig is not reported to the caller.
		if (KonyCMSSettings.setAppConfig(serviceDoc)) {
			KonyLogger.getSharedInstance().logDebug("Config File SuccessFully Initialized" + serviceDoc);
		}
	}

	/**
	 * Return Storage Manager
	 * 
	 * @return KonyStorageCMSManager
	 * */
	protected static StorageCMSManager getStorageManager() {
		return KonyCMSClient.defaultStorageCMSManager;
	}

	/**
	 * Returns the context
	 */
	public static Context getContext() {
		return mContext;
	}

	/**
	 * 
	 * @param context
	 */
	public static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * It is use for self signed call
	 * 
	 * @return boolean flag to check need of self signed cert support
	 */
	static boolean isSelfSignedCertsAccepted() {
		return _isSelfSignedCertsAccepted;
	}

	/**
	 * 
	 * @return MetricsService Object
	 * @throws KonyCMSException
	 */
	public MetricsService getMetricsService() throws KonyCMSException {
		synchronized (this) {
			// The first call also creates CMS_DB. A database setup failure reaches the caller as
			// KonyCMSException, and the next call tries again.
			if (mMetricsService == null) {
				KonyLogger.getSharedInstance().logDebug("creating a new Reporting service Instance ");
				mMetricsService = new MetricsServiceImpl();
				try {
					initializeCMSDB();
					KonyLogger.getSharedInstance().logInfo("Metrics CMS_DB initialized successfully");
				} catch (KonyCMSException e) {
					mMetricsService = null;
					throw new KonyCMSException("Metrics Database setup failed");
				}
			}
			return mMetricsService;
		}
	}

	/**
	 * Opening a writable database makes SQLiteOpenHelper run onCreate and build CMSEvents. Both
	 * are closed at once because only that creation is needed here.
	 */
	private void initializeCMSDB() throws KonyCMSException {
		try {
			databaseHandler = new DatabaseHandler(getContext(), "CMS_DB");
			sqliteDatabase = databaseHandler.getWritableDatabase();
		} catch (SQLException e) {
			throw new KonyCMSException("Error in getting SQLiteDatabase instance", e);
		} catch (Exception e) {
			throw new KonyCMSException("Error in getting SQLiteDatabase instance", e);
		}finally{
			if(sqliteDatabase!=null){
				sqliteDatabase.close();
				
			}
			if(databaseHandler!=null){
				databaseHandler.close();
			}
		}		
	}

	/**
	 * Ignore SSL certificate errors.
	 * 
	 * @throws KonyCMSException
	 */
	public void ignoreSSLCertErrors() throws KonyCMSException {
		try {
			// With initialize set to false, this only checks that the class is present and runs
			// none of its static code. The flag is set only when the lookup succeeds.
			Class.forName("com.solvavo.api.net.KonyAllowAllTrustManager", false, this.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new KonyCMSException(
					"Please add KonyAllowAllTrustManager inorder to use ignore SSL cert errors");
		}
		_isSelfSignedCertsAccepted = true;
	}

	public void setClientParams(Hashtable<String, Object> clientParams) {
		if (clientParams != null) {
			// Only aid and aname are copied, as strings. Other keys are ignored. A null map
			// changes nothing.
			if (clientParams.containsKey("aid")) {
				KonyCMSSettings.appConfiguration.put("aid", clientParams.get("aid").toString());
			}
			if (clientParams.containsKey("aname")) {
				KonyCMSSettings.appConfiguration.put("aname", clientParams.get("aname").toString());
			}
		}
	}
	
	/**
	 * Return MetricsSDKVersion
	 * 
	 * @return String
	 */
	public static String getSdkVersion() {
		return KonyCMSVersion.getSdkVersion();
	}
	
	/**
	 * Return MetricsSDKVersion Type
	 * 
	 * @return String
	 */
	public static String getSdkType() {
		return KonyCMSVersion.getSdkType();
	}

	/**
	 * Removes the stored user id and captures session info.
	 * 
	 * @throws KonyCMSException
	 */
	public void performOnSuccessForInitFromSDK() throws KonyCMSException {
		// This uses a fresh MetricsServiceImpl, not the instance cached by getMetricsService.
		MetricsServiceImpl metricsService = new MetricsServiceImpl();
		metricsService.removeUserId();
		metricsService.captureSessionInfo(true);
	}

	/**
	 * This API is used to add some generic key values used by metrics or
	 * analytics
	 */
	public void addGenericMetricParams(JSONObject existingJson) {
		MetricsUtility.addGenericMetricParams(existingJson);
	}

	/**
	 * It is used to extract reporting configuration
	 * 
	 * @param reportingConfig
	 * 
	 */
	public Map extractReportConfiguration(JSONObject reportingConfig) {

		// Returns null when setAppConfig rejects the config.
		if (KonyCMSSettings.setAppConfig(reportingConfig)) {
			return KonyCMSSettings.appConfiguration;
		}
		return null;
	}

	public static enum KonyReportingType {
		/**
		 * toString gives "session" or "custom", not the constant name.
		 */
		REPORT_TYPE_SESSION("session"), REPORT_TYPE_CUSTOM("custom");

		private String stringVal;

		private KonyReportingType(final String value) {
			stringVal = value;

		}

		/**
		 * To return state as String.
		 * 
		 * @return the state as string
		 */
		@Override
		public String toString() {
			return stringVal;
		}
	}

	/**
	 * set the application status object.
	 */
	protected static void setApplicationStatus() {

		// The else branch covers API levels below 14. There applicationStatus keeps its previous
		// value, which is null unless set elsewhere.
		if (Build.VERSION.SDK_INT >= 14) {
			KonyCMSClient.applicationStatus = ApplicationStatus.get(KonyCMSClient.mContext);

		} else {
			KonyLogger.getSharedInstance().logInfo("unable to set the application status for api level 14 or less");
		}

	}

}
