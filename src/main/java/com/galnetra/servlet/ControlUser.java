/*
 * Serves the user maintenance screens for administrators. Every GET or POST goes through doPost,
 * which checks the session's login bean and its admin level, then branches on the "own" parameter
 * into doList or doMentenance. Those branches choose the list or edit sub-page and run reads,
 * inserts, updates or deletes on t_user through DbCom. They also set request attributes, and
 * makeList builds the searchable, sorted user query that DataList pages. doPost stores the chosen
 * sub-page as "dispmode" and always forwards to /main.jsp. Requests of one session are serialized
 * by locking that session's login bean.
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

public class ControlUser extends HttpServlet implements Servlet {

  private final String LIST_JSP = "list_user.jsp";
  private final String MTN_JSP  = "mnt_user.jsp";
  ServletContext ctx = null;
  /**
   * Overwritten in init by the init parameter; makeList parses it into the page size and uses 20
   * when parsing fails.
   */
  String         C_ListCount = "20";  // PAGENATION件数
  /**
   * 初期化
   */
  public void init( ServletConfig config ) throws ServletException{

    super.init( config );
    // A missing init parameter yields null here, replacing the "20" default; makeList's parse then
    // fails and falls back to 20.
    C_ListCount = config.getInitParameter("C_ListCount" );

    synchronized( this ){
      // Captured once and reused for every forward this servlet makes.
      if( ctx == null ) ctx = config.getServletContext();
    }

  }

  protected void doGet( HttpServletRequest request, HttpServletResponse response )
      throws ServletException, IOException{
    // GET requests take the same path as POST, so links and form posts reach the same mode switch.
    doPost( request,  response );
  }

  protected void doPost( HttpServletRequest request, HttpServletResponse response )
      throws ServletException, IOException{

    //文字エンコードの設定（日本語処理）
    request.setCharacterEncoding("UTF-8");

    HttpSession session = request.getSession( true );
    // A missing bean means no login; an empty DB_USER is stored before forwarding to the login
    // page.
    DB_USER bean = (DB_USER) session.getAttribute( "loginuser" );

    if( bean == null ){
      //未ログインならばbeanを作成しセッションに保存
      bean = new DB_USER();
      session.setAttribute( "loginuser", bean );

      // 未ログインなのでログイン画面へ
      RequestDispatcher reqJSP = ctx.getRequestDispatcher("/login.jsp");
      reqJSP.forward( request, response );
      return;
    }

    // Locking the session's bean serializes concurrent requests of one user, and deleteData,
    // updateData and makeList read this same bean back from the session.
    synchronized( bean ){
      // アクセス権限チェック
      if( bean.getUseradmin() < SysConf.ADMIN_SYSTEM ){
        // アクセス権限なし
        RequestDispatcher reqJSP = ctx.getRequestDispatcher("/login.jsp");
        // Users whose useradmin is below SysConf.ADMIN_SYSTEM are sent to the login page before
        // any parameter is read.
        reqJSP.forward( request, response );
        return;
      }

      try{

        HtmlParameters html  = new HtmlParameters( request );
        // Stays "/error.jsp" when own is neither "list" nor "mnt", and that value is then passed
        // on as dispmode.
        String res = "/error.jsp";  // デフォルトファイル
        // 表示モードにリスト、編集（更新・挿入・参照・削除）があるため、表示モードの切り替えを行なう
        String own = html.getString("own"); // リストと編集の表示モード選択

        // 画面起動時に強制的なモード制御（キャッシュから起動時）
        String control = "ControlUser";
        String  gid = html.getCorrectnessGID( request );
        // When kept state for this control exists under the request's GID, the mode is forced to
        // list so makeList can restore the saved search, sort and page.
        if( html.isExistsKeepControl( gid, control ) ){
          own = "list";
        }

        //  表示モード切替
        if( own.equals("list") )  res = doList( html, request, response );
        if( own.equals("mnt") )   res = doMentenance( html, request, response );

        // リスト表示のためのリクエスト復元
        request.setAttribute("fnc",        html.getString("fnc") );
        // Echoed back for the list page; "searching" receives the current search so that the next
        // request can compare it with its new search and reset paging in makeList.
        request.setAttribute("sortkey",    html.getString("sortkey") );
        request.setAttribute("sortorder",  html.getString("sortorder") );
        request.setAttribute("search",     html.getString("search") );
        request.setAttribute("searching",  html.getString("search") );
        request.setAttribute("own",        html.getString("own") );

        // 参照モード復帰処理のため前のモード（参照・リスト）を取得
        if( own.equals("list") ){
          // リスト表示から来た場合、前のモードはリスト表示固定
          request.setAttribute("list",       "list" );
        }
        else{
          // 参照更新処理から来た場合、前のモードを渡す
          request.setAttribute("list",       html.getString("list") );
        }

        // 最後にJSPにモードを渡す
        request.setAttribute("dispmode",    res );

        // main.jspへ転送
        res = "/main.jsp";
        // The chosen sub-page travels only as the dispmode attribute; the forward target is always
        // /main.jsp.
        RequestDispatcher reqJSP = ctx.getRequestDispatcher( res );
        reqJSP.forward( request, response );

      }catch( Exception ex ){
        ctx.log(ex.getMessage(), ex);
        ctx.getRequestDispatcher("/error.jsp").forward(request, response);
      }

    }
  }



  //  リスト表示
  private String doList(
      HtmlParameters html
      , HttpServletRequest request, HttpServletResponse response )
      throws ServletException, IOException{

    // The exe command selects the outcome. Initial display, sorting, page moves and search stay on
    // the list; insert opens a blank edit page and read opens a loaded one; delete removes the
    // user, then relists. An unknown exe leaves res as "/error.jsp".
    DatabaseAccess data = null;
    String          res = "/error.jsp";  // デフォルトファイル
    String      message = "";

    // 実行コマンドの取得("exe")
    String   exe = html.getString( "exe" );

    // 実行コマンドに対応して起動プロセスを判別する。
    if( exe.equals("")        ) res = LIST_JSP;  // 画面初期表示
    if( exe.equals("seqUp")   ) res = LIST_JSP;  // 昇順ソートの実行
    if( exe.equals("seqDown") ) res = LIST_JSP;  // 降順ソートの実行
    if( exe.equals("pagemove") ) res = LIST_JSP; // リンクでページ変更
    if( exe.equals("search")  ) res = LIST_JSP;  // 検索可能
    if( exe.equals("sorting") ) res = LIST_JSP;  // ソートの実行
    if( exe.equals("insert")  ){  // クリアデータ
      data = getClearData();
      res  = MTN_JSP;
    }
    if( exe.equals("read")    ){  // 読み込みデータ
      data = getReadData( html );
      res  = MTN_JSP;
    }
    if( exe.equals("delete")  ){  // リストで削除
      message = deleteData( request, html );
      res  = LIST_JSP;
    }

    // Only list results need the query, and exe is then cleared; when leaving for the edit page,
    // nowpage is kept so the list page number survives the round trip.
    if( res.equals( LIST_JSP ) ) {
      // リストモードの場合のみハンドリング
      makeList( request, html );
      exe = "";
    } else {
      // 編集モードのリストページページ番号保存
      request.setAttribute("nowpage",    html.getString("nowpage") );
    }

    // request属性へデータをセットする。
    request.setAttribute("data",       data);
    request.setAttribute("message",    message);
    request.setAttribute("exe",        exe);
    return( res );
  }

  //  メンテナンス画面表示
  private String doMentenance(
      HtmlParameters html
      , HttpServletRequest request, HttpServletResponse response )
      throws ServletException, IOException{

    // When list is "list" the edit page was opened from the list, so insert, update and delete
    // return to it. Otherwise it came from a reference view and stays on the edit page with the
    // row reloaded.
    DatabaseAccess data = null;
    String          res = "/error.jsp";  // デフォルトファイル
    String      message = "";

    // 表示モードの取得（リストと編集（参照・挿入・更新））
    String list =  html.getString("list");
    // 実行コマンドの取得("exe")
    String exe = html.getString( "exe" );

    // 実行コマンドに対応して起動プロセスを判別する。
    if( list.equals("list") ){
      // リスト画面にいる時
      if( exe.equals("insert")  ){  // ユーザーの挿入
        message = updateData( request, html );
        if( !message.equals("") ){
          // メッセージがあった場合（エラー時）
          data = new DatabaseAccess();
          // After a failed insert, such as a duplicate id, the submitted form values are copied
          // into a DatabaseAccess so the edit page shows what was typed next to the message.
          data.setHashMap4HtmlParameters( html.getHtmlParametersMap() );
          res = MTN_JSP;
        } else {
          // 処理に成功したら
          res = LIST_JSP;
        }
      }
      if( exe.equals("update")  ){  // ユーザーの更新
        message = updateData( request, html );
        // Unlike insert, an update returns to the list even when updateData reports an error,
        // carrying the message there.
        res = LIST_JSP;
      }
      if( exe.equals("delete")  ){  // リストで削除
        message = deleteData( request, html );
        res  = LIST_JSP;
      }
      if( exe.equals("")        ){
        // 画面初期表示時
        res  = LIST_JSP;
      }
    } else {
      // 編集（挿入、更新、その他の参照）からこのサーブレットに来た場合
      res  = MTN_JSP;
      // In reference mode exe becomes "read" so the edit page shows the reloaded row. Any command
      // other than empty, read or update returns MTN_JSP at once without setting the data, message
      // or exe attributes.
      if( exe.equals("") || exe.equals("read") ){
        data = getReadData( html );
        exe = "read";
      } else if( exe.equals("update")  ){  // ユーザーの更新
        message = updateData( request, html );
        data = getReadData( html );
        exe = "read";
      } else {
        // 未知のコマンドは属性を設定せずに編集画面へ
        return( res );
      }
    }

    if( res.equals( LIST_JSP ) ) {
      makeList( request, html );
      exe = "";
    }

    // request属性へデータをセットする。
    request.setAttribute("data",       data);
    request.setAttribute("message",    message);
    request.setAttribute("exe",        exe);
    return( res );
  }

  //  クリアーデータの設定
  private DatabaseAccess getClearData(){
    // An empty DatabaseAccess gives the edit page blank fields for a new user.
    return new DatabaseAccess();
  }

  //  読み込みデータの設定
  private DatabaseAccess getReadData( HtmlParameters html ){
    // The one bound value is the user_id parameter, and executeSelectFirst returns the first
    // matching row for "Select *  from t_user Where user_id = ?".
    DatabaseAccess data = null;
    List       paramList = null;
    String     sql       = "";
    String     where     = "";

    // ユーザーテーブルからデータを読み込む
    sql = "Select *  ";
    where = " from t_user"
              + "   Where user_id = ? "
              ;
    paramList = DbCom.parameter();
    paramList.add( html.getString("user_id") );

    data = DbCom.executeSelectFirst( paramList, sql + where );
    return data;

  }

  //  データの削除
  private String deleteData( HttpServletRequest request, HtmlParameters html ){
    // Deletion is refused for the logged-in user and for a user referenced in t_project.user_id or
    // as createuser_id in t_version, t_folder or t_file. The first match returns its message and
    // nothing is deleted; an empty return means the deletes were issued.
    List paramList = null;
    String      sql = "";

    String in_key = html.getString( "user_id" );

    HttpSession session = request.getSession( true );
    DB_USER bean = (DB_USER) session.getAttribute( "loginuser" );

    String mes = "";

    // データチェック
    int data_count = 0;
    // データチェック１
    // ログイン中のユーザーを削除しようとする
    if( bean.getUser_id().equals( in_key ) ){
      mes = "ログイン中のユーザー「" + in_key + "」は削除できません。";
      return mes;
    }

    // データチェック２
    // データ存在チェック（t_project）
    sql = "SELECT COUNT(*) AS CNT FROM t_project WHERE user_id = ?";
    paramList = DbCom.parameter();
    // This list holds only in_key and is reused unchanged for each later count and both deletes,
    // since every statement binds that single value.
    paramList.add( in_key );
    data_count = DbCom.countSQL( paramList, sql, "CNT" );
    if( data_count > 0 ){
      // 当ユーザーIDがプロジェクト管理者として使われている場合
      mes = "このユーザーは、プロジェクトを管理しています。"
                + "<br/>" + "「" + in_key + "」を削除することはできません。";
      return mes;
    }

    // データチェック３
    // データ存在チェック（t_version）
    sql = "SELECT COUNT(*) AS CNT FROM t_version WHERE createuser_id = ?";
    data_count = DbCom.countSQL( paramList, sql, "CNT" );
    if( data_count > 0 ){
      // 当ユーザーIDがバージョン登録ユーザーに使われている場合
      mes = "このユーザーは、バージョンを登録しています。"
                + "<br/>" + "「" + in_key + "」を削除することはできません。";
      return mes;
    }

    // データチェック４
    // データ存在チェック（t_folder）
    sql = "SELECT COUNT(*) AS CNT FROM t_folder WHERE createuser_id = ?";
    data_count = DbCom.countSQL( paramList, sql, "CNT" );
    if( data_count > 0 ){
      // 当ユーザーIDがフォルダ登録ユーザーに使われている場合
      mes = "このユーザーは、フォルダを登録しています。"
                + "<br/>" + "「" + in_key + "」を削除することはできません。";
      return mes;
    }

    // データチェック５
    // データ存在チェック（t_file）
    sql = "SELECT COUNT(*) AS CNT FROM t_file WHERE createuser_id = ?";
    data_count = DbCom.countSQL( paramList, sql, "CNT" );
    if( data_count > 0 ){
      // 当ユーザーIDがファイル登録ユーザーに使われている場合
      mes = "このユーザーは、ファイルを登録しています。"
                + "<br/>" + "「" + in_key + "」を削除することはできません。";
      return mes;
    }
    // ユーザーテーブルから削除
    sql = "Delete From t_user Where user_id = ? ";
    // The t_user row is removed before the t_project_user rows, and the message stays empty
    // whatever executeSQL returns here.
    DbCom.executeSQL( paramList, sql );

    // プロジェクトユーザーテーブルから削除
    sql = "Delete FROM t_project_user WHERE user_id = ?";
    DbCom.executeSQL( paramList, sql );

    return mes;

  }

  //  データの修正
  private String updateData( HttpServletRequest request, HtmlParameters html ){

    // The row count for user_id decides the branch. With a match, an insert request gets a
    // duplicate message and anything else updates. Without one the row is inserted, even when exe
    // was "update". Returns "" on success.
    List paramList = null;
    String      sql = "";
    String    where = "";

    HttpSession session = request.getSession( true );
    DB_USER bean = (DB_USER) session.getAttribute( "loginuser" );

    String strAction = "";
    String         mes = "";  // エラーメッセージ

    // エラーチェック
    // ユーザーテーブルから読み込み
    String in_user_id       = html.getString( "user_id" );
    String in_user_password = html.getString( "userpassword" );

    // The stored password, and the one later put in the session bean, is the value returned by
    // getPasswordEnCrypto, not the submitted text.
    in_user_password = SysConf.getPasswordEnCrypto( in_user_password );

    sql = "Select COUNT(*) AS CNT ";     // レコード数のカウント
    where = " from t_user"
              + "   Where user_id = ?"
              ;

    paramList = DbCom.parameter();
    paramList.add( in_user_id );
    int data_cnt = DbCom.countSQL( paramList, sql+where, "CNT" );

    if(data_cnt > 0 ){
      if( html.getString( "exe" ).equals( "insert" ) ){
        mes = "このユーザー「" + in_user_id + "」はすでに登録済みです。";
        return mes;
      }
      // 既存ユーザーがある場合、更新モード

      sql = "UPDATE t_user SET ";
      sql += " username      = ?";
      sql += ",userpassword  = ?";
      sql += ",useradmin     = ?";
      sql += ",update_date   = ?";
      sql += ",update_time   = ?";
      sql += " WHERE user_id = ?";

      paramList = DbCom.parameter();
      paramList.add( html.getString("username")                );
      paramList.add( in_user_password                           );
      paramList.add( html.getString("useradmin")                );
      // Values are bound in placeholder order: name, password, admin level, update date, update
      // time, then user_id for the WHERE clause.
      paramList.add( Integer.valueOf(Utilitys.getIntFormatDate4NowDate() ));
      paramList.add( Integer.valueOf(Utilitys.getIntFormatTime4NowDate() ));

      paramList.add( in_user_id                                 );

      strAction = "<UPDATE>:";

    }else{
      // 既存ユーザーがない場合、挿入モード

      sql = "INSERT INTO t_user (";
      sql += " user_id     ";
      sql += ",username    ";
      sql += ",userpassword ";
      sql += ",useradmin     ";

      sql += ",create_date   ";
      sql += ",create_time   ";
      sql += ",update_date   ";
      sql += ",update_time   ";
      sql += ") VALUES (";

      sql += " ?";
      sql += ",?";
      sql += ",?";
      sql += ",?";

      sql += ",?";
      sql += ",?";
      sql += ",?";
      sql += ",?";
      sql += ")";

      // Eight values matching the eight columns in order; the create and update stamps come from
      // separate calls to the same Utilitys methods.
      paramList = DbCom.parameter();
      paramList.add( in_user_id                                 );
      paramList.add( html.getString("username")                 );
      paramList.add( in_user_password                                 );
      paramList.add( html.getString("useradmin")                );

      paramList.add( Integer.valueOf( Utilitys.getIntFormatDate4NowDate() )); // 作成日付
      paramList.add( Integer.valueOf( Utilitys.getIntFormatTime4NowDate() )); // 作成時間
      paramList.add( Integer.valueOf( Utilitys.getIntFormatDate4NowDate() )); // 最新更新日付
      paramList.add( Integer.valueOf( Utilitys.getIntFormatTime4NowDate() )); // 最新更新時間

      strAction = "<INSERT>:";

    }

    // When the edited user is the logged-in one, the session bean gets the new password and name
    // so it matches the row; useradmin is not copied into the bean.
    if( DbCom.executeSQL( paramList, sql ) ){
      // 自分のログインユーザーのパスワード等の情報を変えた場合、セッションを変える
      if( bean.getUser_id().equals( in_user_id ) ){
        bean.setUserpassword( in_user_password );
        bean.setUsername( html.getString( "username" ) );
        // セッションの生成
        session.setAttribute( "loginuser", bean );
      }
    }
    else {
      // The message goes back to the caller, which decides whether to stay on the edit page.
      mes = "ユーザー「" + in_user_id + "」を更新できませんでした。";
    }

    return mes;
  }

  //  リスト表示（キーワード指定：スペース区切りでAND検索可能）
  private void makeList( HttpServletRequest request, HtmlParameters html ){

    // データ取得
    List paramList = null;

    HttpSession session = request.getSession( true );
    DB_USER bean = (DB_USER) session.getAttribute( "loginuser" );

    String              search = html.getString("search");
    String           searching = html.getString("searching");
    String             sortkey = html.getString("sortkey");
    String           sortorder = html.getString("sortorder");
    int            setting_size = 20;
    // nowpage defaults to 1 when absent.
    int                   page  = html.getInt4Default("nowpage",1);

    // キャッシュからの復元
    String control = "ControlUser";
    String     gid = html.getCorrectnessGID( request );
    // 同一のコントロールからコールされた場合
    if( html.isExistsKeepControl( gid, control ) ){
      // Restores the state saved for this control under the GID, then removes it so that the
      // restore happens only once.
      search        = html.getKeepString( gid, control, "search" );
      searching     = html.getKeepString( gid, control, "searching" );
      sortkey       = html.getKeepString( gid, control, "sortkey" );
      sortorder     = html.getKeepString( gid, control, "sortorder" );
      page          = html.getKeepInt   ( gid, control, "nowpage" ,  1 );

      // 一度使用したらキャッシュからは消す。
      html.removeNowControlBean( gid, control );
      // 別途、htmlにキックしたJSPでの入力データも復元
      html.remembersKeepValues( request );
    }

    // 空文字ならばソートキーをデフォルトへ
    if( sortkey.equals("") ){
      sortkey = "user_id";
    }
    else{
      // 指定のカラムが存在するかのチェック
      if( !DbCom.isExistsColumnsInTable( sortkey, "t_user" ) ){
        sortkey = "user_id";
      }
    }
    // desc・asc以外ならば空文字（昇順）へ
    if( !sortorder.equals("")
        && !sortorder.toLowerCase().equals("desc")
        && !sortorder.toLowerCase().equals("asc") ) sortorder = "";

    // 検索キーワードに変更があった場合PAGGINGを先頭に
    if( !search.equals( searching ) ){
      // A changed search jumps back to page 1 because the old page number may not exist in the new
      // result.
      page = 1;
    }

    // スペース区切りでリスト化（半角毎）
    List searchList = Utilitys.list4StringWithString(
        new String(search).replace('　',' ')," "  );

    // データリスト取得
    DataList datalist = new DataList();

    String     sql = "SELECT user_id   AS data_key "
        + "      ,username  AS data_name "
        + "      ,useradmin "
        ;

    String    from = " FROM t_user ";
    String   where = "";
    String orderby = "";

    // 検索文字列からデータ指定を作成する。
    if( searchList.size() > 0 ){
      paramList = DbCom.parameter();
      for( int i=0; i<searchList.size(); i++ ){
        if( where.length() == 0 ) where = "where username like ?";
        else                      where += " AND username like ?";
        paramList.add( "%" + searchList.get(i) + "%" );
      }
    }

    orderby += " ORDER BY " + sortkey + " " + sortorder;
    // 作成時間・更新時間のチェック
    if( sortkey.toLowerCase().equals("create_date") ){
      // Date sorts add the matching time column in the same direction. For example, create_date
      // with desc gives " ORDER BY create_date desc,create_time desc,useradmin,user_id".
      orderby += ",create_time " + sortorder;
    }
    if( sortkey.toLowerCase().equals("update_date") ){
      orderby += ",update_time " + sortorder;
    }
    // 補完ソートキーを追加
    if( orderby.indexOf("useradmin") == -1 ){
      // Tie-breakers are appended only when their text appears nowhere in the clause, so a sortkey
      // of useradmin or user_id is not repeated.
      orderby += ",useradmin";  // 補完ソート
    }
    if( orderby.indexOf("user_id") == -1 ){
      orderby += ",user_id";    // 補完ソート
    }

    try{
      // C_ListCount may be null or non-numeric, in which case the page size stays 20.
      setting_size = Integer.parseInt( C_ListCount );
    }catch( Exception ex ){
      setting_size = 20;
    }

    // DataList receives the select list, the from-plus-where text and the order clause separately,
    // along with the bind list, page and page size.
    datalist.requestSetting(
        request
        , paramList, sql, from+where, orderby, page, setting_size );
  }
}
