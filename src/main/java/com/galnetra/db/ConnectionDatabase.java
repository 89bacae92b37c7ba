/*
 * Provides one shared source of JDBC connections: getDataSource looks up a DataSource in JNDI
 * under java:comp/env/ plus the configured name, and when that lookup fails getConnection falls
 * back to DriverManager using settings held in static fields. The static setDefaultDatabase
 * methods fill those fallback settings and must run before the first fallback connection is
 * requested. After a successful lookup, the driver class name and URL are read by reflection from
 * a DBCP BasicDataSource, and the driver name decides whether the MySQL and ODBC checks report
 * true. Every connection handed out has auto-commit turned off, so callers must commit or roll
 * back themselves.
 */
package com.galnetra.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ConnectionDatabase {
    private static final String DATASOURCE_NAME = "java:comp/env/";
    /**
     * Created lazily by either getInstance overload under the class lock; the connection settings
     * below are static, so they are shared class-wide rather than per instance.
     */
    private static ConnectionDatabase instance = null;
    /**
     * Cached after the first successful JNDI lookup; while it stays null, every getDataSource call
     * retries the lookup.
     */
    private DataSource dataSource = null;
    private InitialContext initcontext = null;

    private boolean isLocal = false;
    /**
     * Set true once a JNDI DataSource was found and its driver name read; getConnection hands out
     * pooled connections only when this is true.
     */
    private boolean isEnvironment = false;
    /**
     * Record the outcome of the last pooled connection attempt, since that path swallows the
     * exception and returns null instead of throwing.
     */
    private boolean isReadJDBCDriver = false;
    private String jdbcErrorMessage = "";

    /**
     * JNDI name appended to java:comp/env/; changing it has an effect only before the first
     * successful lookup, because the DataSource is then cached.
     */
    private static String dbName        = "jdbc/DATABASE";

    //getConnection()メソッドにてJNDIより接続できなかった際に使用するための情報
    private static String localdbName   = "";
    private static String localDriver   = "";
    private static String localuser     = "";
    private static String localpassword = "";
    private static String databaseurl   = "";
    /**
     * Positions of ".mysql." and ".odbc." in the lowercased driver class name, or -1 when absent
     * or not yet computed; the two driver checks only test for -1.
     */
    private static int mysqlDriver      = -1;
    private static int odbcDriver       = -1;

    public boolean isEnvironment() {
        return isEnvironment;
    }

    public boolean isReadJDBCDriver() {
        return isReadJDBCDriver;
    }

    public String getJdbcErrorMessage() {
        return jdbcErrorMessage;
    }

    public String getDBName() {
        return localdbName;
    }
    public String getDBDriverName() {
        return localDriver;
    }
    public String getConnectionURL() {
        return databaseurl;
    }
    public boolean isMySQLConnectionDriver() {
        if(mysqlDriver != -1) return true;
        return false;
    }
    public boolean isODBCConnectionDriver() {
        if(odbcDriver != -1) return true;
        return false;
    }
    /**
     * A non-empty URL here takes precedence over localdbName in the DriverManager fallback.
     */
    public void setDefaultDatabaseurl(String purl) {
        databaseurl = purl;
    }

    /**
     * Passes the full jdbc:odbc: URL as the database name; because setDefaultDatabase clears
     * databaseurl, getConnection then uses that name directly as the URL.
     */
    public static void setDefaultDatabaseODBC(String pDBName, String pUser, String pPass) {
        setDefaultDatabase("jdbc:odbc:" + pDBName,
                        "sun.jdbc.odbc.JdbcOdbcDriver",
                        pUser, pPass);
    }

    public static void setDefaultDatabaseMySQL(String pDBName, String pUser, String pPass) {
        localDriver = "com.mysql.jdbc.Driver";
        databaseurl = "jdbc:MySQL://localhost:3306/" + pDBName + "?useUnicode=true&characterEncoding=utf8";
        localuser = pUser;
        localpassword = pPass;
    }
    public static void setDefaultDatabaseMySQL(String pServer, String pPort, String pDBName, String pUser, String pPass) {
        localDriver = "com.mysql.jdbc.Driver";
        databaseurl = "jdbc:MySQL://" + pServer + ":" + pPort + "/" + pDBName + "?useUnicode=true&characterEncoding=utf8";
        localuser = pUser;
        localpassword = pPass;
    }
    /**
     * Clears databaseurl so that pDBName itself is passed to DriverManager as the connection URL.
     */
    public static void setDefaultDatabase(String pDBName, String pDriver, String pUser, String pPass) {
        localdbName = pDBName;
        localDriver = pDriver;
        localuser = pUser;
        localpassword = pPass;
        databaseurl = "";
    }

    /**
     * Only creates the JNDI context; no lookup happens until getDataSource is called.
     */
    private ConnectionDatabase() throws NamingException, ClassNotFoundException {
        this.initcontext = new InitialContext();
    }

    public synchronized DataSource getDataSource() throws NamingException, ClassNotFoundException {
        // Instantiate a data source if needed
        if (this.dataSource == null) {

            try {
                this.dataSource = (DataSource) this.initcontext.lookup(DATASOURCE_NAME + dbName);
            } catch(NamingException e) {
                // On lookup failure, the class named by localDriver is loaded so DriverManager can
                // use it; if it is missing, ClassNotFoundException propagates to the caller.
                isLocal = true;
                Class.forName(localDriver);
            }

            // Read driver class name and URL from a DBCP BasicDataSource via reflection
            if(this.dataSource != null) {
                String  driverClassName = "";
                String  url = "";
                Class clazz = null;
                // Tries the Commons DBCP class first, then the copy under Tomcat's package;
                // whichever loads is used to call the getters reflectively on the looked-up
                // DataSource.
                if(clazz == null) {
                    try {
                        clazz = Class.forName("org.apache.commons.dbcp.BasicDataSource");
                    } catch(ClassNotFoundException | RuntimeException rte  ) {
                        clazz = null;
                    }
                }
                if(clazz == null) {
                    try {
                        clazz = Class.forName("org.apache.tomcat.dbcp.dbcp.BasicDataSource");
                    } catch(ClassNotFoundException | RuntimeException rte  ) {
                        clazz = null;
                    }
                }
                if(clazz != null) {
                    try {
                        // Reflection failures, including IllegalArgumentException when the
                        // DataSource is not of that class, are only printed, leaving the initial
                        // values in place.
                        Method method = clazz.getMethod("getDriverClassName");
                        driverClassName = (String)method.invoke(this.dataSource);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }


                    try {
                        Method method = clazz.getMethod("getUrl");
                        url = (String)method.invoke(this.dataSource);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                }
                // For example, com.mysql.jdbc.Driver lowercased has .mysql. at index 3, making the
                // MySQL check true while odbcDriver stays -1. If neither DBCP class loaded, the
                // empty initial name still takes this branch, so isEnvironment becomes true with
                // both flags at -1. Only a null returned by the getter clears the flags.
                if(driverClassName != null) {
                    mysqlDriver = driverClassName.toLowerCase().indexOf(".mysql.");
                    odbcDriver = driverClassName.toLowerCase().indexOf(".odbc.");
                    isEnvironment = true;
                    localDriver = driverClassName;
                    databaseurl = url;
                } else {
                    mysqlDriver = -1;
                    odbcDriver = -1;
                    isEnvironment = false;
                }
            }
        }

        // Return the data source
        return this.dataSource;
    }

    /**
     * With no DataSource, connects through DriverManager using databaseurl when set, or else
     * localdbName as the URL, then derives the driver flags from localDriver. With a DataSource, a
     * connection is taken only if isEnvironment is true. Otherwise, or when that attempt fails,
     * null is returned.
     */
    public Connection getConnection(boolean pIsReadOnly) throws SQLException, NamingException, ClassNotFoundException {
        Connection conn = null;
        DataSource datasource = this.getDataSource();

        if(datasource == null) {
            if(databaseurl.equals("")) {
                conn= DriverManager.getConnection(localdbName,localuser,localpassword);
                // Auto-commit is off on every returned connection, so the caller owns commit,
                // rollback and closing.
                conn.setAutoCommit(false);
                conn.setReadOnly(pIsReadOnly);
            } else {
                conn = DriverManager.getConnection(databaseurl,localuser,localpassword);
                conn.setAutoCommit(false);
                conn.setReadOnly(pIsReadOnly);
            }

            String driverClassName = this.localDriver;
            mysqlDriver = driverClassName.toLowerCase().indexOf(".mysql.");
            odbcDriver = driverClassName.toLowerCase().indexOf(".odbc.");

        } else {
            if(isEnvironment()) {
                try {
                    conn = datasource.getConnection();
                    isReadJDBCDriver = true;
                    conn.setAutoCommit(false);
                    conn.setReadOnly(pIsReadOnly);
                } catch(Exception e) {
                    jdbcErrorMessage = e.getMessage();
                    isReadJDBCDriver = false;
                }
            }
        }
        return conn;
    }

    public Connection getReadOnlyConnection() throws SQLException, NamingException, ClassNotFoundException {
        return this.getConnection(true);
    }
    public Connection getNomalConnection() throws SQLException, NamingException, ClassNotFoundException {
        return this.getConnection(false);
    }


    /**
     * Overwrites dbName on every call, even when the instance already exists; the new name only
     * matters while no DataSource has been cached.
     */
    public static synchronized ConnectionDatabase getInstance(String pDatabaseName) throws NamingException, ClassNotFoundException {
        dbName = pDatabaseName;
        if (instance == null) instance = new ConnectionDatabase();
        return instance;
    }

    public static synchronized ConnectionDatabase getInstance() throws NamingException, ClassNotFoundException {
        if (instance == null) instance = new ConnectionDatabase();
        return instance;
    }

    public static synchronized void setDatabaseName(String pDatabaseName) {
        dbName = pDatabaseName;
    }


    protected void finalize() throws Throwable {
        super.finalize();

        if(instance != null) {
            this.getConnection(true).close();
            instance = null;
        }
    }

}
