package com.galnetra.utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class HttpUpload extends DiskFileUpload {

	private List fileItems = null;
	private int forTempName = 0;
	private HttpServletRequest httpServletRequest;
	private String enc;

	public HttpUpload() throws FileUploadException {
		if (httpServletRequest != null) {
			fileItems = parseRequest(httpServletRequest);
		}
	}

	public HttpUpload(HttpServletRequest httpServletRequest)
			throws FileUploadException {
		enc = httpServletRequest.getCharacterEncoding();
		this.httpServletRequest = httpServletRequest;
		// The header encoding is set before parsing so that it applies to this parse.
		setHeaderEncoding( enc );
		// Parse the request
		fileItems = parseRequest(this.httpServletRequest);
	}

	/*
	 * 대용량 업로드용 생성자.
	 * sizeMax : 이번 업로드 받을 총파일의 최대 크기(byte)
	 * sizeThreshold : 임시폴더에 저장하기 전 메모리에 둘 수 있는 크기(byte)
	 * repositoryPath : 임시폴더 경로
	 */
	public HttpUpload(HttpServletRequest httpServletRequest, long sizeMax,
			int sizeThreshold, String repositoryPath) throws FileUploadException {
		// The limits and the repository are configured before parseRequest so they take effect
		// during parsing.
		setSizeMax(sizeMax);
		setSizeThreshold(sizeThreshold);
		setRepositoryPath(repositoryPath);

		enc = httpServletRequest.getCharacterEncoding();

		fileItems = parseRequest(httpServletRequest);
	}

	/**
	 * 파일의 확장자를 구한다.
	 * 
	 * @param fieldName
	 *            폼필드명
	 * @return 파일명의 확장자
	 */
	public String getExtensionName(String fieldName) {
		String fileName = getFileName(fieldName);
		int ix = fileName.lastIndexOf(".");
		if (ix < 0) {
			return "";
		} else {
			return fileName.substring(ix + 1);
		}
	}

	/**
	 * 확장자를 제외한 파일명을 구한다.
	 * 
	 * @param fieldName
	 *            폼필드명
	 * @return 확장자를 제외한 파일명
	 */
	public String getNameNoExtension(String fieldName) {
		String fileName = getFileName(fieldName);
		String name;
		int i = fileName.lastIndexOf('.');
		// A dot in the first or last position keeps the whole name: ".profile" and "a." stay
		// unchanged.
		if (i > 0 && i < fileName.length() - 1) {
			name = fileName.substring(0, i);
		} else {
			name = fileName;
		}
		return name;
	}

	/**
	 * 업로드 파일명을 구한다.
	 * 
	 * @param fieldName
	 *            폼필드명
	 * @return 업로드 파일명
	 */
	public String getFileName(String fieldName) {
		// The first item with that field name is used.
		FileItem fileItem = getFileItem(fieldName);
		if (fileItem == null)
			return "";
		String fileName = fileItem.getName();
		return selectFileName(fileName);
	}

	/**
	 * 업로드 파일의 크기을 구한다.
	 * 
	 * @param fieldName
	 *            폼필드명
	 * @return 업로드 파일 크기
	 */
	public long getFileSize(String fieldName) {
		FileItem fileItem = getFileItem(fieldName);
		if (fileItem == null)
			return 0;
		return fileItem.getSize();
	}

	/**
	 * 폼필드 항목의 원래 이름(경로 포함 가능)을 구한다.
	 * 
	 * @param fieldName
	 *            폼필드명
	 * @return 폼필드 항목의 이름
	 */
	public String getName(String fieldName) {
		FileItem fileItem = getFileItem(fieldName);
		if (fileItem == null)
			return "";
		else
			return fileItem.getName();
	}

	/**
	 * 폼필드의 value 값(String)을 구한다.
	 * 
	 * @param fieldName
	 *            폼필드명
	 * @return 폼필드의 value 값
	 */
	public String getString(String fieldName) {
		FileItem fileItem = getFileItem(fieldName);
		if (fileItem == null)
			return "";
		else {
			String retStr;
			try {
				retStr = fileItem.getString(enc);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				retStr = "";
			}
			return retStr;
		}
	}

	public String getParameter(String fieldName) {
		return getString(fieldName);
	}

	/**
	 * Returns null rather than an empty array when the field is absent. getParameterCount and
	 * HtmlParameters depend on that null check.
	 */
	public String[] getStrings(String fieldName) {
		FileItem[] me = getFileItems(fieldName);
		if (me == null)
			return null;
		else {
			String[] retStr = new String[me.length];
			try {
				for (int i = 0; i < me.length; i++) {
					retStr[i] = me[i].getString(enc);
				}
				return retStr;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				retStr = null;
			}
			return retStr;
		}
	}

	public String[] getParameters(String fieldName) {
		return getStrings(fieldName);
	}

	public int getParameterCount(String fieldName) {
		String[] str = getParameters(fieldName);
		int count = 0;
		if ( str != null ) count = str.length;
		return count;
	}

	/**
	 * Runs two passes, counting then filling, so the array is exactly sized. When pIsFileItemName
	 * is false only form fields are listed. A repeated field name appears once per item.
	 */
	public String[] getParameterNames(boolean pIsFileItemName) {

		int itemCount = 0;
		for (Iterator it = fileItems.iterator(); it.hasNext();) {
			FileItem fi = ((FileItem) it.next());
			if (!pIsFileItemName) {
				if (fi.isFormField())
					itemCount++;
			} else {
				itemCount++;
			}
		}
		String[] retStr = new String[itemCount];
		itemCount = 0;
		for (Iterator it = fileItems.iterator(); it.hasNext();) {
			FileItem fi = ((FileItem) it.next());
			String itemName = fi.getFieldName();
			if (!pIsFileItemName) {
				if (fi.isFormField())
					retStr[itemCount++] = itemName;
			} else {
				retStr[itemCount++] = itemName;
			}
		}
		return retStr;
	}

	/**
	 * 현재 시각(ms 단위)과 3자리 일련번호로 임시 파일명을 만든다.
	 * 
	 * @return 임시 파일명
	 */
	public synchronized String getTempName() {
		StringBuffer sb = new StringBuffer();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		sb.append(df.format(new Date()));
		// The counter is zero-padded and cut to its last three digits: 7 gives "007", and 1234
		// gives "234". Names can therefore repeat within the same millisecond after 1000 calls on
		// one instance.
		String cntStr = new StringBuffer("00").append(
				Integer.toString(forTempName++)).toString();
		sb.append(cntStr.substring(cntStr.length() - 3));
		return sb.toString();
	}

	/**
	 * 특수 문자를 '_' 로 바꾸고, 같은 이름의 파일이 있으면 "원래이름(번호).확장자" 형태의 경로를 구한다.
	 */
	public synchronized String getTempName(String pPath, String fieldName) {
		char[] repchar = { '\\', '/', ':', ',', ';', '*', '?', '"', '<', '>',
				'|' };

		String filename = getNameNoExtension(fieldName); // 원래 파일명 구함
		String extname = getExtensionName(fieldName); // 확장자 구함
		// 확장자가 없거나 점으로 시작하는 이름은 확장자를 붙이지 않는다
		String extdot = ".";
		if (filename.equals(getFileName(fieldName))) {
			extname = "";
			extdot = "";
		}
		// An empty file name returns "" without any path.
		if (filename.equals("")) {
			return filename;
		}
		// Each listed character is replaced in both the base name and the extension, for example
		// "a:b.txt" becomes "a_b.txt".
		for (int i = 0; i < repchar.length; i++) { // 못 쓰는 제외문자 대체하기
			filename = filename.replace(repchar[i], '_');
			extname = extname.replace(repchar[i], '_');
		}

		StringBuffer sb = null;
		File fs = new File(pPath, new StringBuffer(filename).append(extdot)
				.append(extname).toString());
		// 같은 파일명이 있으면 번호를 붙여 다시 확인
		for (int i = 1; fs.exists(); i++) {
			sb = new StringBuffer(filename);
			sb.append("(");
			sb.append(i);
			sb.append(")");
			sb.append(extdot);
			sb.append(extname);
			fs = new File(pPath, sb.toString());
		}

		return fs.getAbsolutePath();
	}

	/**
	 * 지정된 경로가 디렉토리인지 반환
	 * 
	 * @param String
	 *            path 검사할 폴더 이름
	 * @return 폴더 이름이 디렉토리이면 True 디렉토리가 아니면 False
	 */
	public boolean isDirectory(String path) {
		File file = new File(path);
		return file.isDirectory();
	}

	public boolean isFile(String path) {
		File file = new File(path);
		return file.isFile();
	}

	/**
	 * 지정된 경로의 폴더 생성을 시도한다.
	 * 
	 * @param String
	 *            path 생성할 폴더 이름
	 */
	public void mkdirs(String path) {
		File file = new File(path);
		file.mkdirs();
	}

	/**
	 * 업로드 파일을 지정된 경로에 저장한다.
	 * 
	 * @param fieldName
	 *            폼필드명
	 * @param path
	 *            지정된 경로
	 */
	public void saveAs(String fieldName, String path)
			throws FileUploadException, IOException, Exception {
		FileItem fileItem = getFileItem(fieldName);
		if (fileItem == null) {
			// Only the first item with that field name is written.
			throw (new FileUploadException("fieldName '" + fieldName
					+ "' not found."));
		}
		fileItem.write(new File(path));
	}

	/**
	 * fieldName 로부터 FileItem 객체를 구한다.
	 * 
	 * @param fieldName
	 *            폼필드명
	 * @return FileItem 객체
	 */
	private FileItem getFileItem(String fieldName) {
		FileItem fi;
		for (Iterator it = fileItems.iterator(); it.hasNext();) {
			fi = (FileItem) it.next();
			if (fi.getFieldName().equals(fieldName)) {
				return fi;
			}
		}
		return null;
	}

	/**
	 * fieldName 로부터 FileItem 객체 배열을 구한다.
	 * 
	 * @param fieldName
	 *            폼필드명
	 * @return FileItem 객체 배열
	 */
	private FileItem[] getFileItems(String fieldName) {
		// The first pass counts matches so the array is exactly sized. Items keep request order.
		int count = 0;
		for (Iterator it = fileItems.iterator(); it.hasNext();) {
			FileItem fi = ((FileItem) it.next());
			if (fi.getFieldName().equals(fieldName)) {
				count++;
			}
		}
		if (count == 0)
			return null;
		FileItem[] me = new FileItem[count];
		count = 0;
		for (Iterator it = fileItems.iterator(); it.hasNext();) {
			FileItem fi = ((FileItem) it.next());
			if (fi.getFieldName().equals(fieldName)) {
				me[count] = fi;
				count++;
			}
		}
		return me;
	}

	/**
	 * 업로드된 파일명을 가지고 있는 파일의 풀경로에서 파일명만을 얻는다.
	 * 
	 * @param filepath
	 *            업로드된 파일명을 포함하고 있는 풀경로
	 * @return 파일명
	 */
	private String selectFileName(String filepath) {
		// The forward slash is checked first, so "a\\b/c.txt" gives "c.txt". "C:\\docs\\a.txt"
		// gives "a.txt".
		if (filepath.lastIndexOf("/") > -1) {
			int idx = filepath.lastIndexOf("/");
			return filepath.substring(idx + 1);
		}
		if (filepath.lastIndexOf("\\") > -1) {
			int idx = filepath.lastIndexOf("\\");
			return filepath.substring(idx + 1);
		}
		return filepath;
	}

	/**
	 * 테스트용 메인.
	 */
	public static void main(String[] args) throws FileUploadException {
		new HttpUpload();
	}
}
