/*
 * Static shortcuts over DatabaseAccess and ConnectionDatabase: each data method builds a fresh
 * DatabaseAccess, runs one call on it and returns its result, with null or false when the call
 * reports failure. The driver-type checks ask the shared ConnectionDatabase instance. The execute
 * methods route by the first three characters of the SQL, so statements starting with SEL go only
 * through executeSelect and executeSelectFirst, and all others go only through executeSQL.
 */
package com.galnetra.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DbCom {

    /**
     * 接続先DBがMySQLかをTrue/Falseで返す
     */
    public static boolean isMySQLConnectionDriver() {
        // Any exception from getInstance yields false, and the answer also stays false until
        // ConnectionDatabase has computed its flags in getDataSource or getConnection.
        boolean result = false;
        try {
            result = ConnectionDatabase.getInstance().isMySQLConnectionDriver();
        } catch(Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 接続先DBがODBCかをTrue/Falseで返す
     */
    public static boolean isODBCConnectionDriver() {
        boolean result = false;
        try {
            result = ConnectionDatabase.getInstance().isODBCConnectionDriver();
        } catch(Exception e) {
            result = false;
        }
        return result;
    }

    public static List parameter() {
        // Returns a new thread-safe list with initial capacity 50 on each call.
        return Collections.synchronizedList(new ArrayList(50));
    }

    public static DbNullData Null(final int pTypes) {
        return DatabaseAccess.Null(pTypes);
    }

    public static List getTableColums(String pTableName) {
        DatabaseAccess dba = new DatabaseAccess();
        return dba.getTableColums(pTableName);
    }

    public static HashMap getTableColumsAndType(String pTableName) {
        DatabaseAccess dba = new DatabaseAccess();
        return dba.getTableColumsAndType(pTableName);
    }

    public static List getTableColums2Array(List pParamList, String pSQL) {
        DatabaseAccess dba = new DatabaseAccess();
        return dba.getTableColums2Array(pParamList, pSQL);
    }

    public static HashMap getTableColumsAndType2HashMap(List pParamList, String pSQL) {
        DatabaseAccess dba = new DatabaseAccess();
        return dba.getTableColumsAndType2HashMap(pParamList,pSQL);
    }

    public static boolean isExistsColumnsInTable(String pColumns, String pTableName) {
        boolean isExists = false;
        // The key match is exact, so a column is found only when spelled as the map stores it.
        HashMap map = getTableColumsAndType(pTableName);
        isExists = map.containsKey(pColumns);
        return isExists;
    }
    public static boolean isExistsColumnsInTable(List pColumnList, String pTableName) {
        // True only if every listed column exists; the loop stops at the first missing one, and an
        // empty list returns false because the loop never runs. E.g. [id, name] on a table with
        // only id returns false after checking name.
        boolean isExists = false;
        HashMap map = getTableColumsAndType(pTableName);
        Iterator it = pColumnList.iterator();
        while(it.hasNext()) {
            Object key = it.next();
            isExists = map.containsKey(key.toString());
            if(!isExists) break;
        }
        return isExists;
    }


    public static int countTable(String pTableName) {
        DatabaseAccess dba = new DatabaseAccess();
        return dba.countTable(pTableName);
    }

    public static int countSQL(List pParamList, String pSQL, String pCountItemName) {
        DatabaseAccess dba = new DatabaseAccess();
        return dba.countSQL(pParamList, pSQL, pCountItemName);
    }


    public static List selectSQL(String pSQL) {
        DatabaseAccess dba = new DatabaseAccess();
        dba.Clear();
        // Returns null rather than an empty list when the select reports failure.
        if(dba.selectSQL(pSQL)) {
            return dba.getReadData();
        }
        return null;
    }

    public static List selectSQL(List pParamList, String pSQL) {

        DatabaseAccess dba = new DatabaseAccess();
        dba.Clear();
        if(dba.selectSQL(pParamList, pSQL, 200)) {
            return dba.getReadData();
        }
        return null;
    }

    public static List selectSQL(List pParamList, String pSQL, int pStartRow, int pReadCount) {
        DatabaseAccess dba = new DatabaseAccess();
        dba.Clear();
        if(dba.selectSQL(pParamList, pSQL, 200, pStartRow, pReadCount)) {
            return dba.getReadData();
        }
        return null;
    }


    public static boolean executeSQL(String pSQL) {
        DatabaseAccess dba = new DatabaseAccess();
        dba.Clear();
        // Any SQL whose first three characters are SEL, in any case, is refused with false. SQL
        // shorter than three characters throws StringIndexOutOfBoundsException, and leading
        // whitespace makes a select miss this check.
        if(pSQL.substring(0, 3).toUpperCase().equals("SEL")) {
            return false;
        } else {
            return dba.executeSQL(null, pSQL);
        }
    }

    public static boolean executeSQL(List pParamList, String pSQL) {
        DatabaseAccess dba = new DatabaseAccess();
        dba.Clear();
        if(pSQL.substring(0, 3).toUpperCase().equals("SEL")) {
            return false;
        } else {
            return dba.executeSQL(pParamList, pSQL);
        }
    }

    public static List executeSelect(String pSQL) {
        DatabaseAccess dba = new DatabaseAccess();
        dba.Clear();
        // The inverse test: only SQL starting with SEL is run through executeSQL, and its read
        // data is returned.
        if(!pSQL.substring(0, 3).toUpperCase().equals("SEL")) {
            return null;
        } else {
            if(dba.executeSQL(null, pSQL)) {
                return dba.getReadData();
            }
        }
        return null;
    }
    public static List executeSelect(List pParamList, String pSQL) {
        DatabaseAccess dba = new DatabaseAccess();
        dba.Clear();
        if(!pSQL.substring(0, 3).toUpperCase().equals("SEL")) {
            return null;
        } else {
            if(dba.executeSQL(pParamList, pSQL)) {
                return dba.getReadData();
            }
        }
        return null;
    }

    public static DatabaseAccess executeSelectFirst(String pSQL) {
        DatabaseAccess dba = new DatabaseAccess();
        dba.Clear();
        if(!pSQL.substring(0, 3).toUpperCase().equals("SEL")) {
            return null;
        } else {
            if(dba.executeSQL(null, pSQL)) {
                // Returns only the first read entry, cast to DatabaseAccess.
                return (DatabaseAccess)dba.getReadData(0);
            }
        }
        return null;
    }
    public static DatabaseAccess executeSelectFirst(List pParamList, String pSQL) {
        DatabaseAccess dba = new DatabaseAccess();
        dba.Clear();
        if(!pSQL.substring(0, 3).toUpperCase().equals("SEL")) {
            return null;
        } else {
            if(dba.executeSQL(pParamList, pSQL)) {
                return (DatabaseAccess)dba.getReadData(0);
            }
        }
        return null;
    }
}
