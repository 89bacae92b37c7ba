/*
 * Maps project, version and folder IDs to directories under the file root that SysConf reports,
 * creates those directories on demand, and maintains the history numbers and rows of the t_file
 * table. The getFileDirectory overloads only build File objects from slash-joined ID paths;
 * makeFileDirectory builds the same path and then creates it. deleteData removes the stored file
 * through deleteSaveFile, which looks up the savefile name inside the record's directory, and then
 * deletes the matching t_file row. countUpHistory renumbers a file's history-0 row to one above
 * its current maximum history, and getFileSizeFormat turns a byte count into a short B, KB or MB
 * label.
 */
package com.galnetra.bean;

import com.galnetra.db.DatabaseAccess;
import com.galnetra.db.DbCom;
import com.galnetra.utils.Utilitys;

import java.io.File;
import java.util.List;

/**
 * ファイルに関するデータベースを操作するクラス
 */
public class FileDataBean {

	/**
	 * 相対パス+projectID+version+folderIDからディレクトリをFileクラスとして生成する
	 * 	・ディレクトリの作成までは行わない
	 * 
	 * @param pData projectid/version_id/folder_id のデータを含むdataオブジェクト
	 * @return projectid/version_id/folder_id のの相対パスをattributeとしたディレクトリオブジェクト
	 */
	public static File getFileDirectory(DatabaseAccess pData) {
		// 変数定義
		String project_id = "";
		String version_id = "";
		String folder_id = "";

		// projectIDの取得
		project_id = pData.getString("project_id");

		// versionIDの取得
		version_id = pData.getString("version_id");

		// folder_id の取得
		folder_id = pData.getString("folder_id");

		// 保存先FileのPathを初期設定ファイルより読み込み、File()を作成する
		String folder = SysConf.getSystemFileAbsolutePath(
				project_id + "/" + version_id
		     + "/" + folder_id);
		// With IDs 7, 2 and 5 the relative part is "7/2/5", which SysConf resolves against its
		// configured root. Building the File does not touch the disk, so the directory may not
		// exist yet.
		File fileFile = new File(folder);

		return fileFile;
	}

	/**
	 * ルートディレクトリからversion中のIDからディレクトリをFileクラスとして生成する
	 * 	・ディレクトリの作成までは行わない
	 * 
	 * @param pProject_id プロジェクトID
	 * @param pVersion_id バージョンID
	 * @param pFolder_id フォルダID
	 * @return ルートフォルダから/project_id/version_id/folder_id のの相対パスをattributeとしたディレクトリオブジェクト
	 */
	public static File getFileDirectory(String pProject_id, String pVersion_id, String pFolder_id) {
		// 保存先FileのPathを初期設定ファイルより読み込み、File()を作成する
		String folder = SysConf.getSystemFileAbsolutePath(
				pProject_id + "/" + pVersion_id
		     + "/" + pFolder_id);
		// Builds the same path as the record-based overload from explicit arguments; a null
		// argument becomes the text "null" in the path through string concatenation.
		File fileFile = new File(folder);

		return fileFile;
	}

	/**
	 * 初期設定ディレクトリからversion中のIDからディレクトリをFileクラスとして生成する
	 * 	・ディレクトリの作成までは行わない
	 * 
	 * @param pProject_id プロジェクトID
	 * @param pVersion_id バージョンID
	 * @return ルートフォルダから/project_id/version_id の相対パスをattributeとしたディレクトリオブジェクト
	 */
	public static File getFileDirectory(String pProject_id, String pVersion_id) {
		// 保存先FileのPathを初期設定ファイルより読み込み、File()を作成する
		String folder = SysConf.getSystemFileAbsolutePath(
				pProject_id + "/" + pVersion_id);
		// Stops at the version level, one directory above the paths built by the three-argument
		// form.
		File fileFile = new File(folder);

		return fileFile;
	}

	/**
	 * 初期設定ディレクトリからプロジェクトIDなどで指定されるファイルオブジェクトを取得する
	 * @param pProject_id project ID
	 * @return ファイルオブジェクト
	 */
	public static File getFileDirectoryForProjectID(String pProject_id) {

		// 保存先FileのPathを初期設定ファイルより読み込み、File()を作成する
		String folder = SysConf.getSystemFileAbsolutePath(pProject_id);
		// Resolves the project directory itself, the parent of every version directory built
		// above.
		File fileFile = new File(folder);

		return fileFile;
	}


	// ---------------------------------------------------------------------
	// ディレクトリの作成

	/**
	 * 相対パス+projectID+version_id+folder_id からディレクトリを作成する
	 * 
	 * @param pData projectid/version_id/folder_id のデータを含むdataオブジェクト
	 * @return projectid/version_id/folder_id のの相対パスをattributeとしたディレクトリオブジェクト
	 */
	public static String makeFileDirectory(DatabaseAccess pData) {

		// ディレクトリの作成
		File fileFile = getFileDirectory(pData);
		// もしすでにディレクトリが存在するなら何もしない
		if (!fileFile.isDirectory()) {
			// mkdirs also creates any missing project and version parents; its boolean result is
			// not checked, so the path is returned either way.
			fileFile.mkdirs();
		}

		// getPath returns the path as SysConf built it, without making it canonical.
		return fileFile.getPath();
	}

	/**
	 * ルートフォルダから/projectid/version_id/folder_id を作成する
	 * 
	 * @param pProject_id プロジェクトID
	 * @param pVersion_id バージョンID
	 * @param pFolder_id フォルダID
	 * @return ルートフォルダから/project_id/version_id/folder_id のの相対パスをattributeとしたディレクトリオブジェクト
	 */
	public static String makeFileDirectory(String pProject_id, String pVersion_id, String pFolder_id) {

		// ディレクトリの作成
		File fileFile = getFileDirectory(pProject_id, pVersion_id, pFolder_id);
		// もしすでにディレクトリが存在するなら何もしない
		if (!fileFile.isDirectory()) {
			// Same creation rule as the record-based overload, applied to the explicit IDs.
			fileFile.mkdirs();
		}

		return fileFile.getPath();
	}


	// ---------------------------------------------------------------------

	/**
	 * ファイルの履歴番号をカウントアップする
	 * 
	 * @param pData 現在のDataオブジェクト
	 * @return 成功/失敗
	 */
	public static boolean countUpHistory(DatabaseAccess pData) {

		// 変数定義
		List paramList = DbCom.parameter();

		// 検索キーとして現在のProjectIDなどを取得する
		String project_id = pData.getString("project_id");
		String version_id = pData.getString("version_id");
		String folder_id  = pData.getString("folder_id");
		String file_id    = pData.getString("file_id");

		// 現状でのhistory取得
		String sql = "Select MAX(history) as history FROM t_file";
		sql = sql + " WHERE  project_id = ? ";
		sql = sql + "   AND  version_id = ? ";
		sql = sql + "   AND  folder_id  = ? ";
		sql = sql + "   AND  file_id    = ? ";
		// The list from DbCom.parameter() is cleared first, so only these four values bind to the
		// four placeholders, in the same order.
		paramList.clear();
		paramList.add(project_id);
		paramList.add(version_id);
		paramList.add(folder_id);
		paramList.add(file_id);

		// 一件読み込む
		DatabaseAccess db = DbCom.executeSelectFirst(paramList, sql);

		// 次のhistoryを設定
		int newHistory = db.getInt("history") + 1;

		// 新しいhistoryでデータを更新する
		sql = "Update t_file set history = ?";
		sql = sql + " WHERE  project_id = ? ";
		sql = sql + "   AND  version_id = ? ";
		sql = sql + "   AND  folder_id  = ? ";
		sql = sql + "   AND  file_id    = ? ";
		// Only the row still at history 0 is updated. Example: rows with history 0, 1 and 2 give a
		// MAX of 2, so newHistory is 3 and the history-0 row becomes 3.
		sql = sql + "   AND  history    = 0 ";

		// パラメータ設定
		paramList.clear();
		// Bound first because the SET placeholder comes before the four WHERE placeholders.
		paramList.add(new Integer(newHistory));
		paramList.add(project_id);
		paramList.add(version_id);
		paramList.add(folder_id);
		paramList.add(file_id);

		// SQL実行
		boolean result = DbCom.executeSQL(paramList, sql);

		// Returns only the UPDATE's outcome from DbCom.executeSQL; the MAX read above has no
		// effect on it.
		return result;
	}
	
	// ---------------------------------------------------------------------
	// 削除

	/**
	 * データの削除を行う。
	 * 		ファイル、データベースからの削除を同時に行う
	 * 
	 * @param pData 現在のDataオブジェクト
	 * @return 成功/失敗
	 */
	public static boolean deleteData(DatabaseAccess pData) {

		// パラメータ
		List paramList = DbCom.parameter();

		// 検索キーとして現在のProjectIDなどを取得する
		String project_id = pData.getString("project_id");
		String version_id = pData.getString("version_id");
		String folder_id = pData.getString("folder_id");
		String file_id = pData.getString("file_id");
		// history is read as an int and boxed for binding, so the DELETE only removes rows with
		// this history number, not every history row of the file.
		int history = pData.getInt("history");

		// ファイルを削除
		deleteSaveFile(pData);

		// DELETE文作成
		String sql = "DELETE FROM t_file ";
		// deleteSaveFile has already run and always returns true, so the row is deleted whether or
		// not the file was removed.
		sql = sql + " WHERE project_id = ? ";
		sql = sql + "   AND version_id = ? ";
		sql = sql + "   AND folder_id  = ? ";
		sql = sql + "   AND file_id    = ? ";
		sql = sql + "   AND history    = ? ";

		// パラメータ設定
		paramList.add(project_id);
		paramList.add(version_id);
		paramList.add(folder_id);
		paramList.add(file_id);
		paramList.add(new Integer(history));

		// SQL実行
		return DbCom.executeSQL(paramList, sql);
	}

	/**
	 * ファイルのみを削除する
	 * 
	 * @param pData 現在のDataオブジェクト
	 * @return 常にtrue
	 */
	public static boolean deleteSaveFile(DatabaseAccess pData) {

		// 結果
		boolean result = false;

		// File定義
		File fs = getFileDirectory(pData);

		// 保存ファイル名の取得
		String filename = pData.getString("savefile");

		// Fileを削除
		try {
			// The saved file name is looked up inside the record's folder directory; a null
			// savefile makes the File constructor throw, and the empty catch absorbs that.
			fs = new File(fs, filename);
			// The boolean from delete is ignored, and a file that is missing is simply left alone.
			fs.delete();
			result = true;
		} catch(Exception e) {}

		// Returns true in every case, so callers cannot tell from it whether the file existed or
		// was removed.
		return true;
	}


	// -----------------------------------------------------------------------

	/**
	 * ファイルサイズのフォーマット処理をおこなう
	 * 
	 * @param pSize ファイルサイズ(バイト単位)
	 * @return フォーマットした文字列
	 */
	public static String getFileSizeFormat(int pSize) {

		// 変数定義
		String result = "";
		double size = pSize;

		// ファイルサイズが0なら、0KBで終了
		if (pSize == 0) {
			// Zero is the only size below 1000 bytes that is reported in KB.
			result = "0KB";
			return result;
		}

		// フォーマット
		if (pSize < 1000) {
			// Units step by 1000, not 1024: 999 gives "999B", and negative sizes also land in this
			// branch.
			result = Utilitys.customFormat("#", size) + "B";
		}
		else if (pSize < 1000*1000) {
			// Example: 1,500 bytes is passed to customFormat as 1.5 with the pattern # and
			// suffixed with KB.
			result = Utilitys.customFormat("#", size/1000d) + "KB";
		}
		else {
			// Example: 2,500,000 bytes is passed as 2.5 with the pattern #.0, so the MB figure
			// uses a pattern with a digit after the point.
			result = Utilitys.customFormat("#.0", size/(1000d*1000d)) + "MB";
		}

		return result;
	}

}
