package com.wellato.binarydatamanager.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.constant.BinaryErrorConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.DatabaseHandler;
import com.wellato.binarydatamanager.util.FileHandler;
import com.wellato.binarydatamanager.util.SQLiteUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 *  Util class for download task related operations
 */
public class DownloadTaskUtil
{
	
	/**
	 * Utility method to fetch the meta data from the database for the supplied id 
	 * @param context
	 * @param dbName
	 * @param downloadId
	 * @return HashMap<String,String> binary meta data
	 * @throws BinaryDataException
	 */
	public static HashMap<String, String> getMetadataForBinaryDownload (
		Context context, String dbName, String downloadId)
		throws BinaryDataException
	{
		DatabaseHandler dbHandler = null;
		try
		{
			// Each call opens and closes its own handler, so it can run after another handler has
			// been closed.
			dbHandler = new DatabaseHandler(context, dbName, 1);
			SQLiteDatabase db = dbHandler.getWritableDatabase();
			HashMap<String, String> whereKeys = new HashMap<String, String>();
			whereKeys.put("id", downloadId);
			return getBinaryMetadata(db, whereKeys);
		} catch (SQLException sqlException)
		{
			// SQL failures become 7001 and carry the download id.
			throw new BinaryDataException(
				BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
				"Binary operation failed due to SQL query ", sqlException,
				downloadId);
		} finally
		{
			if (dbHandler != null)
				dbHandler.close();
		}
	}
	
	/**
	 * Utility method to fetch all the metadata for the given download id from the local backing table.
	 * @param db
	 * @param whereKeys
	 * @return HashMap<String,String>
	 */
	private static HashMap<String, String> getBinaryMetadata (SQLiteDatabase db,
		HashMap<String, String> whereKeys)
	{
		// Stays empty when no metadata row matches. Callers test for keys instead of null.
		HashMap<String, String> binaryMeta = new HashMap<String, String>();
		Cursor fileCursor = SQLiteUtil.queryData(db,
			"konysyncBLOBSTOREMANAGER",
			null, whereKeys);
		if (fileCursor.moveToFirst())
		{
			binaryMeta.put("FilePath",
				fileCursor.getString(fileCursor.getColumnIndex("localPath")));
			binaryMeta.put("FileSize",
				fileCursor.getString(fileCursor.getColumnIndex("size")));
			binaryMeta.put("state",
				fileCursor.getString(fileCursor.getColumnIndex("state")));
			FileHandler fileHandler = new FileHandler(
				binaryMeta.get("FilePath"));
			// This is measured from the file on disk, not read from the table. For a partly
			// downloaded file it can be smaller than FileSize.
			binaryMeta.put("TotalBytesDownloaded",
				String.valueOf(fileHandler.getFileSize()));
		}
		fileCursor.close();
		return binaryMeta;
	}
	
	
	/**
	 * Utility method to clear the metadata details for the binary download details for the supplied id
	 * @param context
	 * @param dbName
	 * @param tableName
	 * @param columnName
	 * @param downloadId
	 * @return int 
	 * @throws BinaryDataException
	 */
	public static int clearBinaryMetadata (Context context, String dbName,
		String tableName, String columnName, String downloadId)
		throws BinaryDataException
	{
		DatabaseHandler dbHandler = null;
		try
		{
			dbHandler = new DatabaseHandler(context, dbName, 1);
			SQLiteDatabase db = dbHandler.getWritableDatabase();
			HashMap<String, String> blobRefKeys = new HashMap<String, String>();
			blobRefKeys.put(String.format("blobref_%s", columnName), downloadId);
			HashMap<String, String> values = new HashMap<String, String>();
			// The text "NULL" is written rather than a SQL null, and getBlobRef reads that text
			// back as 0, meaning no binary is linked.
			values.put(String.format("blobref_%s", columnName), "NULL");
			// The row is deleted only when exactly one row was unlinked. Any other count falls
			// through and returns 0.
			if (SQLiteUtil.executeUpdateStatement(db, tableName, values,
				blobRefKeys) == 1)
			{
				HashMap<String, String> metadataKeys = new HashMap<String, String>();
				metadataKeys.put("id", downloadId);
				// Removes the metadata row whose id equals downloadId and returns the deleted count.
				return SQLiteUtil.executeDeleteStatement(db,
					"konysyncBLOBSTOREMANAGER",
					metadataKeys);
			}
		} catch (SQLException sqlException)
		{
			throw new BinaryDataException(
				BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
				"Binary operation failed due to SQL query ", sqlException,
				downloadId);
		} finally
		{
			if (dbHandler != null)
				dbHandler.close();
		}
		return 0;
	}
	
	
	/**
	 * Utility method to fetch the file path for the binary data for the given table. 
	 * @param context
	 * @param dbName
	 * @param tableName
	 * @param columnName
	 * @param pkStringTable
	 * @return String file path
	 * @throws BinaryDataException
	 */
	public static String getFilePathForBinary (Context context, String dbName,
		String tableName, String columnName,
		HashMap<String, String> pkStringTable)
		throws BinaryDataException
	{
		DatabaseHandler dbHandler = null;
		try
		{
			dbHandler = new DatabaseHandler(context, dbName, 1);
			SQLiteDatabase db = dbHandler.getReadableDatabase();
			long blobRef = getBlobRef(db, tableName, columnName, pkStringTable);
			// Closed before getMetadataForBinaryDownload runs, because that call opens and closes
			// its own handler on the same database.
			if (dbHandler != null)
				dbHandler.close();
			// already closed, so the finally block must not close it again
			dbHandler = null;
			BinaryLogger.logDebug(
				"[DownloadTaskUtil getFilePathForBinary] blobRef received "
					+ blobRef);
			// A missing row raises 5004, a row with no binary raises 5001, and only a positive id
			// goes on to the metadata lookup.
			if (blobRef != -1)
			{
				if (blobRef == 0)
				{
					BinaryLogger.logDebug(
						"[DownloadTaskUtil getFilePathForBinary] blobref = 0 throwing exception binary not downloaded");
					throw new BinaryDataException(
						BinaryErrorConstants.CODE_INVALID_STATE_FOR_BINARY_OPERATION,
						String.format("%s %s",
							"Binary record is in invalid state to perform the operation ",
							"Binary File Not Downloaded."),
						String.valueOf(blobRef));
				}
				BinaryLogger.logDebug(
					"[DownloadTaskUtil getFilePathForBinary] blobref = "
						+ blobRef
						+ " Checking konysyncBLOBSTOREMANAGER");
				HashMap<String, String> binaryMeta = getMetadataForBinaryDownload(
					context,
					dbName,
					String.valueOf(blobRef));
				BinaryLogger.logDebug(
					"[DownloadTaskUtil getFilePathForBinary] binaryMeta received for blobref "
						+ blobRef + " is " + binaryMeta);
				// The containsKey checks run before parseInt. An empty map, which is what a
				// missing metadata row produces, then raises 5001 instead of a parse error.
				if ((!binaryMeta.containsKey("FilePath"))
					|| (!binaryMeta.containsKey("state"))
					|| (Integer.parseInt(binaryMeta.get("state")) != BinaryDataManagerConstants.FILE_AVAILABLE))
				{
					throw new BinaryDataException(
						BinaryErrorConstants.CODE_INVALID_STATE_FOR_BINARY_OPERATION,
						String.format("%s %s",
							"Binary record is in invalid state to perform the operation ",
							binaryMeta.get("state")),
						String.valueOf(blobRef));
				}
				return binaryMeta.get("FilePath");
			} else
			{
				BinaryLogger.logDebug(
					"[DownloadTaskUtil getFilePathForBinary] blobref = -1 throwing exception record doesn't exist");
				throw new BinaryDataException(
					BinaryErrorConstants.CODE_BINARY_RECORD_DOES_NOT_EXIST,
					String.format("%s - %s",
						"Binary record doesn't exist for the given primary keys ",
						pkStringTable),
					null);
			}
		} catch (SQLException sqlException)
		{
			BinaryLogger.logDebug(
				"[DownloadTaskUtil getFilePathForBinary] SQLiteException thrown "
					+ sqlException);
			throw new BinaryDataException(
				BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
				"Binary operation failed due to SQL query ", sqlException, null);
		} finally
		{
			if (dbHandler != null)
				dbHandler.close();
		}
	}
	
	
	/**
	 * Utility method to check and create the download task in the backing sqlite database
	 * @param context
	 * @param dbName
	 * @param tableName
	 * @param columnName
	 * @param pkStringTable
	 * @return String DownloadId
	 * @throws BinaryDataException
	 */
	public static String checkAndCreateDownloadTask (
		Context context, String dbName,
		String tableName, String columnName,
		HashMap<String, String> pkStringTable)
		throws BinaryDataException
	{
		DatabaseHandler dbHandler = null;
		// Stays null when the table row is missing or the insert returns -1, so callers must
		// handle a null id.
		String binaryRecordID = null;
		try
		{
			dbHandler = new DatabaseHandler(context, dbName, 1);
			SQLiteDatabase db = dbHandler.getReadableDatabase();
			long blobRef = getBlobRef(db, tableName, columnName, pkStringTable);
			if (blobRef == -1)
				BinaryLogger.logDebug(
					"[DownloadTaskUtil checkAndCreateDownloadTask] Record doesn't exist in "
						+ tableName + " with pkTable " + pkStringTable);
			else if (blobRef == 0)
			{
				// A new record starts in DOWNLOAD_NOT_STARTED and is then linked back through
				// blobref_<columnName> on the caller's row.
				long blobId = createBinaryRecord(db, tableName, columnName,
					BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED);
				BinaryLogger.logDebug(
					"[DownloadTaskUtil checkAndCreateDownloadTask] blobId generated "
						+ blobId);
				if (blobId != -1)
				{
					blobId = (int) blobId;
					int res = updateTableWithBlobRef(db, tableName, columnName,
						blobId, pkStringTable);
					BinaryLogger.logDebug(
						"[DownloadTaskUtil checkAndCreateDownloadTask] update table "
							+ tableName + " with blobReference result "
							+ res);
					binaryRecordID = String.valueOf(blobId);
				}
				
			} else
			{
				binaryRecordID = String.valueOf(blobRef);
				HashMap<String, String> pkTable = new HashMap<String, String>();
				pkTable.put("id", binaryRecordID);
				int state = getBinaryState(db, pkTable);
				BinaryLogger.logDebug(
					"[DownloadTaskUtil checkAndCreateDownloadTask] state for binary record is "
						+ BinaryDataManagerConstants.states.get(state));
				// A state of -1 means no metadata row exists. The existing id is then returned
				// unchanged, as it is for every state other than FILE_AVAILABLE and
				// DOWNLOAD_STARTED.
				if (state != -1)
				{
					if (state == BinaryDataManagerConstants.FILE_AVAILABLE
						|| state == BinaryDataManagerConstants.DOWNLOAD_STARTED)
					{
						throw new BinaryDataException(
							BinaryErrorConstants.CODE_INVALID_STATE_FOR_DOWNLOAD_TASK_CREATION,
							String.format("%s %s for id %s",
								"Binary record can't be downloaded in the state ",
								BinaryDataManagerConstants.states.get(state),
								binaryRecordID),
							binaryRecordID);
					}
				}
			}
		} catch (SQLException sqlException)
		{
			BinaryLogger.logDebug(
				"[DownloadTaskUtil checkAndCreateDownloadTask] SQLiteException thrown "
					+ sqlException);
			throw new BinaryDataException(
				BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
				"Binary operation failed due to SQL query ", sqlException, null);
		} finally
		{
			if (dbHandler != null)
				dbHandler.close();
		}
		return binaryRecordID;
	}
	
	
	/**
	 * Utility method to update the table with supplied values
	 * @param context
	 * @param dbName
	 * @param tableName
	 * @param values
	 * @param whereKeys
	 * @return int update result
	 * @throws BinaryDataException
	 */
	private static int updateRecordInTable (Context context, String dbName,
		String tableName, HashMap<String, String> values,
		HashMap<String, String> whereKeys)
		throws BinaryDataException
	{
		DatabaseHandler dbHandler = null;
		try
		{
			dbHandler = new DatabaseHandler(context, dbName, 1);
			SQLiteDatabase db = dbHandler.getReadableDatabase();
			return SQLiteUtil.executeUpdateStatement(db, tableName, values,
				whereKeys);
		} catch (SQLException sqlException)
		{
			BinaryLogger.logDebug(
				"[DownloadTaskUtil checkAndCreateDownloadTask] SQLiteException thrown "
					+ sqlException);
			throw new BinaryDataException(
				BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
				"Binary operation failed due to SQL query ", sqlException, null);
		} finally
		{
			if (dbHandler != null)
				dbHandler.close();
		}
	}
	
	
	/**
	 * Utility method to update the binary meta data
	 * @param context
	 * @param dbName
	 * @param downloadId
	 * @param values
	 * @return int update result
	 * @throws BinaryDataException
	 */
	public static int updateBinaryMetadata (Context context, String dbName,
		String downloadId, HashMap<String, String> values)
		throws BinaryDataException
	{
		// Updates exactly the metadata row whose id equals downloadId.
		HashMap<String, String> whereKeys = new HashMap<String, String>();
		whereKeys.put("id", downloadId);
		return updateRecordInTable(context, dbName,
			"konysyncBLOBSTOREMANAGER", values,
			whereKeys);
	}
	
	
	/**
	 * Fetches the current state of the binary download in the backing database
	 * @param db
	 * @param pkTable
	 * @return int download state
	 * @throws SQLException
	 */
	private static int getBinaryState (SQLiteDatabase db,
		HashMap<String, String> pkTable)
		throws SQLException
	{
		Cursor stateCursor = SQLiteUtil.queryData(db,
			"konysyncBLOBSTOREMANAGER",
			new String[] { "state" }, pkTable);
		// Returns -1 when no row matches. The stored state text must parse as an int.
		try
		{
			if (stateCursor.moveToFirst())
				return Integer.parseInt(stateCursor.getString(stateCursor
					.getColumnIndex("state")));
			return -1;
		} finally
		{
			stateCursor.close();
		}
	}
	
	
	/**
	 * Creates a binary record for the download and returns the download id
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @param state
	 * @return long download id
	 * @throws SQLException
	 */
	private static long createBinaryRecord (
		SQLiteDatabase db, String tableName,
		String columnName, int state)
		throws SQLException
	{
		HashMap<String, String> valueMapping = new HashMap<String, String>();
		valueMapping.put("tableName", tableName);
		valueMapping.put("columnName", columnName);
		valueMapping.put("state", String.valueOf(state));
		// A new record has size "0" and an empty localPath until a download fills them in. Callers
		// treat a return value of -1 as a failed insert.
		valueMapping.put("size", "0");
		valueMapping.put("localPath", "");
		return SQLiteUtil.executeInsertStatement(db,
			"konysyncBLOBSTOREMANAGER",
			valueMapping);
	}
	
	
	/**
	 * Utility to update the blobref in the given table
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @param blobRef
	 * @param pkStringTable
	 * @return int update result
	 * @throws SQLException
	 */
	private static int updateTableWithBlobRef (
		SQLiteDatabase db, String tableName,
		String columnName, long blobRef,
		HashMap<String, String> pkStringTable)
		throws SQLException
	{
		String blobColumn = String.format("blobref_%s", columnName);
		HashMap<String, String> valueMapping = new HashMap<String, String>();
		// The id is written as decimal text because getBlobRef reads it back with Long.parseLong.
		valueMapping.put(blobColumn, String.format("%d",
			blobRef));
		return SQLiteUtil.executeUpdateStatement(db, tableName,
			valueMapping,
			pkStringTable);
	}
	
	
	/**
	 * Utility to get the blobref in the given table for the record
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @param pkStringTable
	 * @return long blobref
	 * @throws SQLException
	 */
	private static long getBlobRef (SQLiteDatabase db,
		String tableName, String columnName,
		HashMap<String, String> pkStringTable)
		throws SQLException
	{
		// The reference column is named blobref_ followed by the column name, the same naming used
		// in every update here.
		String blobColumn = String.format("blobref_%s", columnName);
		Cursor blobCursor = SQLiteUtil.queryData(db, tableName,
			new String[] { blobColumn }, pkStringTable);
		if (blobCursor.moveToFirst())
		{
			String blobstr = blobCursor.getString(blobCursor
				.getColumnIndex(blobColumn));
			blobCursor.close();
			// -1 means no row matches the primary keys, 0 means the row exists but its blobref
			// column is null or holds the text "NULL", and any other value is the parsed record
			// id. Callers branch on these three outcomes, so keep them distinct.
			return (blobstr != null
				&& !blobstr.equalsIgnoreCase("NULL")) ? Long
					.parseLong(blobstr) : 0;
		}
		blobCursor.close();
		return -1;
	}
	
	
	/**
	 * Utility method to check and delete the binary object
	 * @param context
	 * @param dbName
	 * @param tableName
	 * @param columnName
	 * @param pkStringTable
	 * @param configParams
	 * @return Hashmap with all the details of deletion status
	 * @throws BinaryDataException
	 */
	public static HashMap<String, Object> checkAndDeleteBinaryObject (
		Context context, String dbName,
		String tableName, String columnName,
		HashMap<String, String> pkStringTable,
		HashMap<String, Object> configParams)
		throws BinaryDataException
	{
		DatabaseHandler dbHandler = null;
		HashMap<String, Object> deleteOperationDetails = new HashMap<String, Object>();
		// Defaults to false when the key is absent. When the key is present, its value must be a
		// Boolean.
		boolean shouldDeleteFile = configParams.containsKey(
			"shouldDeleteBeforeSyncSession")
			&& (Boolean) configParams
				.get("shouldDeleteBeforeSyncSession");
		// Starts at -1 so a SQL failure inside getBlobRef reports "-1" as the id.
		long blobRef = -1L;
		try
		{
			dbHandler = new DatabaseHandler(context, dbName, 1);
			SQLiteDatabase db = dbHandler.getWritableDatabase();
			blobRef = getBlobRef(db, tableName, columnName, pkStringTable);
			if (blobRef != -1)
			{
				if (blobRef == 0L)
				{
					BinaryLogger.logDebug(
						"[DownloadTaskUtil checkAndDeleteBinaryObject] Binary Object doesn't exist. Creating new record ");
					// A binary that was never downloaded still gets a record, created directly in
					// DELETE_ACCEPTED, so the delete is tracked.
					blobRef = (int) createBinaryRecord(db, tableName, columnName,
						BinaryDataManagerConstants.DELETE_ACCEPTED);
					if (blobRef != -1)
					{
						updateTableWithBlobRef(db,
							tableName, columnName, blobRef,
							pkStringTable);
						BinaryLogger.logDebug(
							"[DownloadTaskUtil checkAndDeleteBinaryObject] update table "
								+ tableName + " with blobID " + blobRef);
					} else
					{
						// A failed insert raises 7001 with no underlying cause attached.
						throw new BinaryDataException(
							BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
							"Binary operation failed due to SQL query ",
							String.valueOf(blobRef));
					}
				} else
				{
					BinaryLogger.logDebug(
						"[DownloadTaskUtil checkAndDeleteBinaryObject] binary object exists with blod id "
							+ blobRef);
					HashMap<String, String> whereKeys = new HashMap<String, String>();
					whereKeys.put("id", String.valueOf(blobRef));
					HashMap<String, String> valueMapping = new HashMap<String, String>();
					String filePath = getBinaryMetadata(db,
						whereKeys).get("FilePath");
					// The file is deleted only when the flag is set. An IOException becomes 8001,
					// and the record is then left in its previous state.
					if (shouldDeleteFile)
					{
						BinaryLogger.logDebug(
							"[DownloadTaskUtil checkAndDeleteBinaryObject] deleting the file before sync session at "
								+ filePath);
						try
						{
							FileHandler handler = new FileHandler(
								filePath);
							handler.deleteFile();
						} catch (IOException e)
						{
							throw new BinaryDataException(
								BinaryErrorConstants.CODE_FILE_OPERATION_FAILED,
								"Binary operation failed due to IO Operation ",
								e, String.valueOf(blobRef));
						}
					}
					BinaryLogger.logDebug(
						"[DownloadTaskUtil checkAndDeleteBinaryObject] updating the filepath "
							+ filePath);
					valueMapping.put("state",
						String.valueOf(BinaryDataManagerConstants.DELETE_ACCEPTED));
					// localPath keeps the path read from the metadata, even after the file has
					// been deleted.
					valueMapping.put("localPath", filePath);
					SQLiteUtil.executeUpdateStatement(db,
						"konysyncBLOBSTOREMANAGER",
						valueMapping, whereKeys);
				}
			} else
			{
				BinaryLogger.logError(
					"[DownloadTaskUtil checkAndDeleteBinaryObject] Record doesn't exist in "
						+ tableName + " with pkTable " + pkStringTable);
				// A missing table row is logged as an error and raised as 5004 with id "-1".
				throw new BinaryDataException(
					BinaryErrorConstants.CODE_BINARY_RECORD_DOES_NOT_EXIST,
					"Binary record doesn't exist for the given primary keys ",
					String.valueOf(blobRef));
			}
		} catch (SQLException sqlException)
		{
			throw new BinaryDataException(
				BinaryErrorConstants.CODE_SQLITE_EXECUTE_FAILED,
				"Binary operation failed due to SQL query ", sqlException,
				String.valueOf(blobRef));
		} finally
		{
			if (dbHandler != null)
				dbHandler.close();
		}
		deleteOperationDetails.put("BlobID", String.valueOf(blobRef));
		// This echoes the configuration flag. It is not taken from the result of deleteFile.
		deleteOperationDetails.put("IsFileDeleted", shouldDeleteFile);
		deleteOperationDetails.put("IsBinaryRecordMarkedForDelete",
			true);
		return deleteOperationDetails;
	}
}
