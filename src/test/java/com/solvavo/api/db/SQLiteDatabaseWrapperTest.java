/*
 * Drives SQLiteDatabaseWrapper over a real database file opened from the app's context. It covers
 * compiled statements with bound values, inserts and updates, a cursor read back column by column,
 * and the wrapped error for bad SQL.
 */
package com.solvavo.api.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDatabaseWrapperTest {
    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    // J41: statements bind and run, a cursor moves first/next and gives names, types and values,
    // bad SQL raises SQLExceptionWrapper.
    @Test
    public void statementsAndCursorOverADatabase() throws Exception {
        AppHarness.start("");
        // Starting the app with an empty script only provides the context the database is opened
        // from.
        SQLiteDatabaseWrapper db = new SQLiteDatabaseWrapper(
                KonyMain.getAppContext().openOrCreateDatabase("j41.db", Context.MODE_PRIVATE, null));
        db.execSQL("CREATE TABLE t (id INTEGER, label TEXT, weight REAL, data BLOB)");
        IKonySQLStatement insert = db.compileStatement("INSERT INTO t VALUES (?, ?, ?, ?)");
        insert.bindObjectToProgram(1, 7L);
        insert.bindObjectToProgram(2, "seven");
        insert.bindObjectToProgram(3, 7.5);
        insert.bindObjectToProgram(4, new byte[]{1, 2});
        assertEquals(1, insert.executeInsert());
        String sql = "INSERT INTO t (id, label) VALUES (?, ?)";
        // Binds 8 and the text 8.5 through the call's own arguments; the label is later read back
        // as a number.
        assertEquals(1, db.compileStatement(sql).executeUpdateDelete(db, sql, new Object[]{8, "8.5"}));
        // With no SQL or arguments the compiled UPDATE runs as it is and touches both rows, so the
        // ids become 8 and 9.
        assertEquals(2, db.compileStatement("UPDATE t SET id = id + 1").executeUpdateDelete(db, null, null));

        IKonySQLCursor cursor = db.rawQuery("SELECT * FROM t ORDER BY id", null);
        assertEquals(2, cursor.getCount());
        assertEquals(4, cursor.getColumnCount());
        assertEquals("weight", cursor.getColumnName(2));
        assertEquals(3, cursor.getColumnIndex("data"));
        // Walks to the end first, so the moveToFirst below shows the cursor can go back.
        while (cursor.moveToNext()) {
        }
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.isInstanceOfAbstractWindowedCursor());
        assertTrue(cursor.isLong(0) && cursor.isString(1) && cursor.isFloat(2) && cursor.isBlob(3));
        // The first insert sorts first, its id 7 raised to 8 by the update; getLong hands back an
        // object that is compared as 8.0.
        assertEquals(8.0, cursor.getLong(0));
        assertEquals("seven", cursor.getString(1));
        assertEquals(7.5, cursor.getFloat(2));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) cursor.getBlob(3));
        assertTrue(cursor.moveToNext());
        assertTrue(cursor.isNull(2));
        // The second row left weight unset, so getLong gives null rather than zero.
        assertNull(cursor.getLong(2));
        // getFloat reads the text label 8.5 of the second row as the number 8.5.
        assertEquals(8.5, cursor.getFloat(1));
        assertFalse(cursor.moveToNext());
        cursor.close();

        try {
            // The bad SQL is rejected when it is compiled, before any execute.
            db.compileStatement("SELEKT 1");
            fail("no SQLExceptionWrapper");
        } catch (SQLExceptionWrapper e) {
            assertTrue(e.getMessage().contains("syntax error"));
        }
    }
}
