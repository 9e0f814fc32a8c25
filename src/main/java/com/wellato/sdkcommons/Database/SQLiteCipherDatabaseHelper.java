/*
 * Opens an SQLCipher-encrypted SQLite database and runs reads and writes against it. The static
 * factories work under a class lock. They build a helper, copy a CPU-specific crypto library from
 * the app assets into the files directory and load it, load SQLCipher's native libraries, then
 * open the writable database with the key. The open database is kept in a field that every
 * instance method uses. Reads turn each cursor row into a map keyed by column name. Writes run
 * plain SQL or prepared statements inside one transaction, where the rollback flag decides whether
 * a failing statement aborts the whole batch or is logged and skipped.
 */
package com.wellato.sdkcommons.Database;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonConstants;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Network.Utils.PerformanceUtils;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Utility class to perform CRUD operations on the SQLCipher database
 */
public class SQLiteCipherDatabaseHelper extends SQLiteOpenHelper implements
		ISQLiteDatabaseHelper {

	private static final int MAX_SQL_CACHE_SIZE = 100;
	/**
	 * Passed to SQLiteOpenHelper as the schema version; since onCreate and onUpgrade are empty,
	 * the helper itself never creates or migrates any tables.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Set once by setDatabaseWithDBEncryption before a factory returns the helper; every query
	 * method dereferences it without a null check.
	 */
	private SQLiteDatabase sqliteDatabase;

	/**
	 * Private, so instances only come from the factories, which guarantee the database field is
	 * opened or an exception is thrown.
	 */
	private SQLiteCipherDatabaseHelper(Context ctx, String path) {
		super(ctx, path, null, DATABASE_VERSION);
	}

	/**
	 * Holding the class lock keeps concurrent setups from copying and loading the native library
	 * or opening databases at the same time; each call still builds a new helper and connection.
	 */
	public static ISQLiteDatabaseHelper setupDBWithEncryption(Context ctx, String dbPath, String DBEncryptionKey) throws KNYDatabaseException {
		synchronized (SQLiteCipherDatabaseHelper.class) {
			return getDBInstance(ctx, dbPath, DBEncryptionKey);
		}
	}

	private static ISQLiteDatabaseHelper getDBInstance(Context ctx, String dbPath, String dbEncryptionKey) throws KNYDatabaseException {
		return createDBConnection(ctx, dbPath, dbEncryptionKey);
	}

	/**
	 * Same setup path as setupDBWithEncryption, but with a null key.
	 */
	public static ISQLiteDatabaseHelper getDBInstance(Context ctx, String dbPath) throws KNYDatabaseException {
		synchronized (SQLiteCipherDatabaseHelper.class) {
			return getDBInstance(ctx, dbPath, null);
		}
	}

	/**
	 * The helper is constructed before the path is checked, so a constructor RuntimeException is
	 * reported as code 2000 even for an empty path.
	 */
	private static ISQLiteDatabaseHelper createDBConnection(Context ctx, String dbPath, String dbEncryptionKey) throws KNYDatabaseException {
		KNYLoggerUtility.getSharedInstance().logDebug("Instantiating SQLiteCipherDatabaseHelper...");
		final ISQLiteDatabaseHelper dbHelper;
		try {
			dbHelper = new SQLiteCipherDatabaseHelper(ctx, dbPath);
		} catch (RuntimeException e) {
			throw new KNYDatabaseException(2000, "SDKCommonsDomain", "Error in initializing SQLiteCipherDatabaseHelper..", e);
		}

		// A null or empty path means an in-memory database, and the key is forced to an empty
		// string whatever the caller passed.
		if (KNYCommonUtility.isNullOrEmptyString(dbPath)) {
			KNYLoggerUtility.getSharedInstance().logWarning("DB is created in memory.defaulting connection options.");
			dbEncryptionKey = "";
		} else {
			KNYLoggerUtility.getSharedInstance().logDebug("DBPath: "
					+ ctx.getDatabasePath(dbPath).getAbsolutePath());
		}
		setDatabaseWithDBEncryption((SQLiteCipherDatabaseHelper) dbHelper, dbEncryptionKey, ctx);
		return dbHelper;
	}


	/**
	 * Open the sqlcipher database and set it on the given helper
	 *
	 * @param sqLiteCipherDBHelper SQLCipher Database Helper
	 *
	 */
	private static void setDatabaseWithDBEncryption(SQLiteCipherDatabaseHelper sqLiteCipherDBHelper, final String dbEncryptionKey, Context ctx) throws KNYDatabaseException {
		// The native libraries must be loaded before getWritableDatabase, which is why loading
		// comes first.
		loadSQLCipherLibs(ctx);
		try {
			// Any RuntimeException while opening is logged as fatal and rethrown as code 2006,
			// with the cause's message appended.
			sqLiteCipherDBHelper.sqliteDatabase = sqLiteCipherDBHelper.getWritableDatabase(dbEncryptionKey);
		} catch (RuntimeException e) {
			final String message = "Failed to open or create database";
			KNYLoggerUtility.getSharedInstance().logFatal("Failed to open or create database. Please provide a valid encryption key");
			throw new KNYDatabaseException(2006, "SDKCommonsDomain", String.format("%s: %s", message, e.getMessage()), e);
		}
	}


	/*
	 *  Load SQLCipher libs.
	 */
	private static void loadSQLCipherLibs(Context ctx) throws KNYDatabaseException {
		final String message = "Failed to load the SQLCipher libraries";
		KNYLoggerUtility.getSharedInstance().logDebug("Loading the SQL Cipher libraries..");
		// The crypto library is copied and loaded with System.load before SQLCipher's own loadLibs
		// runs.
		copySQLCipherFIPSSharedFiles(ctx);
		try {
			SQLiteDatabase.loadLibs(ctx);
		} catch (RuntimeException e) {
			throw new KNYDatabaseException(2007, "SDKCommonsDomain", String.format("%s: %s", message, e.getMessage()), e);
		}
	}

	/*
	 * Find the CPU Configuration of the device and copy the needed crypto library asset to the device.
	 *
	 */
	private static void copySQLCipherFIPSSharedFiles(Context ctx) throws KNYDatabaseException {
		final String cpuConfiguration;

		// On API 21 and later the first entry of SUPPORTED_ABIS is the device's preferred ABI;
		// older releases only offer CPU_ABI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cpuConfiguration = Build.SUPPORTED_ABIS[0];
		} else {
			cpuConfiguration = Build.CPU_ABI;
		}

		// If no ABI is reported, nothing is copied and no error is raised; loading continues with
		// loadLibs.
		if (cpuConfiguration != null) {

			// The three ARM ABIs use the libcrypto.mp3 asset, and any ABI containing "x86" (both
			// x86 and x86_64) uses libxcrypto.mp3. Both are written under the same file name, and
			// every other ABI fails with code 2005.
			if (cpuConfiguration.equals("armeabi") || cpuConfiguration.equals("armeabi-v7a") || cpuConfiguration.equals("arm64-v8a")) {
				KNYLoggerUtility.getSharedInstance().logDebug("The CPU config of the device is ARM.");
				copyData(ctx, "libcrypto.mp3", ctx.getFilesDir().getAbsolutePath() + "/" + "libcrypto.so.1.0.0");

			} else if (cpuConfiguration.contains("x86")) {
				KNYLoggerUtility.getSharedInstance().logDebug("The CPU config of the device is x86/x86_64.");
				copyData(ctx, "libxcrypto.mp3", ctx.getFilesDir().getAbsolutePath() + "/" + "libcrypto.so.1.0.0");

			} else {
				final String message = "Failed to find and load the supported assets for SQLite database encryption";
				throw new KNYDatabaseException(2005, "SDKCommonsDomain", message);
			}

		}
	}


	/*
	 * Method to copy data from the inputfileName to outputPath.
	 */
	private static void copyData(Context ctx, String inputFileName, String outputPath) throws KNYDatabaseException {

		InputStream input = null;
		FileOutputStream output = null;
		try {
			KNYLoggerUtility.getSharedInstance().logDebug("The input asset file name - " + inputFileName);
			KNYLoggerUtility.getSharedInstance().logDebug("The output data folder file path - " + outputPath);

			final File dataFolderLibFile = new File(outputPath);

			// The asset is copied only when the target file is absent, so a file left by an
			// earlier call is reused as it is, while System.load still runs on every call.
			if (!dataFolderLibFile.exists()) {
				input = ctx.getAssets().open(inputFileName);
				output = new FileOutputStream(outputPath);

				byte buffer[] = new byte[1024];
				int byteCount;

				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((byteCount = input.read(buffer)) > 0) {
					output.write(buffer, 0, byteCount);
				}
				output.flush();
			}
			System.load(outputPath);

		} catch (IOException | RuntimeException e) {
			// Both I/O failures and runtime failures while opening, copying or loading are
			// reported as code 2008.
			throw new KNYDatabaseException(2008, "SDKCommonsDomain", "Error copying SQLCipher asset files to device" , e);
		} finally {
			// Streams are closed output first. A close failure also throws 2008, which replaces
			// any exception already thrown from the try block.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ioe) {
				KNYLoggerUtility.getSharedInstance().logError("Failed to the close the input/output files.");
				throw new KNYDatabaseException(2008, "SDKCommonsDomain", String.format("%s: %s", "Error copying SQLCipher asset files to device", ioe.getMessage()), ioe);
			}
		}
	}


	/**
	 * Left empty, so tables must be created by callers through executeQueries or prepared
	 * statements.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


	/**
	 * On an empty result, moveToFirst leaves the cursor after the last row, the loop never runs,
	 * and an empty list is returned rather than null.
	 */
	private static List<HashMap<String, Object>> executeRawQuery(SQLiteDatabase sqliteDatabase, String query, String... selectionArgs) throws KNYDatabaseException {
		Cursor mCursor = null;
		List<HashMap<String, Object>> metadataList = new ArrayList<HashMap<String, Object>>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);
		try {
			KNYLoggerUtility.getSharedInstance().logDebug("Executing raw select query: " + query + ", with arguments: " + (selectionArgs != null ? Arrays.toString(selectionArgs) : ""));
			mCursor = sqliteDatabase.rawQuery(query, selectionArgs);
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				HashMap<String, Object> row = new HashMap<>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);
				for (String key : mCursor.getColumnNames()) {
					int colIdx = mCursor.getColumnIndex(key);
					// INTEGER columns come back as Integer (Long outside int range), REAL as Double,
					// and BLOB as a String decoded with the platform charset. NULL and TEXT go
					// through getString, so a NULL column maps to a null value.
					switch (mCursor.getType(colIdx)) {
						case Cursor.FIELD_TYPE_INTEGER:
							long value = mCursor.getLong(colIdx);
							// Narrows to Integer when the long survives an int cast, for example
							// 42 becomes Integer 42 while 3000000000 stays Long.
							row.put(key, value == (int) value ? (Object) (int) value : value);
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							row.put(key, mCursor.getDouble(colIdx));
							break;
						case Cursor.FIELD_TYPE_BLOB:
							row.put(key, new String(mCursor.getBlob(colIdx)));
							break;
						default:
							row.put(key, mCursor.getString(colIdx));
							break;
					}
				}
				metadataList.add(row);
				mCursor.moveToNext();
			}
			// The cursor is closed here and again in finally, which also covers the exception
			// path.
			mCursor.close();
		} catch (SQLiteException e) {
			KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeRawQuery. Error: " + e.getMessage());
			final String message = "An error occurred while executing select query";
			throw new KNYDatabaseException(2001, "SDKCommonsDomain", String.format("%s: %s", message, e.getMessage()), e);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return metadataList;
	}

	@Override
	public List<HashMap<String, Object>> executeSelectQuery(String query) throws KNYDatabaseException {
		// Called without arguments, so an empty selection array reaches rawQuery.
		return executeRawQuery(sqliteDatabase, query);
	}

	@Override
	public List<HashMap<String, Object>> executeSelectPreparedStatements(String query, String... selectionArgs) throws KNYDatabaseException {
		return executeRawQuery(sqliteDatabase, query, selectionArgs);
	}

	/**
	 * Returns true when any sqlite_master row has this tbl_name. That row can be the table itself,
	 * or an index or trigger recorded against it.
	 */
	@Override
	public boolean isTableFound(String tableName) throws KNYDatabaseException {
		Cursor cursor = null;
		try {
			// Perform a raw query on internal schema table
			String TABLE_NAME = "tbl_name";
			// The table name is compared as a value, so it is passed as a bound argument.
			cursor = sqliteDatabase.rawQuery("select DISTINCT " + TABLE_NAME + " from sqlite_master where "
					+ TABLE_NAME + " = ?", new String[]{String.valueOf(tableName)});
			// A null cursor is treated as not found instead of an error.
			if (cursor == null) {
				return false;
			} else if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
			return false;
		} catch (SQLiteException e) {
			KNYLoggerUtility.getSharedInstance().logError("Cannot find " + tableName + " table::" + e.getMessage());
			throw new KNYDatabaseException(2000,
					"SDKCommonsDomain", "Cannot find " + tableName + " table::",
					e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void executeQueries(List<String> queries, boolean didRollBackOnError) throws KNYDatabaseException {
		// beginTransaction sits inside the try, so endTransaction in finally runs on every exit
		// path.
		try {
			KNYLoggerUtility.getSharedInstance().logDebug("Executing queries:" + queries);
			long startTime = System.currentTimeMillis();
			sqliteDatabase.beginTransaction();
			final int queriesListSize = queries.size();
			for (int index = 0; index < queriesListSize; index++) {
				String query = queries.get(index);
				try {
					sqliteDatabase.execSQL(query);
				} catch (SQLiteException e) {
					// Throwing here skips setTransactionSuccessful, so endTransaction rolls back
					// every statement already executed in the batch.
					if (didRollBackOnError) {
						KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeQuery in executeQueries " + e.getMessage());
						throw new KNYDatabaseException(2003, "SDKCommonsDomain",
								String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", e.getMessage()), e);
					}
					// Without rollback the failed statement is logged and skipped, and the
					// remaining ones are still committed.
					KNYLoggerUtility.getSharedInstance().logWarning("An error occurred while executing a SQL transaction with no rollback on error enabled 2002 " + e.toString());
				}
			}
			// Marking success only after the loop means either the whole list commits or, on a
			// thrown error, none of it does.
			sqliteDatabase.setTransactionSuccessful();
			KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executeQueries " + PerformanceUtils.getElapsedTimeSince(startTime));
		} finally {
			if (sqliteDatabase != null) {
				sqliteDatabase.endTransaction();
			}
		}
	}

	/**
	 * Unlike executeQueries, beginTransaction runs before the try. Every non-null item is cast to
	 * KNYCUDPreparedStatement, and a ClassCastException takes the same rollback or log path as an
	 * SQL error.
	 */
	@Override
	public void executePreparedStatements(List<KNYPreparedStatement> pStatements, boolean didRollBackOnError) throws KNYDatabaseException {
		long startTime = System.currentTimeMillis();
		sqliteDatabase.beginTransaction();
		try {
			// A null list skips setTransactionSuccessful, so the transaction ends with nothing
			// committed.
			if (pStatements != null) {
				final int pStmtsListSize = pStatements.size();
				for (int index = 0; index < pStmtsListSize; index++) {
					KNYPreparedStatement pStatement = pStatements.get(index);
					if (pStatement != null) {
						SQLiteStatement statement = null;
						try {
							String query = pStatement.getQuery();
							KNYCUDPreparedStatement kCudPStmt = (KNYCUDPreparedStatement) pStatement;
							ArrayList<Pair<KNYSQLType, Object>> values = kCudPStmt.getValuesWithType();
							statement = sqliteDatabase.compileStatement(query);
							KNYLoggerUtility.getSharedInstance().logDebug("Executing prepared statement: " + query);
							// A statement whose value list is null is compiled but never executed.
							if (values != null) {
								// Binding stops at the first null pair; the statement is executed with what was bound so far
								for (int arg = 1; arg <= values.size(); arg++) {
									Pair<KNYSQLType, Object> pair = values.get(arg - 1);
									if (pair != null) {
										final KNYSQLType dataType = pair.first;
										switch (dataType) {
											case SQLTEXT:
												statement.bindString(arg, String.valueOf(pair.second));
												break;
											case SQLINT:
												// The value is parsed as a long, so a number that is
												// not whole throws NumberFormatException. That goes
												// through the same rollback or log path.
												statement.bindLong(arg, Long.valueOf(String.valueOf(pair.second)));
												break;
											case SQLREAL:
												// The value's string form is parsed as a double, so
												// "1.5" binds 1.5 and non-numeric text throws
												// NumberFormatException.
												statement.bindDouble(arg, Double.valueOf(String.valueOf(pair.second)));
												break;
											case SQLBLOB:
												// A byte array is bound as it is, other values as the
												// bytes of their string form in the platform charset.
												statement.bindBlob(arg, pair.second instanceof byte[] ? (byte[]) pair.second : String.valueOf(pair.second).getBytes());
												break;
											// Any other type binds SQL NULL at that position.
											default:
												statement.bindNull(arg);
												KNYLoggerUtility.getSharedInstance().logDebug("KNYSQLType: " + dataType.toString());
												break;
										}
									} else {
										break;
									}
								}
								statement.execute();
							}
						} catch (Exception e) {
							if (didRollBackOnError) {
								KNYLoggerUtility.getSharedInstance().logDebug("Failed to execute prepared statement. Error: " + e.getMessage());
								throw new KNYDatabaseException(2003, "SDKCommonsDomain",
										String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", e.getMessage()), e);
							} else {
								KNYLoggerUtility.getSharedInstance().logWarning(String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled", 2002) + " " + e.toString());
							}
						} finally {
							// Each compiled statement is closed after its own execution, whether
							// or not it failed.
							if (statement != null) {
								statement.close();
							}
						}
					}
				}
				// Reached only when no statement threw, so with rollback enabled one failure
				// discards the whole batch.
				sqliteDatabase.setTransactionSuccessful();
				KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executePreparedStatements " + PerformanceUtils.getElapsedTimeSince(startTime));
			}
		} finally {
			if (sqliteDatabase != null) {
				sqliteDatabase.endTransaction();
			}
		}
	}
}
