/*
 * Runs SQL through JDBC and keeps the resulting rows as a list of per-row instances, each holding
 * one row's columns in a map keyed by column name. selectSQL, executeSQL and countSQL get a
 * connection from ConnectionDatabase and bind the caller's parameter list to the statement's "?"
 * marks in list order through setExecutePreparedStatement. selectSQL and executeSQL copy each row
 * through setResultSet2ReadData, which a subclass can take over by overriding setRecord2ReadData.
 * The typed getters read the row map and fall back to zero, false, an empty string or null when a
 * column is missing or won't convert. On SQL errors the text goes into message, the connection is
 * rolled back, and if a connection exists a RuntimeException is thrown; statements and connections
 * are closed in finally blocks.
 */
package com.galnetra.db;

import com.galnetra.utils.Utilitys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;

public class DatabaseAccess {
	/**
	 * Initial capacity of read_data when a caller passes 0 as the list size; executeSQL always
	 * uses it.
	 */
	private final int ALLAYLIST_SIZE = 200;

	/**
	 * Text of the last exception caught by any method here; no successful call resets it.
	 */
	private String message;
	/**
	 * One element per row read, by default a base DatabaseAccess wrapping that row's map; null
	 * until a query returns a row.
	 */
	protected List read_data = null;
	/**
	 * True when the last select read at least one row, the last update changed at least one row,
	 * or countSQL got a result row.
	 */
	protected boolean isRead = false;
	/**
	 * Column name to value map for a single row; every typed getter reads from it.
	 */
	protected HashMap record = null;

	/**
	 * Hook that selectSQL runs only after reading at least one row, once the result set and
	 * statement are closed but before the connection is closed.
	 */
	protected void finish() {
		return;
	};

	/**
	 * Empty hook; nothing in this class calls it.
	 */
	public void initData() {
		return;
	}

	protected String setString(String string) {
		if (string == null) {
			return "";
		}
		return string;
	}

	/**
	 * Gives a marker to place in a parameter list; setExecutePreparedStatement binds it with
	 * setNull and the marker's SQL type, whereas a plain null element ends up in setObject with no
	 * type.
	 */
	public static DbNullData Null(int pTypes) {
		DbNullData db = new DbNullData(pTypes);
		return db;
	}

	public int size() {
		if (read_data == null) {
			return 0;
		}
		return read_data.size();
	}

	public List getReadData() {
		return read_data;
	}

	/**
	 * An index at or past size() gives null; a negative index is passed straight to the list's
	 * get.
	 */
	public Object getReadData(int i) {
		if (read_data == null) {
			return null;
		}
		if (i < size()) {
			return read_data.get(i);
		}
		return null;
	}

	/**
	 * Returns null, not an empty iterator, when nothing has been read, so callers must check
	 * before looping.
	 */
	public Iterator iterator() {
		if (read_data == null) {
			return null;
		}
		return read_data.iterator();
	}

	/**
	 * Drops only the rows; isRead and record keep their values.
	 */
	public void Clear() {
		this.read_data = null;
	}

	public boolean isRead() {
		return isRead;
	}

	/**
	 * Becomes false again if setHashMap is handed null.
	 */
	public boolean hasHashMap() {
		if (this.record == null)
			return false;

		return true;
	}

	/**
	 * Resultset取得結果のHashMapにセットする。 HTMLから渡された引数のHashMapを移す場合はこちらを使う。
	 */
	public void setHashMap4HtmlParameters(HashMap pMap) {
		// Each value in pMap must be an array, as request parameter maps hold, and only its first
		// element is kept; key "id" mapped to {"5","6"} stores "5". A value that is not an
		// Object[] throws ClassCastException and an empty array throws
		// ArrayIndexOutOfBoundsException. The copy is a new map, so later edits to pMap don't show
		// here.
		this.record = new HashMap(pMap.size());

		Set set = pMap.keySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Object key = it.next();
			Object[] obj = (Object[]) pMap.get(key);

			this.record.put(key, obj[0]);
		}
	}

	/**
	 * 取得結果のHashMapをそのままセットする。
	 */
	public void setHashMap(HashMap pMap) {
		// Keeps the caller's map itself, not a copy, so later changes to pMap are seen by the
		// getters.
		this.record = pMap;
	}

	/**
	 * getObject turns a missing column or SQL NULL into "", which the last branch cannot parse, so
	 * the result is 0. Numbers narrow as Java casts do: BigDecimal 300 gives 44, and the string
	 * "12.7" parses to 12.7f and truncates to 12. Any exception gives 0.
	 */
	public byte getByte(String colname) {
		Object obj = null;
		byte result = 0;

		try {
			obj = this.getObject(colname);

			if (obj instanceof Integer) {
				result = ((Integer) obj).byteValue();
			} else if (obj instanceof Long) {
				result = ((Long) obj).byteValue();
			} else if (obj instanceof Short) {
				result = ((Short) obj).byteValue();
			} else if (obj instanceof Byte) {
				result = ((Byte) obj).byteValue();
			} else if (obj instanceof Float) {
				result = ((Float) obj).byteValue();
			} else if (obj instanceof Double) {
				result = ((Double) obj).byteValue();
			} else if (obj instanceof BigDecimal) {
				result = ((BigDecimal) obj).byteValue();
			} else {
				result = (byte) Float.parseFloat(obj.toString());
			}
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	/**
	 * Conversion follows getByte: Double 3.9 gives 3, the string "1e3" parses to 1000.0 and gives
	 * 1000, and Long 4294967297 wraps to 1. Missing or unparsable values give 0.
	 */
	public int getInt(String colname) {
		Object obj = null;
		int result = 0;

		try {
			obj = this.getObject(colname);

			if (obj instanceof Integer) {
				result = ((Integer) obj).intValue();
			} else if (obj instanceof Long) {
				result = ((Long) obj).intValue();
			} else if (obj instanceof Short) {
				result = ((Short) obj).intValue();
			} else if (obj instanceof Byte) {
				result = ((Byte) obj).intValue();
			} else if (obj instanceof Float) {
				result = ((Float) obj).intValue();
			} else if (obj instanceof Double) {
				result = ((Double) obj).intValue();
			} else if (obj instanceof BigDecimal) {
				result = ((BigDecimal) obj).intValue();
			} else {
				result = (int) Double.parseDouble(obj.toString());
			}
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	/**
	 * Strings go through Double, so digits past 2^53 are lost: "9007199254740993" returns
	 * 9007199254740992.
	 */
	public long getLong(String colname) {
		Object obj = null;
		long result = 0;

		try {
			obj = this.getObject(colname);

			if (obj instanceof Integer) {
				result = ((Integer) obj).longValue();
			} else if (obj instanceof Long) {
				result = ((Long) obj).longValue();
			} else if (obj instanceof Short) {
				result = ((Short) obj).longValue();
			} else if (obj instanceof Byte) {
				result = ((Byte) obj).longValue();
			} else if (obj instanceof Float) {
				result = ((Float) obj).longValue();
			} else if (obj instanceof Double) {
				result = ((Double) obj).longValue();
			} else if (obj instanceof BigDecimal) {
				result = ((BigDecimal) obj).longValue();
			} else {
				result = (long) Double.parseDouble(obj.toString());
			}
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	/**
	 * Strings go through Float before the cast: "40000" becomes the int 40000, which narrows to
	 * the short -25536.
	 */
	public short getShort(String colname) {
		Object obj = null;
		short result = 0;

		try {
			obj = this.getObject(colname);

			if (obj instanceof Integer) {
				result = ((Integer) obj).shortValue();
			} else if (obj instanceof Long) {
				result = ((Long) obj).shortValue();
			} else if (obj instanceof Short) {
				result = ((Short) obj).shortValue();
			} else if (obj instanceof Byte) {
				result = ((Byte) obj).shortValue();
			} else if (obj instanceof Float) {
				result = ((Float) obj).shortValue();
			} else if (obj instanceof Double) {
				result = ((Double) obj).shortValue();
			} else if (obj instanceof BigDecimal) {
				result = ((BigDecimal) obj).shortValue();
			} else {
				result = (short) Float.parseFloat(obj.toString());
			}
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	/**
	 * Values that are neither numbers nor numeric text, such as a Timestamp or Boolean, fail the
	 * parse and give 0.
	 */
	public float getFloat(String colname) {
		Object obj = null;
		float result = 0;

		try {
			obj = this.getObject(colname);

			if (obj instanceof Integer) {
				result = ((Integer) obj).floatValue();
			} else if (obj instanceof Long) {
				result = ((Long) obj).floatValue();
			} else if (obj instanceof Short) {
				result = ((Short) obj).floatValue();
			} else if (obj instanceof Byte) {
				result = ((Byte) obj).floatValue();
			} else if (obj instanceof Float) {
				result = ((Float) obj).floatValue();
			} else if (obj instanceof Double) {
				result = ((Double) obj).floatValue();
			} else if (obj instanceof BigDecimal) {
				result = ((BigDecimal) obj).floatValue();
			} else {
				result = Float.parseFloat(obj.toString());
			}
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	/**
	 * Same type order as the other numeric getters; a missing column gives 0.0, not NaN.
	 */
	public double getDouble(String colname) {
		Object obj = null;
		double result = 0;

		try {
			obj = this.getObject(colname);

			if (obj instanceof Integer) {
				result = ((Integer) obj).doubleValue();
			} else if (obj instanceof Long) {
				result = ((Long) obj).doubleValue();
			} else if (obj instanceof Short) {
				result = ((Short) obj).doubleValue();
			} else if (obj instanceof Byte) {
				result = ((Byte) obj).doubleValue();
			} else if (obj instanceof Float) {
				result = ((Float) obj).doubleValue();
			} else if (obj instanceof Double) {
				result = ((Double) obj).doubleValue();
			} else if (obj instanceof BigDecimal) {
				result = ((BigDecimal) obj).doubleValue();
			} else {
				result = Double.parseDouble(obj.toString());
			}
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	/**
	 * Because getObject swaps null for "", a missing column or SQL NULL comes back as ""; other
	 * values use their own toString, so a Timestamp gives its JDBC text form.
	 */
	public String getString(String colname) {
		Object obj = null;
		String result = "";

		try {
			obj = this.getObject(colname);
			result = obj.toString();
		} catch (Exception e) {
			result = "";
		}

		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * Reads the map directly instead of through getObject, so a missing column gives null instead
	 * of ""; a value of another type, such as a String, fails the cast and also gives null.
	 */
	public java.sql.Timestamp getTimestamp(String colname) {
		java.sql.Timestamp result = null;

		try {
			result = (java.sql.Timestamp) this.record.get(colname);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Only a stored Boolean can give true; Integer 1 or the string "true" fail the cast and return
	 * false.
	 */
	public boolean getBoolean(String colname) {
		boolean result = false;

		try {
			result = ((Boolean) this.record.get(colname)).booleanValue();
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * A missing column, SQL NULL and an unset record all return "", so callers can't tell NULL
	 * from an empty string here; the numeric getters rely on this to fall through to 0.
	 */
	public Object getObject(String colname) {
		Object result = null;

		try {
			result = this.record.get(colname);
		} catch (Exception e) {
			result = null;
		}

		if (result == null) {
			result = "";
		}
		return result;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * PreparedStatement に値を分析してセットする。
	 *
	 * @param pParamList
	 *            SQL文の"?"に適用する順番でセットすること(null なら何もしない)
	 * @param ps
	 *            セット元のPreparedStatementを渡すこと
	 */
	protected void setExecutePreparedStatement(List pParamList,
			PreparedStatement ps) throws SQLException {
		if (pParamList == null) {
			return;
		}

		// JDBC parameter indexes start at 1, so i is raised before each bind and the first element
		// goes to "?" number 1.
		int i = 0;

		Iterator iter = pParamList.iterator();

		while (iter.hasNext()) {
			Object obj = iter.next();

			i++;

			if (obj instanceof DbNullData) {
				DbNullData db = (DbNullData) obj;
				ps.setNull(i, db.getSqlType());
			} else if (obj instanceof String) {
				ps.setString(i, (String) obj);
			} else if (obj instanceof Integer) {
				ps.setInt(i, ((Integer) obj).intValue());
			} else if (obj instanceof Long) {
				ps.setLong(i, ((Long) obj).longValue());
			} else if (obj instanceof Float) {
				ps.setFloat(i, ((Float) obj).floatValue());
			} else if (obj instanceof BigDecimal) {
				ps.setBigDecimal(i, (BigDecimal) obj);
			} else if (obj instanceof Byte) {
				ps.setByte(i, ((Byte) obj).byteValue());
			} else if (obj instanceof Short) {
				ps.setShort(i, ((Short) obj).shortValue());
			} else if (obj instanceof Double) {
				ps.setDouble(i, ((Double) obj).doubleValue());
			} else if (obj instanceof java.sql.Timestamp) {
				ps.setTimestamp(i, (java.sql.Timestamp) obj);
			} else if (obj instanceof Boolean) {
				ps.setBoolean(i, ((Boolean) obj).booleanValue());
			} else {
				// Any other type, and a null element, goes to setObject so the driver chooses the
				// SQL type.
				ps.setObject(i, obj);
			}
		}
	}

	/**
	 * 本メソッドは protected なので、使用したい＝自分はどこかのサブクラスにいる なのでオブジェクトを生成する際は子クラスを生成すること。
	 *
	 * 自前 のクラスを生成して内部に取り込むので自分の型が変わる
	 * 自前のクラスは下記メソッドから呼び出されるが、自分自身でsubstitueすること(Listもsetしなおすこと)
	 *
	 * @param rs
	 *            ResultSet
	 * @return 何もしない(想定外)
	 * @throws SQLException
	 */
	protected boolean setRecord2ReadData(ResultSet rs) throws SQLException {
		// Returning true tells setResultSet2ReadData that the override has already stored the
		// current row in read_data, so the default map copy is skipped; this version always
		// declines.
		return false;
	}

	/**
	 * Called once per row with the cursor on that row; read_data must already be a list, which
	 * each caller creates before the first call. The default copies every column into a map keyed
	 * by its metadata name and wraps it in a new base DatabaseAccess, so a subclass gets base
	 * instances back unless it overrides the hook. Two columns with the same name, as from a join,
	 * keep only the later value.
	 */
	protected void setResultSet2ReadData(ResultSet rs) throws SQLException {
		// 自前のクラスを生成して内部に取り込むので自分の型が変わる 自前のクラスは下記メソッドから呼び出されるが、自分自身でsubstitueすること
		if (this.setRecord2ReadData(rs) == true)
			return;

		int count = rs.getMetaData().getColumnCount();

		HashMap record = new HashMap(count);

		for (int i = 1; i <= count; i++) {
			String colName = rs.getMetaData().getColumnName(i);

			record.put(colName, rs.getObject(i));
		}

		DatabaseAccess db = new DatabaseAccess();
		db.setHashMap(record);
		this.read_data.add(db);
	}

	/**
	 * "where false" returns no rows while the metadata still lists every column, so names are read
	 * without fetching data; pTableName goes into the SQL text unchanged.
	 */
	protected List getTableColums(String pTableName) {
		String sql = new StringBuffer("SELECT * FROM ").append(pTableName)
				.append(" where false ").toString();
		return getTableColums2Array(null, sql);
	}

	/**
	 * Returns column names in select order. Returns null when a ClassNotFoundException is caught,
	 * or an SQLException occurs before a connection is obtained, since neither case is rethrown.
	 */
	protected List getTableColums2Array(List pParamList, String pSQL) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList record = null;

		try {
			conn = ConnectionDatabase.getInstance().getReadOnlyConnection();

			ps = conn.prepareStatement(pSQL);
			this.setExecutePreparedStatement(pParamList, ps);

			rs = ps.executeQuery();

			int count = rs.getMetaData().getColumnCount();

			record = new ArrayList(count);

			for (int i = 1; i <= count; i++) {
				String colName = rs.getMetaData().getColumnName(i);

				record.add(colName);
			}

			// Closing and nulling here leaves only the connection for the finally block on the
			// normal path.
			rs.close();
			ps.close();
			rs = null;
			ps = null;

		} catch (SQLException e) {
			message = e.toString();

			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ex) {
					;
				}

				e.printStackTrace();

				throw new RuntimeException(e.getMessage());
			}
		} catch (NamingException e) {
			message = e.toString();
			e.printStackTrace();
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException ex) {
				;
			}
			throw new RuntimeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			message = e.toString();
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (ps != null) {
					ps.close();
					ps = null;
				}
				if (conn != null) {
					if (conn.isClosed() == false) {
						conn.close();
					}
					conn = null;
				}
			} catch (SQLException e) {
				message = e.toString();
				e.printStackTrace();
			}
		}

		return record;
	}

	/**
	 * Same zero-row query as getTableColums, used only for its metadata.
	 */
	protected HashMap getTableColumsAndType(String pTableName) {
		String sql = new StringBuffer("SELECT * FROM ").append(pTableName)
				.append(" where false ").toString();
		return getTableColumsAndType2HashMap(null, sql);
	}

	/**
	 * Maps each column name to its java.sql.Types code as an Integer; a repeated name keeps the
	 * type of its later column.
	 */
	protected HashMap getTableColumsAndType2HashMap(List pParamList, String pSQL) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap record = null;

		try {
			conn = ConnectionDatabase.getInstance().getReadOnlyConnection();

			ps = conn.prepareStatement(pSQL);
			this.setExecutePreparedStatement(pParamList, ps);

			rs = ps.executeQuery();

			int count = rs.getMetaData().getColumnCount();

			record = new HashMap(count);

			for (int i = 1; i <= count; i++) {
				String colName = rs.getMetaData().getColumnName(i);
				int type = rs.getMetaData().getColumnType(i);

				record.put(colName, new Integer(type));
			}

			rs.close();
			ps.close();
			rs = null;
			ps = null;

		} catch (SQLException e) {
			message = e.toString();

			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ex) {
					;
				}

				e.printStackTrace();

				throw new RuntimeException(e.getMessage());
			}
		} catch (NamingException e) {
			message = e.toString();
			e.printStackTrace();
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException ex) {
				;
			}
			throw new RuntimeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			message = e.toString();
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (ps != null) {
					ps.close();
					ps = null;
				}
				if (conn != null) {
					if (conn.isClosed() == false) {
						conn.close();
					}
					conn = null;
				}
			} catch (SQLException e) {
				message = new String(e.toString());
				e.printStackTrace();
			}
		}

		return record;
	}

	protected boolean selectSQL(String sql) {
		// Reads every row with the default list capacity and no parameters.
		return this.selectSQL(null, sql, 0);
	}

	protected boolean selectSQL(List pParamList, String sql, int pAllayListSize) {
		// Zero start row and read count mean every row is read on a forward-only statement.
		return this.selectSQL(pParamList, sql, pAllayListSize, 0, 0);
	}

	/**
	 * pStartRow is 1-based and 0 means from the first row; pReadCount 0 means to the end. Returns
	 * isRead, true only if a row was stored.
	 */
	protected boolean selectSQL(List pParamList, String sql,
			int pAllayListSize, int pStartRow, int pReadCount) {
		this.isRead = false;

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		int allaylistsize = 0;

		if (pAllayListSize == 0) {
			allaylistsize = ALLAYLIST_SIZE;
		} else {
			allaylistsize = pAllayListSize;
		}
		try {
			conn = ConnectionDatabase.getInstance().getReadOnlyConnection();

			// first, absolute and isLast need a scrollable cursor, so one is asked for only when
			// paging.
			if ((pReadCount > 0) || (pStartRow > 0)) {
				ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			} else {
				ps = conn.prepareStatement(sql);
			}

			this.setExecutePreparedStatement(pParamList, ps);

			rs = ps.executeQuery();

			this.isRead = false;
			// Earlier rows are dropped only after the query succeeds; if executeQuery throws, the
			// previous read_data stays.
			this.read_data = null;

			// With no rows read_data stays null, so size() is 0 and getReadData() returns null.
			if (pReadCount == 0 && pStartRow == 0) {
				while (rs.next()) {
					if (this.read_data == null) {
						this.read_data = new ArrayList(allaylistsize);
					}

					this.setResultSet2ReadData(rs);
					this.isRead = true;
				}
			} else {
				// next() tests for any row; with start 0, first() keeps the cursor on row 1 so
				// that row is read.
				boolean isRow = rs.next();
				if (isRow) {
					if (pStartRow == 0) {
						rs.first();
					} else {
						// absolute() is 1-based, so pStartRow 11 with pReadCount 10 reads rows 11
						// to 20, or fewer if the result ends first. A start past the end reads none.
						isRow = rs.absolute(pStartRow);
					}
				}
				if (isRow) {
					if (this.read_data == null) {
						this.read_data = new ArrayList(allaylistsize);
					}

					if (pReadCount == 0) {
						do {
							this.setResultSet2ReadData(rs);
							this.isRead = true;
						} while (rs.next());
					} else {
						// isLast is checked before next(), so the loop stops on the final row
						// without stepping past it: 25 rows, start 21, count 10 reads rows 21 to
						// 25.
						for (int i = 0; i < pReadCount; i++) {
							this.setResultSet2ReadData(rs);
							this.isRead = true;

							if (!rs.isLast()) {
								rs.next();
							} else {
								break;
							}
						}
					}
				}
			}

			rs.close();
			ps.close();
			rs = null;
			ps = null;

			if (this.isRead == true) {
				this.finish();
			}

		} catch (SQLException e) {
			message = e.toString();

			// When no connection was obtained the error is not rethrown and the method returns
			// false with message set.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ex) {
					;
				}
				throw new RuntimeException(e.getMessage());
			}
		} catch (NamingException e) {
			message = e.toString();
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException ex) {
				;
			}
			throw new RuntimeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			message = e.toString();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (ps != null) {
					ps.close();
					ps = null;
				}
				if (conn != null) {
					if (conn.isClosed() == false) {
						conn.close();
					}
					conn = null;
				}
			} catch (SQLException e) {
				message = e.toString();
			}
		}

		return this.isRead;
	}

	protected boolean executeSQL(List pParamList, String sql) {
		this.isRead = false;

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isSelect = false;

		// The statement kind comes only from its first three letters, case-insensitive; text
		// starting with spaces, a comment or WITH runs through executeUpdate.
		if (sql.substring(0, 3).toUpperCase().equals("SEL")) {
			isSelect = true;
		}

		try {
			conn = ConnectionDatabase.getInstance().getConnection(isSelect);

			// A null connection returns false without setting message.
			if (conn == null) {
				this.isRead = false;
				return false;
			}
			ps = conn.prepareStatement(sql);

			this.setExecutePreparedStatement(pParamList, ps);

			this.isRead = false;

			if (isSelect) {
				rs = ps.executeQuery();

				// Unlike selectSQL, read_data is not reset first, so rows add to those from an
				// earlier call on the same instance, and finish is not called.
				while (rs.next()) {
					if (this.read_data == null) {
						this.read_data = new ArrayList(ALLAYLIST_SIZE);
					}
					this.setResultSet2ReadData(rs);
					this.isRead = true;
				}

				rs.close();
			} else {
				// Commits only when at least one row changed; a statement touching no rows is not
				// committed here and returns false.
				int count = ps.executeUpdate();

				if (count > 0) {
					conn.commit();
					this.isRead = true;
				}
			}
			ps.close();
			rs = null;
			ps = null;

		} catch (SQLException e) {
			message = e.toString();

			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ex) {
					;
				}

				e.printStackTrace();

				throw new RuntimeException(e.getMessage());
			}
		} catch (NamingException e) {
			message = e.toString();
			e.printStackTrace();
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException ex) {
				;
			}
			throw new RuntimeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			message = e.toString();
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (ps != null) {
					ps.close();
					ps = null;
				}
				if (conn != null) {
					if (conn.isClosed() == false) {
						conn.close();
					}
					conn = null;
				}
			} catch (SQLException e) {
				message = e.toString();
				e.printStackTrace();
			}
		}

		return this.isRead;
	}

	public int countTable(String pTableName) {
		// The count is read back through the CNT alias.
		String sql = new StringBuffer("SELECT COUNT(*) AS CNT FROM ").append(
				pTableName).toString();
		return this.countSQL(null, sql, "CNT");
	}

	/**
	 * Reads only the first row's pCountItemName column as an int; an empty result leaves 0 with
	 * isRead false, and caught errors that are not rethrown also return 0.
	 */
	protected int countSQL(List pParamList, String sql, String pCountItemName) {
		int count = 0;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		this.isRead = false;
		try {
			conn = ConnectionDatabase.getInstance().getReadOnlyConnection();
			ps = conn.prepareStatement(sql);
			this.setExecutePreparedStatement(pParamList, ps);

			this.isRead = false;
			rs = ps.executeQuery();
			if (rs.next()) {
				this.isRead = true;
				count = rs.getInt(pCountItemName);
			}

			rs.close();
			ps.close();
			rs = null;
			ps = null;

		} catch (SQLException e) {
			message = e.toString();

			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ex) {
					;
				}

				e.printStackTrace();

				throw new RuntimeException(e.getMessage());
			}
		} catch (NamingException e) {
			message = e.toString();
			e.printStackTrace();
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException ex) {
				;
			}
			throw new RuntimeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			message = e.toString();
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (ps != null) {
					ps.close();
					ps = null;
				}
				if (conn != null) {
					if (conn.isClosed() == false) {
						conn.close();
					}
					conn = null;
				}
			} catch (SQLException e) {
				message = new String(e.toString());
				e.printStackTrace();
			}
		}

		return count;
	}

	/**
	 * BINARY STREAMのデータ(text)を読み込んで、String形式にして返す。
	 *
	 * @param rs
	 *            ResultSet
	 * @param pColumnName
	 *            カラム名
	 * @return 変換後
	 */
	protected String getString4BinaryStream(ResultSet rs, String pColumnName) {
		BufferedReader br = null;
		StringBuffer msg = null;

		try {
			// InputStreamReader without a charset decodes with the platform default.
			br = new BufferedReader(
					new InputStreamReader(rs.getBinaryStream(pColumnName)));
			msg = new StringBuffer();
			String line;
			if ((line = br.readLine()) != null) {
				msg.append(line);
			}
			// Lines are joined with Utilitys.CRLF whatever their original endings, and a trailing
			// line break is dropped: "a\nb\n" becomes "a", CRLF, "b". An SQLException before msg
			// is created returns null; an IOException partway returns the lines read so far.
			while ((line = br.readLine()) != null) {
				msg.append(Utilitys.CRLF);
				msg.append(line);
			}
		} catch (IOException e) {
		} catch (SQLException e) {
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}

		if (msg == null) {
			return null;
		}

		return msg.toString();
	}

	/**
	 * CHARACTER STREAM[Oracle:LONGエラーデータ(テキスト)
	 * CLOBデータ(テキスト)]のデータを読み込んで、String形式にして返す。
	 *
	 * @param rs
	 *            ResultSet
	 * @param pColumnName
	 *            カラム名
	 * @return 変換後
	 */
	protected String getString4CharacterStream(ResultSet rs, String pColumnName) {
		BufferedReader br = null;
		StringBuffer msg = null;

		try {
			// Every exception is caught, so an SQL NULL column, whose null reader makes the
			// BufferedReader constructor throw, returns null. Lines are joined the same way as in
			// getString4BinaryStream.
			br = new BufferedReader(rs.getCharacterStream(pColumnName));
			msg = new StringBuffer();
			String line;

			if ((line = br.readLine()) != null) {
				msg.append(line);
			}
			while ((line = br.readLine()) != null) {
				msg.append(Utilitys.CRLF);
				msg.append(line);
			}
		} catch (IOException e) {
			;
		} catch (SQLException e) {
			;
		} catch (Exception e) {
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}

		if (msg == null) {
			return null;
		}

		return msg.toString();
	}

	/**
	 * ASCII STREAM[Oracle:LONGエラーデータ(バイナリ)]のデータを読み込んで、String形式にして返す。
	 *
	 * @param rs
	 *            ResultSet
	 * @param pColumnName
	 *            カラム名
	 * @return 変換後
	 */
	protected String getString4AsciiStream(ResultSet rs, String pColumnName) {
		BufferedReader br = null;
		StringWriter sw = null;

		try {
			br = new BufferedReader(
					new InputStreamReader(rs.getAsciiStream(pColumnName)));
			sw = new StringWriter();
			int c;
			// Copies character by character, so the original line endings are kept, unlike the two
			// line-based readers; the bytes are decoded with the platform default charset.
			while ((c = br.read()) != -1) {
				sw.write(c);
			}
		} catch (IOException e) {
		} catch (SQLException e) {
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}

		if (sw == null) {
			return null;
		}

		return sw.toString();
	}

}
