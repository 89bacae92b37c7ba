/*
 * Handles the screen that sets per-user permission flags on a project, and the project list it
 * returns to after a successful save. Each GET or POST goes through doPost, which checks the
 * session login user and hands the request to doMentenance. That method picks between the
 * maintenance view and the list view: updateData writes the t_project_user rows, getReadData and
 * makeGroupList load a project and its members, and makeList builds the paged project list. The
 * chosen view name is put in the request as dispmode and the request is forwarded to /main.jsp, or
 * instead to /login.jsp or /error.jsp. Results reach the JSPs only through request attributes.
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
 * One instance serves all requests, so the fields below are shared by every thread; ctx and
 * C_ListCount are written only in init.
 */
public class ControlProjectUser extends HttpServlet implements Servlet {

    /**
     * View name used when the maintenance form is shown, either to read a project or to redisplay
     * input after a refused save.
     */
    private final String MTN_JSP         = "mnt_projectuser.jsp";
    /**
     * View name for the project list; choosing it makes doMentenance run makeList and makes doPost
     * skip echoing the list arguments.
     */
    private final String NEXT_AP_PROJECT_JSP = "list_project.jsp";
    ServletContext ctx = null;
    String C_ListCount = "30";

    /**
     * サーブレット初期化
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // The servlet API returns null for an init parameter that is not configured, which
        // replaces the "30" default; makeList then falls back to 20 because null does not parse.
        C_ListCount = config.getInitParameter("C_ListCount");
        synchronized (this) {
            if (ctx == null) {
                ctx = config.getServletContext();
            }
        }
    }

    /**
     * Getメソッド
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET takes the same path as POST, so reading and saving are reachable by either method.
        doPost(request, response);
    }

    /**
     * Postメソッド
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
                            throws ServletException, IOException {
        // Must run before any parameter is read, or multibyte form values such as a full-width
        // search term are decoded with the container default.
        request.setCharacterEncoding("UTF-8");
        HttpSession session = request.getSession(true);
        DB_USER bean = (DB_USER)session.getAttribute("loginuser");
        // These three session values are dropped on every request, whether or not the user is
        // logged in.
        session.removeAttribute("usedversion");
        session.removeAttribute("usedfolder");
        session.removeAttribute("usedfiles");

        // セッションが無ければログイン画面へ戻る
        if (bean == null || bean.getUser_id() == null) {
            // A blank DB_USER is stored so the session always holds a bean; its null user_id keeps
            // sending requests back to the login page.
            bean = new DB_USER();
            session.setAttribute("loginuser", bean);
            ctx.getRequestDispatcher("/login.jsp").forward(request,response);
            return;
        }

        // Locks on the session's login bean, so concurrent requests from the same session run one
        // at a time while other users' requests proceed in parallel.
        synchronized (bean) {
            try {
                HtmlParameters html = new HtmlParameters(request);
                String res = "/error.jsp";
                String own = html.getString("own");
                // リロード対応
                String control = "ControlProjectUser";
                String gid = html.getCorrectnessGID(request);
                // When kept state for this control exists under the request's GID (a reload), own
                // is forced to list for the attributes set below; doMentenance still reads the raw
                // list parameter.
                if (html.isExistsKeepControl(gid, control)) {
                    own = "list";
                }
                // Returns the view name and sets data, message and exe as request attributes,
                // except for an unknown exe outside list mode, which returns /error.jsp with no
                // attributes.
                res = doMentenance(html, request, response);

                // 処理モードの取得
                request.setAttribute("fnc",html.getString("fnc"));

                // The list view gets its arguments from makeList, so the raw sort, search and list
                // parameters are echoed only for the maintenance view or /error.jsp.
                if (!res.equals(NEXT_AP_PROJECT_JSP)) {
                    // リスト用引数
                    request.setAttribute("sortkey", html.getString("sortkey"));
                    request.setAttribute("sortorder", html.getString("sortorder"));
                    request.setAttribute("search", html.getString("search"));
                    // searching receives the current search value, so on the next list request
                    // makeList sees the two as equal and keeps the page number unless the search
                    // box changes.
                    request.setAttribute("searching", html.getString("search"));
                    request.setAttribute("own", html.getString("own"));
                    if (own.equals("list")) {
                        request.setAttribute("list","list");
                    } else {
                        request.setAttribute("list", html.getString("list"));
                    }
                }

                // The chosen view travels as dispmode; main.jsp is the page actually forwarded to,
                // with its own path in reqdispach.
                request.setAttribute("dispmode", res);
                res = "/main.jsp";
                request.setAttribute("reqdispach", res);
                RequestDispatcher reqJSP = ctx.getRequestDispatcher(res);
                reqJSP.forward(request, response);
            } catch(Exception ex) {
                // Any exception thrown by the helpers, including a database error, is logged to
                // the servlet context and the user is shown /error.jsp.
                ctx.log(ex.getMessage(), ex);
                ctx.getRequestDispatcher("/error.jsp").forward(request, response);
            }
        }
    }


    /**
     * Chooses the view from the list and exe parameters and runs the matching work. With
     * list=list, insert and update save and go to the list on success; delete and an empty exe
     * just show the list; any other exe leaves /error.jsp. Otherwise an empty or read exe loads
     * the project and its members, update saves and then reloads, and any other exe returns
     * /error.jsp at once. Example: list empty, exe=update, save succeeds: res becomes
     * list_project.jsp, makeList runs and exe becomes empty.
     */
    private String doMentenance(HtmlParameters html
            , HttpServletRequest request
            , HttpServletResponse response)
                            throws ServletException, IOException {
        DatabaseAccess data = null;
        String res = "/error.jsp";
        String message = "";
        String list = html.getString("list");
        String exe = html.getString("exe");

        if (list.equals("list")){
            if (exe.equals("insert")) {
                message = updateData(request,html);
                if (!message.equals("")) {
                    // A non-empty message means updateData refused the save; the form is rebuilt
                    // from the submitted parameters so the user's input is shown again.
                    data = new DatabaseAccess();
                    data.setHashMap4HtmlParameters(html.getHtmlParametersMap());
                    res = MTN_JSP;
                } else {
                    res = NEXT_AP_PROJECT_JSP;
                }
            }

            if (exe.equals("update")) {
                message = updateData(request,html);
                if (!message.equals("")) {
                    data = new DatabaseAccess();
                    data.setHashMap4HtmlParameters(html.getHtmlParametersMap());
                    res = MTN_JSP;
                } else {
                    res = NEXT_AP_PROJECT_JSP;
                }
            }

            // Both delete and an empty exe lead straight to the list.
            if (exe.equals("delete")) {
                res = NEXT_AP_PROJECT_JSP;
            }
            if (exe.equals("")) {
                res = NEXT_AP_PROJECT_JSP;
            }
        } else {
            res = MTN_JSP;
            if(exe.equals("") || exe.equals("read")) {
                data = getReadData(request,html);
                makeGroupList(request,html);
                // exe is reported to the JSP as read even when it arrived empty.
                exe = "read";
            } else if (exe.equals("update")) {
                message = updateData(request,html);
                // The project is read after the save, but on a refused save that result is
                // replaced by the submitted parameters.
                data = getReadData(request,html);
                exe = "read";
                if (!message.equals("")) {
                    data = new DatabaseAccess();
                    data.setHashMap4HtmlParameters(html.getHtmlParametersMap());
                    res = MTN_JSP;
                } else {
                    res = NEXT_AP_PROJECT_JSP;
                }
            } else {
                return res;
            }
        }
        // Only the list view needs list data; exe is cleared so the list page receives an empty
        // action.
        if (res.equals(NEXT_AP_PROJECT_JSP)) {
            this.makeList(request,html);
            exe = "";
        }

        // On the list path data is null unless a save was refused.
        request.setAttribute("data",data);
        request.setAttribute("message", message);
        request.setAttribute("exe",exe);
        return res;
    }

    private DatabaseAccess getClearData() {
        DatabaseAccess data = new DatabaseAccess();
        return data;
    }

    /**
     * Loads the project named by project_id with the names of its leader, creator and last
     * updater; the left joins keep the project row when any of those users is missing, leaving
     * that name null.
     */
    private DatabaseAccess getReadData(HttpServletRequest request,HtmlParameters html){
        DatabaseAccess data = null;
        List paramList = null;
        String sql = "";
        String where = "";
        sql = "SELECT p.* "
            + " , u.username "
            + " , uc.username as createuser_name "
            + " , uu.username as updateuser_name";

        where = " FROM t_project p "
            + " LEFT OUTER JOIN t_user u ON p.user_id = u.user_id "
            + " LEFT OUTER JOIN t_user uc ON p.createuser_id = uc.user_id "
            + " LEFT OUTER JOIN t_user uu ON p.updateuser_id = uu.user_id"
            + " WHERE project_id = ? ";
        paramList = DbCom.parameter();
        paramList.add(html.getString("project_id"));
        data = DbCom.executeSelectFirst(paramList, sql + where);
        return data;
    }

    /**
     * Stores in grouplist each t_project_user row for the project joined with its t_user row,
     * ordered by user_id; the inner join drops membership rows whose user is not in t_user.
     */
    private void makeGroupList(HttpServletRequest request,HtmlParameters html) {
        List paramList = null;
        String sql = "";
        String where = "";
        List userList = null;

        sql = "SELECT u.* "
            + " , p.*"
            + " FROM t_user u"
            + " INNER JOIN t_project_user p ON "
            + "      p.project_id = ? "
            + " AND u.user_id    = p.user_id"
            + " ORDER BY u.user_id"
            ;


        paramList = DbCom.parameter();
        paramList.add(html.getString("project_id"));
        userList = DbCom.executeSelect(paramList,sql);
        request.setAttribute("grouplist", userList);
    }

    /**
     * Saves the submitted permission grid for one project and returns an empty string on success
     * or an error message on refusal. It first clears every flag of the project, then inserts or
     * updates one row per submitted user, then makes sure the leader and the login user are
     * members with all flags set, and may finally rewrite t_project.membercount.
     */
    private String updateData(HttpServletRequest request,HtmlParameters html) {
        List paramList = null;
        String sql = "";
        String where = "";
        HttpSession session = request.getSession(true);
        DB_USER bean = (DB_USER)session.getAttribute("loginuser");
        String mes = "";
        String in_project_id = html.getString("project_id");
        String in_user_id = html.getString("readeruser_id");
        DB_USER user = null;
        DatabaseAccess data = null;
        int datacount = 0;
        boolean isMeLive = false;
        boolean isReaderLive = false;

        // Number of rows in the submitted grid; each row's field names end with the 1-based row
        // index formatted with the pattern 0000.
        int user_count = html.getInt("user_count");

        // 登録対象ユーザが無ければログインユーザが対象
        if (in_user_id.length() == 0) {
            // in_user_id is the leader being assigned; when none is given, the login user takes
            // that role for the membership checks below.
            in_user_id = bean.getUser_id();
        }

        // リーダーか作成者かをチェックする
        sql = "Select user_id , createuser_id from t_project Where project_id = ?";
        paramList = DbCom.parameter();
        paramList.add(in_project_id);
        data = DbCom.executeSelectFirst(paramList, sql);
        // Users below system admin level may save only as the project's leader or creator, and a
        // missing project row also refuses them; system admins skip this check.
        if (bean.getUseradmin() < SysConf.ADMIN_SYSTEM
        && (data == null
            || (!data.getString("user_id").equals(bean.getUser_id())
            &&  !data.getString("createuser_id").equals(bean.getUser_id())))) {
            mes = "プロジェクト「" + in_project_id + "」の作成者、リーダーでないので更新できません。";
            return mes;
        }

        // すべての権限を消しておく
            sql = "UPDATE t_project_user SET ";
            // All seven flags of every member are set to 0 first, so a user left out of the
            // submitted grid ends with no rights instead of keeping old ones.
            sql += " is_version  = ?";
            sql += ",is_versiondownload = ?";
            sql += ",is_folder   = ?";
            sql += ",is_folderdownload = ?";
            sql += ",is_file     = ?";
            sql += ",is_upload   = ?";
            sql += ",is_download = ?";
            sql += " WHERE project_id = ?";
            paramList = DbCom.parameter();
            paramList.add("0");
            paramList.add("0");
            paramList.add("0");
            paramList.add("0");
            paramList.add("0");
            paramList.add("0");
            paramList.add("0");
            paramList.add(in_project_id);
            DbCom.executeSQL(paramList,sql);


        // For each row the existing membership is counted, then inserted or updated; both
        // statements take the seven flags first and project_id, user_id last, so one parameter
        // list serves either.
        for (int i=0;i < user_count;i++) {
            String numParam = Utilitys.customFormat("0000",(i + 1));
            String select_user_id = html.getString("user_id" + numParam);
            // 登録がない場合はINSERTが必要
            sql = "SELECT COUNT(*) AS CNT FROM t_project_user WHERE project_id = ? AND user_id = ?";
            // The list from the reset step is reused; clearing it keeps earlier values from
            // shifting the placeholders.
            paramList.clear();
            paramList.add(in_project_id);
            paramList.add(select_user_id);
            datacount = DbCom.countSQL(paramList, sql, "CNT");

            // 存在チェック
            if (datacount == 0) {
                sql = "INSERT INTO t_project_user (";
                sql += " is_version  ";
                sql += ",is_versiondownload ";
                sql += ",is_folder   ";
                sql += ",is_folderdownload ";
                sql += ",is_file     ";
                sql += ",is_upload   ";
                sql += ",is_download ";
                sql += ",project_id  ";
                sql += ",user_id     ";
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
                sql += ")";
            } else {
                // 存在する場合はUPDATE
                sql = "UPDATE t_project_user SET ";
                sql += " is_version  = ? ";
                sql += ",is_versiondownload = ? ";
                sql += ",is_folder   = ? ";
                sql += ",is_folderdownload = ? ";
                sql += ",is_file     = ? ";
                sql += ",is_upload   = ? ";
                sql += ",is_download = ? ";
                sql += " WHERE project_id = ?";
                sql += "   AND user_id    = ?";
            }
            //リスト項目
            paramList.clear();
            // Parameter order must match the column order of both statements above.
            paramList.add(new Integer(html.getInt("is_version" + numParam)));
            paramList.add(new Integer(html.getInt("is_versiondownload" + numParam)));
            paramList.add(new Integer(html.getInt("is_folder" + numParam)));
            paramList.add(new Integer(html.getInt("is_folderdownload" + numParam)));
            paramList.add(new Integer(html.getInt("is_file" + numParam)));
            paramList.add(new Integer(html.getInt("is_upload" + numParam)));
            paramList.add(new Integer(html.getInt("is_download" + numParam)));

            // ここまではどちらにも共通
            paramList.add(in_project_id);
            paramList.add(select_user_id);
            DbCom.executeSQL(paramList,sql);

            // Tracks whether the leader and the login user were among the submitted rows; those
            // found here keep the flags the form gave them.
            if (in_user_id.equals(select_user_id)) {
                isReaderLive = true;
            }
            if (bean.getUser_id().equals(select_user_id)) {
                isMeLive = true;
            }
        }

        sql = "INSERT INTO t_project_user (";
        sql += " is_version  ";
        sql += ",is_versiondownload ";
        sql += ",is_folder   ";
        sql += ",is_folderdownload ";
        sql += ",is_file     ";
        sql += ",is_upload   ";
        sql += ",is_download ";
        sql += ",project_id  ";
        sql += ",user_id     ";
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
        sql += ")";

        // A leader missing from the grid is inserted with every flag set to 1 and counted.
        // Example: a grid of 3 users without the leader gives user_count 4.
        if (!isReaderLive) {
                paramList.clear();
                paramList.add("1");
                paramList.add("1");
                paramList.add("1");
                paramList.add("1");
                paramList.add("1");
                paramList.add("1");
                paramList.add("1");
                paramList.add(in_project_id);
                paramList.add(in_user_id);
                DbCom.executeSQL(paramList,sql);

                user_count++;
        }

        // When the login user is the leader, they were either in the grid or inserted just above,
        // so no second row is added.
        if (in_user_id.equals(bean.getUser_id())) {
            isMeLive = true;
        }


        if (!isMeLive) {
            // A login user absent from the grid is added with full rights unless their admin level
            // equals SysConf.ADMIN_SYSTEM; the INSERT text built above is reused.
            if (bean.getUseradmin() != SysConf.ADMIN_SYSTEM) {
                paramList.clear();
                paramList.add("1");
                paramList.add("1");
                paramList.add("1");
                paramList.add("1");
                paramList.add("1");
                paramList.add("1");
                paramList.add("1");
                paramList.add(in_project_id);
                paramList.add(bean.getUser_id());
                DbCom.executeSQL(paramList,sql);

                user_count++;
            }
        }

        // ユーザが追加された場合はt_projectのmembercount件数があわない可能性がある
        if (!isMeLive || !isReaderLive) {
            // 件数を更新しておく
            sql = "UPDATE t_project SET ";
            sql += " membercount   = ?";
            sql += " WHERE project_id = ?";
            paramList.clear();
            paramList.add(new Integer(user_count));
            paramList.add(in_project_id);
            DbCom.executeSQL(paramList,sql);
        }

        return mes;
    }
    // リスト作成
    private void makeList(HttpServletRequest request,HtmlParameters html) {
        HttpSession session = request.getSession(true);
        DB_USER bean = (DB_USER)session.getAttribute("loginuser");

        List paramList = null;
        String search = html.getString("search");
        String searching = html.getString("searching");
        String sortkey = html.getString("sortkey");
        String sortorder = html.getString("sortorder");
        int setting_size = 20; // 初期表示行数
        int page = html.getInt4Default("nowpage", 1);

        // searching carries the previous search, and a changed search restarts at page 1. Example:
        // searching=abc and search=abd sets page to 1.
        if (!search.equals(searching)) {
            page = 1;  // 検索条件に変更があった場合は先頭に戻す
        }


        // リロード対応
        String control = "ControlProject";
        String gid = html.getCorrectnessGID(request);
        if (html.isExistsKeepControl(gid, control)) {
            search = html.getKeepString(gid, control, "search");
            searching = html.getKeepString(gid, control, "searching");
            sortkey = html.getKeepString(gid, control, "sortkey");
            sortorder = html.getKeepString(gid, control, "sortorder");
            page = html.getKeepInt(gid, control, "nowpage", 1);
            html.removeNowControlBean(gid,control);
            html.remembersKeepValues(request);
        }

        // sortkey is concatenated into ORDER BY, so only an existing t_project column is accepted;
        // anything else becomes project_id.
        if (sortkey.equals("")) {
            sortkey = "project_id";
        } else if(!DbCom.isExistsColumnsInTable(sortkey, "t_project")) {
            sortkey = "project_id";
        }

        // sortorder is also concatenated, so only asc or desc in any letter case survive; anything
        // else becomes empty, which leaves the database's default direction.
        if (!sortorder.equals("")) {
            if (!sortorder.toLowerCase().equals("desc")
                  && !sortorder.toLowerCase().equals("asc") ) {
                sortorder = "";
            }
        }

        // Full-width spaces are turned into ASCII spaces before splitting, so words separated by
        // either kind count as separate terms.
        List searchList = Utilitys.list4StringWithString(new String(search).replace('\u3000', ' '), " ");
        DataList datalist = new DataList();

        String sql = "SELECT DISTINCT p.* "
                + " , u.username ";

        String where = " FROM t_project p "
                + " LEFT OUTER JOIN t_user u ON p.user_id = u.user_id";
        String orderby = "";

        paramList = DbCom.parameter();
        // For non-admins the login user's membership row is left-joined; its id is the first
        // parameter because this placeholder comes first in the SQL.
        if (bean.getUseradmin()  < SysConf.ADMIN_SYSTEM) {
            where += " "
                + " LEFT OUTER JOIN t_project_user pu ON "
                + "        pu.project_id = p.project_id "
                + "    AND pu.user_id    = ? ";
            paramList.add(bean.getUser_id());
        }

        // Parameters are appended in placeholder order. Example: non-admin u1 searching "abc def"
        // gives [u1, %abc%, %def%, u1].
        if (searchList.size() > 0) {
            where += " WHERE p.projectname like ?";
            paramList.add("%" + searchList.get(0) + "%");
            for(int i=1;i<searchList.size();i++) {
                where += " AND p.projectname like ?";
                paramList.add("%" + searchList.get(i) + "%");
            }
            if (bean.getUseradmin()  < SysConf.ADMIN_SYSTEM) {
                where += " AND (pu.project_id is not null or p.createuser_id = ?)";
                paramList.add(bean.getUser_id());
            }
        } else {
            if (bean.getUseradmin()  < SysConf.ADMIN_SYSTEM) {
                where += " WHERE (pu.project_id is not null or p.createuser_id = ?)";
                paramList.add(bean.getUser_id());
            }
        }

        orderby += " ORDER BY p." + sortkey + " " + sortorder;
        // Date sorts add the matching time column in the same direction, so rows from the same day
        // are ordered by time.
        if (sortkey.toLowerCase().equals("create_date")) {
            orderby += ",p.create_time " + sortorder;
        }
        if (sortkey.toLowerCase().equals("update_date")) {
            orderby += ",p.update_time " + sortorder;
        }
        // project_id is appended as a final tie-break unless the ORDER BY text already contains
        // it, so rows with equal keys keep a fixed order across pages.
        if (orderby.indexOf("project_id") == -1) {
            orderby += ", p.project_id";
        }

        try {
            // A missing or non-numeric C_ListCount falls back to 20 rows per page.
            setting_size = Integer.parseInt(C_ListCount);
        } catch(Exception ex) {
            setting_size = 20;
        }

        datalist.requestSetting(request,paramList,sql,where,orderby,page,setting_size);
    }
 }
