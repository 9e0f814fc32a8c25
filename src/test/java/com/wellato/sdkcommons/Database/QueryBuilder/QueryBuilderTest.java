/*
 * Exercises the prepared-statement builders that the factory returns for table "person": the first
 * test runs them against a real database in the started app, the next two compare the generated
 * SQL and bound values, and the last collects the error codes they raise. Helpers build the maps
 * the builders take: column maps hold the column name with its value plus a "dataType" entry, and
 * order maps hold a column name with its sort keyword. Only the first test starts the app, but the
 * after method stops it after every test.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueryBuilderTest {
    /**
     * Runs after every test, including those that never call AppHarness.start.
     */
    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    /**
     * The LinkedHashMap keeps the column name ahead of the "dataType" entry in iteration order, so
     * the map reads as one name, one value and one type.
     */
    private static LinkedHashMap<String, Object> column(String name, Object value, ObjectAttributeDataType type) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put(name, value);
        map.put("dataType", type);
        return map;
    }

    /**
     * Each order map has a single entry, so a plain HashMap has no ordering to lose.
     */
    private static HashMap<String, Object> order(String name, String sortOrder) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(name, sortOrder);
        return map;
    }

    /**
     * Every builder targets "person"; the factory itself can throw, as errorRules shows for a
     * blank table name.
     */
    private static KNYBasePreparedStatementBuilder builder(KNYPreparedStatementBuilderType type) throws KNYDatabaseException {
        return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("person", type);
    }

    /**
     * Returns the code of the exception that build() throws; if build succeeds, fail throws, and
     * the return after it exists only so the method compiles.
     */
    private static int errorCode(KNYBasePreparedStatementBuilder builder) {
        try {
            builder.build();
        } catch (KNYDatabaseException e) {
            return e.getErrorCode();
        }
        fail("no KNYDatabaseException");
        return 0;
    }

    // J40: the factory's builders insert, update, delete and read rows in the started app.
    @Test
    public void factoryBuildersChangeAndReadRows() throws Exception {
        // The app is started with an empty script so that KonyMain.getAppContext() has a context
        // to open the database with.
        AppHarness.start("");
        KNYDatabaseAPI db = KNYDatabaseAPI.initializeDatabase(KonyMain.getAppContext(), "j40.db", null);
        db.executeQuery("CREATE TABLE person (id INTEGER, name TEXT, score REAL)");
        // All values are passed as strings; the declared types decide how they are bound, so score
        // set to "10" below reads back as the Double 10.0.
        for (String[] row : new String[][]{{"1", "Ann", "7.5"}, {"2", "bob", "9"}, {"3", "Cid", "3"}}) {
            db.executePreparedStatement(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                    .addInsertValuesMap(Arrays.asList(column("id", row[0], ObjectAttributeDataType.INTEGER),
                            column("name", row[1], ObjectAttributeDataType.TEXT),
                            column("score", row[2], ObjectAttributeDataType.NUMERIC))).build());
        }
        // Each update column and each where condition becomes a bracketed name with a "?"
        // placeholder, with SET before WHERE.
        KNYPreparedStatement update = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                .addUpdateColumnsMap(Arrays.asList(column("score", "10", ObjectAttributeDataType.NUMERIC)))
                .addWhereConditionMap(Arrays.asList(column("id", "2", ObjectAttributeDataType.INTEGER))).build();
        assertEquals("UPDATE [person] SET [score] = ? WHERE [id] = ? ", update.getQuery());
        db.executePreparedStatement(update);
        // The where string is pasted into the SQL unchanged; it removes Cid (score 3) and keeps
        // Ann (7.5) and bob (10 after the update).
        db.executePreparedStatement(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                .addWhereConditionAsAString("[score] < 5").build());

        // Rows come back in the requested order, bob before Ann, each holding only the two
        // projected columns.
        KNYPreparedStatement read = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                .addProjectionColumns(Arrays.asList("name", "score"))
                .addOrderByMap(Arrays.asList(order("name", "DESC_IGNORECASE"))).build();
        List<HashMap<String, Object>> rows = db.executeSelectPreparedStatement(read);
        assertEquals(2, rows.size());
        assertEquals("bob", rows.get(0).get("name"));
        assertEquals(10.0, rows.get(0).get("score"));
        assertEquals("Ann", rows.get(1).get("name"));
    }

    // A where map wins over a like map, which wins over a where string; equal conditions bind
    // each its own value; an update binds its columns before the conditions.
    @Test
    public void whereRules() throws Exception {
        // The same map object and an equal copy are both passed; neither is merged away, and each
        // binds its own value, so the Integer 5 appears twice as the string "5".
        LinkedHashMap<String, Object> five = column("id", 5, ObjectAttributeDataType.INTEGER);
        // All three kinds of condition are set, but only the where map reaches the SQL.
        KNYPreparedStatement read = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                .addWhereConditionAsAString("[id] > 1").addLikeConditionMap(Arrays.asList(column("name", "A%", ObjectAttributeDataType.TEXT)))
                .addWhereConditionMap(Arrays.asList(five, column("id", 5, ObjectAttributeDataType.INTEGER))).build();
        assertEquals("SELECT * FROM [person] WHERE [id] = ? AND [id] = ? ", read.getQuery());
        assertArrayEquals(new String[]{"5", "5"}, read.getStringValuesArray());

        // With no where map, the like map is used and the where string is dropped.
        KNYPreparedStatement like = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                .addWhereConditionAsAString("[id] > 1").addLikeConditionMap(Arrays.asList(column("name", "A%", ObjectAttributeDataType.TEXT))).build();
        assertEquals("DELETE FROM [person] WHERE [name] LIKE ? ", like.getQuery());

        // An update binds its SET values first and its conditions after them; here the where
        // string has no placeholders, so only the two column values are bound.
        KNYPreparedStatement update = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                .addUpdateColumnsMap(Arrays.asList(column("name", "x", ObjectAttributeDataType.TEXT), column("flag", true, ObjectAttributeDataType.BOOLEAN)))
                .addWhereConditionAsAString("[id] > 1").build();
        assertEquals("UPDATE [person] SET [name] = ? , [flag] = ? WHERE [id] > 1 ", update.getQuery());
        assertArrayEquals(new String[]{"x", "true"}, update.getStringValuesArray());
        // Index 1 is the flag column: its BOOLEAN true is bound as the string "true", but its
        // typed value is recorded as SQLINT.
        assertEquals("SQLINT", ((KNYCUDPreparedStatement) update).getValuesWithType().get(1).first.name());
    }

    // Sort orders, and a list of empty order maps gives no ORDER BY at all.
    @Test
    public void orderByRules() throws Exception {
        // DESC stays DESC, ASC_IGNORECASE becomes "COLLATE NOCASE ASC", and an empty keyword falls
        // back to ASC; this query has no trailing space after the last term, unlike a query with
        // no ORDER BY.
        KNYPreparedStatement read = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                .addOrderByMap(Arrays.asList(order("a", "DESC"), order("b", "ASC_IGNORECASE"), order("c", ""))).build();
        assertEquals("SELECT * FROM [person] ORDER BY [a] DESC, [b] COLLATE NOCASE ASC, [c] ASC", read.getQuery());
        // Empty order maps name no column, so the ORDER BY clause is left out entirely.
        KNYPreparedStatement empty = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                .addOrderByMap(Arrays.asList(new HashMap<>(), new HashMap<>())).build();
        assertEquals("SELECT * FROM [person] ", empty.getQuery());
    }

    // An empty table name, missing or null maps fail validation (2900); a map without its data
    // type fails while building (2902).
    @Test
    public void errorRules() throws Exception {
        // A whitespace-only table name is rejected by the factory itself, before any builder
        // exists.
        try {
            KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(" ", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            fail("no KNYDatabaseException");
        } catch (KNYDatabaseException e) {
            assertEquals(2900, e.getErrorCode());
        }
        // A create builder given no insert values fails at build with the validation code.
        assertEquals(2900, errorCode(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)));
        // A list holding one empty column map also fails validation.
        assertEquals(2900, errorCode(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                .addUpdateColumnsMap(Arrays.asList(new LinkedHashMap<>()))));
        // A list holding a null map fails the same way; the cast only gives the null its element
        // type.
        assertEquals(2900, errorCode(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                .addWhereConditionMap(Arrays.asList((LinkedHashMap<String, Object>) null))));
        // This map has a column and a value but no "dataType" entry, so it passes validation and
        // fails only while the statement is built.
        LinkedHashMap<String, Object> untyped = new LinkedHashMap<>();
        untyped.put("id", 1);
        assertEquals(2902, errorCode(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                .addInsertValuesMap(Arrays.asList(untyped))));
    }
}
