/*
 * Opens the database once and returns that same object on later calls, whatever password they
 * give. The key only gates opening through its stored hash and never encrypts the data, unlike
 * SQLCipher.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for SQLCipher's open helper (SQLCipher's native libraries are built for Android devices
 * and do not load here). It opens the database through Android's SQLite, unencrypted, and keeps a
 * SHA-256 hash of the key in a file beside it ("name-key"; none for an empty key): an existing
 * database opened with another key, or a plain one opened with a key, is refused with
 * SQLiteException "file is not a database". A null or empty name opens one in memory.
 */
public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null) {
            return database;
        }
        android.database.sqlite.SQLiteDatabase db;
        if (name == null || name.isEmpty()) {
            db = android.database.sqlite.SQLiteDatabase.create(null);
        } else {
            File file = context.getDatabasePath(name);
            File keyFile = new File(file.getPath() + "-key");
            String keyHash = password == null || password.isEmpty() ? "" : sha256(password);
            try {
                if (file.exists()) {
                    String stored = keyFile.exists() ? new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8) : "";
                    if (!stored.equals(keyHash)) {
                        throw new SQLiteException("file is not a database");
                    }
                } else {
                    file.getParentFile().mkdirs();
                    Files.deleteIfExists(keyFile.toPath());
                    if (!keyHash.isEmpty()) {
                        Files.write(keyFile.toPath(), keyHash.getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                throw new SQLiteException(e.toString());
            }
            db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        SQLiteDatabase opened = new SQLiteDatabase(db);
        int oldVersion = db.getVersion();
        // No transaction wraps onCreate or onUpgrade and the version change, so a failure part way
        // keeps the earlier changes but leaves the old version.
        if (oldVersion != version) {
            if (oldVersion == 0) {
                onCreate(opened);
            } else {
                onUpgrade(opened, oldVersion, version);
            }
            db.setVersion(version);
        }
        database = opened;
        return opened;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
