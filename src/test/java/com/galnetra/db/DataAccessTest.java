/*
 * Exercises the database helpers against a live MySQL database: paged selects, numeric getters
 * over string values, list pages built into request attributes, and a user's save and delete. The
 * @BeforeClass step must run first, because every test except the string-number one reaches the
 * database through the default connection it configures. Ids are made unique per run, so the tests
 * pass again on a database they have already used.
 */
package com.galnetra.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galnetra.FakeRequest;
import com.galnetra.bean.DataList;
import com.galnetra.database.DB_USER;

/**
 * The data access code on the database that README has us create. Without JNDI, ConnectionDatabase
 * connects through DriverManager; the driver is named so that it is not taken for MySQL's, so lists
 * are paged by the cursor rather than by LIMIT.
 */
public class DataAccessTest {
    /**
     * Three one-column rows, n = 1, 2 and 3, built without needing any table.
     */
    private static final String THREE_ROWS = "SELECT 1 AS n UNION ALL SELECT 2 UNION ALL SELECT 3";

    @BeforeClass
    public static void connectWithoutJndi() {
        ConnectionDatabase.setDefaultDatabase(
                "jdbc:mysql://localhost:3306/amsdb?useUnicode=true&characterEncoding=utf8&useSSL=false",
                "java.sql.Driver", "ams", "DB_PASSWORD_PLACEHOLDER");
    }

    @Test
    public void cursorPagingStartsAtTheStartRowAndReadsNothingPastTheEnd() {
        // With the arguments 2 and 0 the result holds two rows, and the first has n = 2. So here
        // the third argument acts as a one-based start row, giving rows 2 and 3.
        List rows = DbCom.selectSQL(null, THREE_ROWS, 2, 0);
        assertEquals(2, rows.size());
        assertEquals(2, ((DatabaseAccess) rows.get(0)).getInt("n"));
        // Starting at row 5 of a three-row result yields null rather than an empty list.
        assertNull(DbCom.selectSQL(null, THREE_ROWS, 5, 2));
    }

    @Test
    public void numbersHeldAsStringsKeepAllTheirDigits() {
        HashMap map = new HashMap();
        map.put("filesize", "123456789");
        map.put("rate", "0.1");
        DatabaseAccess data = new DatabaseAccess();
        // The values are held as strings, so getLong and getDouble must parse them, keeping all
        // nine digits of 123456789 and giving exactly 0.1.
        data.setHashMap(map);
        assertEquals(123456789L, data.getLong("filesize"));
        assertEquals(0.1, data.getDouble("rate"), 0);
    }

    @Test
    public void pagedListsBindTheirParameters() {
        List param = DbCom.parameter();
        param.add("admin");
        Map<String, Object> attrs = new HashMap<>();
        // The single ? is bound to "admin" from param, so exactly one row comes back, stored under
        // the request's "datalist" attribute.
        new DataList().requestSetting(FakeRequest.create(attrs), param, "SELECT user_id ",
                " FROM t_user WHERE user_id = ?", "ORDER BY user_id", 1, 20);
        DataList list = (DataList) attrs.get("datalist");
        assertEquals(1, list.getDataCount());
        assertEquals("admin", list.getData(0).getString("user_id"));

        attrs.clear();
        // requestSettingJDBC also stores the row count, as the string "1", under "count".
        new DataList().requestSettingJDBC(FakeRequest.create(attrs), param, "SELECT user_id ",
                " FROM t_user WHERE user_id = ?", 1, 20);
        assertEquals("1", attrs.get("count"));
        assertEquals("admin", ((DataList) attrs.get("datalist")).getData(0).getString("user_id"));
    }

    @Test
    public void userUpdateAndDeleteReportTheirSuccess() {
        // A base-36 nanosecond stamp after "t" gives a fresh user id on each run.
        String id = "t" + Long.toString(System.nanoTime(), 36);
        DB_USER user = new DB_USER();
        user.initData();
        user.setUser_id(id);
        user.setUsername("試験");
        user.setUserpassword("pw");
        // The first update stores a user under the new id and the second changes its name. Both
        // must report true, and the delete below finds the row.
        assertTrue(user.update());
        user.setUsername("試験2");
        assertTrue(user.update());
        assertTrue(new DB_USER().delete(id));
        // isLeaveData must be false once the row is gone.
        assertFalse(new DB_USER().isLeaveData(id));
    }
}
