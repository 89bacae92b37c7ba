/*
 * Handles the login form, and at startup fills process-wide settings that later requests read.
 * Startup writes the OS name, web.xml init parameters, the web root and JNDI environment entries
 * into SysConf, creates the temp folder, and sets IS_REGISTRATION by checking whether a key
 * derived from REGISTRY_KEY is among the server's network-info keys. Each request authenticates
 * with either posted fields or the saved ID and hash cookies. On success it stores the user in a
 * renewed session and forwards to main.jsp; on failure it builds a message and forwards back to
 * login.jsp. The environment-check ID gets a diagnostic report instead of a login.
 */
package com.galnetra.servlet;

import com.galnetra.bean.SysConf;
import com.galnetra.database.DB_USER;
import com.galnetra.db.ConnectionDatabase;
import com.galnetra.utils.HtmlParameters;
import com.galnetra.utils.LivedCookie;
import com.galnetra.utils.NetworkInfo;
import com.galnetra.utils.Utilitys;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Login extends HttpServlet {
  /**
   * Set once in init; doPost uses it for dispatching and logging, so requests must not arrive
   * before init.
   */
  ServletContext ctx = null;

  public void init(ServletConfig config) throws ServletException{
    super.init(config);

    String os = System.getProperty("os.name");
    int i;

    // The lock covers only the one-time ctx assignment and the OS key; the setup below runs
    // outside it.
    synchronized (this) {
      if (ctx == null)
        ctx = config.getServletContext();

      try {
        String strOS;

        // Any name not starting with Windows, Linux or Mac falls back to Linux, for example
        // "Windows 10" gives Windows and "FreeBSD" gives Linux.
        if( os.startsWith("Windows") )
          strOS = "Windows";
        else if( os.startsWith("Linux") )
          strOS = "Linux";
        else if( os.startsWith("Mac") )
          strOS = "Mac";
        else
          strOS = "Linux";

        SysConf.setSystem_Value( "C_OS_NAME", strOS );
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    // === 環境設定(web.xml)の入った変数を使用 =============================
    for(i=0; i<SysConf.C_INI_PARAM.length; i++) {
      String value = config.getInitParameter(SysConf.C_INI_PARAM[i]);
      // A missing init parameter is stored as an empty string, so these keys never hold null.
      if( value == null)
        value = "";
      SysConf.setSystem_Value(SysConf.C_INI_PARAM[i], value);
    }
    // Runs after the loop, so it sees the value the loop stored if C_DATABASE is among the init
    // parameters.
    ConnectionDatabase.setDatabaseName(SysConf.getSystem_value("C_DATABASE"));

    String rootPath = new String(new java.io.File(ctx.getRealPath("/")).getPath());
    SysConf.setSystem_Value("C_ROOT_PATH", rootPath);

    try {
      // === 環境設定(Tomcatの環境設定)の入った変数を使用 ======================
      InitialContext initcontext = new InitialContext();
      // --- ファイル保存先 ------------------------------------------------
      String pathString = (String)initcontext.lookup("java:comp/env/ARCHIVE_ROOT_PATH");
      SysConf.setSystem_Value("ARCHIVE_ROOT_PATH", pathString);
      // --- レジストリキー設定 --------------------------------------------
      String registry = (String)initcontext.lookup("java:comp/env/REGISTRY_KEY");
      SysConf.setSystem_Value("REGISTRY_KEY", registry);
      // --- ZipDL用パスワード設定 -----------------------------------------
      String zipDL = (String)initcontext.lookup("java:comp/env/ZIP_DOWNLOAD_PASSWORD");
      zipDL = "false";
      SysConf.setSystem_Value("ZIP_DOWNLOAD_PASSWORD", zipDL);
    }
    catch (NamingException e) {}

    // 一時フォルダはファイル保存先(ARCHIVE_ROOT_PATH)を読んでから作る
    try {
      // Any failure here is swallowed, so startup goes on without the temp folder.
      File fs = new File(SysConf.getSystemTempFileAbsolutePath() );
      fs.mkdirs();
    }
    catch (Exception e) {}

    // === Ant環境の設定 =================================================
    SysConf.setAntEnvironment();

    try {
      Map macMap = NetworkInfo.getMacAddressMap();

      // A missing key or any thrown error leaves IS_REGISTRATION false, as does a derived key that
      // matches no map key.
      String reg_key = SysConf.getSystem_value("REGISTRY_KEY");
      String check_key = SysConf.getSecretEnvironment(reg_key);
      // check_key が macAddressMapに存在するならレジストリ済み
      if( macMap.containsKey(check_key) ){
        SysConf.setSystem_Value("IS_REGISTRATION", "true");
      }
      else {
        SysConf.setSystem_Value("IS_REGISTRATION", "false");
      }
    }
    catch (Exception e) {
      SysConf.setSystem_Value("IS_REGISTRATION", "false");
    }
  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException{
    // GET and POST share one path, so a plain GET with no fields can still log in from cookies.
    doPost(request, response);
  }

  protected void doPost(HttpServletRequest request,
                        HttpServletResponse response)
        throws ServletException, IOException{

    // bean stays null on every failed branch, and the final null check then picks login.jsp over
    // main.jsp.
    DB_USER bean = null;
    String message = "";
    String res = null;
    List paramList = null;

    try {
      // Must run before the first parameter read, or non-ASCII IDs and passwords would be decoded
      // with the container default.
      request.setCharacterEncoding("UTF-8");
      HttpSession session = request.getSession(true);
      DB_USER db = new DB_USER();
      HtmlParameters html = new HtmlParameters(request);

      // The form names its own fields: login_idname and login_passname hold field names, and the
      // next two reads use them to fetch the typed values.
      String login_idname = html.getString("login_idname");
      String login_passname = html.getString("login_passname");
      String login_id = html.getString(login_idname);
      String login_pass = html.getString(login_passname);
      String login_isCookie = html.getString("iscookie");
      boolean isUseCookie = false;

      // Only non-mobile agents that post no ID field name fall back to the saved cookies.
      if( Utilitys.isMobile4Agent(request) == false ) {
        if( login_idname.equals("") ) {
          // まずIDやPASSの名称が取得できない場合はCookieで得たものを使う
          isUseCookie = true;
          String id = Utilitys.getCookieValue(request,"ams_ID", "");
          String pass = Utilitys.getCookieValue(request,"ams_PASSWORD", "");
          login_id = new String(id);
          login_pass = new String(pass);
        }
      }

      String strFileFolder = SysConf.getSystem_value("ARCHIVE_ROOT_PATH");

      // Authentication is tried only when ID and password are both non-empty, the ID is not the
      // environment-check ID, and the archive root is set and usable; otherwise bean stays null.
      if( (login_id.equals("") == false) && (login_pass.equals("") == false) ) {
        if( login_id.equals(SysConf.getEnvironmentCheckUserID()) == false ) {
          if( (strFileFolder.length() > 0) && (SysConf.isArchivePath() == true) ) {
            try {
              if( isUseCookie == true ) {
                // Cookieにはパスワードでなく、保存されたパスワードから作った値が入っている
                bean = db.getUserDataBean(login_id);
                // The user is loaded by ID alone and accepted only if the hash recomputed from the
                // stored data equals the cookie value.
                if( bean != null && getCookieKey(bean).equals(login_pass) == false )
                  bean = null;
              }
              else {
                // The third argument is tried as true first; only for the ID admin is a failed
                // check retried with false.
                bean = db.loginCheck(login_id, login_pass, true);

                if( bean == null && "admin".equals(login_id) ) {
                  bean = db.loginCheck(login_id, login_pass, false);
                }
              }
            }
            catch(Exception e) {
              // A database or hashing error counts as a failed login, not an error page.
              bean = null;
            }
          }
        }

        if( bean != null ) {
          if( isUseCookie == true ) {
            // Cookie logins leave the cookies as they are and are marked as auto-login.
            login_isCookie = "1";
          }
          else {
            // Both cookies start with an immediate expiry, so unless iscookie is 1 the browser is
            // told to drop any saved login.
            Cookie  idCookie   = new LivedCookie("ams_ID", "", LivedCookie.AN_MOMENT);
            Cookie  passCookie = new LivedCookie("ams_PASSWORD", "", LivedCookie.AN_MOMENT);

            if( login_isCookie.equals("1") ) {
              idCookie.setValue(login_id);
              // The password cookie holds the SHA-256 key, not the typed password, and both
              // cookies last a year.
              passCookie.setValue(getCookieKey(bean));
              idCookie.setMaxAge(LivedCookie.SECONDS_PER_YEAR);
              passCookie.setMaxAge(LivedCookie.SECONDS_PER_YEAR);
            }
            else {
              idCookie.setMaxAge(LivedCookie.AN_MOMENT);
              passCookie.setMaxAge(LivedCookie.AN_MOMENT);
            }

            response.addCookie(idCookie);
            response.addCookie(passCookie);
          }
        }
      }

      if( bean != null ) {
        // Stored on the user so Logout can decide whether to prefill the ID.
        bean.setAutoCookie(login_isCookie);
        // ログイン前のセッションIDは使い続けない
        request.changeSessionId();
        session.setAttribute("loginuser", bean);
        res = "/main.jsp";

        if( res.equals("/main.jsp") ){
          request.setAttribute("dispmode", "openning");
        }
      }
      else {
        // A message is built only if something was entered; an empty form just shows login.jsp
        // again.
        if( (login_id.equals("") == false) || (login_pass.equals("") == false ) ) {
          if( login_id.equals(SysConf.getEnvironmentCheckUserID()) ) {
            // 接続先、エラー内容、MACアドレスはログイン中のシステム管理者にだけ表示する
            DB_USER loginuser = (DB_USER)session.getAttribute("loginuser");
            // Detail lines need a system-admin user already in this session; anyone else sees only
            // pass and fail marks.
            boolean isDetail = loginuser != null && loginuser.getUseradmin() == SysConf.ADMIN_SYSTEM;
            // Called before the status getters below, which all read from this same
            // ConnectionDatabase instance.
            ConnectionDatabase.getInstance().getConnection(true);
            message = "■環境設定のチェック<br>";
            if( ConnectionDatabase.getInstance().isEnvironment() == false )
              message += "×Tomcatの環境設定が問題のようです<br>";
            else
              message += "◎Tomcatの環境設定が取り込めました<br>";

            if( isDetail && ConnectionDatabase.getInstance().getDBDriverName().length() > 0){
              message += "DriverName：" + ConnectionDatabase.getInstance().getDBDriverName() + "<br>";
            }
            if( ConnectionDatabase.getInstance().getConnectionURL().length() == 0 )
              message += "×Databaseとの接続文字列が取得できません<br>";
            else {
              message += "◎Databaseとの接続文字列が取得できました<br>";
              if( isDetail )
                message += "ConnectionURL：" + ConnectionDatabase.getInstance().getConnectionURL() + "<br>";
            }
            if( ConnectionDatabase.getInstance().isReadJDBCDriver() )
              message += "◎Databaseとの接続が確認できました<br>";
            else {
              message += "×Databaseとの接続が確認できません<br>";
              message += "Ｑ：「JDBC Driver」 はTomcatが認識できる場所にありますか<br>";
              message += "Ｑ：「Databaseとの接続文字列」(ConnectionURL)に間違いないか確認してください<br>";
              message += "Ｑ：接続先Databaseのインスタンスが起動しているか確認してください<br>";
              if( isDetail )
                message += "<br>メッセージ：「" + ConnectionDatabase.getInstance().getJdbcErrorMessage() + "」<br><br>";
            }
            message += "<br>■ファイル保存先のチェック<br>";
            // Three outcomes are reported: root not set, root usable, or root set but not usable.
            if( strFileFolder.length() == 0 )
              {
              message += "×ファイル保存先が設定されていません<br>";
              message += "Ｑ：Tomcatの環境設定でこのコンテキストの「リソース」－「環境エントリ」－「ARCHIVE_ROOT_PATH」の値を確認下さい<br>";
              }
            else if( SysConf.isArchivePath() )
              message += "◎ファイル保存先が設定されています<br>◎保存先のフォルダが作成されています<br>";
              else
                {
              message += "×ファイル保存先が作成できません<br>";
              message += "Ｑ：Tomcatの環境設定でこのコンテキストの「リソース」－「環境エントリ」－「ARCHIVE_ROOT_PATH」の値を確認下さい<br>";
              message += "Ｑ：Tomcatに指定場所の作成権限はありますか<br>";
                }

              message += "<br>" + "■レジストチェック" + "<br>";
              if( SysConf.isRegistration() == false ){
                message += "×レジストはまだ済んでいません" + "<br>";
                message += "■サーバー情報" + "<br>";
                // The map is fetched whenever registration is missing, but its keys are printed
                // only in detail mode.
                Map serverInfoMap = NetworkInfo.getMacAddressMap();
                Iterator it = serverInfoMap.keySet().iterator();
                while( isDetail && it.hasNext() ){
                  message += it.next().toString() + "<br>";
                }
              }
              else {
                message += "◎レジスト済みです" + "<br>";
              }

            // Any message left on the DB_USER instance is appended last.
            if( db.getMessage() != null ){
              message += "<br>";
              message += "message:" + db.getMessage();
            }
          }
          else {
            // For ordinary IDs, an archive problem is reported instead of a credential error; for
            // bad credentials the message is replaced rather than appended.
            if( strFileFolder.length() == 0 ) {
              message += "ログイン認証を中止しています<br>";
              message += "×ファイルの保存先が設定されていません<br>";
            }
            else if( SysConf.isArchivePath() )
                     message = "認証出来ませんでした。<br>ユーザーＩＤ、パスワードをご確認ください。";
              else {
                message += "ログイン認証を中止しています<br>";
                message += "×ファイルの保存先が作成できません<br>";
              }
          }

          request.setAttribute("message", message);
        }

        // Hands the auto-login choice back to login.jsp.
        request.setAttribute("iscookie", login_isCookie);
        res = "/login.jsp";
      }

      // Runs on both outcomes before forwarding, but is skipped when an exception sends the
      // request to error.jsp.
      deleteLogMessage();

      RequestDispatcher reqJSP = ctx.getRequestDispatcher(res);
      reqJSP.forward(request,response);
    }
    catch(Exception ex) {
      // Any unexpected error is logged with its stack and shown through error.jsp.
      ctx.log(ex.getMessage(), ex);
      ctx.getRequestDispatcher("/error.jsp").forward(request, response);
    }
  }

  // 自動ログイン用Cookieの値（ユーザーIDと保存されたパスワードのハッシュ）
  private String getCookieKey(DB_USER pUser) throws Exception {
    // Hashes "user_id:password" as UTF-8, for example user ab with stored password xy hashes
    // "ab:xy" into a 32-byte digest rendered as hex; changing the stored password changes the key,
    // so old cookies stop matching.
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    return Utilitys.bytes2HexString(md.digest((pUser.getUser_id() + ":" + pUser.getUserpassword()).getBytes("UTF-8")));
  }

  // 保持日数を過ぎた一時フォルダ内のファイルを削除する
  private void deleteLogMessage() {
    // listFiles gives null when the folder is missing or unreadable, and the loop guard then does
    // nothing.
    File[] files = new File(SysConf.getSystemTempFileAbsolutePath()).listFiles();
    // With 7 keep days the cutoff is now minus 604,800,000 ms; the long factors keep the product
    // from overflowing int.
    long limit = System.currentTimeMillis() - SysConf.getLogKeepDays() * 24L * 60L * 60L * 1000L;
    for( int i = 0; files != null && i < files.length; i++ ) {
      // Only plain files older than the cutoff are deleted; subfolders are left alone.
      if( files[i].isFile() && files[i].lastModified() < limit )
        files[i].delete();
    }
  }
}
