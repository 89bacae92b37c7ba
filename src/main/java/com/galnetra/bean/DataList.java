/*
 * Holds one page of query results for display: a header list, a column-name list and a list of
 * rows that are read back as DatabaseAccess. requestSetting and requestSettingJDBC count the
 * matching rows through DbCom, turn the requested page number into a start row, and load that
 * page's rows and column names into the bean. They then publish the paging numbers and the bean
 * itself as request attributes. addHead creates the header list when first needed, while the data
 * and column lists are replaced by their setters, so the count and indexed getters treat a missing
 * list as empty.
 */
package com.galnetra.bean;

import com.galnetra.db.DatabaseAccess;
import com.galnetra.db.DbCom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 複数レコードデータ保持用Bean
 */
public class DataList {

	/** DataList用ヘッダーリスト */
	private List head = null;

	/** DataList用データリスト */
	private List data = null;

	/** DataList用カラム名リスト */
	private List columnNameList = null;

	/**
	 * ヘッダーの件数取得
	 * 
	 * @return ヘッダー件数
	 */
	public int getHeadCount() {
		// A head list that was never created counts as zero entries, so getHead returns null for
		// every index.
		if (head != null) {
			return head.size();
		}
		return 0;
	}

	/**
	 * ヘッダーデータを取得する
	 * 
	 * @param pIdx インデックス
	 * @return 行データ
	 */
	public Object getHead(int pIdx) {
		// Out-of-range indexes, including negative ones, return null rather than throwing.
		if (pIdx < getHeadCount() && pIdx >= 0) {
			return head.get(pIdx);
		}
		return null;
	}

	/**
	 * ヘッダーデータを追加する
	 * 
	 * @param pObj 追加するオブジェクトデータ
	 */
	public void addHead(Object pObj) {
		if (head == null) {
			// The first addHead creates the list with room for 10; a later createHead call
			// replaces the list and drops any headers already added.
			createHead(10);
		}
		head.add(pObj);
	}

	/**
	 * ヘッダーデータを作成する
	 * 
	 * @param pCapacity キャパシティ
	 */
	public void createHead(int pCapacity) {
		head = new ArrayList(pCapacity);
	}


	// --------------------------------------------------------------------
	// カラム名取得

	/**
	 * カラム名をセットする
	 * 
	 * @param pColumnNames カラム名リスト
	 */
	public void setColumnNames(List pColumnNames) {
		this.columnNameList = pColumnNames;
	}

	/**
	 * カラム名をListとして取得する
	 * 
	 * @return カラム名リスト
	 */
	public List getColumnNames() {
		return this.columnNameList;
	}


	// --------------------------------------------------------------------
	// データ取得

	public Iterator dataIterator() {
		// Returns null, not an empty iterator, until setDatalist has been given a list, so callers
		// must check before iterating.
		if (data != null) {
			return data.iterator();
		}
		return null;
	}

	/**
	 * データ件数を取得する
	 * 
	 * @return データ件数
	 */
	public int getDataCount() {
		if (data != null) {
			return data.size();
		}
		return 0;
	}

	/**
	 * DataListから指定のデータを取得する
	 * 
	 * @param pIdx DataList中のインデックス
	 * @return DB_Accessデータ
	 */
	public DatabaseAccess getData(int pIdx) {
		// The cast assumes every row stored through setDatalist is a DatabaseAccess.
		if (pIdx < getDataCount() && pIdx >= 0) {
			return (DatabaseAccess) data.get(pIdx);
		}
		return null;
	}

	/**
	 * DataListを設定する
	 * 
	 * @param pDataList dataリスト
	 */
	public void setDatalist(List pDataList) {
		this.data = pDataList;
	}


	/**
	 * DataListに対し、データをセットする
	 * 
	 * @param request リクエストデータ
	 * @param pParam パラメータ
	 * @param pSQL SQL
	 * @param pWhere WHERE句
	 * @param pOrderBy ORDERBY句
	 * @param pNowPage パラメータ
	 * @param pIntSettingCount 件数
	 */
	public void requestSetting(HttpServletRequest request, List pParam,
					String pSQL, String pWhere, String pOrderBy,
					int pNowPage, int pIntSettingCount) {

		// 変数定義
		int count = 0;
		int maxpage = 0;
		// Ten rows per page unless the caller passes a positive count; zero or negative counts
		// keep 10.
		int setting_size = 10;
		int topRow = 1;
		int page = 0;

		//*****************************************************************************
		// 表示行数が1以上なら、設定した値で処理を行う。
		if(1 <= pIntSettingCount) {setting_size = pIntSettingCount;}
		//*****************************************************************************

		// WHERE句をつけて件数を取得する
		count = DbCom.countSQL(pParam,
							"SELECT COUNT(*) AS CNT " + pWhere, "CNT");

		// 確認コードが存在しない場合はカウントを1とする。
		if(!SysConf.isRegistration()) {count=1;}

		// カウント数から最大ページ数を取得
		maxpage = (count - 1) / setting_size + 1;

		// ページ数が不正な場合は最大ページ数に補正する
		page = (pNowPage > maxpage) ? maxpage : pNowPage;

		// TOPROWの処理
		topRow = (page - 1) * setting_size;
		// Example: 25 rows at 10 per page gives maxpage (25-1)/10+1 = 3, a requested page 5
		// becomes 3, and topRow is (3-1)*10 = 20, a zero-based offset. With 0 rows, (0-1)/10
		// truncates to 0, so maxpage is 1. A page of 0 or below is not raised by the page check,
		// so the negative offset it produces is clamped to 0 here.
		if (topRow < 0) {topRow = 0;}
		// Keeps the offset from going past the row count.
		if (topRow > count) {topRow = count;}

		// --------------------------------------------------------
		// データの取得
		setColumnNames (DbCom.getTableColums2Array(pParam, pSQL + pWhere));

		// MysQLのJDBCドライバを使う場合、特別扱い！
		if (DbCom.isMySQLConnectionDriver()) {
			// The count query is built as SELECT COUNT(*) AS CNT followed by pWhere, so pWhere
			// must carry the FROM clause as well as any conditions. MySQL's LIMIT offset,count
			// takes a zero-based offset, so topRow is used unchanged.
			String sql = pSQL + pWhere + " " + pOrderBy + " Limit " + topRow + "," + setting_size;
			setDatalist(DbCom.executeSelect(pParam, sql));
		} else {
			// selectSQLの開始行は1から数える
			setDatalist(DbCom.selectSQL(
					pParam, pSQL + pWhere + " " + pOrderBy, topRow + 1, setting_size));
		}

		// リクエストにデータをセットする
		request.setAttribute("nowpage", Integer.toString(page));
		// Attributes are stored as strings; page holds the corrected value, so it can differ from
		// pNowPage.
		request.setAttribute("toprow",  Integer.toString(topRow));
		request.setAttribute("count",   Integer.toString(count));
		request.setAttribute("maxpage", Integer.toString(maxpage));
		// リクエストにDataListをセットする
		request.setAttribute("datalist", this);
	}

	/**
	 * Same paging as requestSetting, except that topRow is one-based, the row query has no ORDER
	 * BY part, the count is never replaced through SysConf, and rows always come from
	 * DbCom.selectSQL.
	 */
	public void requestSettingJDBC(HttpServletRequest request, List pParam,
			String pSQL, String pWhere,
			int pNowPage, int pIntSettingCount) {

		// 変数定義
		int count = 0;
		int maxpage = 0;
		int setting_size = 10;
		int topRow = 1;
		int page = 0;

		//*****************************************************************************
		// 表示行数が1以上なら、設定した値で処理を行う。
		if(1 <= pIntSettingCount) {setting_size = pIntSettingCount;}
		//*****************************************************************************

		// WHERE句をつけて件数を取得する
		count = DbCom.countSQL(pParam,
				"SELECT COUNT(*) AS CNT " + pWhere, "CNT");

		// カウント数から最大ページ数を取得
		maxpage = (count - 1) / setting_size + 1;

		// ページ数が不正な場合は最大ページ数に補正する
		page = (pNowPage > maxpage) ? maxpage : pNowPage;

		// TOPROWの処理
		topRow = (page - 1) * setting_size + 1;
		// Example: page 2 at 10 rows per page gives topRow 11; a page of 0 or below would give 1
		// or less and is raised to 1.
		if (topRow < 1) {topRow = 1;}
		// When count is 0, this sets topRow to 0 even after the clamp to 1 above.
		if (topRow > count) {topRow = count;}

		// --------------------------------------------------------
		// データの取得
		setColumnNames (DbCom.getTableColums2Array(pParam, pSQL + pWhere));
		setDatalist(DbCom.selectSQL(pParam, pSQL + pWhere, topRow, setting_size));

		// リクエストにデータをセットする
		request.setAttribute("nowpage", Integer.toString(page));
		request.setAttribute("toprow",  Integer.toString(topRow));
		request.setAttribute("count",   Integer.toString(count));
		request.setAttribute("maxpage", Integer.toString(maxpage));
		// リクエストにDataListをセットする
		request.setAttribute("datalist", this);
	}
}
