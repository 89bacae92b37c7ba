/*
 * Reads and writes rows of t_user for login, listing, lookup, insert or update, and delete, each
 * method building SQL with ? placeholders and binding a List of values in order. Queries go
 * through the inherited executeSQL, selectSQL and countSQL. setRecord2ReadData turns each
 * ResultSet row into a fresh DB_USER appended to the inherited read_data list, which the lookup
 * methods then read or return. The same class serves as the row bean, with its setters passing
 * Strings through the inherited setString. update and delete first ask isLeaveData whether the
 * user_id exists, then choose or skip the statement.
 */
package com.galnetra.database;

import com.galnetra.bean.SysConf;
import com.galnetra.db.ConnectionDatabase;
import com.galnetra.db.DatabaseAccess;
import com.galnetra.utils.Utilitys;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * t_user用クラス　DatabaseAccessの機能を使用する
 *
 */
public class DB_USER extends DatabaseAccess {
	private String user_id;
	private String username;
	private String userpassword;
	private int useradmin;

	/**
	 * Dates and times are kept as int values produced by Utilitys when rows are written; initData
	 * does not reset these four, so a reused instance keeps the previous ones.
	 */
	private int create_date;
	private int update_date;
	private int create_time;
	private int update_time;

	//Cookieに保存用変数
	private String autoCookie = "";

	private String baseDir;	//全体設定用

	//下記変数はプロジェクト構成用データを保持する変数
	private String fileFullDir;
	private String fileDir;

	/*** Database Test Prog** */
	public static void main(String[] args) {
		// デフォルト値にコネクションを作成する
		ConnectionDatabase.setDefaultDatabaseMySQL("amsdb","ams","DB_PASSWORD_PLACEHOLDER");
		// Test driver: prints the t_user column names with their types, then the column list, then
		// every user and a login attempt, using the connection set up on the line above.
		DB_USER db = new DB_USER();
		HashMap colms = db.getTableColumsAndType("t_user");
		Set keyset = colms.keySet();
		Iterator it = keyset.iterator();
		String keyname;
		System.out.println("t_user");
		while(it.hasNext()){
			keyname = (String)it.next();
			System.out.println(keyname+":"+colms.get(keyname));
		}
		List columns = db.getTableColums("t_user");
		it = columns.iterator();
		System.out.println("t_user");
		while(it.hasNext()){
			keyname = (String)it.next();
			System.out.println(keyname);
		}
		db.initData();
		List dblist = db.getAllUserData();
		it = dblist.iterator();
		DatabaseAccess data;
		while(it.hasNext()){
			data = (DatabaseAccess)it.next();
			// Entries in the list may be HashMap-backed or DB_USER beans, so each branch reads the
			// name its own way.
			if(data.hasHashMap()){
				System.out.println("HashMap name="+data.getString("username"));
			}else{
				System.out.println("Bean name="+((DB_USER)data).getUsername());
			}
		}
		//ログインテスト
		data = new DB_USER().loginCheck("admin","admin");
		if(data != null){
			System.out.println("hoge="+data.getString("hoge")+",admin="+data.getInt("useradmin"));
		}
	}

	@Override
	public void initData() {
		user_id = "";
		username = "";
		userpassword = "";
		useradmin = 0;
		autoCookie = "";
	}

	/**
	 * @return user_id
	 */
	public String getUser_id() {
		return user_id;
	}

	/**
	 * @param user_id セットする user_id
	 */
	public void setUser_id(String user_id) {
		this.user_id = setString(user_id);
	}

	/**
	 * @return useradmin
	 */
	public int getUseradmin() {
		return useradmin;
	}

	/**
	 * @param useradmin セットする useradmin
	 */
	public void setUseradmin(int useradmin) {
		this.useradmin = useradmin;
	}

	/**
	 * @return username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username セットする username
	 */
	public void setUsername(String username) {
		this.username = setString(username);
	}

	/**
	 * @return userpassword
	 */
	public String getUserpassword() {
		return userpassword;
	}

	/**
	 * @param userpassword セットする userpassword
	 */
	public void setUserpassword(String userpassword) {
		this.userpassword = setString(userpassword);
	}

	/**
	 * @return create_date
	 */
	public int getCreate_date() {
		return create_date;
	}

	/**
	 * @param create_date セットする create_date
	 */
	public void setCreate_date(int create_date) {
		this.create_date = create_date;
	}

	/**
	 * @return create_time
	 */
	public int getCreate_time() {
		return create_time;
	}

	/**
	 * @param create_time セットする create_time
	 */
	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	/**
	 * @return update_date
	 */
	public int getUpdate_date() {
		return update_date;
	}

	/**
	 * @param update_date セットする update_date
	 */
	public void setUpdate_date(int update_date) {
		this.update_date = update_date;
	}

	/**
	 * @return update_time
	 */
	public int getUpdate_time() {
		return update_time;
	}

	/**
	 * @param update_time セットする update_time
	 */
	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	/**
	 * @return autoCookie
	 */
	public String getAutoCookie() {
		return autoCookie;
	}

	/**
	 * @param autoCookie セットする autoCookie
	 */
	public void setAutoCookie(String autoCookie) {
		// A null argument is stored as an empty string, so getAutoCookie does not return null
		// after this setter.
		this.autoCookie = autoCookie == null?"":autoCookie;
	}


	//全体設定用
	public void setBaseDir(String string) {
		baseDir = setString(string);
	}
	public String getBaseDir() {
		return baseDir;
	}


	/**
	 * Maps one row to a new DB_USER and appends it to read_data. Returns false if reading a column
	 * throws, and that exception is printed. A null rs adds nothing but still returns true.
	 */
	protected boolean setRecord2ReadData(ResultSet rs) throws SQLException {
		boolean result = false;
		try{
			if(rs!=null){
				// A new instance per row keeps each list entry independent; the object running the
				// query only holds the list, not the row values.
				DB_USER me=new DB_USER();
				me.initData();

				me.setUser_id(rs.getString("user_id"));

				me.setUsername(rs.getString("username"));
				me.setUserpassword(rs.getString("userpassword"));
				me.setUseradmin(rs.getInt("useradmin"));

				me.setCreate_date(rs.getInt("create_date"));
				me.setCreate_time(rs.getInt("create_time"));
				me.setUpdate_date(rs.getInt("update_date"));
				me.setUpdate_time(rs.getInt("update_time"));

				read_data.add(me);
			}
			result = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	protected void finish() {
	}
	/** DataBase Access Program* */

	/**
	 * ログイン処理用
	 *
	 * @param pUserID
	 *            ユーザID
	 * @param pPassWord
	 *            パスワード
	 * @return ユーザデータ　蔵入れ
	 */
	public DB_USER loginCheck(String pUserID, String pPassWord) {

		//SQL文を作成する。

		StringBuffer sql = new StringBuffer(100);
		sql.append("Select * from t_user ");
		sql.append(" Where user_id = ?");
		// The password is compared by the database in the WHERE clause rather than in Java; the
		// method returns the first row read when executeSQL reports success, and null otherwise.
		sql.append("   and userpassword  = ? ");

		//バインド変数
		List param = new ArrayList(2);
		param.add(pUserID);
		param.add(pPassWord);

		if(executeSQL(param,sql.toString())){
			return (DB_USER)read_data.get(0);
		}
		return null;
	}

	/**
	 * ログイン処理用
	 *
	 * @param pUserID
	 *            ユーザID
	 * @param pPassWord
	 *            パスワード
	 * @param isSecret
	 *            TRUE:暗号化をする FALSE:暗号化は行わない
	 * @return ユーザデータ　蔵入れ
	 */
	public DB_USER loginCheck(String pUserID, String pPassWord, boolean isSecret){
		String passWord = pPassWord;
		if(isSecret){
			// Encrypts the supplied password with SysConf before the lookup, so this path only
			// matches rows whose userpassword holds the value in that same encrypted form.
			passWord = SysConf.getPasswordEnCrypto(pPassWord);
		}
		return loginCheck(pUserID,passWord);
	}

	/**
	 * 全ユーザデータ取得用（主に表示用）
	 *
	 * @return ユーザデータ　蔵入れ
	 */
	public List getAllUserData() {

		//SQL文を作成する。

		StringBuffer sql = new StringBuffer(100);
		sql.append("Select * from t_user ");
		sql.append(" ORDER BY user_id");

		// No bind values are needed, so null is passed as the parameter list; when executeSQL
		// reports failure, null is returned instead of a list.
		if(executeSQL(null,sql.toString())){
			return getReadData();
		}
		return null;
	}

	/**
	 * ユーザ情報が存在するか
	 *
	 * @param pUserID
	 *            ユーザID
	 * @return true=存在する false=存在しない
	 */
	public boolean isLeaveData(String pUserID){
		//SQL文を作成する。

		StringBuffer sql = new StringBuffer(100);
		sql.append("Select COUNT(*) AS CNT from t_user ");
		sql.append(" Where user_id = ?");

		//バインド変数
		List param = new ArrayList(1);
		param.add(pUserID);
		// countSQL reads the CNT alias defined in the SELECT; any count above zero, including
		// duplicates, counts as present.
		int count = countSQL(param,sql.toString(),"CNT");
		return count>0;
	}


	/**
	 * 全ユーザ件数の取得
	 *
	 */
	public int getAllUserDataCount() {
		StringBuffer sql = new StringBuffer(100);
		sql.append("Select COUNT(*) AS CNT from t_user ");
		// Only users with useradmin 5 or 9 are counted; the paged getAllUserData uses the same
		// filter, so this count matches its page source.
		sql.append(" Where useradmin in (5,9)");

		//件数を返す
		int count = countSQL(null,sql.toString(),"CNT");
		return count;
	}

	/**
	 * ユーザデータの取得（一覧表示用）
	 *
	 */
	public boolean getAllUserData(int pStartRow, int pReadCount) {

		//SQL文を作成する。

		StringBuffer sql = new StringBuffer(100);
		sql.append("Select * from t_user ");
		sql.append(" Where useradmin in (5,9)");
		sql.append(" order by user_id ");

		//検索させる
		selectSQL(null,sql.toString(),200,pStartRow,pReadCount);

		return isRead;
	}

	/**
	 * ユーザデータの取得
	 *
	 * @param pUserID
	 *            ユーザID
	 * @return ユーザデータ　蔵入れ
	 */
	public boolean getUserData(String pUserID) {

		//SQL文を作成する。

		StringBuffer sql = new StringBuffer(100);
		sql.append("Select * from t_user ");
		sql.append(" Where user_id = ?");

		//バインド変数
		List param = new ArrayList(1);
		param.add(pUserID);

		executeSQL(param,sql.toString());
		// Returns the inherited isRead flag rather than the executeSQL result; the row itself, if
		// any, stays in read_data for the caller to read.
		return isRead;
	}

	/**
	 * ユーザデータの取得
	 *
	 * @param pUserID
	 *            ユーザID
	 * @return DB_USERデータ　蔵入れ
	 */
	public DB_USER getUserDataBean(String pUserID) {

		//SQL文を作成する。

		StringBuffer sql = new StringBuffer(100);
		sql.append("Select * from t_user ");
		sql.append(" Where user_id = ?");

		//バインド変数
		List param = new ArrayList(1);
		param.add(pUserID);

		if(executeSQL(param,sql.toString())){
			// Only the first row is taken; callers get null when executeSQL reports no success.
			return (DB_USER)read_data.get(0);
		}
		return null;
	}

	/**
	 * ユーザデータの更新,登録
	 *
	 */
	public boolean update(){
		boolean result = false;
		StringBuffer sql = new StringBuffer();
		List param = new ArrayList(10);
		try {
			// An existing user_id leads to UPDATE, otherwise INSERT; user_id itself appears only
			// in the WHERE clause, so it cannot be changed here.
			if(isLeaveData(getUser_id())){
				sql.append("UPDATE t_user set ");
				sql.append(" username     = ?");
				sql.append(",userpassword = ?");
				sql.append(",useradmin    = ?");
				sql.append(",update_date  = ?");
				sql.append(",update_time  = ?");
				sql.append(" WHERE user_id = ? ");
				param.add(getUsername());
				param.add(getUserpassword());
				param.add(new Integer(getUseradmin()));
				// Each timestamp comes from its own System.currentTimeMillis call, converted to an
				// int date or time by Utilitys.
				param.add(new Integer(Utilitys.getIntFormatDate4Date(new Timestamp(System.currentTimeMillis()))));
				param.add(new Integer(Utilitys.getIntFormatTime4Date(new Timestamp(System.currentTimeMillis()))));
				param.add(getUser_id());
			}else{
				sql.append("INSERT INTO t_user (");
				sql.append(" user_id");
				sql.append(",username");
				sql.append(",userpassword");
				sql.append(",useradmin");
				// On insert, create and update date and time are all set to the current moment, so
				// a new row starts with equal create and update stamps unless the clock moves
				// between the calls.
				sql.append(",create_date");
				sql.append(",create_time");
				sql.append(",update_date");
				sql.append(",update_time");
				sql.append(") VALUES (");
				sql.append(" ?");
				sql.append(",?");
				sql.append(",?");
				sql.append(",?");
				sql.append(",?");
				sql.append(",?");
				sql.append(",?");
				sql.append(",?");
				sql.append(")");
				param.add(getUser_id());
				param.add(getUsername());
				param.add(getUserpassword());
				param.add(new Integer(getUseradmin()));
				param.add(new Integer(Utilitys.getIntFormatDate4Date(new Timestamp(System.currentTimeMillis()))));
				param.add(new Integer(Utilitys.getIntFormatTime4Date(new Timestamp(System.currentTimeMillis()))));
				param.add(new Integer(Utilitys.getIntFormatDate4Date(new Timestamp(System.currentTimeMillis()))));
				param.add(new Integer(Utilitys.getIntFormatTime4Date(new Timestamp(System.currentTimeMillis()))));
			}

			result = executeSQL(param,sql.toString());
		} catch (Exception ex) {
			// Any exception during the existence check or the write is printed, and the method
			// returns false.
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * ユーザデータの削除
	 *
	 */
	public boolean delete(String pUserID){
		boolean result = false;
		StringBuffer sql = new StringBuffer();
		List param = new ArrayList(10);
		try {
			// A missing user skips the DELETE, so delete returns false both when the user is
			// absent and when executeSQL reports failure.
			if(isLeaveData(pUserID)){
				sql.append("DELETE FROM t_user ");
				sql.append(" WHERE user_id = ? ");
				param.add(pUserID);
				result = executeSQL(param,sql.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

}
