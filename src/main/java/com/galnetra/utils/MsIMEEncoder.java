package com.galnetra.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * MSIE 向けのダウンロードファイル名エンコード
 */
public class MsIMEEncoder {

	/**
	 * name を charset のバイト列で %XX 形式にエンコードする。空白は %20 にする。
	 */
	public static String encode(String name, String charset) throws UnsupportedEncodingException {
		return URLEncoder.encode(name, charset).replace("+", "%20");
	}
}
