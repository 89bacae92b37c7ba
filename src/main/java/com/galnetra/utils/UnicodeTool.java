/*
 * Writes each char of a string as a backslash-u escape with four lower-case hex digits, chained in
 * order.
 */
package com.galnetra.utils;

/**
 * Unicode 文字コードの表示
 */
public class UnicodeTool {

	/**
	 * 各文字を \\uXXXX 形式の16進表記にして連結する。
	 */
	public static String toHexString(String pString) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pString.length(); i++) {
			String hex = Integer.toHexString(pString.charAt(i));
			sb.append("\\u");
			sb.append("0000".substring(hex.length()));
			sb.append(hex);
		}
		return sb.toString();
	}
}
