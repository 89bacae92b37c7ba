/*
 * Serves the folder list and maintenance screens: every request enters doPost, which requires a
 * login user in the session, routes on "own" ("list" or "mnt") to doList or doMentenance, and then
 * forwards to /main.jsp with the chosen inner JSP stored in the "dispmode" attribute. The write
 * helpers updateData, deleteData and multiFolder check the session's "usedproject" (and, for
 * multiFolder, "usedversion") against the posted ids. Each returns a message string, where empty
 * means the change was made. makeList and filesMakeList build the SQL pieces for a paged list and
 * hand them to DataList. State kept under the gid and "ControlFolder" key lets a later return to
 * this servlet restore the folder list's search, sort and page.
 */
package com.galnetra.servlet;

import com.galnetra.bean.DataList;
import com.galnetra.bean.FileDataBean;
import com.galnetra.bean.SysConf;
import com.galnetra.database.DB_UPDATE;
import com.galnetra.database.DB_USER;
import com.galnetra.db.DatabaseAccess;
import com.galnetra.db.DbCom;
import com.galnetra.utils.HtmlParameters;
import com.galnetra.utils.Utilitys;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Per-servlet fields are set in init and read by every request, so the request path below keeps
 * its working data in locals, request attributes and the session.
 */
public class ControlFolder extends HttpServlet implements Servlet {

	/* <プログラムの説明> :  フォルダの更新、削除、登録をします。 */
	// ********************************
	// *            定数宣言                    *
	// ********************************
	private final String	LIST_JSP				= "list_folder.jsp";	// フォルダーリスト画面
	private final String	MTN_JSP 				= "mnt_folder.jsp";		// フォルダーメンテナンス画面
	/**
	 * doPost compares the result against this name and, when it matches, sets none of the folder
	 * list attributes.
	 */
	private final String	NEXT_AP_FILES_JSP		= "list_files.jsp";		// ファイルＪＳＰ
	/**
	 * Reached only from doList's "multifolder" action, and only when SysConf.isRegistration() is
	 * true.
	 */
	private final String	NEXT_AP_FOLDER_JSP		= "mnt_multifolder.jsp";// 一括フォルダメンテナンス

	/**
	 * Assigned once in init and used for every forward, including the login and error pages.
	 */
	ServletContext ctx = null;
	/**
	 * Replaced in init by the "C_ListCount" init parameter, which is null when that parameter is
	 * absent; makeList then falls back to 20 and filesMakeList to 30, because
	 * Integer.parseInt(null) throws.
	 */
	String C_ListCount = "30";

	// ********************************
	// *            初期化処理            *
	// ********************************
	@Override
	public void init(ServletConfig config) throws ServletException {
		// Lets HttpServlet keep the config, so the inherited config and context getters work.
		super.init(config);

		// No null check is made here; the parse in each list method handles a missing or
		// non-numeric value.
		C_ListCount = config.getInitParameter("C_ListCount");	// リスト表示数

		synchronized (this) {
			if (ctx == null) {
				ctx = config.getServletContext();
			}
		}
	}

	// *****************************************
	// *    ＧＥＴ処理                                    *
	// *****************************************
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST share one path, so actions may come from links as well as forms.
		doPost(request, response);
	}

	// *****************************************
	// *    ＰＯＳＴ処理                                    *
	// *****************************************
	@SuppressWarnings("rawtypes")
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// 文字コードの設定
		request.setCharacterEncoding("UTF-8");

		// *****************************************
		// *    セッション処理 (ログインユーザーチェック)    *
		// *****************************************
		HttpSession session = request.getSession(true);
		// The login bean is both the authentication check and the lock object used below.
		DB_USER bean = (DB_USER) session.getAttribute("loginuser");
		// Cleared at the start of every request here, so a folder stored by the "nextap" action
		// lasts only until this servlet is called again.
		session.removeAttribute("usedfolder");	// 更新画面で使用するフォルダ情報
		session.removeAttribute("usedfiles");	// 更新画面で使用するファイル一覧


		// A missing bean or one without a user id counts as an expired session: an empty bean is
		// stored and the login page is shown.
		if (bean==null || bean.getUser_id() == null) {
			// セッション切れ
			bean = new DB_USER();
			session.setAttribute("loginuser", bean);
			ctx.getRequestDispatcher("/login.jsp").forward(request, response);
			return;
		}

		// Requests that share this session's user bean run one at a time, so list state and
		// updates from the same user do not interleave.
		synchronized (bean) {

			try {
				// *****************************************
				// *    ＨＴＴＰパラメータ変換                     *
				// *****************************************
				HtmlParameters html = new HtmlParameters(request);

				// Stays the error page when "own" is neither "list" nor "mnt". Even then it is
				// shown inside /main.jsp through "dispmode".
				String res = "/error.jsp";	// 次の処理先
				String own = html.getString("own");
				String control = "ControlFolder";
				// Saved state for this gid means the user is coming back from the next screen, so
				// the request is treated as a plain list display. makeList then restores the saved
				// state.
				String gid = html.getCorrectnessGID(request);
				if (html.isExistsKeepControl(gid,control)) {
					own = "list";
				}

				// *****************************************
				// *    一覧画面                                        *
				// *****************************************
				if (own.equals("list")) {
					res = doList(html, request, response);
				}
				// *****************************************
				// *    メンテナンス画面                                *
				// *****************************************
				if (own.equals("mnt")) {
					res = doMentenance(html, request, response);
				}

				// fnc is passed through unchanged so the JSP and the next request keep the same
				// menu function.
				request.setAttribute("fnc",  html.getString("fnc"));

				// For the file list screen, the folder list's sort, search, paging and "list"
				// attributes are left unset.
				if (! res.equals(NEXT_AP_FILES_JSP)) {
					// makeList sets "sortkey" only when it restored saved state. This check keeps
					// those restored values from being overwritten by the raw request values.
					if (request.getAttribute("sortkey") == null) {
						request.setAttribute("sortkey",	 html.getString("sortkey"));		// ソートキー
						request.setAttribute("sortorder",html.getString("sortorder"));		// ソート順
						request.setAttribute("search",	 html.getString("search"));			// 検索キー
						// "searching" gets the current search text, so on the next request
						// makeList resets to page 1 only when the user has changed the search.
						request.setAttribute("searching",html.getString("search"));			// 前もっての検索キー
						request.setAttribute("nowpage",	 html.getString("nowpage"));		// ページ制御
					}
					// This is the posted "own" value, not the local copy that may have been forced
					// to "list" above.
					request.setAttribute("own",	html.getString("own"));

					// A list display always sets "list" to "list", so a form submitted from the
					// maintenance screen returns to the list after the action.
					if (own.equals("list")) {
						// -----------------------------------------------------------------------
						// 一覧画面からの表示は、初期表示と 因果関係を成立させるために、引き渡す。
						// -----------------------------------------------------------------------
						request.setAttribute("list", "list");
					} else {
						request.setAttribute("list", html.getString("list"));
					}
				}
				// main.jsp receives the inner screen to include through "dispmode", and its own
				// path through "reqdispach".
				request.setAttribute("dispmode", res);
				// 行先はメインへ
				res = "/main.jsp";
				request.setAttribute("reqdispach", res);
				// Forward
				RequestDispatcher reqJSP = ctx.getRequestDispatcher(res);
				reqJSP.forward(request, response);

			} catch (Exception ex) {
				// Any exception from routing, SQL building or forwarding is logged with its stack
				// trace, and the error page is shown directly without main.jsp.
				ctx.log(ex.getMessage(), ex);
				ctx.getRequestDispatcher("/error.jsp").forward(request, response);
			}
		}
	}


	// *****************************************************
	// *    リスト処理                                                     *
	// *    　リストの表示処理                      *
	// *    　リストボタンの処理                            *
	// *****************************************************
	private String doList(HtmlParameters html, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Stays null for list actions. It is set only when a form needs a record.
		DatabaseAccess data 	= null;							// 使用データ
		String res				= "/error.jsp";					// 次の処理先
		String message			= "";							// 返り値が存在

		String exe = html.getString("exe");

		// These actions only redisplay the list; paging, searching and sorting all happen inside
		// makeList. An exe value matched by no branch leaves res at "/error.jsp".
		if (exe.equals(""))			 { res = LIST_JSP; }								// リスト処理
		if (exe.equals("seqUp"))	 { res = LIST_JSP; }
		if (exe.equals("seqDown"))	 { res = LIST_JSP; }
		if (exe.equals("pagemove"))	 { res = LIST_JSP; }				// ページ移動
		if (exe.equals("search"))	 { res = LIST_JSP; }				// 検索
		if (exe.equals("sorting"))	 { res = LIST_JSP; }				// ソート

		// A new folder starts from an empty record on the maintenance screen.
		if (exe.equals("insert"))	{										// 追加処理
			data = getClearData();											// 画面クリア
			res = MTN_JSP;
		}
		// Loads the folder picked on the list by project_id, version_id and folder_id.
		if (exe.equals("read"))		{										// 詳細処理
			data = getReadData(request,html);							// データセット
			res = MTN_JSP;
		}
		// deleteData returns a refusal message or an empty string. Either way the list is rebuilt
		// and shown, with the message if there is one.
		if (exe.equals("delete"))	{										// 削除処理
			message = deleteData(request, html);						// 削除＋画面クリア
			res = LIST_JSP;
		}
		if (exe.equals("multifolder")) {

			// Without registration, the list is shown again with a message and the bulk screen is
			// never opened.
			if (SysConf.isRegistration()) {
				// 製品版では、一括フォルダーの表示をする。
				// 一括フォルダー画面へ
				res = NEXT_AP_FOLDER_JSP;
			} else {
				message = "【お試し版】では、一括フォルダ作成機能は使用できません。";
				res = LIST_JSP;

			}
		}
		// Opens the chosen folder's files: the folder row goes into the session as "usedfolder",
		// and the list state is saved under gid and "ControlFolder" for the return trip.
		if (exe.equals("nextap"))	{

			HttpSession session = request.getSession(true);
			data = getReadData(request, html);							// データセット
			session.setAttribute("usedfolder", data);		// 更新画面で使用するフォルダ情報
			// ★後続の処理へ 引き渡し情報をＣｏｎｔｒｏｌ保存
			String gid = html.getCorrectnessGID(request);
			String control = "ControlFolder";
			String search		= html.getString("search");			// 検索キー
			String searching	= html.getString("searching");		// 前もっての検索キー
			String sortkey		= html.getString("sortkey");		// ソートキー
			String sortorder	= html.getString("sortorder");		// ソート順
			// A missing or invalid page number is saved as page 1.
			int page			= html.getInt("nowpage", 1);		// ページ制御

			html.setKeepValue(gid,control,"search",search);
			html.setKeepValue(gid,control,"searching",searching);
			html.setKeepValue(gid,control,"sortkey",sortkey);
			html.setKeepValue(gid,control,"sortorder",sortorder);
			// The page is saved as an Integer so that makeList can read it back with getKeepInt.
			html.setKeepValue(gid,control,"nowpage",new Integer(page));
			// Only after this call are the values set above handed over with the request. doPost
			// and makeList look for them on the next request.
			html.remembersKeepValues(request);

			// The file list is chosen only when fnc equals SysConf.LIST_MENU_FOLDER_MNT; for any
			// other fnc, res keeps its default.
			if (html.getString("fnc").equals(SysConf.LIST_MENU_FOLDER_MNT)) {
				res = NEXT_AP_FILES_JSP;
			}
		}

		// exe is cleared once the list is built so the JSP sees no pending action.
		if (res.equals(LIST_JSP)) {
			makeList(request, html);
			exe = "";
		} else if (res.equals(NEXT_AP_FILES_JSP)) {
			// ファイルのリストを生成する。
			filesMakeList(request, html);
			exe = "";
		} else{
			// For the maintenance or bulk screen, only the page number is carried, so a later
			// return can reopen the same list page.
			request.setAttribute("nowpage",	html.getString("nowpage"));			// ページ制御
		}

		request.setAttribute("data",	data);
		request.setAttribute("message",	message);
		request.setAttribute("exe", exe);
		return res;
	}


	// ********************************************************************************
	// *    メンテナンス処理                                                                                     *
	// *    　メンテナンス画面の表示処理                                                     *
	// *    　-> 操作区分  list の意味は、list画面遷移。 *
	// ********************************************************************************
	private String doMentenance(HtmlParameters html, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		DatabaseAccess data 	= null;							// 使用データ
		String res				= "/error.jsp";					// 次の処理先
		String message			= "";							// 返り値が存在

		// "list" equal to "list" means the form came from the list flow, and the user goes back to
		// the list after the action. Any other value keeps the user on the maintenance screen.
		String list = html.getString("list");
		String exe = html.getString("exe");

		if (list.equals("list")) {
			// 更新処理
			// **************
			// * 追加処理         *
			// **************
			if (exe.equals("insert")) {
				// On a refusal, the form is refilled from the posted parameters so the user's
				// input is shown again with the message.
				message = updateData(request, html);
				if (! message.equals("")) {
					// メッセージあり 内容チェックNG
					data = new DatabaseAccess();
					data.setHashMap4HtmlParameters(html.getHtmlParametersMap());
					res = MTN_JSP;
				} else {
					// 一覧画面へ
					res = LIST_JSP;
				}
			}
			// **************
			// * 更新処理         *
			// **************
			if (exe.equals("update")){
				// An update in the list flow always returns to the list, with the refusal message
				// if there is one.
				message = updateData(request, html);						// 更新＋画面再読込
				res = LIST_JSP;
			}
			// **************
			// * 削除処理         *
			// **************
			if (exe.equals("delete")) {
				message = deleteData(request, html);						// 削除＋画面クリア
				res = LIST_JSP;
			}
			// **********************
			// * 一括フォルダ処理 *
			// **********************
			if (exe.equals("multifolder")) {
				// On a refusal, the screen is redrawn from getReadData, which looks up the posted
				// project, version and folder ids.
				message = multiFolder(request, html);						// 一括フォルダ作成
				if (! message.equals("")) {
					// メッセージありの為、再表示
					data = getReadData(request, html);					// データセット
					res = MTN_JSP;
				} else {
					res = LIST_JSP;
				}
			}
			// With no action, the list is simply shown.
			if (exe.equals("")) { res = LIST_JSP; }							// リスト処理
		} else {

			res = MTN_JSP;
			// An empty exe counts as a read, and exe is normalized to "read" for the JSP.
			if (exe.equals("") || exe.equals("read")) {
				data = getReadData(request, html);							// データセット
				exe = "read";
			} else if (exe.equals("update")) {
				// After updating, the row is read back so the screen shows the stored values. An
				// empty message is replaced by a success notice.
				message = updateData(request, html);							// 更新＋再表示
				data = getReadData(request, html);							// データセット
				exe = "read";
				if (message.equals("")) {
					message = "正常に更新しました。";
				}
			} else {
				// Any other action returns the maintenance screen at once, without setting data,
				// message or exe.
				return res;
			}
		}

		if (res.equals(LIST_JSP)) {
			makeList(request, html);

			exe = "";
		}
		request.setAttribute("data",	data);
		request.setAttribute("message",	message);
		request.setAttribute("exe", exe);

		return res;
	}

	// *****************************************
	// *    初期画面の生成                                *
	// *****************************************
	private DatabaseAccess getClearData() {
		// An empty record gives the insert form blank fields.
		return new DatabaseAccess();
	}

	// *****************************************
	// *    データ取得                                     *
	// *****************************************
	private DatabaseAccess getReadData(HttpServletRequest request,HtmlParameters html) {
		// Looks up a single folder row. It returns whatever DbCom.executeSelectFirst gives for the
		// query, which may be no row at all.
		DatabaseAccess data = null;
		List paramList = null;					// パラメータの配列
		String in_project_id = html.getString("project_id");
		String in_version_id = html.getString("version_id");
		String in_folder_id = html.getString("folder_id");
		String sql 		= "";
		String where 	= "";

		// The three user joins add display names for the assigned user, the creator and the last
		// updater. Because they are outer joins, the folder row is still returned when a user row
		// is missing.
		sql = "SELECT f.* ";
		sql +="     , u.username ";
		sql +="     , uc.username as createuser_name";
		sql +="     , uu.username as updateuser_name";
		where = " FROM t_folder f ";
		where += " LEFT OUTER JOIN t_user u ON f.user_id = u.user_id ";
		where += " LEFT OUTER JOIN t_user uc ON f.createuser_id = uc.user_id ";
		where += " LEFT OUTER JOIN t_user uu ON f.updateuser_id = uu.user_id ";
		where += " WHERE f.project_id = ? ";
		where += "   AND f.version_id = ? ";
		where += "   AND f.folder_id  = ? ";

		// Parameters go in the same order as the three placeholders: project, version, folder.
		paramList = DbCom.parameter();
		paramList.add(in_project_id);
		paramList.add(in_version_id);
		paramList.add(in_folder_id);

		data = DbCom.executeSelectFirst(paramList, sql + where);

		return data;
	}

	// *****************************************
	// *    データ削除                                     *
	// *****************************************
	private String deleteData(HttpServletRequest request, HtmlParameters html) {
		List paramList = null;							// パラメータの配列
		String sql 		= "";
		String where 	= "";

		String in_key01			= html.getString("project_id");		// プロジェクト番号
		String in_key02			= html.getString("version_id");		// バージョン番号
		String in_key03			= html.getString("folder_id");		// フォルダー番号

		HttpSession session 	= request.getSession(true);
		DB_USER bean 			= (DB_USER) session.getAttribute("loginuser");
		// The project chosen earlier in the session must match the project being changed.
		DatabaseAccess project  = (DatabaseAccess) session.getAttribute("usedproject");

		DatabaseAccess data = null;										// トランザクションデータ
		String mes = "";

		// ****************************
		// **  プロジェクトの整合チェック        *
		// ****************************
		if (project == null || ! in_key01.equals(project.getString("project_id"))) {
			// The request is refused when no project is in the session or the posted project_id is
			// a different one.
			mes = "プロジェクト情報が一致しません。";
			return mes;
		}

		// ****************************
		// **  フォルダーの登録数      *
		// ****************************
		sql = "Select COUNT(*) AS CNT ";
		where = " from t_folder ";
		where += " Where project_id = ? ";
		where += "  AND version_id = ? ";
		where += "  AND folder_id  = ?";

		paramList = DbCom.parameter();
		paramList.add(in_key01);
		paramList.add(in_key02);
		paramList.add(in_key03);
		// This counts the matching folder rows, despite the variable's name.
		int project_cnt =DbCom.countSQL(paramList, sql + where, "CNT");

		// The permission and creator checks run only when the folder row exists. With a count of
		// 0, the code goes straight on to the file check and the delete.
		if (project_cnt > 0) {

			// ****************************
			// **  フォルダ権限チェック      *
			// ****************************
			if (project.getInt("is_folder") != 1) {
				mes = "あなたには、削除の権限がありません。";
				return mes;
			}
			// ****************************
			// **  登録者の確認をする   *
			// ****************************

			// フォルダー情報の取得
			sql = "Select * ";
			// Reuses the count query's FROM and WHERE text and its three parameters, with only the
			// select list replaced.
			data = DbCom.executeSelectFirst(paramList, sql + where);

			// Only the user who created the folder may delete it.
			if (! data.getString("createuser_id").equals(bean.getUser_id())) {
				mes = "フォルダー「" + in_key03 + "」の登録者でないので削除できません。";
				return mes;
			}

		}

		// ****************************
		// **  ファイルの登録数chk   *
		// ****************************
		sql = "SELECT COUNT(*) AS CNT FROM t_file WHERE project_id = ? AND version_id = ? AND folder_id = ?";
		// The same parameter list is cleared and refilled with the same three keys. The DELETE
		// below also uses this list.
		paramList.clear();
		paramList.add(in_key01);
		paramList.add(in_key02);
		paramList.add(in_key03);
		// A folder cannot be deleted while any t_file row still points at it.
		if (DbCom.countSQL(paramList, sql, "CNT") != 0) {
			mes = "削除されていないファイルが存在します。";
			mes += "このフォルダー「" + in_key03 + "」は削除することはできません。";
			return mes;
		}

		// ****************************
		// **  削除処理してみよう                *
		// ****************************
		sql = "Delete From t_folder WHERE project_id = ? AND version_id = ? AND folder_id = ?";
		// Deletes using the parameter list left over from the file count, which holds project,
		// version and folder in that order.
		DbCom.executeSQL(paramList, sql);

		// -----------------------------------------------------------
		// フォルダーのディレクトリ削除処理
		// -----------------------------------------------------------
		File dir = FileDataBean.getFileDirectory(in_key01, in_key02, in_key03);
		// The folder's directory on disk is removed only after its row is deleted. File.delete
		// removes a directory only when the directory is empty.
		if ( dir.isDirectory() ) {
			dir.delete();
		}

		// As after the other changes in this class, DB_UPDATE.updateDate4Version is called with
		// the project, version and acting user.
		DB_UPDATE.updateDate4Version(in_key01, in_key02,bean.getUser_id());


		return mes;
	}

	// *****************************************
	// *    データ更新                                     *
	// *****************************************
	@SuppressWarnings("deprecation")
	private String updateData(HttpServletRequest request,HtmlParameters html) {
		List paramList = null;							// パラメータの配列
		String sql 		= "";
		String where 	= "";

		HttpSession session 	= request.getSession(true);
		DB_USER bean 			= (DB_USER) session.getAttribute("loginuser");
		DatabaseAccess project  = (DatabaseAccess) session.getAttribute("usedproject");
		@SuppressWarnings("unused")
		DatabaseAccess version  = (DatabaseAccess)session.getAttribute("usedversion");

		String	mes 				= "";								// 返り値
		String	in_project_id 		= html.getString("project_id");		// プロジェクト番号
		String	in_version_id		= html.getString("version_id");		// バージョン番号
		String	in_folder_id 		= html.getString("folder_id");		// フォルダ番号
		// select_id picks the user the folder is assigned to. Empty means the logged-in user.
		String	in_user_id			= html.getString("select_id");		// リクエストされたユーザーＩＤ

		DB_USER         user 	    = null;		// 使用ユーザー
		DatabaseAccess  data        = null;		// トランザクションデータ



		boolean isMeLive = false;										// 自分のレコードかどうか

		// ****************************
		// **  ユーザー指定がない場合、本人     *
		// ****************************
		if (in_user_id.length() == 0) {
			in_user_id = bean.getUser_id();
		}

		// -----------------------------------------------------------------------
		// フォルダ番号未指定の追加時は、システム日付にて付番する。
		// -----------------------------------------------------------------------
		if (in_folder_id.length() == 0 && html.getString("exe").equals("insert")) {
			// システム日付(8桁)＋時刻(6桁)＋"01" からフォルダ番号を生成
			in_folder_id = Utilitys.customFormat("00000000",Utilitys.getIntFormatDate4NowDate());
			// The generated id is 16 characters: 8 for the date, 6 for the time, then "01". Two
			// inserts in the same second get the same id, and the second one is refused by the
			// duplicate check below.
			in_folder_id += Utilitys.customFormat("000000",Utilitys.getIntFormatTime4NowDate());
			in_folder_id += "01";
		}

		// ****************************
		// **  登録数chk                           *
		// ****************************
		sql = "Select COUNT(*) AS CNT ";
		where = " from t_folder ";
		where += " Where project_id = ? ";
		where += " AND version_id = ? ";
		where += " AND folder_id  = ?";

		paramList = DbCom.parameter();
		paramList.add(in_project_id);
		paramList.add(in_version_id);
		paramList.add(in_folder_id);
		// The count is taken before the permission checks but used only after them. It decides
		// between UPDATE and INSERT.
		int project_cnt =DbCom.countSQL(paramList, sql + where, "CNT");

		// ****************************
		// **  フォルダ権限チェック                  *
		// ****************************
		if (project == null || ! in_project_id.equals(project.getString("project_id"))) {
			// The request is refused when no project is in the session or the posted project
			// differs from it.
			mes = "プロジェクト情報が一致しません。";
			return mes;
		}
		// Both insert and update need is_folder equal to 1 on the session project.
		if (project.getInt("is_folder") != 1) {
			mes = "あなたには、更新の権限がありません。";
			return mes;
		}

		// An existing row means an update, unless the action is an insert.
		if (project_cnt > 0) {
			// ****************************
			// **  登録チェック                        *
			// ****************************
			if (html.getString("exe").equals("insert")) {
				// An insert is refused when the id, whether posted or generated, is already
				// present.
				mes = "このフォルダーコード「" + in_folder_id + "」はすでに登録済みです。";
				return mes;
			}

			// ****************************
			// **  フォルダー情報の取得                        *
			// ****************************
			sql = "Select * ";
			// Loads the existing row with the same WHERE clause and parameters as the count.
			data = DbCom.executeSelectFirst(paramList, sql + where);

			// The empty branch is the pass case: the assigned user or the creator may update.
			// Anyone else is refused.
			if (data.getString("user_id").equals(bean.getUser_id()) ||
				data.getString("createuser_id").equals(bean.getUser_id())) {
			} else {
				mes = "フォルダー「" + in_folder_id + "」の登録者・管理者でないので更新できません。";
				return mes;
				}

			// An update resets status to "0" and stamps the update date, time and user. The create
			// columns are left untouched.
			sql = "UPDATE t_folder SET ";
			sql += " user_id       = ?";
			sql += ",foldername    = ?";
			sql += ",comment       = ?";
			sql += ",status        = ?";
			sql += ",update_date   = ?";
			sql += ",update_time   = ?";
			sql += ",updateuser_id = ?";

			sql += " WHERE project_id = ?";
			sql += "   AND version_id = ?";
			sql += "   AND folder_id  = ?";

			// A new list is built because the order changes: the seven SET values come first, then
			// the three WHERE keys.
			paramList = DbCom.parameter();
			paramList.add(in_user_id);
			paramList.add(html.getString("foldername"));
			paramList.add(html.getString("comment"));

			paramList.add("0"); // 状態
			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));		// シテム日付のセット
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));		// シテム時間のセット
			paramList.add(bean.getUser_id());

			paramList.add(in_project_id);
			paramList.add(in_version_id);
			paramList.add(in_folder_id);

		} else {
			// The insert fills 13 columns. Parameters must follow the column order, with the
			// create and update stamps both set to the current time and user.
			sql = "INSERT INTO t_folder (";
			sql += " project_id  ";
			sql += ",version_id  ";
			sql += ",folder_id  ";
			sql += ",user_id  ";
			sql += ",foldername";
			sql += ",comment";
			sql += ",status";
			sql += ",create_date";
			sql += ",create_time";
			sql += ",createuser_id";
			sql += ",update_date";
			sql += ",update_time";
			sql += ",updateuser_id";
			sql += ") VALUES (";
			sql += " ?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ")";

			paramList = DbCom.parameter();
			paramList.add(in_project_id);
			paramList.add(in_version_id);
			paramList.add(in_folder_id);
			paramList.add(in_user_id);
			paramList.add(html.getString("foldername"));
			paramList.add(html.getString("comment"));

			paramList.add("0"); // 状態
			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));		// シテム日付のセット
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));		// シテム時間のセット
			paramList.add(bean.getUser_id());

			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));		// シテム日付のセット
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));		// シテム時間のセット
			paramList.add(bean.getUser_id());
		}
		// Runs whichever statement was built above. An empty mes at this point tells the caller
		// the change was made.
		DbCom.executeSQL(paramList, sql);
		// Called only on success; every refusal has returned before this line.
		DB_UPDATE.updateDate4Version(in_project_id, in_version_id,bean.getUser_id());


		return mes;
	}

	// *****************************************
	// *    一括フォルダの追加処理                    *
	// *****************************************
	private String multiFolder(HttpServletRequest request,HtmlParameters html) {

		// multiFolder creates one folder for each filled row of the bulk form and skips rows with
		// a blank name.
		HttpSession 	session = request.getSession(true);										// セッションの取得
		DB_USER       	bean    = (DB_USER) session.getAttribute("loginuser");					// アクセス者
		DatabaseAccess	project = (DatabaseAccess) session.getAttribute("usedproject");			// プロジェクト
		DatabaseAccess	version = (DatabaseAccess) session.getAttribute("usedversion");		// バージョン

		List 	paramList = null;
		String 	sql 		= "";
		String 	where 	= "";

		String mes = "";
		html.getString("exe");

		// ****************************
		// **  フォルダ権限チェック                  *
		// ****************************
		if (project != null && project.getInt("is_folder") != 1) {
			// The permission check is skipped when there is no project in the session. That case
			// is refused by the project check that follows.
			mes = "フォルダ作成の権限がありません。";
			return mes;
		}

		String in_project_id 	= html.getString("project_id");			// プロジェクト番号
		String in_version_id 	= html.getString("version_id");			// バージョン番号
		// The acting user is both the assigned user and the creator of every new folder.
		String in_user_id		= bean.getUser_id();					// 操作ユーザー番号

		// ****************************
		// **  プロジェクト・バージョンの整合チェック        *
		// ****************************
		if (project == null) {
			// セッション切れ
			mes = "プロジェクト情報が一致しません。";
			return mes;
		}
		if (! in_project_id.equals(project.getString("project_id"))) {
			mes = "プロジェクト情報が一致しません。";
			return mes;
		}
		// A bulk create also requires the session's version to match the posted version_id.
		if (version == null) {
			// セッション切れ
			mes = "バージョン情報が一致しません。";
			return mes;
		}
		if (! in_version_id.equals(version.getString("version_id"))) {
			mes = "バージョン情報が一致しません。";
			return mes;
		}

		// フォルダ数
		int in_count = html.getInt("count");

		// Row fields are numbered from 01. For example, count 3 reads folder_id01, foldername01
		// and comment01 through the same names ending in 03.
		for (int i = 0; i < in_count; i++) {

			String strCount = Utilitys.customFormat("00", i + 1);
			// フォルダーコード
			String in_folder_id = html.getString("folder_id" + strCount);
			// Any posted folder id is replaced by a generated one below.
			String in_foldername 		= html.getString("foldername" + strCount);
			String in_comment 		= html.getString("comment" + strCount);

			// A row with a blank name is skipped and creates nothing.
			if (in_foldername.length() == 0) {
				continue;
			}

			int count = 0;
			// Builds date + time + the two-digit 0-based row index, so row 1 ends in "00" and row
			// 2 in "01". If the id is already taken, the loop queries again, and a new id appears
			// only once the date or time has moved on.
			do {
				// 重複しないフォルダ番号をシステム日付・時刻から生成する
				in_folder_id = Utilitys.customFormat("00000000",Utilitys.getIntFormatDate4NowDate());
				in_folder_id += Utilitys.customFormat("000000",Utilitys.getIntFormatTime4NowDate());
				in_folder_id += Utilitys.customFormat("00", i);

				sql = "Select Count(*) AS CNT ";
				where = " from t_folder ";
				where += " Where project_id = ?";
				where += "   AND version_id = ?";
				where += "   AND folder_id  = ?";

				paramList = DbCom.parameter();
				paramList.add(in_project_id);
				paramList.add(in_version_id);
				paramList.add(in_folder_id);

				// Zero matches ends the loop, and the id is used for the insert.
				count = DbCom.countSQL(paramList, sql + where, "CNT");
			} while(count !=0);

			// This is the same 13-column insert as in updateData, with the name and comment taken
			// from the current row.
			sql = "INSERT INTO t_folder (";
			sql += " project_id  ";
			sql += ",version_id  ";
			sql += ",folder_id  ";
			sql += ",user_id  ";
			sql += ",foldername";
			sql += ",comment";
			sql += ",status";
			sql += ",create_date";
			sql += ",create_time";
			sql += ",createuser_id";
			sql += ",update_date";
			sql += ",update_time";
			sql += ",updateuser_id";
			sql += ") VALUES (";
			sql += " ?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ",?";
			sql += ")";

			paramList = DbCom.parameter();
			paramList.add(in_project_id);
			paramList.add(in_version_id);
			paramList.add(in_folder_id);
			paramList.add(in_user_id);
			paramList.add(in_foldername);
			paramList.add(in_comment);

			paramList.add("0"); // 状態
			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));		// シテム日付のセット
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));		// システム時間のセット
			paramList.add(bean.getUser_id());

			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));		// シテム日付のセット
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));		// システム時間のセット
			paramList.add(bean.getUser_id());

			// Each row is inserted by its own call.
			DbCom.executeSQL(paramList, sql);
		}

		// This runs once after the loop, even when every row was skipped.
		DB_UPDATE.updateDate4Version(in_project_id, in_version_id,bean.getUser_id());

		return mes;
	}

	// *****************************************
	// *    リスト作成                                     *
	// * 　リスト作成後に,dispmodeの設定なし                 *
	// *****************************************
	@SuppressWarnings("rawtypes")
	private void makeList(HttpServletRequest request, HtmlParameters html) {
		HttpSession session = request.getSession(true);
		@SuppressWarnings("unused")
		DB_USER bean = (DB_USER) session.getAttribute("loginuser");

		List paramList = null;									// パラメータ配列

		// Used only until the list size setting is parsed further down.
		int setting_size = 20;									// リストのエリア数
		String search		= html.getString("search");			// 検索キー
		String searching	= html.getString("searching");		// 前もっての検索キー
		String sortkey		= html.getString("sortkey");		// ソートキー
		String sortorder	= html.getString("sortorder");		// ソート順
		// Without a valid nowpage, the first page is shown.
		int page = html.getInt4Default("nowpage", 1);

		// A changed search term starts from page 1. For example, search "abc" with searching "ab"
		// gives page 1 whatever nowpage was.
		if (! search.equals(searching)) {
			page = 1;								// 検索条件がだわった場合はページ戻し
		}

		String control = "ControlFolder";
		// リストの再表示 (保存済みの検索・ソート・ページ情報を復元)
		String gid = html.getCorrectnessGID(request);
		// Saved state from the "nextap" action replaces the request's values. It is also written
		// into request attributes, which makes doPost skip its own copy of those values.
		if (html.isExistsKeepControl(gid,control)) {
			search		= html.getKeepString(gid,control,"search");
			searching	= html.getKeepString(gid,control,"searching");
			sortkey		= html.getKeepString(gid,control,"sortkey");
			sortorder	= html.getKeepString(gid,control,"sortorder");
			page		= html.getKeepInt(gid,control,"nowpage",1);
			request.setAttribute("sortkey",	 sortkey							// ソートキー
					);
			request.setAttribute("sortorder",sortorder							// ソート順
					);
			request.setAttribute("search",	 search								// 検索キー
					);
			request.setAttribute("searching",search								// 検索キー
					);
			request.setAttribute("nowpage",	 String.valueOf(page)				// 現在ページ
					);
			// The saved state is removed after it is read, so the restore happens on one return
			// only.
			html.removeNowControlBean(gid,control);

			html.remembersKeepValues(request);
			html.removeNowControlBean(gid,"ControlFolder");
		}

		// The sort key is put into ORDER BY as text, so it falls back to folder_id unless it names
		// a t_folder column.
		if (sortkey.equals("")) {
			sortkey = "folder_id";
		} else if (!DbCom.isExistsColumnsInTable(sortkey, "t_folder")) {
			sortkey = "folder_id";
		}

		// Only "asc" or "desc", in any case, or empty is kept. Anything else becomes empty, which
		// uses the database's default order.
		if (!sortorder.equals("") && !sortorder.toLowerCase().equals("desc") && !sortorder.toLowerCase().equals("asc")) {
			sortorder = "";
		}


		// Full-width spaces become ASCII spaces before splitting, so either kind separates search
		// terms.
		List searchList = Utilitys.list4StringWithString((new String(search)).replace('　', ' '),  " ");
		// データリスト設定
		DataList datalist = new DataList();

		String sql = "";
		String where = "";
		String orderby = "";

		String in_project_id = html.getString("project_id");
		String in_version_id = html.getString("version_id");

		sql = "SELECT f.* ";
		sql += ", u.username ";

		where = " FROM t_folder f ";
		where += " LEFT OUTER JOIN t_user u ";
		where += "    ON f.user_id = u.user_id ";

		paramList = DbCom.parameter();

		// For example, terms a and b give WHERE ((f.foldername like ? AND f.foldername like ?) OR
		// (f.comment like ? AND f.comment like ?)) AND project_id = ?, with parameters %a%, %b%,
		// %a%, %b% and then the project id.
		if (searchList.size() > 0) {
			// -----------------
			// 一覧条件 (検索)	   (init:プロジェクトIDで条件)
			// -----------------
			where += " WHERE ((f.foldername like ?";
			paramList.add("%" + searchList.get(0) + "%");

			for (int i =1; i <searchList.size(); i++) {
				where += " AND f.foldername like ?";
				paramList.add("%" + searchList.get(i) + "%");
			}
			where += ") OR (f.comment like ? ";
			paramList.add("%" + searchList.get(0) + "%");

			for (int i =1; i <searchList.size(); i++) {
				where += " AND f.comment like ?";
				paramList.add("%" + searchList.get(i) + "%");
			}
			where += "))";

			where += " AND project_id = ?";
			paramList.add(in_project_id);

		} else {
			// -----------------
			// 一覧条件 (初期)
			// -----------------
			// 表示するプロジェクトIDからフォルダを取得
			where += " WHERE f.project_id = ?";
			// Without search terms, the list is limited only by project and version.
			paramList.add(in_project_id);
		}
		// バージョン
		where += " AND f.version_id = ?";
		// The version filter is added in both cases, so its parameter always comes last.
		paramList.add(in_version_id);

		// For example, sortkey update_date with desc gives " ORDER BY f.update_date
		// desc,f.update_time desc, f.project_id, f.version_id".
		orderby += " ORDER BY f." + sortkey + " " + sortorder;

		// 日付、時間が入ったら時間もソートに追加する。
		if (sortkey.toLowerCase().equals("create_date")) {
			orderby += ",f.create_time " + sortorder;
		}
		if (sortkey.toLowerCase().equals("update_date")) {
			orderby += ",f.update_time " + sortorder;
		}

		// ソートキーの補完
		if (orderby.indexOf("project_id") == -1) {
			// The check is a substring search of the clause built so far. The key columns are
			// appended only when that text does not already contain them.
			orderby += ", f.project_id";
		}
		if (orderby.indexOf("version_id") == -1) {
			// バージョンIDを追加
			orderby += ", f.version_id";
		}

		// 表示件数の取得
		try {
			// A null or non-numeric setting leaves 20 rows per page.
			setting_size = Integer.parseInt(C_ListCount);
		} catch (Exception ex) {
			setting_size = 20;
		}
		// Without registration, the page size is 5 rows whatever the setting says.
		if (! SysConf.isRegistration()) {
			// お試し版は表示件数を制限する。
			setting_size = 5;
		}

		// DataList receives the select list, FROM/WHERE text, ordering, page and size separately,
		// and uses them to fill the request for the JSP.
		datalist.requestSetting(request, paramList, sql, where, orderby, page, setting_size);
	}

	// *****************************************
	// *    ファイルリスト作成                                     *
	// *****************************************
	@SuppressWarnings("rawtypes")
	private void filesMakeList(HttpServletRequest request, HtmlParameters html) {
		List paramList = null;									// パラメータ配列

		// Used when the list size setting is missing or not a number.
		int setting_size = 30;									// リストのエリア数

		// The file list always opens at its first page.
		int page = 1;

		// データリスト設定
		DataList datalist = new DataList();

		String sql = "";
		String where = "";
		String orderby = "";

		// The same three user joins as getReadData add the assigned user, creator and updater
		// names for each file.
		sql = "SELECT f.* ";
		sql +="     , u.username ";
		sql +="     , uc.username as createuser_name";
		sql +="     , uu.username as updateuser_name";


		where = " FROM t_file f ";
		where += " LEFT OUTER JOIN t_user u ON f.user_id = u.user_id ";
		where += " LEFT OUTER JOIN t_user uc ON f.createuser_id = uc.user_id ";
		where += " LEFT OUTER JOIN t_user uu ON f.updateuser_id = uu.user_id ";

		where += " WHERE f.project_id = ? ";
		where += "   AND f.version_id = ? ";
		where += "   AND f.folder_id  = ? ";
		where += "   AND f.history    = 0 ";

		// The order is fixed: the screen passes no sort key here.
		orderby = " ORDER BY project_id , version_id , folder_id , history ";

		paramList = DbCom.parameter();
		// The three parameters match the project, version and folder placeholders in order.
		paramList.add(html.getString("project_id"));
		paramList.add(html.getString("version_id"));
		paramList.add(html.getString("folder_id"));

		// 表示件数の取得
		try {
			// This shares the C_ListCount setting with makeList but falls back to 30 instead of
			// 20.
			setting_size = Integer.parseInt(C_ListCount);
		} catch (Exception ex) {
			setting_size = 30;
		}
		if (! SysConf.isRegistration()) {
			// お試し版は表示件数を制限する。
			setting_size = 5;
		}

		// Unlike makeList, nothing is restored or reset here; paging and sorting are always the
		// defaults above.
		datalist.requestSetting(request, paramList, sql, where, orderby, page, setting_size);

	}
}
