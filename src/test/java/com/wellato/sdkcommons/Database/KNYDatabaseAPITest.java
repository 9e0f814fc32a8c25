package com.wellato.sdkcommons.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Pair;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KNYDatabaseAPITest {
    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    private static int errorCode(ThrowingRunnable runnable) {
        try {
            runnable.run();
        } catch (KNYDatabaseException e) {
            return e.getErrorCode();
        }
        fail("no KNYDatabaseException");
        return 0;
    }

    private interface ThrowingRunnable {
        void run() throws KNYDatabaseException;
    }

    private static HashMap<String, Object> key(String key) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("deviceDbEncryptionKey", key);
        return properties;
    }

    private static Object count(KNYDatabaseAPI db) throws KNYDatabaseException {
        return db.executeSelectQuery("SELECT count(*) AS n FROM item").get(0).get("n");
    }

    // A whole number beyond 32 bits and a byte array are stored and read back whole.
    private static void keepsLongsAndBytes(KNYDatabaseAPI db) throws KNYDatabaseException {
        db.executeQuery("CREATE TABLE stamp (at INTEGER, data BLOB)");
        db.executePreparedStatement(new KNYCUDPreparedStatement("INSERT INTO stamp VALUES (?, ?)", new ArrayList<>(Arrays.asList(
                new Pair<>(KNYSQLType.SQLINT, "1700000000000"), new Pair<>(KNYSQLType.SQLBLOB, "picture".getBytes(StandardCharsets.UTF_8))))));
        HashMap<String, Object> row = db.executeSelectQuery("SELECT * FROM stamp").get(0);
        assertEquals(1700000000000L, row.get("at"));
        assertEquals("picture", row.get("data"));
    }

    // J39: a plain database in the started app; prepared rows come back with their types; a
    // transaction rolls back on error, a plain batch skips the failing statement; longs and bytes.
    @Test
    public void plainDatabaseKeepsTypesAndRollsBackOnError() throws Exception {
        AppHarness.start("");
        KNYDatabaseAPI db = KNYDatabaseAPI.initializeDatabase(KonyMain.getAppContext(), "j39plain.db", null);
        db.executeQuery("CREATE TABLE item (id INTEGER, name TEXT, price REAL, data BLOB)");
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(Arrays.asList(new Pair<>(KNYSQLType.SQLINT, 7),
                new Pair<>(KNYSQLType.SQLTEXT, "tea"), new Pair<>(KNYSQLType.SQLREAL, "2.5"), new Pair<>(KNYSQLType.SQLBLOB, "xy")));
        db.executePreparedStatement(new KNYCUDPreparedStatement("INSERT INTO item VALUES (?, ?, ?, ?)", values));

        List<HashMap<String, Object>> rows = db.executeSelectPreparedStatement(
                new KNYSelectPreparedStatement("SELECT * FROM item WHERE name = ?", new String[]{"tea"}));
        assertEquals(1, rows.size());
        assertEquals(7, rows.get(0).get("id"));
        assertEquals("tea", rows.get(0).get("name"));
        assertEquals(2.5, rows.get(0).get("price"));
        assertEquals("xy", rows.get(0).get("data"));

        assertEquals(2003, errorCode(() -> db.executeQueriesAsTransaction(
                Arrays.asList("INSERT INTO item (id) VALUES (8)", "INSERT INTO missing VALUES (1)"))));
        assertEquals(1, count(db));
        db.executeQueries(Arrays.asList("INSERT INTO missing VALUES (1)", "INSERT INTO item (id) VALUES (9)"));
        assertEquals(2, count(db));
        keepsLongsAndBytes(db);
    }

    // J39: an encrypted database opens with its key and is refused (2006) with another one; longs
    // and bytes.
    @Test
    public void encryptedDatabaseRefusesAWrongKey() throws Exception {
        AppHarness.start("");
        Context context = KonyMain.getAppContext();
        KNYDatabaseAPI db = KNYDatabaseAPI.initializeDatabase(context, "j39secure.db", key("s3cret"));
        db.executeQueries(Arrays.asList("CREATE TABLE note (body TEXT)", "INSERT INTO note VALUES ('hidden')"));

        // The pool holds one instance per name: the full path opens the same file anew.
        String path = context.getDatabasePath("j39secure.db").getPath();
        assertEquals(2006, errorCode(() -> KNYDatabaseAPI.initializeDatabase(context, path, key("guess"))));
        KNYDatabaseAPI reopened = KNYDatabaseAPI.initializeDatabase(context, path, key("s3cret"));
        assertEquals("hidden", reopened.executeSelectQuery("SELECT body FROM note").get(0).get("body"));
        keepsLongsAndBytes(reopened);
    }
}
