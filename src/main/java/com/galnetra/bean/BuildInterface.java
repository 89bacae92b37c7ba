package com.galnetra.bean;

/**
 * Declares no methods; its fields are implicitly public static final, so callers read them
 * directly or inherit them by implementing it.
 */
public interface BuildInterface {

	//--- パッケージの作成日 ------------------------------------
	public final static String build="build.20080331R16";

	//***********************************************************************
	//*** バージョン情報
	//***********************************************************************
	public static final String version = "[V1.0.1]";

	//***********************************************************************
	//*** 著作権
	//***********************************************************************
	public static final String COPYRIGHT_NAME = "&copy; 2008 Sample Holder. All Rights Reserved. ";
	
}
