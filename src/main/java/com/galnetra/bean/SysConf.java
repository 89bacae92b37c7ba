/*
 * Holds the application's settings as static state: configuration values go into one shared map
 * through setSystem_Value, keyed by the C_ constants, and the value getters read them back,
 * turning missing or unparsable entries into "", 0, false or a fixed default. The path helpers
 * join the archive root setting with the _ams_archive_ folder, and the temp-path helper writes its
 * default back into the map. The DES helpers convert between hex text and plain text for stored
 * passwords. The rest is fixed request-parameter, session, control-name, menu and permission-level
 * constants, plus a lookup from permission level to display label.
 */
package com.galnetra.bean;

import com.galnetra.utils.Utilitys;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SysConf {

	
	//削除しない
	private static Map iniMap = null;

	//***********以下設定用項目***********

	//***! テストモード設定
	//システムがテストモードの場合の値を指定する
	public static final String C_SYSTEM_IS_DEVELOPMENT = "C_SYSTEM_IS_DEVELOPMENT";

	//***! データベース
	public static final String C_DATABASE = "C_DATABASE";

	//SMTP サーバのアドレスを指定する（テキスト）
	public static final String C_SMTP_HOST = "C_SMTP_HOST";
	//SMTP サーバのポート番号を指定する（テキスト）。
	public static final String C_SMTP_PORT = "C_SMTP_PORT";
	//SMTP の HELO/EHLO で指定するドメイン名を指定する（テキスト）。
	public static final String C_SMTP_DOMAIN = "C_SMTP_DOMAIN";

	//SMTP サーバに接続時に送信する接続IDを指定する（テキスト）。
	public static final String C_SMTP_REMORT_ID ="C_SMTP_REMORT_ID";
	//SMTP サーバに接続時に送信する接続用パスワードを指定する（テキスト）。
	public static final String C_SMTP_REMORT_PASSWORD ="C_SMTP_REMORT_PASSWORD";
	//SMTP サーバに接続時に送信する接続用ポートを指定する（テキスト）。
	public static final String C_SMTP_REMORT_PORT ="C_SMTP_REMORT_PORT";

	//SMTP 認証をするときに、認証するタイプを指定する（テキスト）。
	public static final String C_SMTP_AUTH_TYPE = "C_SMTP_AUTH_TYPE";

	//SMTP 認証をするときのアカウントを指定する（テキスト）。
	public static final String C_SMTP_AUTH_ACCOUNT = "C_SMTP_AUTH_ACCOUNT";
	//SMTP 認証をするときのパスワードを指定する（テキスト）。
	public static final String C_SMTP_AUTH_PASSWORD = "C_SMTP_AUTH_PASSWORD";


	//システム管理者のアカウント（テキスト）
	public static final String C_SYSTEM_ACCOUNT = "C_SYSTEM_ACCOUNT";
	//システム管理者のパスワード（テキスト）
	public static final String C_SYSTEM_PASSWORD = "C_SYSTEM_PASSWORD";
	//システムのメールアドレス
	public static final String C_SYSTEM_MAIL_ADDRESS = "C_SYSTEM_MAIL_ADDRESS";
	//アプリケーション開発・運用担当者のメールアドレス
	public static final String C_MANAGER_MAIL_ADDRESS = "C_MANAGER_MAIL_ADDRESS";

	//POP サーバの IP アドレスまたはドメイン名を指定する（テキスト）。
	public static final String C_POP_HOST = "C_POP_HOST";

	//POP サーバのポートを指定する（テキスト）。
	public static final String C_POP_PORT = "C_POP_PORT";

	//POP の HELO/EHLO で指定するドメイン名を指定する（テキスト）。
	public static final String C_POP_DOMAIN = "C_POP_DOMAIN";

	//POP サーバの認証タイプを指定する（テキスト）。
	public static final String C_POP_AUTH_TYPE = "C_POP_AUTH_TYPE";

	//***! 一時フォルダ名設定
	public static final String C_ARCHIVE_TEMP_NAME = "C_ARCHIVE_TEMP_NAME";

	//ログ・一時ファイルの保持日数
	public static final String C_LOG_KEEP_DAYS = "C_LOG_KEEP_DAYS";

	//Download ファイルの ZIP 化オプション。
	public static final String C_DOWNLOADFILE_TO_ZIP = "C_DOWNLOADFILE_TO_ZIP";

	//ARCHIVE ROOT PATH
	//ここに設定した項目は_ams_archive_の前に付与される
	public static final String C_ARCHIVE_PATH = "ARCHIVE_ROOT_PATH";

	//レジストリキーの設定
	public static final String C_REGISTORY_KEY = "REGISTRY_KEY";

	//DownLoad　PW ZIP
	public static final String C_ZIP_DOWNLOAD_PASSWORD = "ZIP_DOWNLOAD_PASSWORD" ;
	//登録済みか否か
	public static final String C_IS_REGISTRATION = "IS_REGISTRATION" ;

	//環境確認時に使用するユーザーＩＤ
	public static final String C_ENVIRONMENT_CHECK_USER_ID = "C_ENVIRONMENT_CHECK_USER_ID";

	//**********************************************************

	public static final String[] C_INI_PARAM = {
			C_SYSTEM_IS_DEVELOPMENT,C_DATABASE,C_SMTP_HOST,C_SMTP_PORT,
			C_SMTP_DOMAIN,C_SMTP_REMORT_ID,C_SMTP_REMORT_PASSWORD,C_SMTP_REMORT_PORT,
			C_SMTP_AUTH_TYPE,C_SMTP_AUTH_ACCOUNT,C_SMTP_AUTH_PASSWORD,C_SYSTEM_ACCOUNT,
			C_SYSTEM_PASSWORD,C_SYSTEM_MAIL_ADDRESS,C_MANAGER_MAIL_ADDRESS,C_POP_HOST,C_POP_PORT,
			C_POP_DOMAIN,C_POP_AUTH_TYPE,C_ARCHIVE_TEMP_NAME,C_LOG_KEEP_DAYS,
			C_DOWNLOADFILE_TO_ZIP,C_ENVIRONMENT_CHECK_USER_ID
	} ;

	//*** GALNETRA システム固定
	//ＯＳ
	public static final String C_OS_NAME = "C_OS_NAME";
	//ドキュメントルートパスを設定
	public static final String C_ROOT_PATH = "C_ROOT_PATH";
	//イメージファイルの HTML パス
	public static final String C_IMAGE_HTML_PATH = "C_IMAGE_HTML_PATH";

	//アーカイブファイル配置フォルダ
	private static final String C_ARCHIVE_DIRECTORY = "_ams_archive_";

	//Ant の zip クラスが利用可能なら true
	private static boolean isAntJar = false;

	/**
	 * Probes the classpath for the Ant zip entry class by name, and only a successful load sets
	 * the flag. Nothing here resets the flag, so isAntImport stays false until this method has run
	 * once with the class present. Load failures are swallowed, so a missing jar just leaves the
	 * flag false.
	 */
	public static void setAntEnvironment(){
		Class clazz = null;
		try {
			clazz = Class.forName("org.apache.tools.zip.ZipEntry");
		} catch (ClassNotFoundException e) {
		} catch (RuntimeException ins_e) {
		}
		if(clazz!=null){
			isAntJar=true;
		}
	}
	public static boolean isAntImport(){
		return isAntJar;
	}

	/**
	 * Key bytes used only by getSecretEnvironment, which builds a new DES key spec from them on
	 * every call.
	 */
	private static final byte[] VersionSecretKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * pKey goes through Utilitys.hexString2bytes and then Utilitys.deCrypto, with a fresh DES
	 * cipher each time. Any exception prints the stack trace and leaves the result as "", so
	 * callers cannot tell a failure from an empty decrypted value.
	 */
	public static String getSecretEnvironment(String pKey){

		SecretKeySpec versionSecretKeySpec = null;
		Cipher cip = null;

		String message = "";
		try {
			versionSecretKeySpec = new SecretKeySpec(VersionSecretKey,"DES");
			cip = Cipher.getInstance("DES");
			byte[] keys = Utilitys.hexString2bytes(pKey);
			message = Utilitys.deCrypto(cip, versionSecretKeySpec,keys);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * The map is created on first use. A null key is ignored and a null value is stored as "", so
	 * a key that has been set is present even when empty. A later call with the same key
	 * overwrites the earlier value.
	 */
	public static void setSystem_Value(String pKey, String pValue) {

		if(pKey==null){
			return;
		}
		if(iniMap==null){
			iniMap=new HashMap();
		}
		if (pValue!=null){
			iniMap.put(pKey,pValue);
		} else {
			iniMap.put(pKey,"");
		}
	}
	/**
	 * Never returns null: an unset map, an absent key or a missing value all give "".
	 * getEnvironmentCheckUserID relies on this when it calls length() without a null check.
	 */
	public static String getSystem_value(String pKey){
		String result = null;
		if(iniMap!=null){
			result=(String) iniMap.get(pKey);
		}
		if(result==null){
			result="";
		}
		return result;
	}
	/**
	 * A missing key (parseInt(null)), non-numeric text and an unset map all fall through to 0. For
	 * example, "15" gives 15, but "15 days" or "" gives 0, so a stored "0" looks the same as a
	 * failure.
	 */
	public static int getSystem_Intvalue(String pKey){
		int result = 0;
		try {
			if(iniMap!=null){
				String str=(String) iniMap.get(pKey);
				result = Integer.parseInt(str);
			}
		} catch (Exception e) {
			//何もしない
		}
		return result;
	}
	//********************************************
	//パスワードの暗号化・復号
	//********************************************

	private static SecretKeySpec userPasswordSecretKeySpec = null;
	/**
	 * Key bytes for the user-password cipher. They are turned into a key spec once, lazily, and
	 * cached in userPasswordSecretKeySpec for both encryption and decryption.
	 */
	private static final byte[] UserPasswordSecretKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	public static String getPasswordDeCrypto(String pKey){

		Cipher cip = null;

		String message = "";
		try {
			if(userPasswordSecretKeySpec==null){
				userPasswordSecretKeySpec = new SecretKeySpec(UserPasswordSecretKey,"DES");
			}
			// Only the key spec is cached; a new Cipher instance is created on every call.
			cip = Cipher.getInstance("DES");
			byte[] keys = Utilitys.hexString2bytes(pKey);
			message = Utilitys.deCrypto(cip, userPasswordSecretKeySpec,keys);
		} catch (Exception e) {
			message = "@@Error DeCrypto@@";
		}
		return message;
	}
	/**
	 * The encrypted bytes are returned as hex text through Utilitys.bytes2HexString, which is the
	 * form getPasswordDeCrypto takes back. On any exception the input is returned unchanged, so
	 * the result may be plain text.
	 */
	public static String getPasswordEnCrypto(String pKey){

		Cipher cip = null;
		String message = "";
		try {
			if(userPasswordSecretKeySpec==null){
				userPasswordSecretKeySpec = new SecretKeySpec(UserPasswordSecretKey,"DES");
			}
			cip = Cipher.getInstance("DES");
			byte[] keys = Utilitys.enCrypto(cip, userPasswordSecretKeySpec,pKey);
			message = Utilitys.bytes2HexString(keys);
		} catch (Exception e) {
			message = pKey;
		}
		return message;
	}


	/**
	 * True only when Utilitys.parseBoolean accepts the stored value as true. An unset key passes
	 * "", and any exception falls back to false.
	 */
	public static boolean isDevelopment(){
		boolean result = false;
		try {
			String strValue = getSystem_value(C_SYSTEM_IS_DEVELOPMENT);
			result = Utilitys.parseBoolean(strValue);
		} catch (Exception e) {
			//何もしない
		}
		return result;
	}
	/**
	 * Same pattern as isDevelopment, but reads the IS_REGISTRATION key. getAMSVersionName picks
	 * its label from this result.
	 */
	public static boolean isRegistration(){

		boolean result = false;
		try {
			String strValue = getSystem_value(C_IS_REGISTRATION);
			result = Utilitys.parseBoolean(strValue);
		} catch (Exception e) {
			//何もしない
		}
		return result;
	}

	/**
	 * Returns the bracketed version label when isRegistration is true, and the trial-edition label
	 * otherwise.
	 */
	public static String getAMSVersionName(){
		String version="";
		if(isRegistration()){
			version="[V1.0.1]";
		} else {
			version="【お試し版】";
		}
		return version;
	}

	/**
	 * Same boolean pattern, reading C_DOWNLOADFILE_TO_ZIP.
	 */
	public static boolean isDownLoadFileZIP(){
		boolean result = false;
		try {
			String strValue = getSystem_value(C_DOWNLOADFILE_TO_ZIP);
			result = Utilitys.parseBoolean(strValue);
		} catch (Exception e) {
			//何もしない
		}
		return result;
	}

	/**
	 * Reads the ZIP_DOWNLOAD_PASSWORD key, which is not listed in C_INI_PARAM. The result is
	 * computed independently of isDownLoadFileZIP.
	 */
	public static boolean isDownLoadFileZIPWithPassword(){
		boolean result = false;
		try {
			String strValue = getSystem_value(C_ZIP_DOWNLOAD_PASSWORD);
			result = Utilitys.parseBoolean(strValue);
		} catch (Exception e) {
			//何もしない
		}
		return result;
	}

	/**
	 * Falls back to "envtest" when the setting is unset or empty. The length check cannot fail on
	 * null because getSystem_value never returns null.
	 */
	public static String getEnvironmentCheckUserID(){
		String strValue = getSystem_value(C_ENVIRONMENT_CHECK_USER_ID);
		if(strValue.length()==0){
			strValue = "envtest";
		}
		return strValue;
	}

	//アーカイブフォルダを生成し、フォルダとして存在するかを判定
	public static boolean isArchivePath(){
		boolean result = false;
		String strFileFolder = getSystem_value(C_ARCHIVE_PATH);
		try {
			// An unset ARCHIVE_ROOT_PATH gives false without touching the file system.
			if (strFileFolder != null && strFileFolder.length() != 0) {
				// The return value of mkdirs is ignored because mkdirs also returns false when the
				// folder already exists, so isDirectory decides the result. For example, root
				// "/data" creates and checks "/data/_ams_archive_".
				File fl = new File(strFileFolder, C_ARCHIVE_DIRECTORY);
				//無条件生成
				fl.mkdirs();
				//生成出来たか否かを判定し
				result = fl.isDirectory();
			}
		} catch (Exception e) {
			// Exceptions from the File calls leave the result false.
			;//何もしない
		}
		return result;
	}

	//************************************************************
	//●アーカイブファイルルートからの該当子フォルダ
	//以下からの子フォルダを示す。
	//戻り値はnull以外
	//************************************************************
	public static String getSystemFileAbsolutePath(String pChildFolder) {
		String strFileFolder = getSystem_value(C_ARCHIVE_PATH);
		// With no archive root configured, the document root setting is used instead, so the
		// archive folder then sits under C_ROOT_PATH.
		if (strFileFolder == null || strFileFolder.length() == 0) {
			strFileFolder = getSystem_value(C_ROOT_PATH);
		}
		// For example, root "/data" and child "_temp_" give "/data/_ams_archive_/_temp_". Unlike
		// isArchivePath, this creates nothing on disk.
		File fl = new File(strFileFolder,
				new StringBuffer(C_ARCHIVE_DIRECTORY).append("/").append(
						pChildFolder).toString());
		return fl.getAbsolutePath();
	}

	//************************************************************
	//●システムテンプファイル絶対パス取得
	//ARCHIVE_ROOT_PATH + /_ams_archive_/ + C_ARCHIVE_TEMP_NAME
	//************************************************************
	public static String getSystemTempFileAbsolutePath() {

		String tempName = getSystem_value(SysConf.C_ARCHIVE_TEMP_NAME);
		// When no temp name is configured, "_temp_" is written back into the shared map, so later
		// reads of C_ARCHIVE_TEMP_NAME see it as well.
		if (tempName == null || tempName.length() == 0) {
			tempName = "_temp_";
			setSystem_Value(SysConf.C_ARCHIVE_TEMP_NAME, tempName);
		}
		return getSystemFileAbsolutePath(tempName);
	}
	//************************************************************
	//●ログファイル（一時ファイルも含む）の保持期間を取得
	//************************************************************
	public static int getLogKeepDays(){
		int keepDays = 20;
		try {
			keepDays = getSystem_Intvalue(C_LOG_KEEP_DAYS);
		} catch (Exception e) {
			keepDays = 0;
		}
		// Values below 1, including the 0 that getSystem_Intvalue returns for missing or bad
		// input, become 20. For example, "7" gives 7, while "-3" or "abc" gives 20.
		if (keepDays < 1) {
			keepDays = 20;
		}
		return keepDays;
	}

	//********************************************
	//ユーザーステイタスを設定
	//日本語ステータス
	//********************************************

	//LoginUser 情報
	public static final String SESSION_LOGIN = "loginuser";
	//ヘッダータイトル情報
	public static final String SESSION_PROJECT = "usedproject";
	public static final String SESSION_VERSION = "usedversion";
	public static final String SESSION_FOLDER = "usedfolder";
	public static final String SESSION_FILES = "usedfiles";

	/**
	 * The permission levels are the sparse values 9, 5, 1, 0 and -1, and getUserAdminName maps
	 * only these exact values to labels.
	 */
	public static final int ADMIN_SYSTEM = 9;
	public static final int ADMIN_MANAGER = 5;
	public static final int ADMIN_PROJECT = 1;
	public static final int ADMIN_USER = 0;
	public static final int ADMIN_VIEWER = -1;

	//上記の日本語表記
	private static final String ADMIN_SYSTEM_NAME = "システム管理者";
	private static final String ADMIN_MANAGER_NAME = "マネージャ";
	private static final String ADMIN_PROJECT_NAME = "プロジェクトリーダー";
	private static final String ADMIN_USER_NAME = "一般";
	private static final String ADMIN_VIEWER_NAME = "閲覧者";

	public static String getUserAdminName(int pUserAdmin) {
		switch (pUserAdmin) {
		case SysConf.ADMIN_USER:
			return SysConf.ADMIN_USER_NAME;
		case SysConf.ADMIN_PROJECT:
			return SysConf.ADMIN_PROJECT_NAME;
		case SysConf.ADMIN_MANAGER:
			return SysConf.ADMIN_MANAGER_NAME;
		case SysConf.ADMIN_SYSTEM:
			return SysConf.ADMIN_SYSTEM_NAME;
		case SysConf.ADMIN_VIEWER:
			return SysConf.ADMIN_VIEWER_NAME;
		}
		// Any level other than the five constants, such as 2, returns this placeholder rather than
		// null.
		return ":-<";
	}

	//**********************************************************************************
	// ユーザーが進むボタンをクリックした時に付与する情報//***
	//**********************************************************************************
	//**ボタンアクション＜一覧表示＞
	public static final String HTML_PARAM_EXE_READ = "read";
	//**ボタンアクション＜レコード情報を削除＞
	public static final String HTML_PARAM_EXE_DELETE = "delete";
	//**ボタンアクション＜レコード情報を新規登録＞
	public static final String HTML_PARAM_EXE_INSERT = "insert";
	//**ボタンアクション＜レコード情報を変更＞
	public static final String HTML_PARAM_EXE_UPDATE = "update";
	//**ボタンアクション＜レコード情報をシーケンス上へ移動＞
	public static final String HTML_PARAM_EXE_UP = "seqUp";
	//**ボタンアクション＜レコード情報をシーケンス下へ移動＞
	public static final String HTML_PARAM_EXE_DOWN = "seqDown";
	//**ボタンアクション＜リスト表示ページを変更＞
	public static final String HTML_PARAM_EXE_PAGEMOVE = "pagemove";
	//**ボタンアクション＜レコード情報をキーワード基づき検索＞
	public static final String HTML_PARAM_EXE_SEARCH = "search";
	//**ボタンアクション＜ネクストアクション＞
	public static final String HTML_PARAM_EXE_NEXT_AP = "nextap";
	public static final String HTML_PARAM_EXE_SORT = "sorting";
	//***コントロールコード***'
	public static final String HTML_PARAM_EXE_TO_CATEGORY = "movecategory";
	//**コントロールコード＜ファイルゴミ箱へ移動＞
	public static final String HTML_PARAM_EXE_TRASH_PHOTO = "trashphoto";
	//**コントロールコード＜ファイル内容を出力＞
	public static final String HTML_PARAM_EXE_SHOW_PHOTO = "showphoto";
	//**コントロールコード＜該当コントロール内の全レコード情報を強制削除＞
	public static final String HTML_PARAM_EXE_ANY_DELETE = "anydelete";
	//**コントロールコード＜ファイルゴミ箱を空にする＞
	public static final String HTML_PARAM_EXE_TRASH_DELETE = "trashdelete";
	//**コントロールコード＜ロック＞
	public static final String HTML_PARAM_EXE_LOCK = "lock";
	//**コントロールコード＜アンロック＞
	public static final String HTML_PARAM_EXE_UNLOCK = "unlock";
	//**コントロールコード＜アップロード＞
	public static final String HTML_PARAM_EXE_UPLOAD = "upload";
	//**コントロールコード＜ダウンロード＞
	public static final String HTML_PARAM_EXE_DOWNLOAD = "download";
	//**コントロールコード＜置き換え＞
	public static final String HTML_PARAM_EXE_REPLACE = "replace";
	//**コントロールコード＜新規＞
	public static final String HTML_PARAM_EXE_NEW = "new";
	public static final String HTML_PARAM_EXE_ONLYAUTHORITY = "onlyauthority";
	//複数フォルダ
	public static final String HTML_PARAM_EXE_MULTI_FOLDER = "multifolder";
	//複数ファイルのアップロード
	public static final String HTML_PARAM_EXE_MULTI_UPLOAD = "multiupload";

	//**************************************************************************************
	// 利用者がボタンをクリックした時に添付する情報

	//カスタムパラメータ：画面タイトル表示用 ＜レコード情報移動ボタン＞
	public static final String HTML_PARAM_EXE_K_PAGEMOVE_TOP = "《先頭";
	public static final String HTML_PARAM_EXE_K_PAGEMOVE_PREV = "＜前";
	public static final String HTML_PARAM_EXE_K_PAGEMOVE_NEXT = "次＞";
	public static final String HTML_PARAM_EXE_K_PAGEMOVE_LAST = "最後》";
	//カスタムパラメータ：検索ボタン
	public static final String HTML_PARAM_EXE_K_SEARCH = "検索";

	//***! html cmd param:アクションボタンに対する返り値
	public static final String HTML_PARAM_EXE = "exe";
	//**リストオブジェクト
	public static final String HTML_PARAM_LIST = "list";

	//***!!****************************************************************************************

	//ユーザーが指定した検索条件
	public static final String HTML_PARAM_SEARCH = "search";
	//＜プロジェクトＩＤ、バージョンＩＤ・・・＞
	public static final String HTML_PARAM_SEARCHING = "searching";
	//＜フィールドタイトルやキーワードＩＤ＞
	public static final String HTML_PARAM_SORTKEY = "sortkey";
	//＜ＵＰ　or Down＞
	public static final String HTML_PARAM_SORTORDER = "sortorder";
	//<ページ移動ボタンの移動先ページ数>
	public static final String HTML_PARAM_NOWPAGE = "nowpage";
	//<リストページの最大ページ数>
	public static final String HTML_PARAM_MAXPAGE = "maxpage";
	//<Webコントロール名>
	public static final String HTML_PARAM_CONTROL = "controlname";

	//押された時の戻り先URL
	public static final String HTML_PARAM_BACK_URL = "back_url";

	//表示モード
	public static final String HTML_PARAM_DISPMODE = "dispmode";

	//フォワードするためのリクエスト
	public static final String HTML_PARAM_REQUESTDISPACH= "reqdispach";

	//HTMLパラメータ：このレコードのオーナーに対して実行する
	public static final String HTML_PARAM_OWN ="own";
	//このフラグが出力された場合は、当該アクションに対する、一覧リストを出力
	public static final String HTML_PARAM_OWN_LIST ="list";
	//このフラグが出力された場合は、当該アクションに対する、レコード情報を出力
	public static final String HTML_PARAM_OWN_MNT ="mnt";
	//このフラグが出力された場合は、当該アクションに対する、レコード情報をimgタグで出力する
	public static final String HTML_PARAM_OWN_SHOW ="show";

	//********************************************

	// コントロールネームを設定

	//********************************************

	//＜ユーザーマスタ＞
	public static final String CONTROL_NAME_USER = "ControlUser";

	//＜プロジェクトマスタ＞
	public static final String CONTROL_NAME_PROJECT = "ControlProject";

	//＜プロジェクトメンバーマスタ＞
	public static final String CONTROL_NAME_PROJECTUSER = "ControlProjectUser";

	//＜プロジェクトバージョン＞
	public static final String CONTROL_NAME_VERSION =  "ControlVersion";

	//＜バージョンフォルダツリー＞
	public static final String CONTROL_NAME_FOLDER  =  "ControlFolder";

	//＜フォルダ内ファイル＞
	public static final String CONTROL_NAME_FILES  =  "ControlFiles";

	//＜ファイルリポジトリ＞
	public static final String CONTROL_NAME_CONTENTS  =  "ControlContents";

	//＜ダウンロードコントロール＞
	public static final String CONTROL_NAME_DOWNLOAD  =  "ControlDownload";

	//＜全文検索コントロール＞
	public static final String CONTROL_NAME_SEARCH  =  "ControlSearch";

	//***メニュー
	public static final String LIST_MENU_DEALER_MNT = "01";
	/**
	 * Menu codes are two-character strings, not ints, so "01" and "1" are different codes.
	 */
	public static final String LIST_MENU_PROJECT_MNT = "11";
	public static final String LIST_MENU_PROJECT_MEMBER_MNT = "12";
	public static final String LIST_MENU_VERSION_MNT = "21";
	public static final String LIST_MENU_FOLDER_MNT = "31";
	public static final String LIST_MENU_FILES_MNT = "41";
	public static final String LIST_MENU_SEARCH_MNT = "61";
	public static final String LIST_MENU_CONTENTS = "51";


}
