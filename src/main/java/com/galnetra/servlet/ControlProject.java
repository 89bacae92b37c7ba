/*
 * Servlet controller for project records, which lists, creates, edits and deletes projects and
 * manages their member rows in t_project_user. Each request goes through doPost, which checks the
 * session login, picks doList or doMentenance by the "own" parameter, and forwards to /main.jsp
 * with the chosen inner view in the "dispmode" attribute. Both branches call shared helpers that
 * run SQL through DbCom and put result lists on the request. List state (search, sort, page) is
 * saved under a gid/control key before moving to the version screen, and makeList restores it when
 * the user comes back.
 */
package com.galnetra.servlet;

import com.galnetra.bean.DataList;
import com.galnetra.bean.FileDataBean;
import com.galnetra.bean.SysConf;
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

// プロジェクトについての処理 コントローラー 

public class ControlProject extends HttpServlet implements Servlet {
	
	/**
	 * View names returned by doList and doMentenance; they become the "dispmode" attribute and are
	 * rendered inside /main.jsp, not forwarded to directly.
	 */
	private final String LIST_JSP			= "list_project.jsp";
	private final String MTN_JSP			= "mnt_project.jsp";
	
	/**
	 * When the result is either of these next-screen views, doPost skips copying the list state
	 * (sort, search, page, own, list) onto the request.
	 */
	private final String NEXT_AP_VERSION_JSP	= "list_version.jsp";
	private final String NEXT_AP_PROJECTUSER_JSP= "mnt_projectuser.jsp";
	
	/**
	 * Servlet context used for every forward and for logging errors; it is set once in init.
	 */
	ServletContext ctx = null;
	/**
	 * Page size as text for makeList and versionMakeList. init replaces the default with the init
	 * parameter, which is null when the parameter is not configured; parseInt then throws and the
	 * callers fall back to 20 or 30.
	 */
	String C_ListCount = "30";
	
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// ServletConfig.getInitParameter returns null when the parameter is absent, so this can
		// overwrite the "30" default with null.
		C_ListCount = config.getInitParameter("C_ListCount");
		
		synchronized (this) {
			if (ctx == null) {
				ctx = config.getServletContext();
			}
		}

	}

	/**
	 * GET requests are handled exactly like POST.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// The encoding must be set before any parameter is read, or UTF-8 form values would be
		// decoded with the container default.
		request.setCharacterEncoding("UTF-8");
		HttpSession session = request.getSession(true);
		DB_USER bean =  (DB_USER) session.getAttribute("loginuser");
		
		// Removing the selected project, version, folder and files means that entering this screen
		// starts a fresh selection; the "nextap" action stores usedproject again.
		session.removeAttribute("usedproject");
		session.removeAttribute("usedversion");
		session.removeAttribute("usedfolder");
		session.removeAttribute("usedfiles");
		
		// With no logged-in user, an empty DB_USER is stored so later pages can read it without a
		// null check, and the request goes to the login page.
		if (bean == null || bean.getUser_id() == null) {
			bean = new DB_USER();
			session.setAttribute("loginuser", bean);

			ctx.getRequestDispatcher("/login.jsp").forward(request, response);
			return;
		}
	
		// Locking on the session's user object makes concurrent requests from the same login run
		// one at a time through the database work below.
		synchronized(bean){
		
			try {
				
					HtmlParameters html = new HtmlParameters(request);
				
					String res		= "/error.jsp";
					String own		= html.getString("own");
					String control	= "ControlProject";
					// The gid identifies the screen instance whose saved list state (keep values)
					// is looked up and stored.
					String gid		= html.getCorrectnessGID(request);
					
					// 他の画面から戻った場合は一覧にする
					if (html.isExistsKeepControl(gid, control)) {
						// Saved state for this controller means the user came back from a later
						// screen, so the list is redisplayed whatever "own" was sent.
						own = "list";
					}
					
					// An "own" value other than "list" or "mnt" leaves res as "/error.jsp", which
					// is then shown inside main.jsp.
					if (own.equals("list")) {
						res = doList(html, request, response);
					}
					if (own.equals("mnt")) {
						res = doMentenance(html, request, response);
					}
					
					// リクエスト属性の設定
					request.setAttribute("fnc", html.getString("fnc"));
					if(   !res.equals(NEXT_AP_VERSION_JSP)
						&&!res.equals(NEXT_AP_PROJECTUSER_JSP)){
						// makeList sets sortkey itself when it restores saved state; this copy
						// from the request parameters is used only when that has not happened.
						if ( request.getAttribute("sortkey") == null) {
							request.setAttribute("sortkey",		html.getString("sortkey"));
							request.setAttribute("sortorder",	html.getString("sortorder"));
							request.setAttribute("search",		html.getString("search"));
							request.setAttribute("searching",	html.getString("search"));
							request.setAttribute("nowpage",		html.getString("nowpage"));
						}
						request.setAttribute("own",			html.getString("own"));
						// After a forced return to the list, "list" is set explicitly so the page
						// does not depend on the incoming parameter.
						if (own.equals("list")) {
							request.setAttribute("list",	"list");
						} else {
							request.setAttribute("list",	html.getString("list"));
						}
					}

					// The view chosen above is passed as an attribute, and the frame page main.jsp
					// is what is actually forwarded to.
					request.setAttribute("dispmode", res);
					
					res = "/main.jsp";
					request.setAttribute("reqdispach", res);
					
					RequestDispatcher reqJSP = ctx.getRequestDispatcher(res);
					reqJSP.forward(request, response);
				
	
			} catch (Exception ex) {
				// Any exception from the handlers is logged with its stack trace and the error
				// page is shown instead of main.jsp.
				ctx.log(ex.getMessage(), ex);
				ctx.getRequestDispatcher("/error.jsp").forward(request, response);
			}

		}				
		
	}
	
	//*************************************************************************************************
	//* 一覧時の処理
	//*************************************************************************************************
	private String doList(HtmlParameters html, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		DatabaseAccess	data		= null;
		String res = "/error.jsp";
		String message = "";
		
		// Navigation actions (empty, seqUp, seqDown, pagemove, search, sorting) all just redisplay
		// the list; makeList reads the paging and sort parameters itself.
		String	exe = html.getString("exe");
		if (exe.equals(""))			{res = LIST_JSP;}
		if (exe.equals("seqUp"))	{res = LIST_JSP;}
		if (exe.equals("seqDown"))	{res = LIST_JSP;}
		if (exe.equals("pagemove"))	{res = LIST_JSP;}
		if (exe.equals("search"))	{res = LIST_JSP;}
		if (exe.equals("sorting"))	{res = LIST_JSP;}
		
		if (exe.equals("insert")) {
			// A new project starts from an empty record, together with non-members, members and
			// eligible leaders for the form's selection lists.
			data		= getClearData();
			makeUserList(request, html);
			makeGroupList(request, html);
			makeReaderList(request, html);
			res = MTN_JSP;
		}
		if (exe.equals("read")) {
			// getReadData applies the membership filter, so for users below system admin this can
			// be empty for projects they do not belong to.
			data		= getReadData(request, html);
			makeUserList(request, html);
			makeGroupList(request, html);
			makeReaderList(request, html);
			res = MTN_JSP;
		}
		if (exe.equals("delete")) {
			// deleteData returns an empty string on success or an error text; either way the list
			// is shown again, with the message.
			message = deleteData(request, html);
			res = LIST_JSP;
		}
		if (exe.equals("nextap")) {
			
			HttpSession session = request.getSession(true);
			
			data = getReadData(request, html);
			// The chosen project is kept in the session for the version and file screens, which
			// read "usedproject".
			session.setAttribute("usedproject", data);

			String gid = html.getCorrectnessGID(request);
			String control = "ControlProject";
			String search = html.getString("search");
			String searching = html.getString("searching");
			String sortkey = html.getString("sortkey");
			String sortorder = html.getString("sortorder");
			int page = html.getInt("nowpage", 1);
			// Search, sort and page are saved under this gid and controller so makeList can
			// restore them when the user returns from the version screen.
			html.setKeepValue(gid, control, "search",	search);
			html.setKeepValue(gid, control, "searching",searching);
			html.setKeepValue(gid, control, "sortkey",	sortkey);
			html.setKeepValue(gid, control, "sortorder",sortorder);
			html.setKeepValue(gid, control, "nowpage",	new Integer(page));
			html.remembersKeepValues(request);			

			// The version list is opened only from the project-maintenance menu and only when the
			// project was read; otherwise res stays "/error.jsp" and falls to the nowpage branch
			// below.
			if (html.getString("fnc").equals(SysConf.LIST_MENU_PROJECT_MNT) && data != null) {
				res = NEXT_AP_VERSION_JSP;
			}

		}
		
		if (res.equals(LIST_JSP)) {
			makeList(request, html);
			// Clearing exe stops the list page from treating the rendered list as the result of
			// the action that produced it.
			exe = "";
		} else {
			if (res.equals(NEXT_AP_VERSION_JSP)) {
				versionMakeList(request, html);
				exe = "";
			} else {
				// For the maintenance form and the error page, only the current page number is
				// passed on so the list can return to the same page.
				request.setAttribute("nowpage",		html.getString("nowpage"));
			}
		}

		request.setAttribute("data",		data);         
		request.setAttribute("message",		message);
		request.setAttribute("exe",			exe);
		
		return res;
		
	}
	
	//*************************************************************************************************
	//* 登録更新削除の処理
	//*************************************************************************************************
	private String doMentenance(HtmlParameters html, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		DatabaseAccess	data		= null;
		String res = "/error.jsp";
		String message = "";
		
		String	list	= html.getString("list");
		String	exe		= html.getString("exe");
		// A "list" value of "list" means the form was opened from the project list; otherwise it
		// is the single-project edit screen, where only reading and updating are allowed.
		if (list.equals("list")) {
			if (exe.equals("insert")) {
				// A non-empty message means the insert was refused or failed; the form is redrawn
				// from the submitted parameters so the user's input is not lost.
				message = updateData(request, html);
				if (!message.equals("")) {
					data = new DatabaseAccess();
					data.setHashMap4HtmlParameters(html.getHtmlParametersMap());
					makeUserList(request, html);
					makeGroupList(request, html);
					makeReaderList(request, html);
					res = MTN_JSP;
				} else {
					// After a successful insert or update the flow moves on to the member screen,
					// which needs the stored project and its current members.
					data = getReadData(request, html);
					makeGroupList(request, html);
					res = NEXT_AP_PROJECTUSER_JSP;
				}
			}
			if (exe.equals("update")) {
				message = updateData(request, html);
				if (!message.equals("")) {
					// On a refused update the stored record is reread rather than the submitted
					// values being shown.
					data = getReadData(request, html);
					makeUserList(request, html);
					makeGroupList(request, html);
					makeReaderList(request, html);
					res = MTN_JSP;
				} else {
					data = getReadData(request, html);
					makeGroupList(request, html);
					res = NEXT_AP_PROJECTUSER_JSP;
				}
			}
			if (exe.equals("delete")) {
				message = deleteData(request, html);
				res = LIST_JSP;
			}		
			if (exe.equals(""))	{res = LIST_JSP;}
		} else {
			
			res = MTN_JSP;
			
			// On the single-project screen an empty action means first display, which is treated
			// as a read.
			if (exe.equals("") || exe.equals("read")) {
				data = getReadData(request, html);
				exe = "read";
			} else {
				if (exe.equals("update")) {
					message = updateData(request, html);
					data = getReadData(request, html);
					exe = "read";
					if (message.equals("")) {
						// This screen shows a confirmation text when the update returned no error.
						message = "正常に更新しました。";
					}
				} else {
					// Any other action returns the form view without setting data, message or exe
					// on the request.
					return res;
				}
			}
			
		}
		
		if (res.equals(LIST_JSP)) {
			makeList(request, html);
			exe = "";
		}
		
		request.setAttribute("data",		data);         
		request.setAttribute("message",		message);
		request.setAttribute("exe",			exe);
		
		return res;
		
	}
	
	//*************************************************************************************************
	//* 完全にクリアした内容を取得する
	//*************************************************************************************************
	private DatabaseAccess getClearData() {
		// An empty DatabaseAccess gives the insert form blank fields.
		DatabaseAccess	data	= new DatabaseAccess();

		return data;
	}

	//*************************************************************************************************
	//* 更新、読み込み用としたデータを取得する
	//*************************************************************************************************
	private DatabaseAccess getReadData(HttpServletRequest request, HtmlParameters html) {
		DatabaseAccess	data	= null;
		List paramList  = null;
		String sql		= "";
		String where	= "";
		
		HttpSession session = request.getSession(true);
		DB_USER bean =  (DB_USER) session.getAttribute("loginuser");
		
		sql     = "SELECT p.* "
				+ "     , pu.is_version,pu.is_folder,pu.is_file,pu.is_upload,pu.is_download"
				+ "     , pu.is_versiondownload,pu.is_folderdownload"
				+ "     , u.username  "
				+ "     , uc.username as createuser_name"
				+ "     , uu.username as updateuser_name";
		where	= " FROM t_project p "
				+ " LEFT OUTER JOIN t_user u ON p.user_id = u.user_id "
				+ " LEFT OUTER JOIN t_user uc ON p.createuser_id = uc.user_id "
				+ " LEFT OUTER JOIN t_user uu ON p.updateuser_id = uu.user_id "
				+ " LEFT OUTER JOIN t_project_user pu ON pu.project_id = p.project_id AND pu.user_id = ?"
				+ " WHERE p.project_id = ? ";
		// システム管理者以外はメンバーのプロジェクトだけを読む
		if (bean.getUseradmin() < SysConf.ADMIN_SYSTEM) {
			where += " AND pu.user_id IS NOT NULL ";
		}
		paramList = DbCom.parameter();
		// The order of parameters follows the placeholders: the user id in the join condition
		// comes before the project id in WHERE.
		paramList.add(bean.getUser_id());
		paramList.add(html.getString("project_id"));
		
		data = DbCom.executeSelectFirst(paramList, (sql + where));

		return data;
	}

	//*************************************************************************************************
	//* グループに登録されていないユーザーリストを取得する
	//*************************************************************************************************
	private void makeUserList(HttpServletRequest request, HtmlParameters html) {

		List paramList  = null;
		String sql		= "";
		String where	= "";
		List  userList	= null;
		
		// The project id is in the ON clause, not WHERE, so all users are kept and only
		// non-members have a null p.project_id; WHERE then keeps just those.
		sql = "SELECT u.*"
			+ " , p.project_id "
			+ " FROM t_user u LEFT OUTER JOIN t_project_user p"
			+ " ON"
			+ "      p.project_id = ? "
			+ " AND u.user_id    = p.user_id"
			+ " WHERE p.project_id is null"
			+ " ORDER BY u.useradmin desc , u.user_id";

		paramList = DbCom.parameter();
		paramList.add(html.getString("project_id"));
		
		userList = DbCom.executeSelect(paramList, sql);
	
		request.setAttribute("userlist", userList);
		
	}		

	//*************************************************************************************************
	//* グループに登録されているユーザーリストを取得する
	//*************************************************************************************************
	private void makeGroupList(HttpServletRequest request, HtmlParameters html) {

		List paramList  = null;
		String sql		= "";
		List  userList	= null;

		sql = "SELECT p.*"
			+ " , u.username"
			+ " , u.useradmin"
			+ " FROM t_user u INNER JOIN t_project_user p"
			+ " ON"
			+ "      p.project_id = ? "
			+ " AND u.user_id    = p.user_id"
			+ " ORDER BY u.useradmin desc , u.user_id";

		paramList = DbCom.parameter();
		paramList.add(html.getString("project_id"));
		
		userList = DbCom.executeSelect(paramList, sql);
	
		request.setAttribute("grouplist", userList);
		
	}		
	
	//*************************************************************************************************
	//* 権限のある人のリストを取得する
	//*************************************************************************************************
	private void makeReaderList(HttpServletRequest request, HtmlParameters html) {

		String sql		= "";
		List  userList	= null;

		sql = "SELECT u.*"
			+ " FROM t_user u"
			+ " Where u.useradmin  >= 1"
			+ " ORDER BY u.useradmin desc , u.user_id";

		userList = DbCom.executeSelect(sql);
	
		request.setAttribute("readerlist", userList);
		
	}
	
	//*************************************************************************************************
	//* データを削除する
	//*  下位層にあるテーブルがあるか確認して全てを削除する
	//*************************************************************************************************
	private String deleteData(HttpServletRequest request, HtmlParameters html) {
		List paramList  = null;
		String sql		= "";
		String where	= "";
	
		String in_key	= html.getString("project_id");
		HttpSession session = request.getSession(true);
		DB_USER bean =  (DB_USER) session.getAttribute("loginuser");
	
		DatabaseAccess data = null;
		
		String mes  = "";
	
		// プロジェクトが存在するかチェック
		sql   = "Select COUNT(*) AS CNT ";
		where = " from t_project   Where project_id = ?";
		
		paramList = DbCom.parameter();
		paramList.add(in_key);
	
		int project_cnt = DbCom.countSQL(paramList, (sql + where), "CNT");
		// When no project row matches, the permission checks are skipped and the code goes on to
		// the version check and delete statements.
		if (project_cnt > 0 ) {
			// Users below ADMIN_MANAGER can never delete; managers can delete only projects they
			// created, and system admins can delete any.
			if (bean.getUseradmin() < SysConf.ADMIN_MANAGER) {
				mes = "あなたには、削除の権限がありません。";
				return mes;
			}
	
			// 作成者かどうかをチェックする
			sql   = "Select user_id , createuser_id ";
			// The same WHERE clause and parameter list as the count query are reused, with only
			// the selected columns changed.
			data = DbCom.executeSelectFirst(paramList, (sql + where));
			if (bean.getUseradmin() < SysConf.ADMIN_SYSTEM
			&&  !data.getString("createuser_id").equals(bean.getUser_id())) {
					mes = "プロジェクト「" + in_key + "」の作成者でないので削除できません。";
					
					return mes;
			}
		}
		
		// バージョンを調べる
		sql = "SELECT COUNT(*) AS CNT FROM t_version WHERE project_id = ?";
		paramList = DbCom.parameter();
		paramList.add(in_key);

		// Any version row for the project blocks deletion, so versions must be deleted first.
		if (DbCom.countSQL(paramList, sql, "CNT") != 0) {
			mes = "削除されていないバージョンが存在します。<br>";
			mes += "このプロジェクト「" + in_key + "」は削除することはできません。";
			return mes;
		}

		// paramList still holds only the project id from the version count, which matches this
		// statement's single placeholder.
		sql   = "Delete From t_project Where project_id = ?";

		// Membership rows are removed only when the project delete reports success.
		if (DbCom.executeSQL(paramList, sql)) {
			
			sql = "DELETE FROM t_project_user Where project_id = ?";
			paramList.clear();
			paramList.add(in_key);
	
			DbCom.executeSQL(paramList, sql);
			
		}
			
		// プロジェクトのディレクトリを削除する
		File dir = FileDataBean.getFileDirectoryForProjectID(in_key);
		if (dir.isDirectory()) {
			dir.delete();
		}
	
		return mes;
	
	}

	//*************************************************************************************************
	//* データを更新・登録・権限アップをする
	//*************************************************************************************************
	private String updateData(HttpServletRequest request, HtmlParameters html) {

		List paramList  = null;
		String sql		= "";
		String where	= "";

		HttpSession session = request.getSession(true);
		DB_USER bean =  (DB_USER) session.getAttribute("loginuser");	
		
		String	mes				= "";

		String	in_project_id		= html.getString("project_id");
		// select_id is the chosen leader; an empty value makes the current user the leader.
		String	in_user_id			= html.getString("select_id");
		
		DB_USER		user	= null;
		DatabaseAccess	data	= null;
		
		// チェックを行う
		boolean isOnlyAuthority		= false;	// 権限のみ変更
		boolean isMeLive			= false;	// 私が残っている場合
		boolean isReaderLive		= false;	// 管理者が残っている場合
		
		// The number of checked members sets membercount; it is increased below for each automatic
		// addition.
		int select_groupuser_count	= html.getCountKey("group_select");
		int select_nongroupuser_count= html.getCountKey("user_select");
		
		if (in_user_id.length() == 0) {in_user_id = bean.getUser_id();}
		
		if (bean.getUseradmin() < SysConf.ADMIN_MANAGER) {
			mes = "あなたには、更新の権限がありません。";
			return mes;
		}
		
		// With "onlyauthority" only the membership is changed, and the project row itself is not
		// written.
		if (html.getString("onlyauthority").equals("onlyauthority")) {
			isOnlyAuthority		= true;
		}
			
		// 更新か登録かの判断を行う
		sql   = "Select COUNT(*) AS CNT ";
		where = " from t_project   Where project_id = ?";
		
		paramList = DbCom.parameter();
		paramList.add(in_project_id);

		int project_cnt = DbCom.countSQL(paramList, (sql + where), "CNT");
		if (project_cnt > 0 ) {
			// An insert request for an id that already exists is refused rather than turned into
			// an update.
			if (html.getString("exe").equals("insert")) {
				mes = "プロジェクト「" + in_project_id + "」は既に登録済みです。";

				return mes;
			}

			// リーダーか作成者かをチェックする
			sql   = "Select user_id , createuser_id ";
			data = DbCom.executeSelectFirst(paramList, (sql + where));
			
			// Below ADMIN_SYSTEM, only the project's current leader or its creator may update it.
			if (bean.getUseradmin() < SysConf.ADMIN_SYSTEM
			&&  !data.getString("user_id").equals(bean.getUser_id())
			&&  !data.getString("createuser_id").equals(bean.getUser_id())) {
				mes = "プロジェクト「" + in_project_id + "」の作成者、リーダーでないので更新できません。";
				return mes;
			}
			
			if (!isOnlyAuthority) {
				// KEYが存在する場合は更新
				sql = "UPDATE t_project SET ";
				sql  = sql + " user_id       = ? ";
				sql  = sql + ",projectname   = ?";
				sql  = sql + ",comment       = ?";
				sql  = sql + ",membercount   = ?";
				sql  = sql + ",update_date   = ?";
				sql  = sql + ",update_time   = ?";
				sql  = sql + ",updateuser_id = ?";
			
				// where 文
				sql  = sql + " WHERE project_id = ?";
			
			
				paramList = DbCom.parameter();
				paramList.add(in_user_id);
				paramList.add(html.getString("projectname"));
				paramList.add(html.getString("comment"));
				// membercount is written here from the checked list and corrected by the final
				// UPDATE once the automatic additions are counted.
				paramList.add(new Integer(select_groupuser_count));
				paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
				paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
				paramList.add(bean.getUser_id());
				paramList.add(in_project_id);

			}
			
		} else {
			// KEYが存在しない場合は登録
			sql = "INSERT INTO t_project (";
			sql  = sql + " project_id  ";
			sql  = sql + ",user_id     ";
			sql  = sql + ",projectname";
			sql  = sql + ",comment";
			sql  = sql + ",toppath";
			sql  = sql + ",status";
			sql  = sql + ",membercount";
			sql  = sql + ",create_date";
			sql  = sql + ",create_time";
			sql  = sql + ",createuser_id";
			sql  = sql + ",update_date";
			sql  = sql + ",update_time";
			sql  = sql + ",updateuser_id";
			sql  = sql + ") VALUES (";
			sql  = sql + " ?";
			sql  = sql + ",?";
			sql  = sql + ",?";
			sql  = sql + ",?";
			sql  = sql + ",?";
			sql  = sql + ",?";
			sql  = sql + ",?";
			sql  = sql + ",?";
			sql  = sql + ",?";
			sql  = sql + ",?";
			sql  = sql + ",?";
			sql  = sql + ",?";
			sql  = sql + ",?";
			sql  = sql + ")";


			paramList = DbCom.parameter();
			paramList.add(in_project_id);
			paramList.add(in_user_id);
			paramList.add(html.getString("projectname"));
			paramList.add(html.getString("comment"));
			paramList.add(html.getString("toppath"));
			// New projects start with status "0"; create and update stamps are both set to now by
			// the current user.
			paramList.add("0");
			paramList.add(new Integer(select_groupuser_count));
			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
			paramList.add(bean.getUser_id());
			paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
			paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
			paramList.add(bean.getUser_id());
			}

		
		// Short-circuit evaluation means that when isOnlyAuthority is true the statement built
		// above is not executed, whether it is the UPDATE, the INSERT or the leftover SELECT.
		if (isOnlyAuthority || DbCom.executeSQL(paramList, sql)) {

		
			// グループの削除を行う
			sql = "DELETE FROM t_project_user WHERE project_id = ? AND user_id = ?";
			paramList = DbCom.parameter();
			
			// Each user checked in the "user_select" list loses their membership row in this
			// project.
			for (int i = 0; i < select_nongroupuser_count; i++) {
				
				String select_user_id = html.getString("user_select", i);
				
				paramList.clear();
				paramList.add(in_project_id);
				paramList.add(select_user_id);
				
				DbCom.executeSQL(paramList, sql);
				
			}
			
	
			// グループの更新と登録を行う
			paramList = DbCom.parameter();
			
			for (int i = 0; i < select_groupuser_count; i++) {
				
				String select_user_id = html.getString("group_select", i); 
	
				paramList.clear();
				paramList.add(in_project_id);
				paramList.add(select_user_id);
	
				sql = "SELECT COUNT(*) AS CNT FROM t_project_user WHERE project_id = ? AND user_id = ?";
				
				project_cnt = DbCom.countSQL(paramList, sql, "CNT");
				
				// A membership row is inserted only when none exists yet, so checked users who are
				// already members keep their stored permission flags.
				if (project_cnt == 0) {
	
					// INSERT
	
					sql = "INSERT INTO t_project_user (";
					sql  = sql + " project_id  ";
					sql  = sql + ",user_id     ";
					sql  = sql + ") VALUES (";
					sql  = sql + " ?";
					sql  = sql + ",?";
					sql  = sql + ")";
		
		
					DbCom.executeSQL(paramList, sql);
	
				}
				
				// These flags record whether the leader and the current user were among the
				// checked members.
				if (in_user_id.equals(select_user_id)) {
					isReaderLive	= true;
				}
				
				if (bean.getUser_id().equals(select_user_id)) {
					isMeLive		= true;
				}
				
			}
						
			// リーダーがグループにいない場合は追加する
			if (!isReaderLive) {
				
				// A leader who was not checked is added anyway, so a project always gets a
				// membership row for its leader when this block runs.
				sql = "INSERT INTO t_project_user (";
				sql  = sql + " project_id  ";
				sql  = sql + ",user_id     ";
				sql  = sql + ") VALUES (";
				sql  = sql + " ?";
				sql  = sql + ",?";
				sql  = sql + ")";

				paramList.clear();
				paramList.add(in_project_id);
				paramList.add(in_user_id);

				DbCom.executeSQL(paramList, sql);
				
				select_groupuser_count++;
			}
			
			
			// 最後に自分がリストに存在しているかをチェックし
			// ない場合は、追加する
			

			if (in_user_id.equals(bean.getUser_id())) {
				// If the current user is the leader, the insert just above already added them, so
				// no second row is needed.
				isMeLive = true;
			}
			
			// A current user below system admin who is neither checked nor the leader is added
			// with five permission flags set to 1; system admins are left out because list and
			// read queries do not filter by membership for them.
			if (!isMeLive && bean.getUseradmin() != SysConf.ADMIN_SYSTEM) {
				
				// INSERT
	
				sql = "INSERT INTO t_project_user (";
				sql  = sql + " is_version  ";
				sql  = sql + ",is_folder   ";
				sql  = sql + ",is_file     ";
				sql  = sql + ",is_upload   ";
				sql  = sql + ",is_download ";
				sql  = sql + ",project_id  ";
				sql  = sql + ",user_id     ";
				sql  = sql + ") VALUES (";
				sql  = sql + " 1";
				sql  = sql + ",1";
				sql  = sql + ",1";
				sql  = sql + ",1";
				sql  = sql + ",1";
				sql  = sql + ",?";
				sql  = sql + ",?";
				sql  = sql + ")";
	
				paramList.clear();
				paramList.add(in_project_id);
				paramList.add(bean.getUser_id());

				DbCom.executeSQL(paramList, sql);
				
				select_groupuser_count++;
				
			}
			
			// membercountを更新する
			sql = "UPDATE t_project SET ";
			sql  = sql + " membercount   = ?";
	
			// where 文
			sql  = sql + " WHERE project_id = ?";
			
			paramList.clear();
			// Example: 3 checked members, a leader not among them and a current user who is
			// neither gives 3 + 1 + 1 = 5.
			paramList.add(new Integer(select_groupuser_count));
			paramList.add(in_project_id);
	
			DbCom.executeSQL(paramList, sql);
			
			
		}

		return mes;

	}

	//*************************************************************************************************
	//* pagination用データ設定
	//*************************************************************************************************
	private void makeList(HttpServletRequest request, HtmlParameters html) {
		
		HttpSession session = request.getSession(true);
		DB_USER bean =  (DB_USER) session.getAttribute("loginuser");
		
		List paramList  = null;
		String search	= html.getString("search");
		String searching	= html.getString("searching");
		String sortkey	= html.getString("sortkey");
		String sortorder= html.getString("sortorder");
		
		int setting_size = 20;					// 1ページの表示数
		int page = html.getInt4Default("nowpage", 1);
	
		// "searching" holds the search text used for the displayed list, so a changed search text
		// starts again at page 1.
		if (!search.equals(searching)) {
			page = 1;
		}
		
		// 他の画面から返された場合の処理
		String control = "ControlProject";
		String gid = html.getCorrectnessGID(request);
		
		if (html.isExistsKeepControl(gid, control)) {
			
			search = html.getKeepString(gid, control, "search");
			searching = html.getKeepString(gid, control, "searching");
			sortkey = html.getKeepString(gid, control, "sortkey");
			sortorder = html.getKeepString(gid, control, "sortorder");
			page = html.getKeepInt(gid, control, "nowpage", 1);
			
			request.setAttribute("sortkey",		sortkey);
			request.setAttribute("sortorder",	sortorder);
			request.setAttribute("search",		search);
			request.setAttribute("searching",	search);
			request.setAttribute("nowpage",		String.valueOf(page));
						
			// Once restored, the saved state for this controller is removed along with that of the
			// version and file controllers, so a later plain visit does not restore it again.
			html.removeNowControlBean(gid, control);
			html.remembersKeepValues(request);
				
			html.removeNowControlBean(gid, "ControlVersion");
			html.removeNowControlBean(gid, "ControlFiles");
			
		}

		// キーの確認・・・設定されている場合だけそのカラムが存在するかを確認
		if (sortkey.equals("")) {
			sortkey = "project_id";
		} else {
			// The sort key is joined straight into ORDER BY, so only an existing t_project column
			// name is accepted; anything else falls back to project_id.
			if (!DbCom.isExistsColumnsInTable(sortkey, "t_project")) {
				sortkey = "project_id";
			}
		}
		
		// The order is limited to asc, desc (any case) or empty, because it is also joined
		// straight into the SQL.
		if (   !sortorder.equals("")
			&& !sortorder.toLowerCase().equals("desc")
			&& !sortorder.toLowerCase().equals("asc")) {
			sortorder = "";
		}

		// 検索文字列
		List searchList = Utilitys.list4StringWithString(
							new String(search).replace('　', ' '), " ");
		
		// SQL文字列
		DataList	datalist	= new DataList();

		String sql     =  "SELECT p.* , u.username ";
		String where   =  " FROM t_project p "
						+ " LEFT OUTER JOIN t_user u ON p.user_id = u.user_id";
		String orderby =  "";
		paramList = DbCom.parameter();

		if (bean.getUseradmin() < SysConf.ADMIN_SYSTEM) {
			where = where
					+ " INNER JOIN t_project_user pu ON "
					+ "        pu.project_id = p.project_id"
					+ "     AND pu.user_id    = ? ";
			// Placeholders are filled in text order: this member id for the join, then the search
			// words, then the creator id.
			paramList.add(bean.getUser_id());
		}

		// Example: "foo bar" gives ((projectname like %foo% AND projectname like %bar%) OR
		// (comment like %foo% AND comment like %bar%)), so every word must appear in the same
		// field.
		if (searchList.size() > 0) {
			where = where + " WHERE ((p.projectname like ?";
			paramList.add("%" + searchList.get(0) + "%");
			for (int i = 1; i < searchList.size(); i++) {
				where = where + " AND p.projectname like ?";
				paramList.add("%" + searchList.get(i) + "%");
			}
			where = where + ") OR (p.comment like ? ";
			paramList.add("%" + searchList.get(0) + "%");
			for (int i = 1; i < searchList.size(); i++) {
				where = where + " AND p.comment like ?";
				paramList.add("%" + searchList.get(i) + "%");
			}
			where = where + "))";
			
			if (bean.getUseradmin() < SysConf.ADMIN_SYSTEM) {
				where = where + " AND (pu.project_id is not null or p.createuser_id = ?)";
				paramList.add(bean.getUser_id());
			}
		} else {
			if (bean.getUseradmin() < SysConf.ADMIN_SYSTEM) {
				where = where + " WHERE (pu.project_id is not null or p.createuser_id = ?)";
				paramList.add(bean.getUser_id());
			}
		}

		orderby = orderby + " ORDER BY p." + sortkey + " " + sortorder;
		
		// Dates and times are stored in separate columns, so sorting by a date adds its time
		// column as the next key.
		if (sortkey.toLowerCase().equals("create_date")) {
			orderby = orderby + ",p.create_time " + sortorder;
		}
		if (sortkey.toLowerCase().equals("update_date")) {
			orderby = orderby + ",p.update_time " + sortorder;
		}		
		// project_id is added as a final key so rows with equal values keep a stable order between
		// pages, unless the string already names it.
		if (orderby.indexOf("project_id") == -1) {
			orderby += ", p.project_id";
		}

		// リスト表示数の設定
		try {
			setting_size = Integer.parseInt(C_ListCount);
		} catch(Exception ex) {
			setting_size = 20;
		}
		// When SysConf.isRegistration() is false, the list shows one row per page.
		if (!SysConf.isRegistration()) {
			setting_size = 1;
		}
		
		// データリスト設定を行うと同時にリクエスト属性との登録が行われる
		datalist.requestSetting(request, paramList, sql, where, orderby, page, setting_size);
		
	}

	//*************************************************************************************************
	//* バージョン用pagination用データ設定
	//*************************************************************************************************
	private void versionMakeList(HttpServletRequest request, HtmlParameters html) {
		
		List paramList  = null;
		
		int setting_size = 30;					// 1ページの表示数
		// The version screen always opens on page 1; no saved page is used here.
		int page=1;
		
		DataList datalist = new DataList();

		String sql     = "SELECT v.* , u.username ";
		String where   = " FROM t_version v "
						+ "LEFT OUTER JOIN t_user u "
						+ "   ON v.user_id = u.user_id "
						+ " WHERE v.project_id = ?";
		String orderby = " ORDER BY  v.version_id";

		paramList = DbCom.parameter();
		paramList.add(html.getString("project_id"));

		try {
			setting_size = Integer.parseInt(C_ListCount);
		} catch(Exception ex) {
			setting_size = 30;
		}
		// When SysConf.isRegistration() is false, the version list shows two rows per page.
		if (!SysConf.isRegistration()) {
			setting_size = 2;
		}
		
		datalist.requestSetting(request, paramList, sql, where, orderby, page, setting_size);
		
	}
	
}
