/*
 * Stamps the current date and time into update_date and update_time of one row in t_file,
 * t_folder, t_version or t_project, keyed by the ids passed in. The methods form a chain:
 * updateDate4File writes its file row and then calls updateDate4Folder, which calls
 * updateDate4Version, which calls updateDate4Project, so touching a child always touches every
 * ancestor above it. Each method returns without writing anything if any of its String arguments
 * is null or empty. Statements go through DbCom with ? placeholders bound in order.
 */
package com.galnetra.database;

import com.galnetra.db.DbCom;
import com.galnetra.utils.Utilitys;

import java.util.List;

/**
 * UPDATE時に更新日付、更新時間を更新する
 *
 */
public class DB_UPDATE {

	/**
	 * プロジェクト更新
	 * @param project_id　プロジェクトID
	 * @param user_id ユーザID
	 */
	public static void updateDate4Project(String project_id , String user_id ){

		StringBuffer sbSQL = null;

		List param = null;

		//入力チェック
		if(project_id == null || project_id.length() == 0)return;
		// user_id is never bound into the SQL, but a null or empty value still stops the update
		// here and at every level of the chain.
		if(user_id == null || user_id.length() == 0)return;

		sbSQL = new StringBuffer("UPDATE t_project SET ");
		sbSQL.append(" update_date   = ?");
		sbSQL.append(",update_time   = ?");
		sbSQL.append(" WHERE project_id = ?");
		param = DbCom.parameter();
		// Date and time are bound as Integer values from Utilitys, in the same order as the two
		// placeholders in the SET clause; the project id then fills the WHERE placeholder.
		param.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
		param.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
		param.add(project_id);
		DbCom.executeSQL(param, sbSQL.toString());
	}


	/**
	 * バージョン更新
	 * @param project_id　プロジェクトID
	 * @param version_id バージョンID
	 * @param user_id ユーザID
	 */
	public static void updateDate4Version(String project_id, String version_id, String user_id){

		StringBuffer sbSQL = null;

		List param = DbCom.parameter();

		//入力チェック
		if(project_id == null || project_id.length() == 0)return;
		if(version_id == null || version_id.length() == 0)return;
		if(user_id == null || user_id.length() == 0)return;

		sbSQL = new StringBuffer("UPDATE t_version SET ");
		sbSQL.append(" update_date   = ?");
		sbSQL.append(",update_time   = ?");
		sbSQL.append(" WHERE project_id = ?");
		sbSQL.append("   AND version_id = ?");
		param = DbCom.parameter();
		param.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
		param.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
		param.add(project_id);
		param.add(version_id);
		DbCom.executeSQL(param, sbSQL.toString());

		// Propagates the change upward once the version row is written; the project row reads the
		// clock again, so its stamp can be a little later than the version row's.
		updateDate4Project(project_id,user_id);

	}


	/**
	 * ファイルタグ更新
	 * @param project_id　プロジェクトID
	 * @param version_id バージョンID
	 * @param folder_id ファイルタグID
	 * @param user_id ユーザID
	 */
	public static void updateDate4Folder(String project_id, String version_id, String folder_id, String user_id){
		StringBuffer sbSQL = null;
		List param = DbCom.parameter();

		//入力チェック
		if(project_id == null || project_id.length() == 0)return;
		if(version_id == null || version_id.length() == 0)return;
		if(folder_id == null || folder_id.length() == 0)return;
		if(user_id == null || user_id.length() == 0)return;

		sbSQL = new StringBuffer("UPDATE t_folder SET ");
		sbSQL.append(" update_date   = ?");
		sbSQL.append(",update_time   = ?");
		sbSQL.append(" WHERE project_id = ?");
		sbSQL.append("   AND version_id = ?");
		sbSQL.append("   AND folder_id = ?");
		param = DbCom.parameter();
		param.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
		param.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
		param.add(project_id);
		param.add(version_id);
		param.add(folder_id);
		DbCom.executeSQL(param, sbSQL.toString());

		// Continues the chain through version and then project. Example:
		// updateDate4Folder("P1","V1","F1","u") issues three UPDATEs, on t_folder, t_version and
		// t_project, in that order.
		updateDate4Version(project_id,version_id,user_id);
	}

	/**
	 * ファイル更新
	 * @param project_id　プロジェクトID
	 * @param version_id バージョンID
	 * @param folder_id ファイルタグID
	 * @param file_id ファイルID
	 * @param history 履歴番号
	 * @param user_id ユーザID
	 */
	public static void updateDate4File(String project_id, String version_id,
			String folder_id, String file_id, int history, String user_id) {

		StringBuffer sbSQL = null;
		List param = DbCom.parameter();

		//入力チェック
		if(project_id == null || project_id.length() == 0)return;
		if(version_id == null || version_id.length() == 0)return;
		if(folder_id == null || folder_id.length() == 0)return;
		if(file_id == null || file_id.length() == 0)return;
		if(user_id == null || user_id.length() == 0)return;

		sbSQL = new StringBuffer("UPDATE t_file SET ");
		sbSQL.append(" update_date   = ?");
		sbSQL.append(",update_time   = ?");
		sbSQL.append(" Where project_id = ?");
		sbSQL.append("   AND version_id = ?");
		sbSQL.append("   AND folder_id = ?");
		sbSQL.append("   AND file_id    = ?");
		// history narrows the match to one revision of the file, so other history numbers of the
		// same file_id keep their old stamps; it is bound as an Integer in the last position.
		sbSQL.append("   AND history    = ?");
		param = DbCom.parameter();
		param.add(new Integer(Utilitys.getIntFormatDate4NowDate()));
		param.add(new Integer(Utilitys.getIntFormatTime4NowDate()));
		param.add(project_id);
		param.add(version_id);
		param.add(folder_id);
		param.add(file_id);
		param.add(new Integer(history));
		DbCom.executeSQL(param, sbSQL.toString());

		// After the file row, the folder, version and project rows are stamped, which makes four
		// UPDATEs in all for one call.
		updateDate4Folder(project_id,version_id,folder_id,user_id);

	}
}
