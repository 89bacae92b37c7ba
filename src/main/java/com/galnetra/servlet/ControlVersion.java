/*
 * Serves the version screens of one project: every GET or POST goes through doPost, which checks
 * the login in the session, picks a branch from the own parameter and forwards to /main.jsp with
 * the chosen inner page in the dispmode attribute. The list branch (doList) and the maintenance
 * branch (doMentenance) call helpers that read, insert, update and delete t_version rows, then
 * makeList or folderMakeList fill a paged list through DataList. Most helpers read the session
 * attributes loginuser and usedproject, and usedversion is set when the user moves on to the
 * folder list. Keep values stored under a GID and the control name ControlVersion let the version
 * list restore its search, sort and page when the user comes back. Creating a version can also
 * copy the folders, the current file rows and, if asked, the stored file contents of another
 * version of the same project.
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
 * One servlet instance serves all requests; per-request state lives only in locals, the request
 * and the session, while ctx and C_ListCount are set once in init.
 */
public class ControlVersion extends HttpServlet implements Servlet {
    /**
     * Inner page names returned by the branch methods and handed to /main.jsp as dispmode; doList
     * and doPost compare results against them to decide which list to build and which echo
     * attributes to set.
     */
    private final String LIST_JSP     = "list_version.jsp";
    private final String MTN_JSP      = "mnt_version.jsp";
    private final String NEXT_AP_FOLDER_JSP = "list_folder.jsp";
    /**
     * Used for every forward and for logging; it stays null until init runs, so doPost depends on
     * init having been called first.
     */
    ServletContext ctx = null;

    /**
     * init replaces this default with the C_ListCount init parameter even when that parameter is
     * absent; makeList and folderMakeList parse it on each call and fall back to 20 or 30 rows
     * when parsing fails.
     */
    String  C_ListCount    = "30"; //一覧での設定件数

   /**
   * セッティング
   */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // A missing parameter gives null here, not "30", so the list builders then use their own
        // fallback sizes.
        this.C_ListCount    = config.getInitParameter("C_ListCount");

        synchronized(this){
            // Only the first call stores the context; any later call keeps the one already set.
            if (ctx == null) { ctx = config.getServletContext(); }
        }
    }

   /**
   * サーバDoGet
   */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // GET and POST share one path, so list links and form posts are handled the same way.
        doPost(request,response);
    }

   /**
   * サーバDoPost
   */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // This must run before any parameter is read, or form text would be decoded with the
        // container default instead of UTF-8.
        request.setCharacterEncoding("UTF-8");

        HttpSession session = request.getSession(true);
        DB_USER bean      = (DB_USER)session.getAttribute("loginuser");

        //各SessionBeanの整理
        session.removeAttribute("usedversion");
        // The version, folder and file selections are dropped on every request to this servlet, so
        // the version screen always starts with none chosen; the nextap step of doList sets
        // usedversion again later in the same request.
        session.removeAttribute("usedfolder");
        session.removeAttribute("usedfiles");

        // A missing bean or a bean without a user id counts as not logged in; an empty DB_USER is
        // stored so the login page has a bean to fill, and nothing else runs for this request.
        if (bean == null || bean.getUser_id() == null) {
            //ログインしていなかったら
            //ログインアカウントSessionUserBeanを作成
            bean = new DB_USER();
            session.setAttribute("loginuser",bean);

            ctx.getRequestDispatcher("/login.jsp").forward(request,response);
            return;
        }

// Locks on the session's login bean, so requests of one login are handled one at a time while
// other users are not blocked.
synchronized(bean)
{

        String res = "";

        try{
            HtmlParameters html = new HtmlParameters(request);
            String own;
            String gid;
            String control;

            //初期画面遷移の設定
            res = "/error.jsp";
            //初期処理のオーナーの設定
            own = html.getString("own");

            //呼び出し元：ControlVersion
            control = "ControlVersion";
            // The GID and the control name key the values doList saved before it moved to the
            // folder list; if such values exist the user is returning, so the list is shown
            // whatever own says.
            gid = html.getCorrectnessGID(request);

            if ( html.isExistsKeepControl(gid, control) ){
                own = "list";   //一覧を強制
            }

            //使用中のプロジェクト以外のバージョンは扱わない（権限は使用中のプロジェクトのもの）
            DatabaseAccess project = (DatabaseAccess)session.getAttribute("usedproject");
            // This runs after the keep check, so a project mismatch wins over the forced list: own
            // becomes empty, no branch runs and res stays /error.jsp, which is still shown inside
            // /main.jsp. Any project_id other than the one in usedproject, or a missing
            // usedproject, is refused this way, since rights come from that session project.
            if ( project == null || !html.getString("project_id").equals(project.getString("project_id")) ){
                own = "";
            }

            //処理
            if (own.equals("list")) {
                // Both checks run in turn, but own holds a single value, so at most one branch
                // sets res.
                res = doList(html, request, response);
            }

            if (own.equals("mnt")) {
                res = doMentenance(html, request, response);
            }

            request.setAttribute("fnc",html.getString("fnc"));//処理ファンクションNo.
            // After the move to the folder list the list state lives in the GID store instead, so
            // these echo attributes are skipped.
            if ( !res.equals(NEXT_AP_FOLDER_JSP) ){
                //次のアプリ起動時（リスト詳細表示）ではない時に限り
                if ( request.getAttribute("sortkey") == null ){
                    // makeList sets sortkey itself when it restores kept values; the null check
                    // above keeps the raw request values from replacing those restored ones.
                    request.setAttribute("sortkey",html.getString("sortkey"));
                    request.setAttribute("sortorder",html.getString("sortorder"));
                    request.setAttribute("search",html.getString("search"));
                    // searching gets the current search text, so on the next request makeList can
                    // compare search with searching and go back to page 1 when the query changed.
                    request.setAttribute("searching",html.getString("search"));
                    request.setAttribute("nowpage",html.getString("nowpage"));
                }

                // own echoes the raw request value, not the local one that may have been forced to
                // list or cleared.
                request.setAttribute("own",html.getString("own"));
                if ( own.equals("list") ){
                    //起動しているのが一覧なら
                    //リスト 画面を記憶
                    request.setAttribute("list","list");
                } else {
                    request.setAttribute("list",html.getString("list"));
                }
            }
            // The chosen inner page goes into dispmode and /main.jsp becomes the real target;
            // reqdispach records that target for the page.
            request.setAttribute("dispmode",res);  //表示モード
            res = "/main.jsp";
            request.setAttribute("reqdispach",res);
            RequestDispatcher reqJSP = ctx.getRequestDispatcher(res);
            reqJSP.forward(request,response);
        }catch(Exception ex){
            // Any exception thrown while handling the request is logged with its stack trace
            // through the context, and the error page is forwarded in place of main.jsp.
            ctx.log(ex.getMessage(), ex);
            ctx.getRequestDispatcher("/error.jsp").forward(request, response);
        }
};
    }


   /**
   * 画面一覧
   */
    private String doList(HtmlParameters html, HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException{
        DatabaseAccess data = null;
        // res starts as /error.jsp, so an unknown exe, or nextap without the matching fnc, ends on
        // the error page shown inside main.jsp.
        String res = "/error.jsp";

        String message = "";

        String exe;//プロセス

        exe = html.getString("exe");

        //処理が無し、もしくは、ヘッダー処理が続いた時にここまで
        if ( exe.equals("")        ) { res = LIST_JSP;  }
        // The exe values that only change the view (none, seqUp, seqDown, paging, search, sorting)
        // all just show the list; makeList reads the search, sort and page parameters itself.
        if ( exe.equals("seqUp")   ) { res = LIST_JSP;  }
        if ( exe.equals("seqDown") ) { res = LIST_JSP;  }
        //ページ切り替え
        if ( exe.equals("pagemove") ){ res = LIST_JSP; }
        //リスト詳細表示
        if ( exe.equals("search")   ){ res = LIST_JSP; }
        //リスト詳細表示
        if ( exe.equals("sorting")  ){ res = LIST_JSP; }

        // insert opens an empty form; the writer list and the copy-source list are added for its
        // select boxes.
        if ( exe.equals("insert")   ) {
            //空データの提供
            data = getClearData();
            //登録者リスト
            makeWriterList(request, html);
            //コピーバージョンリスト
            makeCopyVersionList(request, html);

            res = MTN_JSP;
        }

        // read fills the form with the stored row for project_id and version_id, plus the same two
        // select lists as insert.
        if ( exe.equals("read")     ) {
            //条件データの提供
            data = getReadData(request, html);
            //登録者リスト
            makeWriterList(request, html);
            //コピーバージョンリスト
            makeCopyVersionList(request, html);

            res = MTN_JSP;
        }

        // A refusal message from deleteData is shown above the rebuilt list; an empty message
        // means the row was removed.
        if (exe.equals("delete")) {
            //データを削除
            message = deleteData(request, html);

            res = LIST_JSP;
        }

        // nextap stores the chosen version row in the session for the folder screens and saves
        // this list's search, sort and page under the GID, so doPost and makeList can restore them
        // when the user comes back.
        if (exe.equals("nextap")) {
            //次のアプリを起動
            HttpSession session = request.getSession(true);

            data = getReadData(request, html);
            session.setAttribute("usedversion", data);

            String gid = html.getCorrectnessGID(request);
            String control;
            String search;
            String searching;
            String sortkey;
            String sortorder;
            int    page;

            control= "ControlVersion";
            search = html.getString("search");
            searching = html.getString("searching");
            sortkey = html.getString("sortkey");
            sortorder = html.getString("sortorder");
            // The page number is stored with the other values so makeList can return to the same
            // page.
            page   = html.getInt("nowpage", 1);
            html.setKeepValue(gid, control, "search"   , search);
            html.setKeepValue(gid, control, "searching", searching);
            html.setKeepValue(gid, control, "sortkey"  , sortkey);
            html.setKeepValue(gid, control, "sortorder", sortorder);
            // Stored boxed as an Integer; makeList reads it back with getKeepInt.
            html.setKeepValue(gid, control, "nowpage"  , (new Integer(page)));

            html.remembersKeepValues(request);

            // Only this function number leads on to the folder list; any other leaves res at
            // /error.jsp.
            if ( html.getString("fnc").equals(SysConf.LIST_MENU_VERSION_MNT) ){
                //リスト詳細表示
                res = NEXT_AP_FOLDER_JSP;       //次のアプリを起動
            }
        }

        // Both list outcomes clear exe, since the page finally shown is a list and no form action
        // is pending; a form outcome passes nowpage on so the form can go back to the same list
        // page.
        if ( res.equals(LIST_JSP) ){
            //バージョン一覧をメイク
            makeList(request, html);

            //最終画面は一覧だから
            exe = "";
        } else if ( res.equals(NEXT_AP_FOLDER_JSP) ){
            //フォルダ一覧をメイク
            folderMakeList(request, html);

            //最終画面は一覧だから
            exe = "";
        } else {
            //最終画面
            request.setAttribute("nowpage" ,html.getString("nowpage"));
        }

        //Beanで渡す
        request.setAttribute("data",data);
        // data is null for list outcomes and for delete, and is the row to edit for insert and
        // read.
        request.setAttribute("message",message);
        request.setAttribute("exe",exe);   //プロセス

        return res;
    }

   /**
   * 画面メンテナンス
   */
    private String doMentenance(HtmlParameters html, HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException{
        DatabaseAccess data = null;
        // Every path below replaces this, except the list path with an exe other than insert,
        // update, delete or empty, which stays on /error.jsp.
        String res = "/error.jsp";

        String message = "";

        String list;
        String exe;

        list = html.getString("list");
        exe = html.getString("exe");

        // list=list means the form was opened from the version list, so after saving the user goes
        // back to the list; otherwise the form was opened on its own and stays open after saving.
        if ( list.equals("list") ) {
            if ( exe.equals("insert") ) {
                //更新
                message = updateData(request, html);

                // A non-empty message means the insert was refused; the form is refilled from the
                // posted parameters rather than the database, so what the user typed is kept.
                if ( !message.equals("") ){
                    //アラートがあったら
                    data = new DatabaseAccess();
                    data.setHashMap4HtmlParameters( html.getHtmlParametersMap() );

                    res = MTN_JSP;
                } else {
                    res = LIST_JSP;
                }
            }

            // After an update from the list the list is shown even when updateData returned a
            // refusal; the message is passed along with it.
            if ( exe.equals("update") ) {
                //更新
                message = updateData(request, html);
                res = LIST_JSP;
            }

            if ( exe.equals("delete") ) {
                //削除
                message = deleteData(request, html);
                res = LIST_JSP;
            }

            if ( exe.equals("")       ) {
                //処理が無し
                res = LIST_JSP;
            }
        } else {
            //一覧ではないやつ
            res = MTN_JSP;
            // Without the list flag, an empty or read exe loads the stored row and marks the form
            // as read.
            if ( exe.equals("") || exe.equals("read") ){
                //処理が無し、もしくは、リードだったら
                //条件データの提供
                data = getReadData(request, html);
                exe    = "read";
            } else if ( exe.equals("update") ){
                //アップデートが送られてきたら
                message = updateData(request, html);
                // The row is read again after the update so the form shows what is now stored, or
                // the unchanged values if the update was refused.
                data = getReadData(request, html);
                exe = "read";

                // An empty message means the update went through, so a success notice is shown
                // instead.
                if ( message.equals("") ){
                    message = "正常に更新しました。";
                }
            } else {
                // Any other exe returns MTN_JSP at once, without setting data, message or exe on
                // the request.
                return res;
            }

        }

        //処理が無し、もしくは、ヘッダー処理が続いた時にここまで
        if ( res.equals(LIST_JSP) ){
            //バージョン一覧をメイク
            makeList(request, html);
            //最終画面は一覧だから
            exe = "";
        }

        //Beanで渡す
        request.setAttribute("data",data);
        // data stays null whenever the list is shown; only form outcomes carry a row.
        request.setAttribute("message",message);
        request.setAttribute("exe",exe);   //プロセス

        return res;
    }

    /**
    * データの提供
    * <BR>画面に使用するデータを提供します。
    * @return DatabaseAccess
    * @see DbCom
    * @see DatabaseAccess
    */
    private DatabaseAccess getClearData(){
        // An empty access object, so the insert form starts with blank fields.
        return new DatabaseAccess();
    }

    /**
    * データの提供
    * <BR>画面に使用するデータを提供します。
    * @return DatabaseAccess
    * @see DbCom
    * @see DatabaseAccess
    */
    private DatabaseAccess getReadData(HttpServletRequest request, HtmlParameters html){
        DatabaseAccess data = null;
        List paramList = null;

        //パラメータ
        // 画面からの値を取得
        String in_project_id;  //プロジェクトID
        String in_version_id;  //バージョンID

        //============================================================
        //クエリ専用
        String sql   = "";
        String where = "";

        //プロジェクト番号を取得
        in_project_id = html.getString("project_id");
        //バージョンコードを取得
        in_version_id = html.getString("version_id");

        //SELECT文の作成
        sql = "SELECT v.* ";

        //関連 表示
        sql += "     , u.username  ";
        // Three aliases of t_user give the names of the assigned user, the creator and the last
        // updater; the LEFT OUTER JOINs keep the version row even when a user id has no match.
        sql += "     , uc.username as createuser_name";
        sql += "     , uu.username as updateuser_name";

        //調査対象の指定
        where  = " FROM t_version v";
        //登録者とリンク
        where += " LEFT OUTER JOIN t_user u ON v.user_id = u.user_id ";
        //作成者とリンク
        where += " LEFT OUTER JOIN t_user uc ON v.createuser_id = uc.user_id ";
        //更新者とリンク
        where += " LEFT OUTER JOIN t_user uu ON v.updateuser_id = uu.user_id ";

        //条件
        where += " WHERE v.project_id = ? " +
                 "   AND v.version_id = ? ";
        // Values are bound in placeholder order: project first, then version.
        paramList = DbCom.parameter();
        paramList.add(in_project_id);
        paramList.add(in_version_id);

        // Only the first matching row is used; project_id with version_id pick one version.
        data = DbCom.executeSelectFirst(paramList, sql + where);

        return data;
    }

    /**
    * 登録者リストの作成
    * <BR>画面に使用するデータを提供します。
    * @param request
    */
    private void makeWriterList(HttpServletRequest request, HtmlParameters html){
        String sql   = "";
        List paramList = null;

        //パラメータ
        // 画面からの値を取得
        String in_project_id;  //プロジェクトID

        List userList = null;  //ユーザーリスト

        //プロジェクト番号を取得
        in_project_id = html.getString("project_id");

        // Only users linked to this project through t_project_user and with useradmin of 1 or more
        // are offered, sorted by useradmin and then user_id.
        sql = "SELECT u.* " +
              "FROM t_user u " +
              "INNER JOIN t_project_user p " +
              "ON      p.project_id = ? " +
              " AND u.user_id    = p.user_id " +
              //管理者以上の権限を持つもの
              "Where u.useradmin  >= 1 " +
              "ORDER BY u.useradmin , u.user_id";
        paramList = DbCom.parameter();
        paramList.add(in_project_id);

        // The rows go to the form as writerlist for the assigned-user select box.
        userList = DbCom.executeSelect(paramList, sql);

        //リスト画面表示
        request.setAttribute("writerlist", userList);
    }

    /**
    * コピーバージョンリストの作成
    * <BR>画面に使用するデータを提供します。
    * @param request
    */
    private void makeCopyVersionList(HttpServletRequest request, HtmlParameters html){
        String sql   = "";
        List paramList = null;

        //パラメータ
        // 画面からの値を取得
        String in_project_id;  //プロジェクトID

        List versionList = null;  //バージョンリスト

        //プロジェクト番号を取得
        in_project_id = html.getString("project_id");

        // Every version of the project, in version_id order, is offered as a copy source.
        sql = "SELECT * FROM t_version WHERE project_id = ?  " +
              "ORDER BY version_id";
        paramList = DbCom.parameter();
        paramList.add(in_project_id);

        versionList = DbCom.executeSelect(paramList, sql);

        // When SysConf.isRegistration() is false the query still runs, but null is passed, so the
        // form gets no copy list.
        if ( ! SysConf.isRegistration() ){
            //登録でない時は
            versionList = null;
        }

        //リスト画面表示
        request.setAttribute("copyversionlist", versionList);
    }

    /**
    * データの削除
    * <BR>指定されたデータを削除します。
    * @param request
    * @return メッセージ（正常時は空文字）
    */
    private String deleteData(HttpServletRequest request, HtmlParameters html){
        List paramList = null;

        //パラメータ
        // 画面からの値を取得
        String in_key01;        //プロジェクト番号
        String in_key02;        //バージョンコード

        //クエリ専用
        String sql   = "";
        String where = "";

        //セッションの登録者Beanを持ってくる
        HttpSession session = request.getSession(true);
        DB_USER       bean     = (DB_USER)session.getAttribute("loginuser");
        DatabaseAccess project   = (DatabaseAccess)session.getAttribute("usedproject");
        DatabaseAccess data = null;

        String mes = ""; //メッセージ返信用

        //削除しますよ
        //プロジェクト番号を取得
        in_key01 = html.getString("project_id");
        //バージョンコードを取得
        in_key02 = html.getString("version_id");

        //既にデータがあるかを調べる
        sql = "Select COUNT(*) AS CNT ";
        where = " from t_version " +
                 "  Where project_id = ? " +
                 "  AND version_id = ?";
        paramList = DbCom.parameter();
        paramList.add(in_key01);
        paramList.add(in_key02);

        // The rights checks below apply only when this count finds the row; when nothing matches,
        // the file and folder checks and the DELETE still run, and no version row is affected.
        int project_cnt = DbCom.countSQL(paramList, sql + where, "CNT");

        // The delete right comes from the usedproject session row, whose is_version must be
        // exactly 1.
        if (project_cnt > 0) {
            //バージョン管理権限はありますか
            if ( project.getInt("is_version") != 1 ){
                //権限は無し
                mes = "あなたには、削除の権限がありません。";
                return mes;
            }

            //既にデータが存在するならば、削除者チェック
            sql = "Select * ";
            // Reuses paramList, which still holds project_id and version_id, with the same FROM
            // and WHERE, so this reads the row just counted.
            data = DbCom.executeSelectFirst(paramList, sql + where);

            //作成者のみがデリートできる
            if ( !data.getString("createuser_id").equals( bean.getUser_id() ) ) {
                // Only the creator may delete; unlike in updateData, the assigned user (user_id)
                // may not.
                mes = "バージョン「" + in_key02 + "」の登録者でないので削除できません。";
                return mes;
            }
        }

        //リンクしているファイルが有るか
        sql = "SELECT COUNT(*) AS CNT FROM t_file WHERE " +
              "project_id = ? AND " +
              "version_id = ?";
        // Cleared and refilled because the SQL changed; the values are the same two keys.
        paramList.clear();
        paramList.add(in_key01);
        paramList.add(in_key02);

        // Any remaining file row of this version, whatever its history or status, blocks the
        // delete.
        if ( DbCom.countSQL(paramList, sql, "CNT") != 0 ){
            mes = "削除されていないファイルが存在します。<br>";
            mes += "このバージョン「" + in_key02 + "」は削除することはできません。";
            return mes;
        }

        //リンクしているフォルダが有るか
        sql = "SELECT COUNT(*) AS CNT FROM t_folder WHERE " +
              "project_id = ? AND " +
              "version_id = ?";
        paramList = DbCom.parameter();
        paramList.add(in_key01);
        paramList.add(in_key02);

        // Folders block the delete in the same way, so a version can only be removed once its
        // folders and files are gone.
        if ( DbCom.countSQL(paramList, sql, "CNT") != 0 ){
            mes = "削除されていないフォルダが存在します。<br>";
            mes += "このバージョン「" + in_key02 + "」は削除することはできません。";
            return mes;
        }

        //削除します
        sql = "Delete From t_version " +
              "WHERE project_id = ? " +
              "AND version_id = ?";

        // The DELETE reuses the list built for the folder count, which holds project_id and then
        // version_id, in the order its placeholders need.
        DbCom.executeSQL(paramList, sql);

        //ディレクトリも削除
        File dir = FileDataBean.getFileDirectory(in_key01, in_key02);
        // The storage directory of this project and version is removed only when it is a
        // directory; java.io.File.delete removes a directory only when it is empty.
        if ( dir.isDirectory() ){
            dir.delete();
        }

        //★アップデートしてるからプロジェクトデータを新しく
        DB_UPDATE.updateDate4Project( in_key01, bean.getUser_id() );

        // The project's update stamp was renewed with the login user above; an empty mes tells the
        // caller the delete went through.
        return mes;
    }

    /**
    * データの更新
    * <BR>バージョンデータを更新実施します。
    * @param request
    * @return メッセージ（正常時は空文字）
    */
    private String updateData(HttpServletRequest request, HtmlParameters html){
        List paramList = null;

        String sql   = "";
        String where = "";

        HttpSession session = request.getSession(true);

        //セッションの登録者Beanを持ってくる
        DB_USER       bean     = (DB_USER)session.getAttribute("loginuser");
        DatabaseAccess project   = (DatabaseAccess)session.getAttribute("usedproject");

        String mes = ""; //メッセージ返信用

        //画面からの値を取得
        String in_project_id;          //プロジェクトID
        String in_version_id;          //バージョンID
        String in_user_id;             //登録者
        String in_copy_version_id;     //バージョンをコピーする
        int in_copy_files;             //ファイル交換もコピーする

        //変数
        DB_USER    user = null;
        DatabaseAccess data = null;

        //フラグメンバー
        boolean isMeLive    = false; //プロジェクト作成者は自分なのか
        int project_cnt = 0;         //既にデータは存在するか

        in_project_id      = html.getString("project_id");
        in_version_id      = html.getString("version_id");
        // select_id is the assigned user chosen on the form; an empty value falls back to the
        // login user just below.
        in_user_id      = html.getString("select_id");             //登録者

        in_copy_version_id = html.getString("copy_version_id");      //コピー元バージョンID
        // copy_files of 1 asks for the stored file contents too; any other value copies only the
        // file rows, without stored content.
        in_copy_files = html.getInt("copy_files");                   //ファイル交換もコピーする

        if ( in_user_id.length() == 0){
            //登録者がいなかったら
            in_user_id = bean.getUser_id();
        }

        //既にデータがあるかを調べる
        sql = "Select COUNT(*) AS CNT ";
        where = " from t_version " +
                 "  Where project_id = ? " +
                 "  AND version_id = ?";
        paramList = DbCom.parameter();
        paramList.add(in_project_id);
        paramList.add(in_version_id);

        // project_cnt picks UPDATE or INSERT below and also decides whether copying may run
        // afterward; the is_version check that follows runs before this branch, so it covers both
        // inserting and updating.
        project_cnt = DbCom.countSQL(paramList, sql + where, "CNT");

        //バージョン管理権限はありますか
        if ( project.getInt("is_version") != 1 ){
            //権限は無し
            mes = "あなたには、更新の権限がありません。";
            return mes;
        }

        if (project_cnt > 0) {
            //重複してるのを分かっていてinsertを指定したとき
            if ( html.getString("exe").equals("insert") ){
                // exe=insert on an existing key is refused instead of being turned into an update,
                // so creating never overwrites a version.
                mes = "このバージョンコード「" + in_version_id + "」はすでに登録済みです。";
                return mes;
            }

            //既にデータが存在するならば、編集者と管理者のみがチェック
            sql = "Select * ";
            data = DbCom.executeSelectFirst(paramList, sql + where);

            // The assigned user or the creator may update; anyone else gets a refusal and nothing
            // is written.
            if ( (!data.getString("user_id").equals( bean.getUser_id() )) &&
                 (!data.getString("createuser_id").equals(bean.getUser_id())) ) {
                mes = "バージョン「" + in_version_id + "」の登録者・管理者でないので更新できません。";
                return mes;
            }

            //アップデートします
            sql  = "UPDATE t_version SET ";
            sql += " user_id       = ?";
            sql += ",versionname   = ?";
            sql += ",comment       = ?";
            sql += ",status        = ?";
            sql += ",update_date   = ?";
            sql += ",update_time   = ?";
            sql += ",updateuser_id = ?";
            sql += " WHERE project_id = ?";
            sql += "   AND version_id = ?";

            paramList = DbCom.parameter();
            //更新します用の引用符合
            paramList.add(in_user_id);
            paramList.add(html.getString("versionname"));
            paramList.add(html.getString("comment"));
            // status is reset to 0 on every update.
            paramList.add("0");

            // Date and time are stored as separate integers from Utilitys; makeList sorts by the
            // time column after the date column.
            paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
            paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
            paramList.add(bean.getUser_id());

            paramList.add(in_project_id);
            paramList.add(in_version_id);
        } else {
            //データが存在しないので新規登録
            //SQL作成
            sql  = "INSERT INTO t_version (";
            sql += " project_id  ";
            sql += ",version_id  ";
            sql += ",user_id  ";
            sql += ",versionname";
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

            sql += ")";

            paramList = DbCom.parameter();

            // Twelve values for twelve placeholders in column order; the creation and update
            // stamps both get the current date, time and login user.
            paramList.add(in_project_id);
            paramList.add(in_version_id);
            paramList.add(in_user_id);
            paramList.add(html.getString("versionname"));
            paramList.add(html.getString("comment"));
            paramList.add("0");

            paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
            paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
            paramList.add(bean.getUser_id());

            paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
            paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
            paramList.add(bean.getUser_id());
        }
        // One statement runs for either branch, followed by the project stamp update.
        DbCom.executeSQL(paramList, sql);

        //★アップデートしてるからプロジェクトデータを新しく
        DB_UPDATE.updateDate4Project( in_project_id, bean.getUser_id() );

        // Copying only follows a fresh insert, never an update, and only when a source version was
        // chosen.
        if ( project_cnt > 0 ){
            //既にデータがある時には次へ行かない
            return mes;
        }

        if ( in_copy_version_id.length() == 0 ){
            //既にデータがない且つ、コピーバージョン入力が無い時も次には行かない
            return mes;
        }

        //コピー元バージョンのフォルダを複製
        sql = "SELECT * FROM t_folder";
        // The source version's folders are read in folder_id order; each one gets a new folder in
        // the new version with a fresh id.
        sql += " WHERE project_id = ?";
        sql += "   AND version_id = ?";

        sql += " ORDER BY folder_id";

        paramList.clear();
        paramList.add(in_project_id);
        paramList.add(in_copy_version_id);

        List folderList = DbCom.executeSelect(paramList, sql);
        DatabaseAccess folderData = null;

        Iterator folderit;

        //フォルダIDの連番
        int count = 1;

        String in_folder_id;
        if ( folderList != null ){
            //リストに空ではいっていなければ
            //一覧オブジェクトの表記を
            //Iteratorへ変更
            folderit = folderList.iterator();
           //リストの最後以降になるまで
           while ( folderit.hasNext() ) {
               // The new folder id joins the current date, the current time and a counter that
               // starts at 1 and grows by one per folder, each part formatted by
               // Utilitys.customFormat with the pattern shown, so folders copied within the same
               // second still get different ids.
               folderData = (DatabaseAccess)folderit.next();

               //引用符号の作成
               in_folder_id = "";

               //システム日付
               in_folder_id = Utilitys.customFormat("00000000", Utilitys.getIntFormatDate4NowDate())
                          //システム時間
                          + Utilitys.customFormat("000000", Utilitys.getIntFormatTime4NowDate())
                          + Utilitys.customFormat("00", count++);

               //SQL作成
               sql  = "INSERT INTO t_folder (";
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

               paramList.clear();
               // The copy takes its name and comment from the source folder, but user, creator and
               // updater are the login user and status is 0.
               paramList.add(in_project_id);
               paramList.add(in_version_id);
               paramList.add(in_folder_id);
               paramList.add(bean.getUser_id());

               paramList.add(folderData.getString("foldername"));
               paramList.add(folderData.getString("comment"));
               paramList.add("0");

               paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
               paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
               paramList.add(bean.getUser_id());

               paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
               paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
               paramList.add(bean.getUser_id());

               DbCom.executeSQL(paramList, sql);

               //引き続き、ファイル分析
               sql = "SELECT * FROM t_file";
               // Only current rows (history 0) of the source folder are copied, and rows with
               // status 9 are left out.
               sql += " WHERE project_id = ?";
               sql += "   AND version_id = ?";
               sql += "   AND folder_id  = ?";
               sql += "   AND history    = 0";   //現在のみ
               sql += "   AND status    != 9";  //削除待ち以外

               sql += " ORDER BY file_id";

               paramList.clear();
               paramList.add(in_project_id);
               paramList.add(in_copy_version_id);
               paramList.add(folderData.getString("folder_id"));
               List fileList = DbCom.executeSelect(paramList, sql);

               DatabaseAccess fileData = null;
               Iterator fileit;

               String in_file_id;
               if ( fileList != null ){
                   //リストに空ではいっていなければ
                   //一覧オブジェクトの表記を
                   //Iteratorへ変更
                   fileit = fileList.iterator();
                  //リストの最後以降になるまで
                  while ( fileit.hasNext() ) {
                    // File ids join the date, the time and five random characters from
                    // Utilitys.generateRandomString, since many files can be copied within the
                    // same second.
                    fileData = (DatabaseAccess)fileit.next();

                    //引用符号の作成
                      in_file_id = "";

                      //システム日付
                      in_file_id = Utilitys.customFormat("00000000", Utilitys.getIntFormatDate4NowDate())
                                 //システム時間
                                 + Utilitys.customFormat("000000", Utilitys.getIntFormatTime4NowDate())
                                 //ランダム5
                                 + Utilitys.generateRandomString(5);

                    String savefilename  = "";
                    long filesize = 0;
                    // Stored content is copied only when copy_files is 1 and the source row has a
                    // positive filesize; otherwise the new row is written without a stored file.
                    if ( in_copy_files==1 && fileData.getInt("filesize") > 0 ){
                        File originalFile;

                        //保存先ファイル名を作成
                        String saveFileDir = "";
                        // makeFileDirectory gets the new version and the new folder id, so the
                        // copy lands in the target folder's own directory.
                        saveFileDir  = FileDataBean.makeFileDirectory(
                                                                        in_project_id,
                                                                        in_version_id,
                                                                        in_folder_id
                                                                        );

                        // The stored name is built from date, time and five random characters on
                        // its own, separate from the file id.
                        savefilename  = saveFileDir + "/";

                        //システム日付
                        savefilename += Utilitys.customFormat("00000000", Utilitys.getIntFormatDate4NowDate())
                                //システム時間
                                + Utilitys.customFormat("000000", Utilitys.getIntFormatTime4NowDate())
                                //ランダム5
                                + Utilitys.generateRandomString(5);

                        //ファイルディレクトリを取得
                        originalFile  = FileDataBean.getFileDirectory(fileData);
                        // The source path is the source row's directory from
                        // FileDataBean.getFileDirectory joined with its savefile name.
                        originalFile  = new File(originalFile, fileData.getString("savefile"));

                        try{
                            if (originalFile.exists()){
                                //ファイルをコピーする
                                File f = new File(savefilename);

                                //ここでコピー
                                Utilitys.copy(originalFile, f);

                                // The size is taken from the new file, and only its bare name is
                                // kept, since the directory follows from project, version and
                                // folder.
                                filesize = f.length();
                                savefilename = f.getName(); //セーブファイル名に
                            } else {
                                filesize  = 0;
                                savefilename = "";
                            }
                        }catch(Exception e){
                            //コピー失敗時はファイル無しとする
                            filesize  = 0;
                            // A copy failure leaves this row without stored content instead of
                            // stopping the whole copy; a missing source file is handled the same
                            // way just above.
                            savefilename = "";
                        }
                    }

                   //SQL作成
                   sql  = "INSERT INTO t_file (";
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

                   // Twenty values for twenty placeholders in column order: three keys, file id,
                   // history 0, filename, realfile, savefile, filesize, comment, user, two null
                   // columns, status 0, then the create and update triples.
                   paramList.clear();
                   paramList.add(in_project_id);
                   paramList.add(in_version_id);
                   paramList.add(in_folder_id);

                   paramList.add(in_file_id);

                   paramList.add("0");
                   paramList.add(fileData.getString("filename"));
                   // realfile, savefile and filesize are filled only when a copy actually produced
                   // bytes; a zero-size result is stored as no file.
                   if ( filesize > 0 ){
                       paramList.add(fileData.getString("realfile"));
                       paramList.add(savefilename);
                       paramList.add(new Long(filesize));
                   } else {
                       paramList.add("");
                       paramList.add("");
                       paramList.add(new Long(0));
                   }

                   paramList.add(fileData.getString("comment"));
                   paramList.add(bean.getUser_id());
                   // statuscomment and deleteuser_id are written as SQL nulls through DbCom.Null.
                   paramList.add(DbCom.Null(12));
                   paramList.add(DbCom.Null(12));
                   paramList.add("0");

                   paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
                   paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
                   paramList.add(bean.getUser_id());

                   paramList.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
                   paramList.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
                   paramList.add(bean.getUser_id());

                   DbCom.executeSQL(paramList, sql);
                   //ファイル一覧ループここまで
                 }
               }
               //フォルダ一覧ループここまで
           }
        }

        // mes is still empty here, so an insert with copying reports success.
        return mes;
    }

    /**
    * リストの作成
    * <BR>画面に使用するデータを提供します。
    * @param request
    */
    private void makeList(HttpServletRequest request, HtmlParameters html){
        HttpSession session = request.getSession(true);
        DB_USER       bean  = (DB_USER)session.getAttribute("loginuser");
        List paramList = null;

        String sql   = "";
        String where = "";
        String orderby = "";

        //アラートから帰ってきた時の実装問題
        String search;
        String searching;
        String sortkey;
        String sortorder;
        // Replaced below by C_ListCount when it parses; the non-registration limit overrides both.
        int setting_size =20;      //設定ファイルから持ってくる設定件数
        int page         = 1;

        //リスト詳細表示
        search = html.getString("search");
        // search is the text entered now and searching the text behind the last list; when they
        // differ the query changed, so page goes back to 1.
        searching = html.getString("searching");

        //ソート用情報
        sortkey = html.getString("sortkey");
        sortorder  = html.getString("sortorder");

        //ページの設定
        page = html.getInt4Default("nowpage", 1);

        //サーチ条件が今までと違う時は1ページ目に戻す
        if ( !search.equals(searching) ){ page = 1; }

        //帰ってきた時の実装問題
        String control;
        String gid;

        //呼び出し元：ControlVersion
        control = "ControlVersion";
        gid = html.getCorrectnessGID(request);
        // Values kept before moving on to the folder list replace the request values, so the user
        // returns to the same search, sort and page.
        if ( html.isExistsKeepControl(gid, control) ){
            //最終値を主役に
            search = html.getKeepString(gid, control, "search");
            searching = html.getKeepString(gid, control, "searching");
            sortkey   = html.getKeepString(gid, control, "sortkey");
            sortorder = html.getKeepString(gid, control, "sortorder");
            page      = html.getKeepInt(gid, control, "nowpage", 1);

            //特別にここ単体で再調整する値
            request.setAttribute("sortkey"   ,sortkey);
            request.setAttribute("sortorder" ,sortorder);
            request.setAttribute("search"    ,search);
            request.setAttribute("searching" ,search);
            request.setAttribute("nowpage"   ,String.valueOf(page));
            // The kept values of this control are removed after use, so only the first return
            // restores them; the values kept for ControlFiles are removed as well.
            html.removeNowControlBean(gid, control);

            html.remembersKeepValues(request);

            //ControlFilesの保持値も削除
            html.removeNowControlBean(gid, "ControlFiles");
        }

        // An empty or unknown sort key becomes version_id; only a name that
        // DbCom.isExistsColumnsInTable finds in t_version is concatenated into ORDER BY.
        if ( sortkey.equals("") ){
            sortkey = "version_id";
        } else {
            if ( !DbCom.isExistsColumnsInTable( sortkey, "t_version") ){
                //適応項目実在するかチェック
                sortkey = "version_id";
            }
        }

        // sortorder is kept only when empty, asc or desc in any letter case; anything else becomes
        // empty, which sorts ascending.
        if ( !sortorder.equals("")
            && !sortorder.toLowerCase().equals("desc")
            && !sortorder.toLowerCase().equals("asc") ){
            //でも大文字小文字の違いがあっては不味いよねっと
            sortorder = "";
        }

        //解析ワードリストにする
        //全角スペースを半角スペースに置き換え
        List searchList = Utilitys.list4StringWithString( search.replace('\u3000',' '), " " );

        DataList datalist   = new DataList();

        String in_project_id;

        //プロジェクト番号を取得
        in_project_id = html.getString("project_id");

        //SQL表示
        sql  = "SELECT v.* ";

        //関連 表示
        sql += ", u.username ";

        //調査対象の指定
        where = " FROM t_version v LEFT OUTER JOIN t_user u ";
        //登録者とリンク
        where += "   ON v.user_id = u.user_id ";

        paramList = DbCom.parameter();

        // Full-width spaces (U+3000) were turned into normal spaces before splitting, so either
        // one separates words. Every word must appear in versionname, or every word in comment.
        // For the words a and b the clause is WHERE ((v.versionname like ? AND v.versionname like
        // ?) OR (v.comment like ? AND v.comment like ?)) AND project_id = ?, bound to %a%, %b%,
        // %a%, %b% and the project id.
        if ( searchList.size() > 0 ){
            //生値に対する検索の為
            where += " WHERE (" +
                     "(v.versionname like ?";
            paramList.add("%" + searchList.get(0) + "%");

            for ( int i=1; i < searchList.size(); i++ ){
              where += " AND v.versionname like ?";
              paramList.add("%" + searchList.get(i) + "%");
            }
            where += ") OR " +
                     "(v.comment like ? " ;
            paramList.add("%" + searchList.get(0) + "%");

            for ( int i=1; i < searchList.size(); i++ ){
              where += " AND v.comment like ?";
              paramList.add("%" + searchList.get(i) + "%");
            }

            where += ")) " ;
            where += "AND project_id = ?";
            paramList.add(in_project_id);
        } else {
            where += " WHERE v.project_id = ?";
            paramList.add(in_project_id);
        }

        orderby += " ORDER BY v." + sortkey + " " + sortorder;

        //作成日が指定されていたら
        if ( sortkey.toLowerCase().equals("create_date") ){
            orderby += ",v.create_time " + sortorder;
        }

        //更新日が指定されていたら
        if ( sortkey.toLowerCase().equals("update_date") ){
            orderby += ",v.update_time " + sortorder;
        }

        // For sortkey update_date and sortorder desc the clause becomes " ORDER BY v.update_date
        // desc,v.update_time desc, v.project_id"; project_id is added as a last tie-break unless
        // it already appears, which happens when sortkey is project_id.
        if ( orderby.indexOf("project_id") == -1 ){
            orderby += ", v.project_id";
        }

        // A null or non-numeric C_ListCount falls back to 20 rows per page.
        try{ setting_size = Integer.parseInt( this.C_ListCount ); }catch(Exception ex){ setting_size=20; }

        // Without registration the page size is 2; DataList then runs the paged query for this
        // page and size and puts the result on the request.
        if ( ! SysConf.isRegistration() ){
          //登録でない時は
          setting_size =2;
        }

        //リストの指定（オブジェクトBeanで渡す）
        datalist.requestSetting(request,
                                paramList,
                                sql,
                                where,
                                orderby,
                                page,
                                setting_size);
    }

    /**
    * フォルダ一覧の作成
    * <BR>画面に使用するデータを提供します。
    * @param request
    */
    private void folderMakeList(HttpServletRequest request, HtmlParameters html){
        List paramList = null;

        String sql   = "";
        String where = "";
        String orderby = "";

        // 30 is the fallback when C_ListCount does not parse.
        int setting_size = 30;      //設定ファイルから持ってくる設定件数
        // page is never changed, so the folder list always opens on page 1.
        int page         = 1;

        DataList datalist = new DataList();

        //SQL表示
        sql  = "SELECT f.* ";

        //関連 表示
        sql += "     , u.username  ";
        sql += "     , uc.username as createuser_name";
        sql += "     , uu.username as updateuser_name";

        //調査対象の指定
        where = " FROM t_folder f";
        //登録者とリンク
        where += " LEFT OUTER JOIN t_user u ON f.user_id = u.user_id ";

        //作成者とリンク
        where += " LEFT OUTER JOIN t_user uc ON f.createuser_id = uc.user_id ";

        //更新者とリンク
        where += " LEFT OUTER JOIN t_user uu ON f.updateuser_id = uu.user_id ";

        //条件
        where += " WHERE f.project_id = ? " +
                 "   AND f.version_id = ? ";

        //ORDER BY
        orderby = " ORDER BY project_id , version_id , folder_id ";

        // The order is fixed on the key columns, and no search or sort input is read here.
        paramList = DbCom.parameter();
        // The version comes from the request's version_id, the same row doList just stored as
        // usedversion.
        paramList.add(html.getString("project_id"));
        paramList.add(html.getString("version_id"));

        try{ setting_size = Integer.parseInt( this.C_ListCount ); }catch(Exception ex){ setting_size=30; }

        // Without registration only 5 folders are shown per page.
        if ( ! SysConf.isRegistration() ){
          //登録でない時は
          setting_size =5;
        }

        //リストの指定（オブジェクトBeanで渡す）
        datalist.requestSetting(request,
                                paramList,
                                sql,
                                where,
                                orderby,
                                page,
                                setting_size);
    }
}
