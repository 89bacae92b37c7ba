/*
 * Handles the file search screen for a logged-in user and always renders through /main.jsp,
 * passing the inner page name as the "dispmode" request attribute. doPost checks the session
 * login, picks a target, and echoes the search, sort and paging parameters back to the page.
 * doList chooses between the paged search list, built by makeList, and the next screen, which
 * loads the chosen version, folder, current file and file history. All work for one session runs
 * inside a lock on that session's DB_USER bean. Version and folder rows stay in the session only
 * until the next request clears them.
 */
package com.galnetra.servlet;

import com.galnetra.bean.DataList;
import com.galnetra.bean.SysConf;
import com.galnetra.database.DB_USER;
import com.galnetra.db.DatabaseAccess;
import com.galnetra.db.DbCom;
import com.galnetra.utils.HtmlParameters;
import com.galnetra.utils.Utilitys;

import java.io.IOException;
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
 * Servlet Search
 *
 */
public class ControlSearch extends HttpServlet implements Servlet {

  private final String LIST_JSP     = "list_search.jsp";
  private final String MTN_JSP      = "list_search.jsp";
  private final String NEXT_AP_FILES_JSP = "mnt_files.jsp";

	ServletContext ctx = null;
  String C_ListCount = "30";

  /**
	 * @see Servlet#init(ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
    // Replaces the default "30" with the servlet init parameter; if the parameter is absent this
    // becomes null, and makeList's parse then fails and falls back to 20.
    C_ListCount = config.getInitParameter("C_ListCount");

		// Only the first init stores the servlet context; doPost and doList use it to forward.
		synchronized(this){
			if(ctx == null){
				ctx = config.getServletContext();
			}
		}
	}

  /**
	 * @see HttpServlet#doGet(HttpServletRequest , HttpServletResponse)
	 */
  protected void doGet(HttpServletRequest request,
                       HttpServletResponse response)
                        throws ServletException, IOException {

    doPost(request, response);
  }

  /**
	 * @see HttpServlet#doPost(HttpServletRequest , HttpServletResponse)
	 */
  protected void doPost(HttpServletRequest request,
                        HttpServletResponse response)
                         throws ServletException, IOException {

    request.setCharacterEncoding("UTF-8");
    HttpSession session  = request.getSession(true);
    DB_USER     bean     = (DB_USER)session.getAttribute("loginuser");

    // Version and folder rows stored by doList last only for one request, because every request
    // clears them here first.
    session.removeAttribute("usedversion");
    session.removeAttribute("usedfolder");
    session.removeAttribute("usedfiles");

    // With no user id in the session, a fresh empty DB_USER is stored and the request goes to the
    // login page without running any search code.
    if (bean == null || bean.getUser_id() == null) {
      bean = new DB_USER();
      session.setAttribute("loginuser",bean);
      ctx.getRequestDispatcher("/login.jsp").forward(request,response);
    }
    else {

      // Locking on the session's user bean makes concurrent requests from the same session run one
      // at a time.
      synchronized(bean){

        try {

          HtmlParameters html    = new HtmlParameters(request);
          String         res     = "/error.jsp";
   	  	  String         own     = html.getString("own");

		    	String control = "ControlSearch";
		    	String gid = html.getCorrectnessGID(request);

		    	// When kept values exist for this gid under "ControlSearch", the list view is
		    	// forced whatever "own" says, so makeList can restore the remembered search.
		    	if(html.isExistsKeepControl(gid, control)){
            own     = "list";
					}

          // Only "list" is handled; any other "own" value leaves res as "/error.jsp", which is
          // then shown inside main.jsp as the dispmode.
          if (own.equals("list")) {
            res = doList(html,request,response);
          }

          request.setAttribute("fnc", html.getString("fnc"));

          // The file maintenance page gets none of the list parameters echoed back.
          if(!res.equals(NEXT_AP_FILES_JSP)){

						// makeList sets "sortkey" only when it restored kept values, so this check
						// keeps those restored values from being overwritten by the raw request
						// parameters.
						if(request.getAttribute("sortkey") == null){

			        request.setAttribute("sortkey",  html.getString("sortkey"));
			        request.setAttribute("sortorder",html.getString("sortorder"));
			        request.setAttribute("search",    html.getString("search"));
			        request.setAttribute("searching",html.getString("search"));
    	      	request.setAttribute("nowpage",  html.getString("nowpage"));
						}

            // "own" echoes the raw parameter, while "list" below follows the possibly forced
            // value, so the two can differ after a kept-value restore.
            request.setAttribute("own", html.getString("own"));

            if(own.equals("list")){
              request.setAttribute("list", "list");
            }
            else{
              request.setAttribute("list", html.getString("list"));
            }
          }

          // The chosen inner page goes out as an attribute, and the actual forward target is
          // always main.jsp.
          request.setAttribute("dispmode", res);

          res = "/main.jsp";
          request.setAttribute("reqdispach", res);

          RequestDispatcher reqJSP =ctx.getRequestDispatcher(res);
          reqJSP.forward(request,response);

        }
        catch(Exception ex) {
 					// Any exception from list building, queries or the forward is logged with its
 					// stack trace, and the user is sent to the error page.
 					ctx.log(ex.getMessage(), ex);
          ctx.getRequestDispatcher("/error.jsp").forward(request,response);
        }
      }
    }

  }

  /**
	 * List
	 *
   * @param request
   * @param response
   * @return String
	 */
  private String doList(HtmlParameters html,
                        HttpServletRequest request,
                        HttpServletResponse response)
                         throws ServletException, IOException {

    DatabaseAccess data    = null;

    String res         = "/error.jsp";
    String exe         = "";
    String message     = "";

    exe     = html.getString("exe");

    // Only the listed "exe" values lead to a page; any other value leaves "/error.jsp". "nextap"
    // leads to the file page only when "fnc" equals SysConf.LIST_MENU_SEARCH_MNT.
    if (exe.equals (""       )) res = LIST_JSP;
    if (exe.equals ("seqUp"  )) res = LIST_JSP;
    if (exe.equals ("seqDown")) res = LIST_JSP;
    if (exe.equals ("pagemove")) res = LIST_JSP;
    if (exe.equals ("search" )) res = LIST_JSP;
    if (exe.equals ("sorting")) res = LIST_JSP;
    if (exe.equals ("nextap")){
      if (html.getString("fnc").equals(SysConf.LIST_MENU_SEARCH_MNT)) res = NEXT_AP_FILES_JSP; }

    // The list path clears "exe" so the page does not repeat the action that was just run.
    if (res.equals(LIST_JSP)) {
      makeList(request,html);
      exe = "";
    }
    else {
      if (res.equals(NEXT_AP_FILES_JSP)) {
        HttpSession session  = request.getSession(true);
        // Version and folder rows go into the session, but the file row stays in data and becomes
        // the "data" request attribute below.
        data = getVersionReadData(request,html);
        session.setAttribute("usedversion",data);
        data = getFolderReadData(request,html);
        session.setAttribute("usedfolder",data);
        // Passing 0 forces the current row (history 0) instead of any "history" request parameter.
        data = getFileReadData(request,html, 0);
        makeHistoryList(request,html);
      }
      // On the error path only "nowpage" is set, and data stays null.
      request.setAttribute("nowpage", html.getString("nowpage"));
    }

    request.setAttribute("data",    data);
    request.setAttribute("message", message);
    request.setAttribute("exe",     exe);

    return res;
  }

  /**
	 * List Operation
	 *
   * @param html
	 */
  private void makeList(HttpServletRequest request,
                        HtmlParameters html)
  {

    HttpSession   session  = request.getSession(true);
    DB_USER       bean     = (DB_USER)session.getAttribute("loginuser");

    List          paramList      = null;
    String        search         = html.getString("search");
    String        searching      = html.getString("searching");
    String        sortkey        = html.getString("sortkey");
    String        sortorder      = html.getString("sortorder");

    int           setting_size   = 20;
    // Page defaults to 1 when "nowpage" is missing.
    int           page           = html.getInt4Default("nowpage", 1);

    // A new search term restarts paging: for example search "a b" with searching "a" and nowpage 4
    // gives page 1.
    if(!search.equals(searching)){
      page = 1;
    }

		String control = "ControlSearch";
		String gid     = html.getCorrectnessGID(request);

		// Kept values replace the request values, and "searching" is set equal to "search" so the
		// page restored here is not reset on the next request.
		if(html.isExistsKeepControl(gid, control)){

	    search     = html.getKeepString(gid, control, "search");
	    searching  = html.getKeepString(gid, control, "searching");
	    sortkey    = html.getKeepString(gid, control, "sortkey");
	    sortorder  = html.getKeepString(gid, control, "sortorder");

	    page       = html.getKeepInt(gid, control, "nowpage", 1);

	    request.setAttribute("sortkey",   sortkey);
	    request.setAttribute("sortorder", sortorder);
	    request.setAttribute("search",    search);
	    request.setAttribute("searching", search);
	    request.setAttribute("nowpage",   String.valueOf(page));

			// The kept values are read before this removal; the bean for ControlFiles is cleared
			// as well.
			html.removeNowControlBean(gid, control);
			html.remembersKeepValues(request);
			html.removeNowControlBean(gid, "ControlFiles");
		}

    // An empty sort key, or one that DbCom.isExistsColumnsInTable rejects for t_file, falls back
    // to the full key order.
    if (sortkey.equals("")) {
    	sortkey = "project_id,version_id,folder_id,file_id";
    }else{
    	if(!DbCom.isExistsColumnsInTable(sortkey, "t_file")){
    		sortkey = "project_id,version_id,folder_id,file_id";
    	}
    }

    // Only "asc" or "desc" in any letter case is kept; anything else becomes empty, which leaves
    // the database's default direction.
    if (!sortorder.equals("")) {
    	if(!sortorder.toLowerCase().equals("desc") && !sortorder.toLowerCase().equals("asc")){
    		sortorder = "";
    	}
    }

// Multibyte Check
    List searchList = Utilitys.list4StringWithString(
                        new String(search).replace('\u3000',' '), " ");

    // The searchList built above splits the search text on spaces after full-width spaces (U+3000)
    // become ASCII spaces, so either kind of space separates terms.
    DataList      datalist = new DataList();
    String in_project_id = html.getString("project_id");

// SQL
    String sql   = "";
    sql += "SELECT d.* , u.username ";
    sql += "      ,p.projectname ";
    sql += "      ,v.versionname ";
    sql += "      ,f.foldername ";

    // The user join is outer so files without a matching user still appear; the inner joins drop
    // files whose project, version or folder row is missing.
    String where = " FROM t_file d";
    where += " LEFT OUTER JOIN t_user u  ";
    where += "   ON d.user_id = u.user_id ";
    where += " INNER JOIN t_project p ";
    where += "    ON d.project_id = p.project_id ";
    where += " INNER JOIN t_version v ";
    where += "    ON d.project_id = v.project_id ";
    where += "   AND d.version_id = v.version_id ";
    where += " INNER JOIN t_folder  f ";
    where += "    ON d.project_id = f.project_id ";
    where += "   AND d.version_id = f.version_id ";
    where += "   AND d.folder_id  = f.folder_id ";

    String orderby = "";

    paramList = DbCom.parameter();
    // Each term must match the file name, or each term must match the comment. For "foo bar" the
    // parameters are %foo%, %bar%, %foo%, %bar% and then the project id.
    if(searchList.size()>0){
      where += " WHERE ((d.filename like ?";
      paramList.add("%" + searchList.get(0) + "%");

      for(int i = 1; i < searchList.size(); i++){
        where += " AND d.filename like ?";
        paramList.add("%" + searchList.get(i) + "%");
      }
      where += ") OR (d.comment like ? ";
      paramList.add("%" + searchList.get(0) + "%");

      for(int i = 1; i < searchList.size(); i++){
        where += " AND d.comment like ?";
        paramList.add("%" + searchList.get(i) + "%");
      }
      where += "))";
      where += " AND d.project_id = ?";
    }else{
      where += " WHERE d.project_id = ?";
    }

    where += "   AND d.history = 0";
    // The project id is added last in both branches because its placeholder comes last; "history =
    // 0" has no placeholder and limits the list to current file rows.
    paramList.add(in_project_id);

    orderby += " ORDER BY " + sortkey + " "  + sortorder;

    // Date sorts break ties on the matching time column in the same direction.
    if(sortkey.toLowerCase().equals("create_date")){
      orderby += ",create_time " + sortorder;
    }

    if(sortkey.toLowerCase().equals("update_date")){
      orderby += ",update_time " + sortorder;
    }

    // file_id is added as the final tiebreaker unless it already appears, as it does in the
    // default key.
    if(orderby.indexOf("file_id") == -1){
      orderby += ", file_id";
    }

    // A missing or non-numeric C_ListCount falls back to 20 rows per page.
    try{
    	setting_size = Integer.parseInt(C_ListCount);
    }catch(Exception ex){
    	setting_size = 20;
    }

    // When SysConf.isRegistration() is false, pages are cut to 5 rows whatever the configuration
    // says.
    if(!SysConf.isRegistration()){
      setting_size = 5;
    }

// Setting
    datalist.requestSetting(request, paramList, sql,where,orderby,page,setting_size);
  }

  /**
	 * Version Data Get
	 *
   * @param html
   * @return  DatabaseAccess
	 */
  private DatabaseAccess getVersionReadData(HttpServletRequest request,
                                            HtmlParameters html)
  {
    // Reads one version row by project and version id, with the names of the owning, creating and
    // updating users from three outer joins of t_user.
    DatabaseAccess data         = null;
    List           paramList    = null;

    String in_project_id  = html.getString("project_id");
    String in_version_id  = html.getString("version_id");

    String sql   = "";
    sql += "SELECT v.*      , u.username ";
    sql += "      , uc.username as createuser_name ";
    sql += "    , uu.username as updateuser_name";

    String where = " FROM t_version v" ;
    where += " LEFT OUTER JOIN t_user u ON v.user_id = u.user_id ";
    where += " LEFT OUTER JOIN t_user uc ON v.createuser_id = uc.user_id ";
    where += " LEFT OUTER JOIN t_user uu ON v.updateuser_id = uu.user_id ";
    where += " WHERE v.project_id = ? ";
    where += "   AND v.version_id = ? ";

    paramList = DbCom.parameter();
    paramList.add(in_project_id);
    paramList.add(in_version_id);

    // The two keys are added in the same order as the placeholders.
    data = DbCom.executeSelectFirst(paramList, sql + where);

    return data;
  }

  /**
	 * Folder Data Get
	 *
   * @param html
   * @return DatabaseAccess
	 */
  private DatabaseAccess getFolderReadData(HttpServletRequest request,
                                           HtmlParameters html)
  {
    // Reads one folder row the same way, keyed by project, version and folder id.
    DatabaseAccess data         = null;
    List           paramList    = null;

    String in_project_id  = html.getString("project_id");
    String in_version_id  = html.getString("version_id");
    String in_folder_id   = html.getString("folder_id");

    String sql   = "";
    sql += "SELECT f.*      , u.username ";
    sql += "      , uc.username as createuser_name ";
    sql += "    , uu.username as updateuser_name";

    String where = " FROM t_folder f" ;
    where += " LEFT OUTER JOIN t_user u ON f.user_id = u.user_id ";
    where += " LEFT OUTER JOIN t_user uc ON f.createuser_id = uc.user_id ";
    where += " LEFT OUTER JOIN t_user uu ON f.updateuser_id = uu.user_id ";
    where += " WHERE f.project_id = ? ";
    where += "   AND f.version_id = ? ";
    where += "   AND f.folder_id  = ? ";

    paramList = DbCom.parameter();
    paramList.add(in_project_id);
    paramList.add(in_version_id);
    paramList.add(in_folder_id);

    data = DbCom.executeSelectFirst(paramList, sql + where);

    return data;
  }

  /**
	 * File Data Get
	 *
   * @param html
   * @param history
   * @return DatabaseAccess
	 */
  private DatabaseAccess getFileReadData(HttpServletRequest request,
                                         HtmlParameters html,
                                         int history)
  {
    DatabaseAccess data         = null;
    List           paramList    = null;

    String in_project_id  = html.getString("project_id");
    String in_version_id  = html.getString("version_id");
    String in_folder_id   = html.getString("folder_id");
    String in_file_id     = html.getString("file_id");
    // The request's "history" value is used only when the caller passes a negative history; doList
    // passes 0, so the current row is read.
    int    in_history    = html.getInt("history");

    if (history >= 0) in_history = history;

    String sql   = "";
    sql += "SELECT f.*      , u.username ";
    sql += "      , uc.username as createuser_name ";
    sql += "    , uu.username as updateuser_name";

    String where = " FROM t_file f" ;
    where += " LEFT OUTER JOIN t_user u ON f.user_id = u.user_id ";
    where += " LEFT OUTER JOIN t_user uc ON f.createuser_id = uc.user_id ";
    where += " LEFT OUTER JOIN t_user uu ON f.updateuser_id = uu.user_id ";
    where += " WHERE f.project_id = ? ";
    where += "   AND f.version_id = ? ";
    where += "   AND f.folder_id  = ? ";
    where += "   AND f.file_id    = ? ";
    where += "   AND f.history    = ? ";

    paramList = DbCom.parameter();
    paramList.add(in_project_id);
    paramList.add(in_version_id);
    paramList.add(in_folder_id);
    paramList.add(in_file_id);
    paramList.add(new Integer(in_history));

    data = DbCom.executeSelectFirst(paramList, sql + where);

    return data;
  }

  /**
	 * File History Data Get
	 *
   * @param html
   */
  private void makeHistoryList(HttpServletRequest request,
                               HtmlParameters html)
  {
    String sql      = "";
    String order    = "";
    List   paramList = null;

    String in_project_id  = html.getString("project_id");
    String in_version_id  = html.getString("version_id");
    String in_folder_id   = html.getString("folder_id");
    String in_file_id     = html.getString("file_id");

    List userList        = null;
    List allHistoryList  = null;

    sql  = "SELECT f.* ";
    sql += ",  u.username ";
    sql += "FROM t_file f ";
    sql += "LEFT OUTER JOIN t_user u ON f.user_id = u.user_id ";
    sql += " Where f.project_id = ? ";
    sql += "  AND f.version_id = ? ";
    sql += "  AND f.folder_id  = ? ";
    sql += "  AND f.file_id    = ?";

    order  = " ORDER BY f.history desc";

    paramList = DbCom.parameter();
    paramList.add(in_project_id);
    paramList.add(in_version_id);
    paramList.add(in_folder_id);
    paramList.add(in_file_id);

    // Older rows (history above 0) come newest first; the same four parameters serve both queries
    // because each has the same four placeholders.
    userList = DbCom.executeSelect(paramList, sql + " AND history > 0" + order);

    allHistoryList = DbCom.executeSelect(paramList, sql + " AND history = 0");

    // Older rows are appended after the current row, giving an order like 0, 3, 2, 1. If either
    // query returns null the lists are not merged, and the current-row list is stored as is.
    if(userList != null && allHistoryList != null){
      Iterator it = userList.iterator();
      while(it.hasNext()) {
        allHistoryList.add(it.next());
      }
    }

    request.setAttribute("historylist",allHistoryList);
  }
}
