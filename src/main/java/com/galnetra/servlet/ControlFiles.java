/*
 * Serves the file screens of a project, version and folder: listing, reading, creating, editing,
 * locking, unlocking, deleting and bulk uploading rows of t_file. Each request enters doPost,
 * which checks the login bean in the session and then hands off to doList or doMentenance
 * according to the "own" parameter. Those handlers run the SQL helpers below, put data, message
 * and exe on the request, and return the inner JSP name, which doPost places in "dispmode" before
 * forwarding to /main.jsp. A file's current row has history 0 and older rows have larger numbers.
 * Status 0 is treated as normal, 1 as locked and 9 as provisionally deleted. Permissions come from
 * the session beans usedproject and usedversion, through is_file, is_upload and their user_id
 * values.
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
import com.galnetra.utils.HttpUpload;
import com.galnetra.utils.Utilitys;

import java.io.File;
import java.io.IOException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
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
 * 
 *           <p>
 *           ファイルの一覧表示・登録・更新・削除を制御します。<br>
 *           登録版では、ファイルの一括登録を行うことができます。<br>
 *           その場合、ファイル名は、画面上で指定されたものを使用し、<br>
 *           指定が無ければアップロードしたファイルの名称を使用します。
 *           </p>
 */
public class ControlFiles extends HttpServlet implements Servlet {
	/**
	 * Inner page names that the handlers return; on the normal path doPost puts the chosen one in
	 * "dispmode" and always forwards to /main.jsp.
	 */
	private final String LIST_JSP   = "list_files.jsp";
	private final String MTN_JSP    = "mnt_files.jsp";
	private final String NEXT_AP_UPLOAD_JSP = "mnt_multiupload.jsp";

	/**
	 * Set once in init and used for every forward and for logging.
	 */
	ServletContext ctx = null;
	/**
	 * Page size as text; init replaces it with the init parameter, which the servlet API returns
	 * as null when not configured, and makeList and filesMakeList fall back to 20 or 30 when it
	 * cannot be parsed.
	 */
	String C_ListCount = "30";

	/**
	 * このサーバレットの初期処理をします。 ServletContextを読み込みます。
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Replaces the "30" default, possibly with null; the parse at each use site absorbs a bad
		// or missing value.
		C_ListCount = config.getInitParameter("C_ListCount");

		// Only the first init stores the context; a later call keeps the one already set.
		synchronized (this) {
			if (ctx == null) {
				ctx = config.getServletContext();
			}
		}
	}

	/**
	 * doPostメソッドを呼びます。
	 */
	protected void doGet(	HttpServletRequest  request,
					        HttpServletResponse response)
	    throws ServletException, IOException {
		// GET and POST share one path, so links with query strings behave like form posts.
		doPost(request, response);
	}

	/**
	 * <p>
	 * セッション情報,HTTPパラメータを取得しJSPに渡します。<br>
	 * 　1.セッション情報を取得します。ログインチェックのためDB_USERのインスタンスをbeanに設定します。<br>
	 * 　 取得出来ない場合はログインJSPへフォワードします。<br>
	 * 　2.HTTPパラメータを取得します。<br>
	 * 　3.処理フラグownをチェックし、別メソッドを呼び出し、<br>
	 * 　　 呼び出したメソッドは、ディスパッチ先のJSPを返します。<br>
	 * 　4.リクエストのアトリビュートを設定し、ディスパッチ先へフォワードします。
	 * </p>
	 */
	protected void doPost(	HttpServletRequest  request,
							HttpServletResponse response)
		throws ServletException, IOException {

		// Must run before any parameter is read, including by HtmlParameters below, or multibyte
		// file names and comments are decoded with the wrong charset.
		request.setCharacterEncoding("UTF-8");
		HttpSession session = request.getSession(true);

		// セッション情報を取得
		DB_USER bean = (DB_USER)session.getAttribute("loginuser");
		// Cleared on every request, logged in or not, before any handler runs.
		session.removeAttribute("usedfiles");
		// A missing bean, or one without a user id, counts as not logged in; a fresh empty DB_USER
		// is stored so the login page finds a bean to fill in.
		if (bean == null || bean.getUser_id() == null) {
			// 未ログイン
			bean = new DB_USER();
			session.setAttribute("loginuser", bean);
			ctx.getRequestDispatcher("/login.jsp").forward(request, response);
			return;
		}
		
		// Requests of one session share this bean object, so its monitor serialises them and the
		// check-then-write steps in updateData and deleteData cannot interleave within a session;
		// requests from different users are not serialised by it.
		synchronized (bean) {
			try {
				// HTTPパラメータを取得
				HtmlParameters html = new HtmlParameters(request);
				// Stays the result when own is neither "list" nor "mnt", so main.jsp is told to
				// show the error page inside its frame.
				String res = "/error.jsp";

				String own = html.getString("own");
				String control = "ControlFiles";

				// GIDを確認
				html.getCorrectnessGID(request);

				// Only one of the two handlers can match; each returns the inner page and sets its
				// own request attributes first.
				if (own.equals("list")) res = doList(html, request, response);
				if (own.equals("mnt"))  res = doMentenance(html, request, response);

				request.setAttribute("fnc", html.getString("fnc"));

				// makeList may already have set these from the kept list state; in that case those
				// values win and the raw request parameters are not copied over them.
				if (request.getAttribute("sortkey") == null) {
					request.setAttribute("sortkey",   html.getString("sortkey"));
					request.setAttribute("sortorder", html.getString("sortorder"));
					request.setAttribute("search",    html.getString("search"));
					// searching receives the current search text, so on the next request makeList
					// can compare it with a new search and reset to page 1 when they differ.
					request.setAttribute("searching", html.getString("search"));
					request.setAttribute("nowpage",   html.getString("nowpage"));
				}
				request.setAttribute("own", html.getString("own"));
				// The list handler always marks the request as coming from the list; otherwise the
				// incoming flag is echoed so doMentenance can tell the list path from the
				// maintenance-screen path on the next post.
				if (own.equals("list")) {
					request.setAttribute("list", "list");
				} else {
					request.setAttribute("list", html.getString("list"));
				}
				request.setAttribute("dispmode", res);
				res = "/main.jsp";
				request.setAttribute("reqdispach", res);
				RequestDispatcher reqJSP = ctx.getRequestDispatcher(res);
				reqJSP.forward(request, response);
			} catch (Exception ex) {
				ctx.log(ex.getMessage(), ex);
				ctx.getRequestDispatcher("/error.jsp").forward(request, response);
			}
		}
	}

	/**
	 * <p>
	 * 一覧処理のメソッドです。 処理結果によってディスパッチJSPを返します。<br>
	 * <br>
	 * 　1.exe(処理モード)をチェックし、<br>
	 *   　ソート・ページング等の一覧処理を行います。<br>
	 * 　2.一覧画面の表示に必須な情報は全てリクエストに設定します。<br>
	 * </p>
	 *
	 */
	private String doList(	HtmlParameters      html,
							HttpServletRequest  request,
							HttpServletResponse response)
	    throws ServletException, IOException {
		DatabaseAccess data = null;
		String res = "/error.jsp";
		String message = "";

		// exe picks the action; any value not tested below leaves res at "/error.jsp".
		String exe = html.getString("exe");
		// 表示用ファイルを設定
		if (exe.equals("")        == true) res = LIST_JSP;   // 一覧へ
		if (exe.equals("seqUp")   == true) res = LIST_JSP;   // 一覧へ
		if (exe.equals("seqDown") == true) res = LIST_JSP;   // 一覧へ
		if (exe.equals("pagemove")== true) res = LIST_JSP;   // 一覧へ
		if (exe.equals("search")  == true) res = LIST_JSP;   // 一覧へ
		if (exe.equals("sorting") == true) res = LIST_JSP;   // 一覧へ

		// 登録処理を行う
		if (exe.equals("insert") == true) {
			// Insert opens the maintenance form with an empty record and no query.
			data = getClearData();

			// 履歴リストを作成
			makeHistoryList(request, html);

			res = MTN_JSP; // メンテへ
		}

		// 読み込み処理を行う
		if (exe.equals("read") == true) {
			// Read loads the row chosen by the request's file_id and history parameters.
			data = getReadData(request, html);

			// 履歴リストを作成
			makeHistoryList(request, html);

			res = MTN_JSP; // メンテへ
		}

		// 削除処理を行う
		if (exe.equals("delete") == true) {
			// deleteData returns "" on success or an error text; either way the list is shown with
			// that message.
			message = deleteData(request, html);
			res = LIST_JSP;
		}

		// ファイルを一括で登録する(このバージョンの登録版の場合は使用可能)
		if (exe.equals("multiupload") == true) {
			// Bulk upload opens its own page only in the registered edition; the trial edition
			// gets a message and the list.
			if (SysConf.isRegistration() == true) {
				res = NEXT_AP_UPLOAD_JSP;
			} else {
				message = "【お試し版】では、一括アップロード機能は使用できません。";
				res = LIST_JSP;
			}
		}

		HttpSession session  = request.getSession(true);
		// The list state is stored under this gid and the control name "ControlFiles", so makeList
		// can read it back and then remove it.
		String gid           = html.getCorrectnessGID(request);

		String control       = "ControlFiles";
		String search        =html.getString("search");
		String searching     = html.getString("searching");
		String sortkey       = html.getString("sortkey");
		String sortorder     = html.getString("sortorder");
		int    page          = html.getInt("nowpage", 1);

		html.setKeepValue(gid, control, "search",    search);
		html.setKeepValue(gid, control, "searching", searching);
		html.setKeepValue(gid, control, "sortkey",   sortkey);
		html.setKeepValue(gid, control, "sortorder", sortorder);
		html.setKeepValue(gid, control, "nowpage",   new Integer(page));
		html.remembersKeepValues(request);

		// リストだったら一覧を再取得する
		if (res.equals(LIST_JSP) == true) {
			makeList(request, html);
			exe = "";
		} else {
			// The maintenance page receives the current page number so returning to the list lands
			// on the same page.
			request.setAttribute("nowpage",   html.getString("nowpage"));
		}

		request.setAttribute("data",    data);
		request.setAttribute("message", message);
		request.setAttribute("exe",     exe);

		return res;
	}

	/**
	 * <p>
	 * メンテナンス処理のメソッドです。 処理結果によってディスパッチJSPを返します。<br>
	 * <br>
	 * 　1.exe(処理モード)をチェックし、<br>
	 * 　 DB登録・更新・削除処理を行います。<br>
	 * 　2.listが、listの場合は、一覧画面からの処理を行います。<br>
	 * 　3.処理結果、エラーがあれば、data・message・exe(処理モード)をリクエストに設定し、<br>
	 * 　 メンテナンス画面を返します。<br>
	 * 　4.正常な場合は、一覧画面で再表示し、処理結果(message)だけを返します。
	 * </p>
	 */
	private String doMentenance(HtmlParameters     html,
								HttpServletRequest  request,
								HttpServletResponse response)
		throws ServletException, IOException {
		DatabaseAccess data = null;
		String res = "/error.jsp";
		String message = "";

		// list is "list" when the post comes from the list-side form; any other value takes the
		// maintenance-screen branch below.
		String list = html.getString("list");
		String exe  = html.getString("exe");
		if (list.equals("list") == true) {
			// リストからの処理
			if (exe.equals("insert") == true) {
				// 登録処理
				message = updateData(request, html);
				// A non-empty message means the insert failed, so the form is reloaded with the
				// row named in the request and the error; "" sends the user to the list.
				if (message.equals("") == false) {
					data = getReadData(request, html);

					// 履歴リストを作成
					makeHistoryList(request, html);

					res = MTN_JSP; // メンテナンス画面
				} else {
					res = LIST_JSP;  // リスト表示
				}
			}

			// An update from the list path always stays on the maintenance page, reloading the row
			// whether or not updateData reported an error.
			if (exe.equals("update") == true) {
				// 登録処理
				message = updateData(request, html);
				// 情報全部を再取得
				data = getReadData(request, html);

				// 履歴リストを作成
				makeHistoryList(request, html);

				res = MTN_JSP; // メンテナンス画面
			}
			if (exe.equals("multiupload") == true) {
				// 登録処理
				message = multiUploadFile(request, html);
				// On a failed bulk upload the current row (history 0) of the request's file_id is
				// reloaded to show beside the message.
				if (message.equals("") == false) {
					// 情報全部を再取得
					data = getReadData(request, html, 0);

					// 履歴リストを作成
					makeHistoryList(request, html);

					res = MTN_JSP; // メンテナンス画面
				} else {
					res = LIST_JSP;  // リスト表示
				}
			}
			if (exe.equals("delete") == true) {
				// 削除処理
				message = deleteData(request, html);

				// A failed delete reloads history 0 and stays on the form; success returns to the
				// list.
				if (message.equals("") == false) {
					// 情報全部を再取得
					data = getReadData(request, html, 0);

					// 履歴リストを作成
					makeHistoryList(request, html);

					res = MTN_JSP; // メンテナンス画面
				} else {
					res = LIST_JSP;  // リスト表示
				}
			}

			if (exe.equals("") == true) res = LIST_JSP;  // リスト表示
		} else {
			// リスト以外からの処理
			res = MTN_JSP;
			if (exe.equals("") == true || exe.equals("read") == true) {
				// 情報全部を取得
				data = getReadData(request, html);

				// 履歴リストを作成
				makeHistoryList(request, html);

				// exe becomes "read" so the page shows the loaded record in read mode after any
				// action.
				exe = "read";
			} else if (exe.equals("update") == true) {
				// 登録処理
				message = updateData(request, html);

				// 情報全部を再取得
				data = getReadData(request, html);

				// 履歴リストを作成
				makeHistoryList(request, html);

				exe = "read";

				// Success messages depend on exehistory: "lock", "unlock", "replace" or "new", and
				// anything else gets the generic update text; only a successful unlock switches to
				// the list, and an error from updateData is shown unchanged.
				if (message.equals("") == true) {
					// 処理結果のメッセージを設定
					String in_exehistory = html.getString("exehistory");
					if (in_exehistory.equals("lock") == true) {
						message = "ロックしました。";
					} else if (in_exehistory.equals("unlock") == true) {
						message = "ロックを外しました。";
						res = LIST_JSP;
					} else if (in_exehistory.equals("replace") == true || in_exehistory.equals("new") == true) {
						message = "アップロードしました。";
					} else {
						message = "正常に更新しました。";
					}
				}
			} else if (exe.equals("delete") == true) {
				// 削除処理
				message = deleteData(request, html);

				// 情報全部を再取得
				data = getReadData(request, html);

				// 履歴リストを作成
				makeHistoryList(request, html);

				exe = "read";
				// A delete from the maintenance screen always returns to the list, even when
				// deleteData returned an error message.
				res = LIST_JSP;
			} else {
				return res;
			}
		}

		// リストだったら一覧を再取得する
		if (res.equals(LIST_JSP) == true) {
			makeList(request, html);
			exe = "";
		}

		request.setAttribute("data",    data);
		request.setAttribute("message", message);
		request.setAttribute("exe",     exe);

		return res;
	}

	/**
	 * <p>
	 * 登録モードの場合の、からDataBeanを作成します。<br>
	 * </p>
	 */
	private DatabaseAccess getClearData() {
		// No query runs; the insert form starts from an empty record.
		return new DatabaseAccess();
	}

	/**
	 * <p>
	 * SQLを実行して情報を取得します。
	 * </p>
	 */
	private DatabaseAccess getReadData(HttpServletRequest  request,
									   HtmlParameters     html) {
		// -1 means "use the request's history parameter"; any value of 0 or more overrides it.
		return getReadData(request, html, -1);
	}
	/**
	 * <p>
	 * SQLを実行して情報を取得します。
	 * </p>
	 */
	private DatabaseAccess getReadData(	HttpServletRequest  request,
									   	HtmlParameters     html,
									   	int                history) {
		DatabaseAccess data = null;
		List paramList = null;

		// 必要なパラメータ数
		String in_project_id = html.getString("project_id");
		String in_version_id = html.getString("version_id");
		String in_folder_id  = html.getString("folder_id");
		String in_file_id    = html.getString("file_id");
		int    in_history    = html.getInt("history");
		// Example: with history=3 in the request and 0 passed in, the query reads history 0, the
		// current row.
		if (history >= 0) in_history = history;

		// t_user is joined three times to attach the names of the holder (user_id), the creator
		// and the last updater; outer joins keep the file row when a user row is missing.
		String sql = "SELECT f.* "
				   + "     , u.username "
				   + "     , uc.username as createuser_name "
				   + "     , uu.username as updateuser_name";
		String where = " FROM t_file f LEFT OUTER JOIN t_user u ON f.user_id = u.user_id "
					 + " LEFT OUTER JOIN t_user uc ON f.createuser_id = uc.user_id "
					 + " LEFT OUTER JOIN t_user uu ON f.updateuser_id = uu.user_id "
					 + " WHERE f.project_id = ? "
					 + "   AND f.version_id = ? "
					 + "   AND f.folder_id  = ? "
					 + "   AND f.file_id    = ? "
					 + "   AND f.history    = ? ";

		paramList = DbCom.parameter();
		paramList.add(in_project_id);
		paramList.add(in_version_id);
		paramList.add(in_folder_id);
		paramList.add(in_file_id);
		paramList.add(new Integer(in_history));
		// The five parameters bind to the five placeholders in order; callers such as deleteData
		// treat a null result as "no such row".
		data = DbCom.executeSelectFirst(paramList, sql + where);

		return data;
	}

	/**
	 * <p>
	 * ファイルの履歴リストを作成します。
	 * </p>
	 */
	private void makeHistoryList(	HttpServletRequest request,
									HtmlParameters    html) {
		String sql = "";
		String order = "";
		List paramList = null;

		// 必要なパラメータを取得
		String in_project_id = html.getString("project_id");
		String in_version_id = html.getString("version_id");
		String in_folder_id  = html.getString("folder_id");
		String in_file_id    = html.getString("file_id");
		List userList = null;
		List allHistoryList = null;

		// 過去履歴検索のSQL
		sql = "SELECT f.* "
			   + " ,  u.username "
			   + " FROM t_file f LEFT OUTER JOIN t_user u "
			   + " ON f.user_id = u.user_id "
			   + " Where f.project_id = ? "
			   + "   AND f.version_id = ? "
			   + "   AND f.folder_id  = ? "
			   + "   AND f.file_id    = ?";
		order = " ORDER BY f.history desc";
		paramList = DbCom.parameter();
		paramList.add(in_project_id);
		paramList.add(in_version_id);
		paramList.add(in_folder_id);
		paramList.add(in_file_id);
		// Older rows only, newest first, for example history 3, 2, 1.
		userList = DbCom.executeSelect(paramList, sql + " AND history > 0" + order);

		// 最新履歴検索のSQL
		allHistoryList = DbCom.executeSelect(paramList, sql + " AND history = 0");

		// Older rows are appended after the current one, giving an order such as 0, 3, 2, 1; if
		// either query returned null, no merge happens and the second result is stored as it is.
		if (userList != null && allHistoryList != null) {
			Iterator it = userList.iterator();
			while (it.hasNext()) {
				allHistoryList.add(it.next());
			}
		}

		request.setAttribute("historylist", allHistoryList);
	}

	/**
	 * <p>
	 * 不要なファイルのレコードを削除します。
	 * </p>
	 */
	private String deleteData(	HttpServletRequest  request,
								HtmlParameters     html) {
		List paramList = null;
		String sql = "";
		String where = "";

		// history selects the row to delete; 0 means the current row.
		String in_key01 = html.getString("project_id");
		String in_key02 = html.getString("version_id");
		String in_key03 = html.getString("folder_id");
		String in_key04 = html.getString("file_id");
		int    in_key05 = html.getInt("history");
		HttpSession session = request.getSession(true);
		DB_USER bean = (DB_USER)session.getAttribute("loginuser");
		DatabaseAccess project = (DatabaseAccess)session.getAttribute("usedproject");
		DatabaseAccess version = (DatabaseAccess)session.getAttribute("usedversion");
		DatabaseAccess folder  = (DatabaseAccess)session.getAttribute("usedfolder");

		DatabaseAccess  data = null;
		String mes = "";

		// 最新以外の履歴の件数を取得
		sql = "Select COUNT(*) AS CNT ";
		where = " from t_file "
				+ "  Where project_id = ? "
				+ "   AND version_id = ? "
				+ "   AND folder_id  = ? "
				+ "   AND file_id    = ? "
				+ "   AND status    != 9 "
				+ "   AND history    > 0";
		paramList = DbCom.parameter();
		paramList.add(in_key01);
		paramList.add(in_key02);
		paramList.add(in_key03);
		paramList.add(in_key04);

		// The current row may go only after every older live row is gone; for example rows 0, 1
		// and 2 all with status 0 give a count of 2, and the delete is refused.
		if (in_key05 == 0) {
			int project_cnt = DbCom.countSQL(paramList, sql + where, "CNT");
			if (project_cnt > 0) {
				mes = "最新の履歴を削除するためには、他の履歴を削除してください。";
				return mes;
			}
		}

		sql = "Select * ";
		where = " from t_file "
				+ "  Where project_id = ? "
				+ "   AND version_id = ? "
				+ "   AND folder_id  = ? "
				+ "   AND file_id    = ? "
				+ "   AND history    = ?";

		paramList.clear();
		paramList.add(in_key01);
		paramList.add(in_key02);
		paramList.add(in_key03);
		paramList.add(in_key04);
		paramList.add(new Integer(in_key05));

		// Loads the exact row to delete; null ends with a "not found" message.
		data = DbCom.executeSelectFirst(paramList, sql + where);
		if (data == null) {
			mes = "削除するファイルが存在しません。";
			return mes;
		}
		// 最新の場合だけステータスをチェックする
		if (in_key05 == 0) {
			switch (data.getInt("status")) {
				// A locked row may be deleted only by the user who holds the lock, which is stored
				// in user_id.
				case 1: // 1 ロック中だったならロックしたユーザのみ可能
					if (bean.getUser_id().equals(data.getString("user_id")) == false) {
						mes = "ロックをしたユーザーのみ削除可能です。";
						return mes;
					}
					break;
				// A provisionally deleted row may be purged only by the project administrator, the
				// version administrator or the row's creator.
				case 9: // 9 仮削除済みなら、管理者・作成者のみ完全削除が可能
					if (bean.getUser_id().equals(project.getString("user_id")) == false
						&& bean.getUser_id().equals(version.getString("user_id")) == false
						&& bean.getUser_id().equals(data.getString("createuser_id")) == false) {
						mes = "完全削除は「プロジェクト管理者」「バージョン管理者」「ファイル作成者」が可能です。";
						return mes;
					}
					break;
				// Status 0, or any value other than 1 and 9, requires locking first.
				default: // 0 正常
					mes = "削除するために、先にロックを行ってください。";
					return mes;
			}
		}

		// ファイルを削除する
		try {
			String savefilename = data.getString("savefile");
			// 実ファイルを削除
			File f = FileDataBean.getFileDirectory(data);
			f = new File(f, savefilename);
			f.delete();
		} catch (Exception ex) {

		}

		// A current row already at status 9 is purged outright, with the same three-role check.
		if (in_key05 == 0 && data.getInt("status") == 9) {
			if (bean.getUser_id().equals(project.getString("user_id")) == false
					&& bean.getUser_id().equals(version.getString("user_id")) == false
					&& bean.getUser_id().equals(data.getString("createuser_id")) == false) {
				mes = "ファイル「" + in_key04 + "」の登録者、プロジェクト管理者、バージョン管理者でないので削除できません。";
				return mes;
			}

			// This DELETE has no history condition, so every history row of this file_id is
			// removed.
			sql = "Delete From t_file ";
			sql += " Where project_id = ?";
			sql += "   AND version_id = ?";
			sql += "   AND folder_id  = ?";
			sql += "   AND file_id    = ?";
			paramList.clear();
			paramList.add(in_key01);
			paramList.add(in_key02);
			paramList.add(in_key03);
			paramList.add(in_key04);
		} else {
			// 仮削除をする
			sql = "UPDATE t_file SET ";
			sql += " user_id       = ?";
			sql += ",statuscomment = ?";
			sql += ",deleteuser_id = ?";
			sql += ",status        = ?";
			sql += ",filesize      = ?";

			sql += ",update_date   = ?";
			sql += ",update_time   = ?";
			sql += ",updateuser_id = ?";
			sql += ",create_date    = ?";
			sql += ",create_time    = ?";
			sql += ",createuser_id  = ?";
			sql += " Where project_id = ?";
			sql += "   AND version_id = ?";
			sql += "   AND folder_id  = ?";
			sql += "   AND file_id    = ?";
			sql += "  AND history    = ?";

			paramList.clear();
			paramList.add(bean.getUser_id());
			paramList.add(html.getString("statuscomment"));
			paramList.add(bean.getUser_id());
			// Status and size are bound as the strings "9" and "0", and eleven SET values are
			// followed by the five key values in placeholder order.
			paramList.add("9");
			paramList.add("0");

			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
			paramList.add(bean.getUser_id());
			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
			paramList.add(bean.getUser_id());
			paramList.add(in_key01);
			paramList.add(in_key02);
			paramList.add(in_key03);
			paramList.add(in_key04);
			paramList.add(new Integer(in_key05));
		}
		// Runs either the purge or the soft delete, then stamps the folder's last-update date.
		DbCom.executeSQL(paramList, sql);

		// フォルダの最終更新日を更新
		DB_UPDATE.updateDate4Folder(in_key01, in_key02, in_key03, bean.getUser_id());

		// "" tells callers the delete succeeded.
		return mes;
	}

	/**
	 * <p>
	 * DBへの登録・更新処理に必要なSQL制御を行います。エラーメッセージを返します。<br>
	 * <br>
	 * 　1.ファイルをアップロードした場合は、updateuser_idとcreateuser_idは変更されます。<br>
	 * <br>
	 * 　2.new・replaceモードは、ステータスが9の場合を除き、以下の条件を全て満たすユーザのみ実行できます。<br>
	 * 　 ① ファイルがロックされていること<br>
	 * 　 ② ロックをかけたユーザであること<br>
	 * 　 ③ プロジェクトのアップロード権限があること<br>
	 * 　 この条件を満たしていないとエラーメッセージを返します。<br>
	 * <br>
	 * 　3.登録・更新後にメッセージが無い場合は正常終了と判断します。
	 * </p>
	 */
	private String updateData( HttpServletRequest  request,
							   HtmlParameters     html) {
		List paramList = null;
		String sql = "";
		String where = "";

		HttpSession session = request.getSession(true);
		DB_USER bean = (DB_USER)session.getAttribute("loginuser");
		DatabaseAccess project = (DatabaseAccess)session.getAttribute("usedproject");
		DatabaseAccess version = (DatabaseAccess)session.getAttribute("usedversion");
		DatabaseAccess folder  = (DatabaseAccess)session.getAttribute("usedfolder");
		DatabaseAccess data  = null;
		String mes = "";

		String exe           = html.getString("exe");
		String in_project_id = html.getString("project_id");
		String in_version_id = html.getString("version_id");
		String in_folder_id  = html.getString("folder_id");
		String in_file_id    = html.getString("file_id");
		String in_exehistory = html.getString("exehistory");
		String in_filename   = html.getString("filename");
		HttpUpload upLoad    = html.getUpload();
		// ファイル系情報取得
		String itemName      = "realfile";
		String realfilename = null;
		String savefilename = null;
		File   uploadFile   = null;
		long   filesize     = 0;
		boolean isFileLeave = false;

		// A new file without an id gets one from the server clock: the date formatted with an
		// eight-character pattern, the time with a six-character pattern, then five random
		// characters.
		if (in_file_id.length() == 0 && exe.equals("insert") == true) {
			in_file_id = Utilitys.customFormat("00000000", Utilitys.getIntFormatDate4NowDate());
			in_file_id += Utilitys.customFormat("000000", Utilitys.getIntFormatTime4NowDate());
			in_file_id += Utilitys.generateRandomString(5);
		}

		// The upload field is always "realfile"; a non-empty client file name counts as a file
		// being sent, and a blank display name falls back to that name without its extension.
		if (upLoad != null) {
			realfilename = upLoad.getFileName(itemName);
			// もしアップロードしたリソースが存在するなら、ファイルが存在するとみなす
			if (realfilename.length() > 0) isFileLeave = true;

			if (in_filename.length() == 0) in_filename = Utilitys.getNameNoExtension(realfilename);
		}

		int file_cnt;

		sql = "Select * ";
		where = " from t_file "
				+ "  Where project_id = ? "
				+ "   AND version_id = ? "
				+ "   AND folder_id  = ? "
				+ "   AND file_id    = ? "
				+ "   AND history    = 0";
		paramList = DbCom.parameter();
		paramList.add(in_project_id);
		paramList.add(in_version_id);
		paramList.add(in_folder_id);
		paramList.add(in_file_id);
		// Looks up the current row (history 0) of this file; file_cnt records whether it exists.
		data = DbCom.executeSelectFirst(paramList, sql + where);

		if (data != null) {
			file_cnt = 1;
		} else {
			file_cnt = 0;
		}

		// In the upload modes, no file and no existing row forces "new"; an existing row whose
		// savefile is empty forces "replace", so that row is updated in place rather than pushed
		// into history.
		if (in_exehistory.equals("replace") == true || in_exehistory.equals("new") == true) {
			// ファイルのリソースがなければ新規モードとして判断
			if (isFileLeave == false && file_cnt == 0) in_exehistory = "new";

			// 実ファイルが存在しなかったらReplaceModeは変える
			if (data != null && data.getString("savefile").length() == 0) {
				in_exehistory = "replace";
			}
		}

		// 存在したら、ファイル情報取得
		if (file_cnt > 0) {
			sql = "Select * ";
			data = DbCom.executeSelectFirst(paramList, sql + where);
		}

		// Locking needs is_upload=1 on the session project, an existing current row, and a status
		// other than 1 or 9; it sets status 1 and records the current user as holder.
		if (in_exehistory.equals("lock") == true) {
			// ロックモードの場合
			// 権限が無ければ、ロックができないので処理を中断する
			if (project.getInt("is_upload") != 1) {
				mes = "ロックする権限がありません。";
				return mes;
			}

			if (file_cnt == 0) {
				mes = "ロックするファイルが存在しません。";
				return mes;
			}

			// ロック中・削除済みならロックできない
			if (data.getInt("status") == 1) {
				mes = "既にロック中です、ロックできません。";
				return mes;
			}
			if (data.getInt("status") == 9) {
				mes = "既に削除されています、ロックできません。";
				return mes;
			}

			// ロックモードへ
			sql = "UPDATE t_file SET " +
					" status        = 1"+
					",user_id       = ?" +
					" Where project_id = ?" +
					"   AND version_id = ?" +
					"   AND folder_id  = ?" +
					"   AND file_id    = ?" +
					"   AND history    = 0";
			paramList.clear();
			paramList.add(bean.getUser_id());
			paramList.add(in_project_id);
			paramList.add(in_version_id);
			paramList.add(in_folder_id);
			paramList.add(in_file_id);
			DbCom.executeSQL(paramList,sql);

			// フォルダの最終更新日を更新
			DB_UPDATE.updateDate4Folder(in_project_id, in_version_id, in_folder_id, bean.getUser_id());

			return mes;
		} else if (in_exehistory.equals("unlock") == true) {
			// ロックを外す
			// ロック中でなければロックを外すことはできない
			if (file_cnt == 0) {
				mes = "ロックされていません。";
				return mes;
			}
			if (data.getInt("status") != 1) {
				mes = "ロックされていません。";
				return mes;
			}

			// ロックをしたユーザーとプロジェクト管理者・バージョン管理者以外はロックを外せない
			if (project.getString("user_id").equals(bean.getUser_id()) == false
					&& version.getString("user_id").equals(bean.getUser_id()) == false
					&& data.getString("user_id").equals(bean.getUser_id()) == false) {
				mes = "あなたは、ロックしているユーザーまたは、<br>このプロジェクトの管理者、<br>このバージョンの管理者でありませんので、ロックを外せません。";
				return mes;
			}

			// 条件をクリアしたらロックを外したステータスに更新
			sql = "UPDATE t_file SET " +
					" status        = 0"+
					",user_id = createuser_id" +
					" Where project_id = ?" +
					"   AND version_id = ?" +
					"   AND folder_id  = ?" +
					"   AND file_id    = ?" +
					"   AND history    = 0" +
					"   AND status     = 1";
			paramList.clear();
			paramList.add(in_project_id);
			paramList.add(in_version_id);
			paramList.add(in_folder_id);
			paramList.add(in_file_id);
			DbCom.executeSQL(paramList,sql);

			// フォルダの最終更新日を更新
			DB_UPDATE.updateDate4Folder(in_project_id, in_version_id, in_folder_id, bean.getUser_id());

			return mes;
		}

		// ここから下は、ファイルがあるなら編集か１つ前にあげること
		if (data == null) {
			// 登録モードの場合
			if (project.getInt("is_file") != 1) {
				mes = "ファイル作成の権限がありません。";
				return mes;
			}

			HashMap dataMap = new HashMap(20);
			data = new DatabaseAccess();
			dataMap.put("project_id", in_project_id);
			dataMap.put("version_id", in_version_id);
			dataMap.put("folder_id",  in_folder_id);
			dataMap.put("file_id",    in_file_id);
			dataMap.put("history",    "0");
			dataMap.put("user_id",    bean.getUser_id());
			dataMap.put("status",     "1");

			data.setHashMap(dataMap);
		}

		// 登録か編集モードの場合
		// ロックされている、ロックしたユーザーが同じ、プロジェクトのアップロードできるユーザーかを確認
		if (in_exehistory.equals("new") == true || in_exehistory.equals("replace") == true) {
			String errmes = "";
			if (isFileLeave == true) errmes = "アップロード";
			else                     errmes = "訂正";

			if (data.getInt("status") != 9) {	// ステータスが9（削除済み）だったらチェックしない
				if (data.getInt("status") != 1) {
					mes = "ロックされていませんので、" + errmes + "できません。先にロックしてください。";
					return mes;
				} else {
					// ロックしたユーザーと同じかチェックする
					if (data.getString("user_id").equals(bean.getUser_id()) == false) {
						mes = "ロックしたユーザーでありませんので、" + errmes + "できません。";
						return mes;
					}

					// プロジェクトのアップロード権限を確認する
					if (project.getInt("is_upload") != 1) {
						mes = "アップロードする権限がありませんので、" + errmes + "できません。";
						return mes;
					}
				}
			}
		}

		// 更新するファイルをリソースからもらう
		// ファイルがある場合は、情報を設定する
		String saveFileDir = FileDataBean.makeFileDirectory(data);

		savefilename = saveFileDir + "/";
		savefilename += Utilitys.customFormat("00000000", Utilitys.getIntFormatDate4NowDate());
		savefilename += Utilitys.customFormat("000000", Utilitys.getIntFormatTime4NowDate());
		savefilename += Utilitys.generateRandomString(5);
		try {
			// A zero-size upload or no upload leaves uploadFile null and savefile empty; otherwise
			// the file is saved, its size is taken from disk, and only the bare name is kept for
			// the database.
			if (isFileLeave == true) {
				filesize = upLoad.getFileSize(itemName);
				if (filesize == 0) {
					filesize = 0;
					uploadFile = null;
					savefilename = "";
				} else {
					// アップロードファイルなら、ファイルを保存する
					upLoad.saveAs(itemName, savefilename);
					uploadFile = new File(savefilename);
					filesize   = uploadFile.length();
					savefilename = uploadFile.getName();
				}
			} else {
				filesize = 0;
				uploadFile = null;
				savefilename = "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			mes = "アップロードファイルを指定してください。";
			return mes;
		}

		// 上書きでなく、既にファイルが存在するなら履歴を繰り上げて新規に登録する
		if ((in_exehistory.equals("replace") != true)
				&& file_cnt > 0) {
			sql = "UPDATE t_file SET " +
					" status        = 0"+
					",user_id = createuser_id" +
					" WHERE project_id = ?" +
					"   AND version_id = ?" +
					"   AND folder_id  = ?" +
					"   AND file_id    = ?" +
					"   AND history    = 0";
			paramList = DbCom.parameter();
			paramList.add(in_project_id);
			paramList.add(in_version_id);
			paramList.add(in_folder_id);
			paramList.add(in_file_id);
			DbCom.executeSQL(paramList,sql);

			// 履歴番号を繰り上げる
			FileDataBean.countUpHistory(data);

			file_cnt = 0;
		}

		// UPDATEした情報を設定
		if (file_cnt > 0) {
			sql = "UPDATE t_file SET " +
					" history       = 0 ";
			if (uploadFile != null) {
				sql += ",filename        = ?";
				sql += ",realfile        = ?";
				sql += ",savefile        = ?";
				sql += ",filesize        = ?";
				sql += ",create_date = ?";
				sql += ",create_time = ?";
				sql += ",createuser_id   = ?";
			}
			sql += ",comment       = ?";
			sql += ",user_id       = ?";
			sql += ",statuscomment = ?";
			sql += ",status        = ?";
			sql += ",update_date   = ?";
			sql += ",update_time   = ?";
			sql += ",updateuser_id = ?";
			sql += " WHERE project_id = ?";
			sql += "   AND version_id = ?";
			sql += "   AND folder_id  = ?";
			sql += "   AND file_id    = ?";
			sql += "   AND history    = 0";
			paramList = DbCom.parameter();
			// Parameters must follow the placeholder order: up to seven file values, then seven
			// common values, then the four keys.
			if (uploadFile != null) {
				paramList.add(in_filename);
				paramList.add(realfilename);
				paramList.add(savefilename);
				paramList.add(new Long(filesize));
				paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
				paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
				paramList.add(bean.getUser_id());
			}
			paramList.add(html.getString("comment"));
			paramList.add(bean.getUser_id());
			paramList.add(html.getString("statuscomment"));
			paramList.add("0");
			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
			paramList.add(bean.getUser_id());
			paramList.add(in_project_id);
			paramList.add(in_version_id);
			paramList.add(in_folder_id);
			paramList.add(in_file_id);
		} else {
			// INSERTする
			sql = "INSERT INTO t_file (";
			sql += " project_id  ";
			sql += ",version_id  ";
			sql += ",folder_id   ";
			sql += ",file_id ";
			sql += ",history ";
			sql += ",filename ";
			sql += ",realfile ";
			sql += ",savefile ";
			sql += ",filesize ";
			sql += ",comment ";
			sql += ",user_id ";
			sql += ",statuscomment ";
			sql += ",deleteuser_id ";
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
			paramList.add(in_file_id);
			paramList.add("0");
			paramList.add(in_filename);
			paramList.add(realfilename);
			paramList.add(savefilename);
			paramList.add(new Long(filesize));
			paramList.add(html.getString("comment"));
			paramList.add(bean.getUser_id());
			// statuscomment and deleteuser_id are bound as SQL NULL of type VARCHAR.
			paramList.add(DbCom.Null(Types.VARCHAR));
			paramList.add(DbCom.Null(Types.VARCHAR));
			paramList.add("0");
			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
			paramList.add(bean.getUser_id());
			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
			paramList.add(bean.getUser_id());
		}

		DbCom.executeSQL(paramList, sql);

		// フォルダの最終更新日を更新
		DB_UPDATE.updateDate4Folder(in_project_id, in_version_id, in_folder_id, bean.getUser_id());

		// アップロードしたファイルを上書きするモードだったら、今まで実存したファイルを削除する
		if (uploadFile != null && in_exehistory.equals("replace") == true) {
			try {
				File deleteFile = new File(saveFileDir, data.getString("savefile"));
				deleteFile.delete();
			} catch (Exception ex) {

			}
		}

		return mes;
	}

	/**
	 * <p>
	 * ファイルを一括で登録します。
	 * </p>
	 * <p>
	 * 　1.ファイル名が指定されているファイルをアップロードします。<br>
	 * <br>
	 * 　2.正常な場合は、一覧画面にレスポンスします。<br>
	 * </p>
	 */
	private String multiUploadFile(	HttpServletRequest  request,
									HtmlParameters     html) {
		HttpSession session = request.getSession(true);
		DB_USER bean = (DB_USER)session.getAttribute("loginuser");
		DatabaseAccess project = (DatabaseAccess)session.getAttribute("usedproject");
		DatabaseAccess version = (DatabaseAccess)session.getAttribute("usedversion");
		DatabaseAccess folder  = (DatabaseAccess)session.getAttribute("usedfolder");
		
		List paramList = null;
		String sql = "";
		String where = "";
		String mes = "";

		String exe = html.getString("exe");
		HttpUpload upLoad = html.getUpload();

		// ファイル作成権限が無ければエラー
		if (project != null && project.getInt("is_file") != 1) {
			mes = "ファイル作成の権限がありません。";
			return mes;
		}

		String in_project_id = html.getString("project_id");
		String in_version_id = html.getString("version_id");
		String in_folder_id  = html.getString("folder_id");
		String in_file_id    = "";

		// 必要なものをチェックする

		// プロジェクトとバージョンが一致するかチェック
		if (project == null) {
			mes = "プロジェクト情報が一致しません。";
			return mes;
		} else {
			if (in_project_id.equals(project.getString("project_id")) == false) {
				mes = "プロジェクト情報が一致しません。";
				return mes;
			}
		}
		
		if (version == null) {
			mes = "バージョン情報が一致しません。";
			return mes;
		} else {
			if (in_version_id.equals(version.getString("version_id")) == false) {
				mes = "バージョン情報が一致しません。";
				return mes;
			}
		}

		// count is the number of rows in the form; each row's fields end in the 1-based index
		// formatted with the pattern "00", such as realfile, file_id and filename with that
		// suffix.
		int    in_count      = html.getInt("count");

		int count;
		// カウントの件数だけファイル情報を取得する
		String strCount = "";
		// 保存するファイル情報
		String in_filename = "";
		String realfilename = "";
		String savefilename = "";
		File   uploadFile = null;
		long   filesize   = 0;
		boolean isFileLeave = false;
		String itemName;

		DatabaseAccess data = null;
		for (int i = 0; i < in_count; i++) {
			strCount = Utilitys.customFormat("00", (i + 1));

			itemName = "realfile" + strCount;

			in_file_id         = html.getString("file_id" + strCount);
			in_filename        = html.getString("filename" + strCount);

			// Per-row state is reset so one row's file or record cannot carry into the next.
			realfilename = null;
			savefilename = null;
			uploadFile   = null;
			filesize     = 0;
			isFileLeave = false;
			data = null;

			// ファイルが添付されているかを確認
			if (upLoad != null) {
				realfilename = upLoad.getFileName(itemName);
				// もしアップロードしたリソースが存在するなら、ファイルが存在するとみなす
				if (realfilename.length() > 0) isFileLeave = true;
			}

			// ファイル名が無かったら、登録しない
			if (in_filename.length() == 0) in_filename = Utilitys.getNameNoExtension(realfilename);
			// Rows with neither a typed name nor an uploaded file name are skipped.
			if (in_filename.length() == 0) continue;

			count = 0;

			// HTMLから適当にIDをもらうが、実際はサーバ時刻からファイルIDを生成
			do {
				in_file_id    = Utilitys.customFormat("00000000", Utilitys.getIntFormatDate4NowDate());
				in_file_id += Utilitys.customFormat("000000", Utilitys.getIntFormatTime4NowDate());
				in_file_id += Utilitys.generateRandomString(5);


				sql = "Select Count(*) AS CNT ";
				where = " from t_file "
						+ "  Where project_id = ? "
						+ "   AND version_id = ? "
						+ "   AND folder_id  = ? "
						+ "   AND file_id    = ? "
						+ "   AND history    = 0";
				paramList = DbCom.parameter();
				paramList.add(in_project_id);
				paramList.add(in_version_id);
				paramList.add(in_folder_id);
				paramList.add(in_file_id);
				count = DbCom.countSQL(paramList, sql + where, "CNT");
			} while (count != 0);

			// （新規）初登録のファイル処理なので、ファイル情報を作成
			HashMap dataMap = new HashMap(20);
			data = new DatabaseAccess();
			dataMap.put("project_id", in_project_id);
			dataMap.put("version_id", in_version_id);
			dataMap.put("folder_id",  in_folder_id);
			dataMap.put("file_id",    in_file_id);
			dataMap.put("history",    "0");
			dataMap.put("user_id",    bean.getUser_id());
			dataMap.put("status",     "1");

			data.setHashMap(dataMap);

			// 更新するファイルをリソースからもらう
			// ファイルがある場合は、情報を設定する
			String saveFileDir = FileDataBean.makeFileDirectory(data);

			savefilename = saveFileDir + "/";
			savefilename += Utilitys.customFormat("00000000", Utilitys.getIntFormatDate4NowDate());
			savefilename += Utilitys.customFormat("000000", Utilitys.getIntFormatTime4NowDate());
			savefilename += Utilitys.generateRandomString(5);

			// Same save rules as updateData; a failure returns at once, and rows inserted for
			// earlier indexes remain.
			try {
				if (isFileLeave == true) {
					filesize = upLoad.getFileSize(itemName);
					if (filesize == 0) {
						filesize = 0;
						uploadFile = null;
						savefilename = "";
					} else {
						// アップロードファイルなら、ファイルを保存する
						upLoad.saveAs(itemName, savefilename);
						uploadFile = new File(savefilename);
						filesize   = uploadFile.length();
						savefilename = uploadFile.getName();
					}
				} else {
					filesize = 0;
					uploadFile = null;
					savefilename = "";
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mes = "アップロードファイルを指定してください。";
				return mes;
			}

			// INSERTする
			sql = "INSERT INTO t_file (";
			sql += " project_id  ";
			sql += ",version_id  ";
			sql += ",folder_id  ";
			sql += ",file_id ";
			sql += ",history ";
			sql += ",filename ";
			sql += ",realfile ";
			sql += ",savefile ";
			sql += ",filesize ";
			sql += ",comment ";
			sql += ",user_id ";
			sql += ",statuscomment ";
			sql += ",deleteuser_id ";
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
			paramList.add(in_file_id);
			paramList.add("0");
			paramList.add(in_filename);
			paramList.add(realfilename);
			paramList.add(savefilename);
			paramList.add(new Long(filesize));
			// A single comment field is shared by every row of the bulk upload.
			paramList.add(html.getString("comment"));
			paramList.add(bean.getUser_id());
			paramList.add(DbCom.Null(Types.VARCHAR));
			paramList.add(DbCom.Null(Types.VARCHAR));
			paramList.add("0");
			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
			paramList.add(bean.getUser_id());
			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
			paramList.add(bean.getUser_id());

			DbCom.executeSQL(paramList, sql);
		}

		// フォルダの最終更新日を更新
		DB_UPDATE.updateDate4Folder(in_project_id, in_version_id, in_folder_id, bean.getUser_id());

		return mes;
	}

	/**
	 * <p>
	 * ファイル一覧をデータベースから取得します。<br>
	 * 検索文字列searchから検索文字を抽出し、<br>
	 * ソートキーsortkeyのカラム名でSQLを作成します。<br>
	 * <br>
	 * 　1.セッションに一覧のコントロール情報があれば、それを使用します。<br>
	 * <br>
	 * 　2.取得した一覧の情報をリクエストに設定します。<br>
	 * </p>
	 */
	private void makeList(HttpServletRequest request,
			              HtmlParameters     html) {
		HttpSession session = request.getSession(true);
		DB_USER bean = (DB_USER)session.getAttribute("loginuser");
		List paramList = null;

		// リクエストから キーワード・ソートなどの情報を取得する
		String search     = html.getString("search");   // 文字列
		String searching  = html.getString("searching");// 文字列
		String sortkey    = html.getString("sortkey");  // ソート対象キー
		String sortorder  = html.getString("sortorder");// ソート方式
		int    setting_size = 20;     // １ページの表示数
		int    page       = html.getInt4Default("nowpage", 1);  // ページ数

		// 検索文字列が前回と違うなら1ページ目にいく
		if (search.equals(searching) == false) page = 1;

		// セッションからリストのコントロール情報を取得する
		String control = "ControlFiles";
		String gid = html.getCorrectnessGID(request);
		// List state kept under this gid and control takes precedence over the request values, and
		// is removed after use so it applies only once.
		if (html.isExistsKeepControl(gid, control) == true) {
			search       = html.getKeepString(gid, control,    "search");
			searching    = html.getKeepString(gid, control,    "searching");
			sortkey      = html.getKeepString(gid, control,    "sortkey");
			sortorder    = html.getKeepString(gid, control,    "sortorder");
			page         = html.getKeepInt(gid, control, "nowpage", 1);

			// リクエストにも保存
			request.setAttribute("sortkey", sortkey);
			request.setAttribute("sortorder", sortorder);
			request.setAttribute("search", search);
			request.setAttribute("searching", search);
			request.setAttribute("nowpage", String.valueOf(page));

			// 使用したコントロールをセッションから削除
			html.removeNowControlBean(gid, control);
			html.remembersKeepValues(request);
		}

		// ソート項目を取得
		if (sortkey.equals("")) {
			sortkey = "file_id";
		} else {
			// テーブルに存在する項目であるか否かチェックする
			if (DbCom.isExistsColumnsInTable(sortkey, "t_file") == false) {
				sortkey = "file_id";
			}
		}
		// ソート順を取得
		if (sortorder.equals("") == false
				   && sortorder.toLowerCase().equals("desc") == false
				   && sortorder.toLowerCase().equals("asc") == false) {
			sortorder = "";
		}

		// 全角スペースを半角にして、検索文字のリストに分割する
		List searchList = Utilitys.list4StringWithString(new String(search).replace('　', ' '), " ");

		DataList datalist = new DataList();
		String sql = "";
		String where = "";
		String orderby = "";

		String in_project_id = html.getString("project_id");
		String in_version_id = html.getString("version_id");
		String in_folder_id  = html.getString("folder_id");
		// 一覧情報の設定
		sql = "SELECT f.* "
			   + " , u.username ";
		where = " FROM t_file f LEFT OUTER JOIN t_user u ";
		where += "   ON f.user_id = u.user_id ";

		paramList = DbCom.parameter();

		// Every term must appear in the file name, or every term in the comment; with terms a and
		// b the clause is ((filename like %a% AND filename like %b%) OR (comment like %a% AND
		// comment like %b%)), with four bound values in that order.
		if (searchList.size() > 0) {
			where += " WHERE ((f.filename like ?";
			  paramList.add("%" + searchList.get(0) + "%");

			for (int i = 1; i < searchList.size(); i++) {
				where += " AND f.filename like ?";
				  paramList.add("%" + searchList.get(i) + "%");
			}

			where += ") OR (f.comment like ? ";
			  paramList.add("%" + searchList.get(0) + "%");
			for (int i = 1; i < searchList.size(); i++) {
				where += " AND f.comment like ?";
				  paramList.add("%" + searchList.get(i) + "%");
			}
			where += "))";
			where += " AND f.project_id = ?";
		} else {
			where += " WHERE f.project_id = ?";
		}
		where += "   AND f.version_id = ?";
		where += "   AND f.folder_id = ?";
		where += "   AND f.history = 0";
		// The three id values are added last because their placeholders come after the search
		// placeholders.
		paramList.add(in_project_id);
		paramList.add(in_version_id);
		paramList.add(in_folder_id);

		// Example: sortkey update_date and order desc give " ORDER BY f.update_date
		// desc,f.update_time desc, f.file_id".
		orderby += " ORDER BY f." + sortkey + " " + sortorder;

		if (sortkey.toLowerCase().equals("create_date") == true) orderby += ",f.create_time " + sortorder;
		if (sortkey.toLowerCase().equals("update_date") == true) orderby += ",f.update_time " + sortorder;

		// file_id is added as a final sort key so rows with equal keys keep a fixed order, unless
		// the text already contains it.
		if (orderby.indexOf("file_id") == -1) orderby += ", f.file_id";

		try {
			setting_size = Integer.parseInt(C_ListCount);
		} catch (Exception ex) {
			setting_size = 20;
		}

		// The trial edition always shows five rows per page, whatever C_ListCount says.
		if (SysConf.isRegistration() == false) setting_size = 5;
		// DataList runs the paged query for the requested page and size and puts the results on
		// the request.
		datalist.requestSetting(request, paramList, sql, where, orderby, page, setting_size);
	}

	/**
	 * <p>
	 * ファイルの履歴一覧をデータベースから取得します。<br>
	 * <br>
	 * 　1.取得した一覧の情報をリクエストに設定します。<br>
	 * </p>
	 */
	private void filesMakeList( HttpServletRequest request,
			                    HtmlParameters html) {
		// Lists every history row of one file, newest first, always starting at page 1.
		List paramList = null;
		int setting_size = 30;
		int page = 1;

		DataList datalist = new DataList();
		String sql = "SELECT * ";
		String where = " FROM t_file "
					 + " WHERE project_id = ? "
					 + "   AND version_id = ? "
					 + "   AND folder_id  = ? "
					 + "   AND file_id = ?";
		String orderby = " ORDER BY history desc ";

		paramList = DbCom.parameter();
		paramList.add(html.getString("project_id"));
		paramList.add(html.getString("version_id"));
		paramList.add(html.getString("folder_id"));
		paramList.add(html.getString("file_id"));

		// リスト取得件数
		try {
			// The page size comes from C_ListCount; when it cannot be parsed, this list falls back
			// to 30 rather than the 20 used by makeList.
			setting_size = Integer.parseInt(C_ListCount);
		} catch (Exception ex) {
			setting_size = 30;
		}

		datalist.requestSetting(request, paramList, sql, where, orderby, page, setting_size);
	}
}
