package com.galnetra.db;

/**
 * Wraps an integer SQL type code; DbCom.Null returns instances obtained from DatabaseAccess.Null.
 */
public class DbNullData{
	
    private int sqlType = 0;

    private DbNullData() {
        super();
    }

    public DbNullData(Object pSqlType) {
        super();
        // Parses the argument's string form, so a non-numeric value throws NumberFormatException.
        sqlType = Integer.parseInt(pSqlType.toString());
    }

    public DbNullData(int pSqlType) {
        super();
        sqlType = pSqlType;
    }

    public int getSqlType() {
        return sqlType;
    }
    
}
