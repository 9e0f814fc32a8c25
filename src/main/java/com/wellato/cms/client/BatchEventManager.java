/*
 * Queues analytics events in the CMSEvents table of CMS_DB and processes them in batches of the
 * oldest rows by EventID. The read, stamp and delete methods each open their own DatabaseHandler,
 * run one query, and close the database and handler in finally, so no connection is held between
 * calls. A batch is read, stamped with one shared request ID, then deleted. All three steps select
 * the lowest EventIDs through the same subquery, so they hit the same rows as long as nothing
 * removes rows in between. The static requestID is shared across calls: it is taken from the first
 * stored row, or generated on first use.
 */
package com.wellato.cms.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.cms.common.KonyCMSException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

class BatchEventManager {
	/**
	 * Shared by the read and write methods; stays null until it is taken from the database or
	 * generated by getRequestID.
	 */
	static String requestID;
	private static String TAG = "BatchEventManager";
	/**
	 * Default size returned by getBatchSize; the batch methods take their size as a parameter
	 * instead of reading this field.
	 */
	static int batchSize = 50;

	protected static int getBatchSize() {

		return batchSize;
	}

	/**
	 * 
	 * @return Vector<Hashtable>
	 */

	protected static Vector<Hashtable> getBatchEventsFromDB(int batchSize) {
		Vector<Hashtable> eventsList = new Vector<Hashtable>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHandler databaseHandler = null;
		try {
			Hashtable<String, String> tempEvents = new Hashtable<String, String>();
			databaseHandler = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
			db = databaseHandler.getReadableDatabase();
			cursor = SQLiteUtil.fetchDataQuery(db, "CMSEvents", new String[] {
					"EventJSON", "EventRequestID" }, null, null, null, null,
					"EventID", batchSize);
			// An empty table leaves eventsList empty, so the caller gets an empty vector rather
			// than null.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() != 0) {
				// Only the oldest row's request ID is read, so a batch stamped on an earlier
				// attempt keeps that ID when it is sent again.
				String requestIDFromDB = cursor.getString(cursor.getColumnIndex("EventRequestID"));
				//Updating requestID only if its not null
				if (requestIDFromDB != null) {
					setRequestID(requestIDFromDB);
				}
				do {
					tempEvents = getHashTableFromString(cursor.getString(cursor.getColumnIndex("EventJSON")));
					eventsList.addElement(tempEvents);
				} while (cursor.moveToNext());

			}
			cursor.close();
			return eventsList;
		} catch (SQLException e) {
			KonyLogger.getSharedInstance().logException("Error in getting batched events from database :", e);
		} catch (Exception e) {
			KonyLogger.getSharedInstance().logException("Error in getting batched events from database :", e);

		} finally {
			if (db != null) {
				db.close();
			}
			if (databaseHandler != null) {
				databaseHandler.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached only after a caught exception, so null means the read failed while an empty
		// vector means there were no events.
		return null;
	}

	/**
	 * 
	 * @return boolean
	 */
	protected static boolean deleteBatchEventsFromDB(int batchSize) {
		SQLiteDatabase db = null;
		DatabaseHandler databaseHandler = null;
		try {
			databaseHandler = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
			db = databaseHandler.getWritableDatabase();
			//delete stored events
			int rows = db.delete("CMSEvents",fetchEventsOfBatchSizeQuery(batchSize)  ,null);
			// Deleting zero rows is treated as a failure and returns false, the same result as an
			// exception.
			if (rows != 0) {
				KonyLogger.getSharedInstance().logInfo("Events Batch deleted");
			} else {
				KonyLogger.getSharedInstance().logError("Events Batch not deleted");
				return false;
			}
			return true;
		} catch (SQLException e) {
			KonyLogger.getSharedInstance().logException("Error in deleting batched events from database :", e);
		} catch (Exception e) {
			KonyLogger.getSharedInstance().logException("Error in deleting batched events from database :", e);
		} finally {
			if (db != null) {
				db.close();
			}
			if (databaseHandler != null) {
				databaseHandler.close();
			}
		}
		return false;
	}

	/**
	 * 
	 * @return boolean
	 */
	protected static boolean updateBatchWithRequestID(int batchSize) {
		DatabaseHandler databaseHandler = null;
		SQLiteDatabase db = null;
		try {
			databaseHandler = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
			db = databaseHandler.getWritableDatabase();
			String whereClause =fetchEventsOfBatchSizeQuery(batchSize);			
			ContentValues data = new ContentValues();
			// getRequestID creates a UUID if none was taken from the database, so every row in the
			// batch gets the same non-null ID.
			data.put("EventRequestID", getRequestID());
			int numberOfEventsUpdated = db.update("CMSEvents", data,whereClause, null);
			if (numberOfEventsUpdated >= 0) {
				KonyLogger.getSharedInstance().logInfo("Records Updated in DB: "+ numberOfEventsUpdated);
				return true;
				
			} else {
				KonyLogger.getSharedInstance().logError("Records Not Updated in DB");
			}

		} catch (SQLException e) {
			KonyLogger.getSharedInstance().logException("Exception Occured while updating batch: ",e);
		} catch (Exception e) {
			KonyLogger.getSharedInstance().logException("Exception Occured while updating batch: ",e);
		} finally {
			if (db != null) {
				db.close();
			}
			if (databaseHandler != null) {
				databaseHandler.close();

			}
		}
		return false;
	}

	/**
	 * 
	 * @return Vector<Hashtable>
	 */

	protected static Vector<Hashtable> getAllEventsFromDB() {
		// Returns every stored event in EventID order rather than a single batch, and null after a
		// failure, as in getBatchEventsFromDB.
		Vector<Hashtable> eventsList = new Vector<Hashtable>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHandler databaseHandler = null;
		try {
			Hashtable<String, String> tempEvents = new Hashtable<String, String>();
			databaseHandler = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
			db = databaseHandler.getReadableDatabase();
			cursor = SQLiteUtil.fetchDataQuery(db, "CMSEvents",
					new String[] { "EventJSON" }, null, null, null, null,
					"EventID", 0);
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() != 0) {
				do {
					tempEvents = getHashTableFromString(cursor.getString(cursor.getColumnIndex("EventJSON")));
					eventsList.addElement(tempEvents);
				} while (cursor.moveToNext());

			}
			cursor.close();
			return eventsList;
		} catch (SQLException e) {
			KonyLogger.getSharedInstance().logException("Error in getting events from database :", e);
		} catch (Exception e) {
			KonyLogger.getSharedInstance().logException("Error in getting events from database :", e);
		} finally {
			if (db != null) {
				db.close();
			}
			if (databaseHandler != null) {
				databaseHandler.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 
	 * @return numberofRecordsWithRequestID
	 */
	protected static int getCountOfEventsWithRequestID()throws KonyCMSException {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int numOfRecordsWithRequestID = 0;
		DatabaseHandler databaseHandler = null;
		try {
			databaseHandler = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
			db = databaseHandler.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM CMSEvents WHERE EventRequestID != ? ",new String[]{"NULL"});
			if (cursor != null && cursor.moveToFirst()) {
				// The count comes from the cursor's row count and stays 0 when the query returns
				// no rows.
				numOfRecordsWithRequestID = cursor.getCount();
			}

			cursor.close();
			return numOfRecordsWithRequestID;

		} catch (SQLException e) {
			KonyLogger.getSharedInstance().logException("Error in getting records from database :", e);
			// Unlike the other methods, failures here reach the caller as KonyCMSException instead
			// of a null or false return.
			throw new KonyCMSException("Cannot fetch events with requestID from DB");
		} catch (Exception e) {
			KonyLogger.getSharedInstance().logException("Error in getting records from database :", e);
			throw new KonyCMSException("Cannot fetch events with requestID from DB");

		} finally {
			if (db != null) {
				db.close();
			}
			if (databaseHandler != null) {
				databaseHandler.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Turns one stored EventJSON into a flat String map; JSON that cannot be parsed yields an
	 * empty map.
	 */
	private static Hashtable<String, String> getHashTableFromString(String object) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		Iterator<String> iterator;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(object);
			iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// A non-string value throws ClassCastException, which the catch below handles,
				// leaving only the keys copied before it.
				String value = (String) jsonObject.get(key);
				result.put(key, value);
			}

		} catch (JSONException e) {
			KonyLogger.getSharedInstance().logException("Exception Occurred while converting to JSON: ", e);
		} catch (Exception e) {
			KonyLogger.getSharedInstance().logException("Exception Occurred: ", e);
		}
		return result;

	}
	
	private static void setRequestID(String requestID) {
		BatchEventManager.requestID = requestID;
	}

	protected static String getRequestID() {
		if (requestID == null) { // if RequestID is null, it generates new UUID
			requestID =  MetricsUtility.generateUUID();
		} 
		return requestID;
	}

	private static String fetchEventsOfBatchSizeQuery(int batchSize) {
		// Example: batchSize 50 gives "EventID IN ( SELECT EventID FROM CMSEvents ORDER BY EventID
		// ASC LIMIT 50)", which matches the oldest 50 rows; the int is concatenated into the SQL
		// text, not bound as a parameter.
		return "EventID IN ( SELECT EventID FROM CMSEvents ORDER BY EventID ASC LIMIT " + batchSize + ")";
		
		
	}

}
