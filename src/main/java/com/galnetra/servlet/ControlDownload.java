/*
 * Serves stored project files for download in two passes, keyed on the exe_mode parameter. On the
 * first pass (exe_mode empty) it works out from which ids were posted whether one file, the latest
 * files of a folder, or a whole version is wanted. It then checks the matching permission flag on
 * the session project, counts the matching t_file rows and builds an HTML summary into
 * message_list. Finally it forwards to download.jsp with the ids, a version_all marker and
 * exe_mode "download". On the second pass it recovers the mode from that marker, checks the
 * project, permission and row count again, loads the rows and streams either one raw file or a zip
 * built by ZipperFiles. A missing login, or any exception outside the streaming step, ends at
 * error.jsp.
 */
package com.galnetra.servlet;

import com.galnetra.bean.FileDataBean;
import com.galnetra.bean.SysConf;
import com.galnetra.database.DB_USER;
import com.galnetra.db.DatabaseAccess;
import com.galnetra.db.DbCom;
import com.galnetra.utils.HtmlParameters;
import com.galnetra.utils.MimeEnc;
import com.galnetra.utils.MsIMEEncoder;
import com.galnetra.utils.Utilitys;
import com.galnetra.utils.ZipperFiles;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Download Controller
 */
public class ControlDownload extends HttpServlet {
	/**
	 * Context captured once in init; every forward and every log call in doPost goes through it.
	 */
	ServletContext ctx = null;

	/**
	 * init
	 * ServletContexの初期化
	 * @param config ServletConfig
	 * @throws ServletException 例外
	 */
	public void init(ServletConfig config) throws ServletException {
		// The null check under the lock means only the first init call sets the context.
		synchronized (this) {
			if (this.ctx == null) {
				this.ctx = config.getServletContext();
			}
		}
	}

	/**
	 * doGet
	 *
	 * @param req   HttpServletRequest
	 * @param resp  HttpServletResponse
	 * @throws ServletException エジェクション
	 * @throws IOException      IOエジェクション
	 */
	protected void doGet(final HttpServletRequest req
			, final HttpServletResponse resp)
			throws ServletException, IOException {
		// GET and POST share one handler, so links and form submits follow the same two-pass flow.
		doPost(req, resp);
	}

	/**
	 * doPost
	 *
	 * @param request  HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException エジェクション
	 * @throws IOException      IOエジェクション
	 */
	protected void doPost(
			final HttpServletRequest request
			, final HttpServletResponse response)
			throws ServletException, IOException {

		// Setting the request encoding only works before any parameter is read, so it must come
		// before HtmlParameters is built from the request.
		request.setCharacterEncoding("UTF-8");

		HttpSession session = request.getSession(true);
		// The session's login user and current project; the project row carries project_id,
		// projectname and the permission flags is_download, is_folderdownload and
		// is_versiondownload.
		DB_USER bean = (DB_USER) session.getAttribute("loginuser");
		DatabaseAccess project =
			(DatabaseAccess) session.getAttribute("usedproject");

		DatabaseAccess data = null;

		// Target of every confirmation and message forward; it changes to error.jsp only in the
		// outer catch.
		String res = "/download.jsp";

		HtmlParameters html = new HtmlParameters(request);

		/* Download */
		String userAgent =
			request.getHeader("User-Agent");
		// A missing header becomes empty so the indexOf checks below never see null.
		if (userAgent == null) {
			userAgent = "";
		}
		boolean isIMEEncoder = false;
		boolean isSafari = false;
		// MSIE selects MsIMEEncoder for the raw-download file name; every other browser gets
		// MimeEnc.
		if (userAgent.indexOf("MSIE") != -1) {
			isIMEEncoder = true;
		}
		// Any of these three markers sets isSafari, which forces zip output even for a single file
		// and changes the summary text to say zip.
		if (userAgent.indexOf("AppleWebKit") != -1) {
			isSafari = true;
		}
		if (userAgent.indexOf("Safari") != -1) {
			isSafari = true;
		}
		if (userAgent.indexOf("Shiira") != -1) {
			isSafari = true;
		}
		// Without a logged-in user id, the kept form values and the session's project, version,
		// folder and file selections are dropped before showing error.jsp.
		if (bean == null || bean.getUser_id() == null) {
			bean = new DB_USER();
			html.forgetsKeepValues(request);
			session.removeAttribute("usedproject");
			session.removeAttribute("usedversion");
			session.removeAttribute("usedfolder");
			session.removeAttribute("usedfiles");

			ctx.getRequestDispatcher("/error.jsp").forward(request, response);
			return;
		}
		try {
			// Locking the session's user object makes concurrent requests that share it take turns
			// through the lookup and streaming below.
			synchronized (bean) {
				java.util.List paramList = null;
				String sql = "";
				String where = "";


				/* 検索条件セット */
				String in_project_id = html.getString("project_id");
				String in_version_id = html.getString("version_id");
				String in_folder_id = html.getString("folder_id");
				String in_file_id = html.getString("file_id");
				// A history of 0 means the latest revision; the summary prints it as the latest,
				// and other values as No.n.
				int in_history = html.getInt("history");
				/* 一括指定 */
				String in_version_all = html.getString("version_all");

				/* パスワード */
				html.getString("password");

				// An empty value means the first (confirmation) pass; any non-empty value takes
				// the streaming branch.
				String exe_mode = html.getString("exe_mode");

				String fileName = null;
				long totalfilesize = 0;


				List message_list = new ArrayList(10);

				// Mode codes used throughout: 0 is a single file, 1 is all latest files of a
				// folder, 2 is all latest files of a version.
				int mode = 0;
				boolean isDownload = false;

				int datacount = 0;
				int filesize = 0;

				/* 未選択 初期表示 */
				if (exe_mode.length() == 0) {
					//デフォルトプロジェクト
					if (project != null) {
						in_project_id = project.getString("project_id");
					}

					// The folder check runs last, so an empty folder_id gives mode 2 whatever
					// file_id holds. For example, file_id "" with folder_id "12" gives mode 1.
					mode = 0;
					isDownload = true;
					if (in_file_id.length() == 0) {
						mode = 1;
					}
					if (in_folder_id.length() == 0) {
						mode = 2;
					}

					switch (mode) {
						case 0:
							// Each mode needs its own flag to equal exactly 1; otherwise a warning
							// is queued and the request falls through to the reset below.
							if (project.getInt("is_download") != 1) {
								message_list.add("<div class='warning'>"
										+ "※あなたにはダウンロードの権限がありません。</div>");
								isDownload = false;
							}
							break;
						case 1:
							if (project.getInt("is_folderdownload") != 1) {
								message_list.add("<div class='warning'>"
										+ "※あなたにはフォルダー一括ダウンロードの権限がありません。</div>");
								isDownload = false;
							}
							break;
						case 2:
							if (project.getInt("is_versiondownload") != 1) {
								message_list.add("<div class='warning'>"
										+ "※あなたにはバージョン一括ダウンロードの権限がありません。</div>");
								isDownload = false;
							}
							break;
					}

					// Blanking the ids, marker and exe_mode means the JSP receives nothing
					// selectable, so a resubmit starts again as a first pass.
					if (!isDownload) {
						in_project_id = "";
						in_version_id = "";
						in_folder_id = "";
						in_file_id = "";
						in_version_all = "";
						exe_mode = "";

					} else {
						/* データ件数取得 */
						sql = "Select COUNT(*) AS CNT ,SUM(filesize) as filesize from t_file f ";
						where = " ";
						where += " Where f.project_id = ?";
						where += "   AND f.version_id = ?";
						where += "   AND f.status != 9";
						/* ファイルが存在する */
						where += "   AND f.filesize  > 0";

						// Parameters are appended in the same order as the placeholders: project,
						// version, then the mode-specific values added in the switch.
						paramList = DbCom.parameter();
						paramList.add(in_project_id);
						paramList.add(in_version_id);

						// Mode 0 matches one exact file and history. Bulk modes restrict to status
						// 0 and history 0, so only latest, unlocked files count, as the warning
						// below tells the user.
						switch (mode) {
							case 0:
								where += "   AND f.file_id    = ?";
								where += "   AND f.history    = ?";
								paramList.add(in_file_id);
								paramList.add(new Integer(in_history));
								break;
							case 1:
								where += "   AND f.status    = 0";
								where += "   AND f.history    = 0";
								where += "   AND f.folder_id  = ?";
								paramList.add(in_folder_id);
								break;
							case 2:
								where += "   AND f.status    = 0";
								where += "   AND f.history   = 0";
								break;
						}
						// The first row, or null, is returned; a null row is treated as zero files
						// and zero bytes.
						data = DbCom.executeSelectFirst(paramList,
								sql + where);

						if (data != null) {
							datacount = data.getInt("CNT");
							filesize = data.getInt("filesize");
						} else {
							datacount = 0;
							filesize = 0;
						}

						/* ダウンロード対象ファイルが存在しない */
						if (datacount == 0) {
							message_list.add("<div class='warning'>"
									+ "ダウンロード対象となるファイルが存在しません。<br>");
							message_list.add("※「ロック」または「削除」されているファイルは対象外です。"
									+ "</div>");
							in_project_id = "";
							in_version_id = "";
							in_folder_id = "";
							in_file_id = "";
							in_version_all = "";
							exe_mode = "";
						} else {
							where += " ORDER BY f.version_id"
									+ " , f.folder_id ," + "f.file_id ";
							// Bulk modes join version and folder to show their names and update
							// timestamps. Outer joins keep file rows even when no version or
							// folder row matches.
							switch (mode) {
								case 0:
									sql = "Select * "
											+ " from t_file f ";
									break;
								case 1:
								case 2:
									sql = "Select f.* "
											+ ", v.versionname , fl.foldername ";
									sql += " ," + "v.update_date AS version_update_date";
									sql += " ," + "v.update_time AS version_update_time";
									sql += " ," + "fl.update_date AS folder_update_date";
									sql += " ," + "fl.update_time AS folder_update_time";
									sql += " from t_file f ";
									sql += " left outer join t_version v ";
									sql += "   ON f.project_id = v.project_id ";
									sql += "  AND f.version_id = v.version_id ";
									sql += " left outer join t_folder  fl ";
									sql += "   ON f.project_id = fl.project_id ";
									sql += "  AND f.version_id = fl.version_id ";
									sql += "  AND f.folder_id  = fl.folder_id ";
									break;
							}
							// Only the first row is read. In bulk modes it supplies the version or
							// folder name and dates for the summary, while the count and size come
							// from the earlier aggregate.
							data = DbCom.executeSelectFirst(paramList,
									sql + where);

							/* タイトル部ここから */
							switch (mode) {
								// Single-file summary: history, stored and real names, size and
								// update time, plus a note on whether the file will arrive zipped.
								case 0:
									message_list.add("<table "
											+ " summary=\"ファイル取込みの表です。"
											+ "取り込むファイルの情報を表示します。\">");
									message_list.add("<tr><th colspan='2'>"
											+ "ファイル取込み</th></tr>");
									message_list.add("<tr><th class='left'>"
											+ "履歴</th>");
									if (in_history == 0) {
										message_list.add("<td>"
												+ "最新</td></tr>");
									} else {
										message_list.add("<td>"
												+ "No." + in_history + "</td></tr>");
									}
									message_list.add("<tr><th class='left'>"
											+ "ファイル名称</th><td>"
											+ Utilitys.htmlViewEncode(data.getString("filename"))
											+ "</td></tr>");

									message_list.add("<tr><th class='left'>"
											+ "実ファイル名</th><td>"
											+ Utilitys.htmlViewEncode(data.getString("realfile"))
											+ "</td></tr>");

									message_list.add("<tr><th class='left'>"
											+ "ファイルサイズ</th><td>"
											+ FileDataBean.getFileSizeFormat(data.getInt("filesize"))
											+ "</td></tr>");
									message_list.add("<tr><th class='left'>"
											+ "更新日</th><td>");
									message_list.add(Utilitys.getStringFormatDate4IntDate(data.getInt("update_date")) + "&nbsp;");
									message_list.add(Utilitys.getStringFormatTime4IntTime(data.getInt("update_time")) + "</td></tr>");
									if (isSafari
											|| SysConf.isDownLoadFileZIP()) {
										message_list.add("<tr><th class='left' colspan=2>"
												+ "zip圧縮して取込みます。</th></tr>");
									} else {
										message_list.add("<tr><th class='left' colspan=2>"
												+ "取り込みます。</th></tr>");
									}
									message_list.add("</table>");
									// The marker and exe_mode written here let the second pass
									// rebuild the mode: "" gives 0, "in_folder_all" gives 1 and
									// "in_version_all" gives 2.
									in_version_all = "";
									exe_mode = "download";
									break;
								case 1: //フォルダ一括
									message_list.add("<table "
											+ " summary=\"フォルダ一括取込みの表です。"
											+ "取り込むフォルダの情報を表示します。\">");
									message_list.add("<tr><th colspan='2'>"
											+ "フォルダ一括取込み</th></tr>");
									message_list.add("<tr><th class='left'>"
											+ "プロジェクト</th><td>"
											+ Utilitys.htmlViewEncode(project.getString("projectname"))
											+ "</td></tr>");
									message_list.add("<tr><th class='left'>"
											+ "バージョン</th><td>"
											+ Utilitys.htmlViewEncode(data.getString("versionname"))
											+ "</td></tr>");
									message_list.add("<tr><th class='left'>"
											+ "フォルダ</th><td>"
											+ Utilitys.htmlViewEncode(data.getString("foldername"))
											+ "</td></tr>");
									message_list.add("<tr><th class='left'>"
											+ "総ファイル数／サイズ</th><td>"
											+ datacount + "個／" + FileDataBean.getFileSizeFormat(filesize)
											+ "</td></tr>");

									message_list.add("<tr><th class='left'>"
											+ "更新日</th><td>");
									message_list.add(Utilitys.getStringFormatDate4IntDate(data.getInt("folder_update_date")) + "&nbsp;");
									message_list.add(Utilitys.getStringFormatTime4IntTime(data.getInt("folder_update_time")) + "</td></tr>");
									message_list.add("<tr><th colspan=2>"
											+ "最新ファイルを一括で取込みます。</th></tr>");
									message_list.add("</table>");
									in_version_all = "in_folder_all";
									exe_mode = "download";
									break;
								case 2: //バージョン一括
									message_list.add("<table "
											+ " summary=\"バージョン一括取込みの表です。"
											+ "取り込むバージョンの情報を表示します。\">");
									message_list.add("<tr><th colspan='2'>"
											+ "バージョン一括取込み</th></tr>");
									message_list.add("<tr><th class='left'>"
											+ "プロジェクト</th><td>"
											+ Utilitys.htmlViewEncode(project.getString("projectname"))
											+ "</td></tr>");
									message_list.add("<tr><th class='left'>"
											+ "バージョン</th><td>"
											+ Utilitys.htmlViewEncode(data.getString("versionname"))
											+ "</td></tr>");
									message_list.add("<tr><th class='left'>"
											+ "総ファイル数／サイズ</th><td>"
											+ datacount + "個／" + FileDataBean.getFileSizeFormat(filesize)
											+ "</td></tr>");
									message_list.add("<tr><th class='left'>"
											+ "更新日</th><td>");
									message_list.add(Utilitys.getStringFormatDate4IntDate(data.getInt("version_update_date")) + "&nbsp;");
									message_list.add(Utilitys.getStringFormatTime4IntTime(data.getInt("version_update_time")) + "</td></tr>");
									message_list.add("<tr><th colspan=2>"
											+ "最新ファイルを一括で取り込みます。</th></tr>");
									message_list.add("</table>");
									in_version_all = "in_version_all";
									exe_mode = "download";
									break;
							}
						}
					}

					// When registration is off and a bulk mode was chosen, the JSP receives
					// placeholder ids "0" and history "-1". Otherwise the real ids and history go
					// through.
					if (!SysConf.isRegistration()
							&& mode != 0) {
						/* ファイル単位の場合のみ ID保持 */
						request.setAttribute("project_id", "0");
						request.setAttribute("version_id", "0");
						request.setAttribute("folder_id", "0");
						request.setAttribute("file_id", "0");
						request.setAttribute("history", "-1");
					} else {
						request.setAttribute("project_id", in_project_id);
						request.setAttribute("version_id", in_version_id);
						request.setAttribute("folder_id", in_folder_id);
						request.setAttribute("file_id", in_file_id);
						request.setAttribute("history", Integer.toString(in_history));
					}

					// The marker, exe_mode and the summary or warning lines reach the JSP as
					// request attributes.
					request.setAttribute("version_all", in_version_all);
					request.setAttribute("exe_mode", exe_mode);

					request.setAttribute("message_list", message_list);

					RequestDispatcher reqJSP = ctx.getRequestDispatcher(res);
					reqJSP.forward(request, response);

				} else { /* exe_mode 指定あり 確認中 実行時 */
					// Any marker value other than the two bulk ones falls back to single-file
					// mode.
					mode = 0;
					if (in_version_all.equals("in_version_all")) {
						mode = 2;
					}
					if (in_version_all.equals("in_folder_all")) {
						mode = 1;
					}

					/* セッション セキュリティーチェック */
					if (project == null) {
						// The streaming pass needs a project in the session whose id equals the
						// posted project_id; otherwise it stops with a message.
						message_list.add("<font color=red>"
								+ "<b>※プロジェクト情報が一致しません。</b></font>");
						request.setAttribute("message_list", message_list);
						ctx.getRequestDispatcher(res).forward(request, response);
						return;
					}

					if (in_project_id.equals(project.getString("project_id"))
							==
							false) {
						message_list.add("<font color=red>"
								+ "<b>※プロジェクト情報が一致しません。</b></font>");
						request.setAttribute("message_list", message_list);
						ctx.getRequestDispatcher(res).forward(request, response);
						return;
					}
					/*----- ←権限チェック 関係 -----*/
					String deniedMessage = null;
					// Permission is checked again here instead of relying on the first pass,
					// because this pass acts only on the posted parameters.
					switch (mode) {
						case 0:
							if (project.getInt("is_download") != 1) {
								deniedMessage = "※あなたにはダウンロードの権限がありません。";
							}
							break;
						case 1:
							if (project.getInt("is_folderdownload") != 1) {
								deniedMessage = "※あなたにはフォルダー一括ダウンロードの権限がありません。";
							}
							break;
						case 2:
							if (project.getInt("is_versiondownload") != 1) {
								deniedMessage = "※あなたにはバージョン一括ダウンロードの権限がありません。";
							}
							break;
					}
					if (deniedMessage != null) {
						message_list.add("<font color=red>"
								+ "<b>" + deniedMessage + "</b></font>");
						request.setAttribute("message_list", message_list);
						ctx.getRequestDispatcher(res).forward(request, response);
						return;
					}

					/* データ件数チェック */
					sql = "Select COUNT(*) AS CNT "
							+ " from t_file f ";
					where = " ";
					where += " Where f.project_id = ?";
					where += "   AND f.version_id = ?";
					where += "   AND f.status != 9";
					/* ファイルが存在する */
					where += "   AND f.filesize  > 0";
					// The same filters as the first-pass count are rebuilt, with the same
					// placeholder order.
					paramList = DbCom.parameter();
					paramList.add(in_project_id);
					paramList.add(in_version_id);
					switch (mode) {
						case 0:
							where += "   AND f.file_id    = ?";
							where += "   AND f.history    = ?";
							paramList.add(in_file_id);
							paramList.add(new Integer(in_history));
							break;
						case 1:
							where += "   AND f.status     = 0";
							where += "   AND f.history    = 0";
							where += "   AND f.folder_id  = ?";
							paramList.add(in_folder_id);
							break;
						case 2:
							where += "   AND f.status     = 0";
							where += "   AND f.history    = 0";
							break;
					}
					// countSQL returns the CNT column, so zero matching rows stops before any
					// query for file data.
					datacount = DbCom.countSQL(paramList,
							sql + where, "CNT");
					if (datacount == 0) {
						message_list.add("<font color=red>"
								+ "<b>※ダウンロード対象となるファイルが存在しません。。</b></font>");
						request.setAttribute("message_list", message_list);
						ctx.getRequestDispatcher(res).forward(request, response);
						return;
					}

					where += " ORDER BY f.version_id , f.folder_id ," + "f.file_id ";

					// Mode 1 needs only the folder name for entry paths; mode 2 needs both version
					// and folder names.
					switch (mode) {
						case 0:
							sql = "Select * "
									+ " from t_file f ";
							break;
						case 1:
							sql = "Select f.* "
									+ ",fl.foldername"
									+ " from t_file f ";
							sql += " left outer join t_folder  fl ";
							sql += "   ON f.project_id = fl.project_id ";
							sql += "  AND f.version_id = fl.version_id ";
							sql += "  AND f.folder_id  = fl.folder_id ";
							break;
						case 2:
							sql = "Select f.* , v.versionname , fl.foldername";
							sql += "   from t_file f ";
							sql += " left outer join t_version v ";
							sql += "   ON f.project_id = v.project_id ";
							sql += "  AND f.version_id = v.version_id ";
							sql += " left outer join t_folder  fl ";
							sql += "   ON f.project_id = fl.project_id ";
							sql += "  AND f.version_id = fl.version_id ";
							sql += "  AND f.folder_id  = fl.folder_id ";
							break;
					}
					java.util.List dataList = DbCom.selectSQL(paramList,
							sql + where);

					//ダウンロード
					File f = null;
					// Zip is used when more than one row matched, when a bulk mode was chosen,
					// when zip download is configured, or for Safari-like browsers. For example,
					// one row in mode 0 from a non-Safari browser with zip off is sent raw.
					boolean isZippedFile = false;
					List fileArray = new ArrayList(datacount);
					List fileNameArray = new ArrayList(datacount);

					//フォルダー名作成
					String repVersion = "";
					String repFolder = "";

					//１ファイル以上の場合
					if (datacount > 1
							//又はフォルダーもしくはバージョン指定の場合
							|| mode > 0
							//又はzip設定の場合
							|| SysConf.isDownLoadFileZIP()
							//又はSafari系の場合
							|| isSafari) {
						isZippedFile = true;
					}

					// Each row's file is found under the directory FileDataBean derives from the
					// row, using the savefile name. Rows whose file is missing on disk are skipped
					// without a message.
					for (Iterator it = dataList.iterator(); it.hasNext(); ) {
						data = (DatabaseAccess) it.next();
						fileName = data.getString("realfile");
						String savefilename = data.getString("savefile");
						f = FileDataBean.getFileDirectory(data);
						f = new File(f, savefilename);
						if (!f.exists()) {
							continue;
						}
						// Only a raw download puts fileName into a header, so only then is it
						// encoded for the browser.
						if (!isZippedFile) {
							if (isIMEEncoder) {

								fileName = MsIMEEncoder.encode(fileName, "UTF-8");
							} else {
								fileName = new MimeEnc().mimeenc(fileName);
							}
						}
						// fileArray and fileNameArray stay parallel: one file and one entry name
						// are added per kept row.
						fileArray.add(f);

						switch (mode) {
							case 0: //個別ファイル
								fileNameArray.add(fileName);
								break;
							case 1:
								// Bulk entry names are paths built from escaped parts. For
								// example, version "v1", folder "docs" and file "a.txt" give
								// "v1/docs/a.txt" in mode 2 and "docs/a.txt" in mode 1.
								repFolder = Utilitys.escapeFileNGString(data.getString("foldername"));
								fileName = Utilitys.escapeFileNGString(data.getString("realfile"));
							fileNameArray.add(repFolder + "/" + fileName);
							break;
						case 2:
							repVersion = Utilitys.escapeFileNGString(data.getString("versionname"));
							repFolder = Utilitys.escapeFileNGString(data.getString("foldername"));
							fileName = Utilitys.escapeFileNGString(data.getString("realfile"));
							fileNameArray.add(repVersion + "/" + repFolder + "/" + fileName);
								break;
						}
					}


					// Rows existed but none of their files were found, so a message is shown
					// instead of an empty download.
					if (fileNameArray.size() == 0) {
						message_list.add("<font color=red>"
								+ "<b>※ダウンロード対象となるファイルが保存されていません。。</b></font>");
						request.setAttribute("message_list", message_list);
						ctx.getRequestDispatcher(res).forward(request, response);
						return;
					}

					// From here on the response body is written directly, so failures inside this
					// try are only logged.
					BufferedOutputStream out =
							new BufferedOutputStream(response.getOutputStream());
					try {

						// A raw download needs exactly one matched row in mode 0, so f and
						// fileName are the values left by that row's loop pass.
						if (!isZippedFile) {
							response.setContentType("application/octet-stream");
							response.setHeader("Content-Disposition"
									, "attachment; filename=\""
									+ fileName
									+ "\"");

							try (BufferedInputStream in =
									new BufferedInputStream(new FileInputStream(f))) {
								int x;
								// Bytes are copied one at a time through the buffered streams
								// until read returns -1.
								while ((x = in.read()) >= 0) {
									out.write(x);
								}
							}
							// Returning inside the try still runs the finally block, which closes
							// the response stream.
							return;
						} else {
							response.setContentType("application/x-zip-compressed");
							response.setHeader("Content-Disposition"
									, "attachment; filename=\"ams_download.zip\""
									);

							// Every kept file goes into one archive named ams_download.zip, with
							// entry names taken from the parallel list.
							ZipperFiles.createZip4File(out, fileNameArray, fileArray);
						}
					} catch (Exception e) {
						// Only the message is logged, and the client receives whatever part of the
						// body was already written.
						ctx.log(e.getMessage());
					} finally {
						out.close();
					}
					return;
				}
			}
		} catch (Exception ex){
			// Failures outside streaming are logged and the request is forwarded to error.jsp.
			ctx.log(ex.getMessage());
			res = "/error.jsp";
			RequestDispatcher  reqJSP = ctx.getRequestDispatcher(res);
			reqJSP.forward(request, response);

		}
	}
}
