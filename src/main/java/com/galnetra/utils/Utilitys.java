/*
 * Static helpers shared across a web application: date and time conversion between strings,
 * Timestamps and yyyyMMdd/HHmmss integers; HTML escaping driven by one 256-entry lookup table;
 * turning plain-text URLs and mail addresses into links; byte-width, hex and cipher helpers;
 * cookie and user-agent lookups; and file copy and gzip helpers. Most methods hold no state. The
 * shared state is the two cached date formatters, locked by synchronizing on them; the escape
 * table, filled once in the static initializer; and the seed/counter pair that
 * generateRandomString reads and writes. changeURLMAILLink chains changeURLLink, changeMailSend,
 * mailbackslashEscape and encode, using 【 and 】 as temporary tag brackets.
 */
package com.galnetra.utils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * フォーマット変換などの共通メソッドをまとめたクラス.
 */
public class Utilitys {
	
	/** ＜日付＞@カレンダー(年月日/yyyy/MM/dd) */
	private static SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
	
	/** ＜日付＞@カレンダー+時刻(年月日時分秒/yyyy/MM/dd HH:mm:ss) */
	private static SimpleDateFormat fmthdt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
	
	/**
	 * 日付文字列からタイムスタンプを取得します。
	 * フォーマットは(yyyy/MM/dd HH:mm:ss)形式
	 * @param pDateTime
	 * @return　タイムスタンプ
	 */
	public static Timestamp TimestampForDateTimeString(String pDateTime) {
		// Uses the same pattern as fmthdt, so DateTimeFormat can turn the result back into the
		// same text.
		Timestamp tm = TimestampForDateTimeString(pDateTime, "yyyy/MM/dd HH:mm:ss");
		return tm;
	}
	/**
	 * 日付文字列からタイムスタンプを取得します。
	 * フォーマットは(default:yyyy/MM/dd HH:mm:ss)形式
	 * @param pDateTime
	 * @param pFormat
	 * @return　タイムスタンプ
	 */
	public static Timestamp TimestampForDateTimeString(String pDateTime, String pFormat) {
		Timestamp tm;
		try {
			// A new formatter per call avoids shared state. parse(String) reads from the start and
			// ignores trailing text, so "2006/07/29 20:10:00" with pattern "yyyy/MM/dd" gives
			// midnight of that day, as main shows.
			Date dt = new SimpleDateFormat(pFormat, Locale.JAPAN).parse(pDateTime);
			tm = new Timestamp(dt.getTime());
		} catch (ParseException e) {
			// On ParseException the trace is printed and null is returned; DateFormat and
			// DateTimeFormat render that null as "".
			e.printStackTrace();
			tm = null;
		}
		return tm;
	}
	
	/**
	 * Timestampの日付を文字列で返します。
	 * フォーマットは(yyyy/MM/dd)形式
	 * @param pDate
	 * @return
	 */
	public static String DateFormat(Timestamp pDate) {
		// Null gives "" so callers can concatenate the result directly.
		if(pDate == null) return "";
		synchronized (fmt) {
			return fmt.format(pDate);
		}
	}
	/**
	 * Date overload with the same null rule and the same lock on fmt.
	 */
	public static String DateFormat(Date pDate) {
		if(pDate == null) return "";
		synchronized (fmt) {
			return fmt.format(pDate);
		}
	}
	/**
	 * Timestampの日付を文字列で返します。
	 * フォーマットは(yyyy/MM/dd HH:mm:ss)形式
	 * @param pDate
	 * @return
	 */
	public static String DateTimeFormat(Timestamp pDate) {
		if(pDate == null) return "";
		synchronized (fmthdt) {
			return fmthdt.format(pDate);
		}
	}
	/**
	 * Timestampの日付を整数の日付(カレンダーのみ)を返します。
	 * @param pDate
	 * @return
	 */
	public static int getIntFormatDate4Date(Timestamp pDate) {
		if(pDate == null) return 0;
		// Digits only, e.g. 2006-07-29 becomes "20060729" and then 20060729, which sorts and
		// compares like the date.
		String strDate = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(pDate);
		int intDate = 0;
		try {
			// If parsing fails, 0 is returned, the same value as for a null Timestamp.
			intDate = Integer.parseInt(strDate);
		} catch (Exception ignore) {
			
		}
		return intDate;
	}
	/**
	 * Timestampの時刻を整数の(時刻のみ)を返します。
	 * @param pDate
	 * @return
	 */
	public static int getIntFormatTime4Date(Timestamp pDate) {
		if(pDate == null) return 0;
		// parseInt drops leading zeros, e.g. 08:05:03 gives "080503" and then 80503; midnight
		// gives 0.
		String strDate = new SimpleDateFormat("HHmmss", Locale.JAPAN).format(pDate);
		int intTime = 0;
		try {
			intTime = Integer.parseInt(strDate);
		} catch (Exception ignore) {
			
		}
		return intTime;
	}
	/**
	 * 現在のカレンダーを整数の日付を返します。
	 * @return
	 */
	public static int getIntFormatDate4NowDate() {
		return getIntFormatDate4Date(new Timestamp(System.currentTimeMillis()));
	}
	/**
	 * 現在の時刻を整数の時刻を返します。
	 * @return
	 */
	public static int getIntFormatTime4NowDate() {
		return getIntFormatTime4Date(new Timestamp(System.currentTimeMillis()));
	}
	/**
	 * 整数の日付を文字列の日付(yyyy/MM/dd)で返します。
	 * @param pDate
	 * @return
	 */
	public static String getStringFormatDate4IntDate(int pDate) {
		String fmtDate = "";
		// Zero and negative values give "", so a time of 0 (midnight) is not rendered.
		if(pDate > 0) {
			// Prefixing seven zeros and keeping the last eight puts back dropped leading zeros,
			// e.g. 20060729 gives "20060729" and then "2006/07/29", while 9990101 gives "09990101"
			// and then "0999/01/01".
			fmtDate = new StringBuffer("0000000").append(pDate).toString();
			fmtDate = fmtDate.substring(fmtDate.length() - 8);
			
			fmtDate = new StringBuffer(fmtDate.substring(0, 4)).append("/")
					.append(fmtDate.substring(4, 6)).append("/")
					.append(fmtDate.substring(6, 8)).toString();
		}
		return fmtDate;
	}
	/**
	 * 整数の時刻を文字列の時刻(hh:mm:ss)で返します。
	 * @param pTime
	 * @return
	 */
	public static String getStringFormatTime4IntTime(int pTime) {
		String fmtTime = "";
		if(pTime > 0) {
			// Same padding trick with six digits: 80503 gives "0000080503", then "080503", then
			// "08:05:03".
			fmtTime = new StringBuffer("00000").append(pTime).toString();
			fmtTime = fmtTime.substring(fmtTime.length() - 6);
			
			fmtTime = new StringBuffer(fmtTime.substring(0, 2)).append(":")
					.append(fmtTime.substring(2, 4)).append(":")
					.append(fmtTime.substring(4, 6)).toString();
		}
		return fmtTime;
	}
	
	/**
	 * 現在の日付を(yyyy/MM/dd)形式の文字列で返します。
	 * @return　現在の日付
	 */
	public static String NowDate() {
		return DateFormat(new Timestamp(System.currentTimeMillis()));
	}
	/**
	 * 現在の日付を(yyyy/MM/dd HH:mm:ss)形式の文字列で返します。
	 * @return　現在の日付
	 */
	public static String NowDateTime() {
		return DateTimeFormat(new Timestamp(System.currentTimeMillis()));
	}
	/**
	 * double value を pattern でフォーマットして返します。
	 * @param pattern フォーマット文字列
	 * @param value 文字列に変換したい値
	 * @return フォーマットしてら文字列
	 */	
    public static String customFormat( String pattern, double value ) {
		// Follows DecimalFormat pattern rules, e.g. "#,##0" with 1234.6 gives "1,235".
		DecimalFormat fmt = new DecimalFormat(pattern);
		String output = fmt.format(value);
		return output; 
   } 	
	
	/**
	 * double value を pattern でフォーマットして返します。 負の場合は赤色
	 */
    public static String customHTMLFormat( String pattern, double value ) {
    	StringBuffer html = new StringBuffer(); 
        // Only negative values are wrapped in a red font tag; any minus sign or parentheses come
        // from the pattern itself.
        if(value < 0) {
        	html.append("<font color=\"#FF0000\">");
        }
        html.append(customFormat(pattern, value));
        if(value < 0){
        	html.append("</font>");
        }    	
        return html.toString();
    }
	    
    public static int getNowYears() {
    	// Each call builds a new formatter from the current time, so no lock is needed.
    	int years = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.JAPAN).format(Calendar.getInstance().getTime()));
    	return years;
    }
    public static int getNowMonths() {
    	int months =  Integer.parseInt(new SimpleDateFormat("MM", Locale.JAPAN).format(Calendar.getInstance().getTime()));
    	return months;
    }
    public static int getNowDays() {
    	int days = Integer.parseInt(new SimpleDateFormat("dd", Locale.JAPAN).format(Calendar.getInstance().getTime()));
    	return days;
    }
    public static String getNowHHMMSS() {
    	String hhmmss = new SimpleDateFormat("HH:mm:ss", Locale.JAPAN).format(Calendar.getInstance().getTime());
    	return hhmmss;
    }
    public static String getNowHHMM() {
    	String hhmmss = new SimpleDateFormat("HH:mm", Locale.JAPAN).format(Calendar.getInstance().getTime());
    	return hhmmss;
    }    
    public static String getNowHour() {
    	String hh = new SimpleDateFormat("HH", Locale.JAPAN).format(Calendar.getInstance().getTime());
    	return hh;
    }
    public static int getNowHour4Int() {
    	// getNowHour returns two digits, e.g. "07", which parses to 7; a failed parse leaves 0.
    	String strhh = getNowHour();
    	int hh = 0;
    	try {
    		hh =  Integer.parseInt(strhh);    		
    	} catch(Exception ignore) {
    		
    	}
    	return hh;
    }    
    public static int getLastDay(int pYears, int pMonths) {
    	// A new array on every call, so setting February to 29 never leaks into a later call.
    	int[] lastday = {31,28,31,30,31,30,31,31,30,31,30,31};
    	// Gregorian leap rule: 2004 and 2000 give 29, 1900 and 2001 give 28.
    	if((pYears % 4 == 0 && pYears % 100 != 0) || (pYears % 400 == 0)) {	
    		lastday[1] = 29;
    	}
    	// pMonths is 1-based; a value outside 1..12 throws ArrayIndexOutOfBoundsException.
    	return lastday[pMonths - 1];
    }
	
	
	/**
	 * Private so the class is used only through its static members.
	 */
	private Utilitys() {
		// 呼び出し禁止
	}

	/**
	 * Full-width drawing marks for tree-shaped text: a vertical bar, a branch and a last-branch
	 * corner.
	 */
	public static final String HL_K_01 = "｜";	// 行先頭部
	public static final String HL_K_02 = "├";	// 列途中部
	public static final String HL_K_03 = "└";	// 列終端部

	/**
	 * Maps each char code below 256 to its HTML text; callers index it only after checking that
	 * the char is below 256.
	 */
	private static final String[] htmlCode = new String[256];
	static {
		//とりあえずホントはダメなんだけど、変換するコード
		//おいとく。
		for (int i = 0; i < 10; i++) {
			// Codes 0..9 become three-digit decimal references, e.g. 7 becomes "&#007;".
			htmlCode[i] = new StringBuffer("&#00").append(i).append(";").toString();
		}
		for (int i = 10; i < 32; i++) {
			// Codes 10..31 become two-digit references, e.g. 31 becomes "&#031;".
			htmlCode[i] = new StringBuffer("&#0").append(i).append(";").toString();
		}
		for (int i = 32; i < 128; i++) {
			// Printable ASCII maps to itself unless overridden below.
			htmlCode[i] = String.valueOf((char) i);
		}
		for (int i = 128; i < 256; i++) {
			// Codes 128..255 become numeric references, e.g. 233 becomes "&#233;".
			htmlCode[i] = new StringBuffer("&#").append(i).append(";").toString();
		}
		// These assignments come after the loops, so they replace the default entries. A tab
		// becomes four non-breaking spaces.
		htmlCode[0x09] = "&nbsp;&nbsp;&nbsp;&nbsp;"; // tab
		htmlCode[0x0A] = "<BR>\n"; // LFに<br>+改行入れる。
		htmlCode[0x22] = "&quot;"; // 2つのクォート
		htmlCode[0x27] = "&#39;"; // 1つのクォート
		htmlCode[0x26] = "&amp;"; // アンドマーク
		htmlCode[0x3C] = "&lt;"; // 左カッコ
		htmlCode[0x3E] = "&gt;"; // 右カッコ
		// Space becomes &nbsp; so that runs of spaces stay visible; htmlInputEncode and
		// htmlTextAreaEncode keep spaces literal instead.
		htmlCode[0x20] = "&nbsp;"; // スペース
		htmlCode[0x5C] = "&yen;"; // バックスラッシュ
		// NUL maps to an empty string, so it is dropped from the output.
		htmlCode[0x00] = ""; // ナル文字 削除
	}
	/**
	 * Encodes text for display. Chars of 256 and above pass through unchanged. A CR is held in
	 * isCRLF and becomes a break only when the next char is not LF, so CRLF, LF alone and CR alone
	 * each give one "<BR>\n". For example "a\r\nb" and "a\rb" both give "a<BR>\nb". A CR at the
	 * very end is dropped. Null gives "".
	 */
	public static String htmlViewEncode(String pString) {
		StringBuffer buf = new StringBuffer();
		boolean isCRLF = false;

		if (pString == null)
			return "";
		for (int i = 0; i < pString.length(); i++) {
			char chr = pString.charAt(i);
			if (chr >= 256) {
				buf.append(chr);
			} else if (chr == '\r') {
				isCRLF = true;
			} else {
				if (chr != '\n' && isCRLF) {
					// The held CR was not followed by LF, so it is written as a break of its own.
					buf.append(htmlCode[10]);
				}
				buf.append(htmlCode[chr]);
				isCRLF = false;
			}
		}
		return buf.toString();
	}
	/**
	 * For values inside input fields: CR and LF are dropped, a literal space is kept, and every
	 * other char below 256 goes through the table. Null gives "".
	 */
	public static String htmlInputEncode(String pString) {
		//実際nullかどうかは微妙だけど、まあ、あいとく。
		StringBuffer buf = new StringBuffer();
		
		if (pString == null)
			return "";
		for (int i = 0; i < pString.length(); i++) {
			char chr = pString.charAt(i);
			if (chr >= 256) {
				buf.append(chr);
			} else if (chr == '\r') {
				// 改行は出力しない
			} else if (chr == '\n') {
				// 改行は出力しない
			} else if(chr == ' ') { //スペースは変換しない
				buf.append(chr);
			} else {
				buf.append(htmlCode[chr]);
			}
		}
		return buf.toString();
	}
	
	/**
	 * For textarea content, where the browser shows spaces and line breaks itself, so those stay
	 * literal. A tab still becomes &nbsp; entities through the table.
	 */
	public static String htmlTextAreaEncode(String pString) {
		//実際nullかどうかは微妙だけど、まあ、あいとく。
		StringBuffer buf = new StringBuffer();
		
		if (pString == null)
			return "";
		for (int i = 0; i < pString.length(); i++) {
			char chr = pString.charAt(i);
			if (chr >= 256) {
				buf.append(chr);
			} else if (chr == ' ') {
				buf.append(chr);					
			} else if (chr == '\r') {
				buf.append(chr);					
			} else if (chr == '\n') {
				buf.append(chr);					
			} else {
				buf.append(htmlCode[chr]);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Defaults: wide chars are kept as they are and line breaks are turned into <BR>.
	 */
	public static String encode(String string) {
		return  encode(string, false);
	}
	/**
	 * Keeps the line-break handling on.
	 */
	public static String encode(String string, boolean pIsAllEncode) {
		return  encode(string, pIsAllEncode, true);
	}
	/**
	 * Two modes for chars below 0x100. With pIsCRLF true they go through the table, with the same
	 * CR/LF folding as htmlViewEncode. With it false, only < > ' " are escaped and & stays as it
	 * is. Chars from 0x100 up stay as they are, or become decimal references when pIsAllEncode is
	 * set, e.g. U+3042 becomes "&#12354;". A null string throws NullPointerException.
	 */
	public static String encode(String string, boolean pIsAllEncode, boolean pIsCRLF) {
		int n = string.length();
		StringBuffer buffer = new StringBuffer();
		boolean isCRLF = false;
		for (int i = 0; i < n; i++) {
			char character = string.charAt(i);
			if (character < 0x0100) {
				if (pIsCRLF) {
					if( character == '\r') {
						isCRLF = true;
					} else {
						if (character != '\n' && isCRLF) {
							buffer.append(htmlCode[0x0A]);
						}
						buffer.append(htmlCode[character]);
						isCRLF = false;
					}
				} else {
					if( character == '<' || character == '>' || character == '\''|| character == '"' ) {
						buffer.append(htmlCode[character]);
						
					} else {
						buffer.append(character);
					}
				}
			} else if (pIsAllEncode) {
				buffer.append("&#").append((int) character).append(";");
			} else {
				buffer.append(character);
			}
		}
		// trim() strips leading and trailing chars up to U+0020, e.g. the final "\n" of a trailing
		// "<BR>\n" or, in the plain mode, spaces around the text.
		return buffer.toString().trim();
	}

	/**
	 * The platform line separator, appended to output lines by LimitString and changeURLMAILLink.
	 */
	public static final String CRLF = System.getProperties().getProperty("line.separator");

	/**
	 * 文字列を指定の長さで折り返します。
	 * @param message 内容
	 * @param pLimit 指定した長さで途中で切って改行を入れる
	 * @return 変換後文字列
	 */
	public static String LimitString(String message, int pLimit) {
		// With a limit below 1, start would never advance in the loop below, so the message is
		// returned unchanged.
		if(pLimit < 1) return message;

		// readLine splits on CR, LF or CRLF. Every line, including the last, gets CRLF appended,
		// so the output ends with a separator, and an empty message gives "".
		BufferedReader br = new BufferedReader(new StringReader(message));
		String line;
		StringBuffer sb = new StringBuffer();
		try {
			while((line = br.readLine()) != null) {
				int length = line.length();
				int start = 0;
				int end = 0;
				// For example "abcdefg" with limit 3 gives "abc", CRLF, "def", CRLF, "g", then the
				// closing CRLF. An empty line skips the loop and yields only CRLF.
				while(start < length) {
					end = start + pLimit;
					if(end > length) {
						end = length;
					}
					sb.append(line.substring(start, end));
					start = start + pLimit;
					// No break is added after the final chunk, so "abcdef" with limit 3 gives
					// "abc" CRLF "def" CRLF and not an extra blank line.
					if(start < length) {
						sb.append(CRLF);
					}					
					
				}
				sb.append(CRLF);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
		
	}

	/**
	 * 文字列を指定の長さで切り詰めます。
	 * @param pStr 内容
	 * @param pLimit 指定した長さで切る
	 * @return 変換後文字列
	 */
	public static String LimitCutString(String pStr, int pLimit) {
		// Counts UTF-16 chars, unlike getLeft, which estimates bytes. Null gives "" and a string
		// no longer than pLimit is returned as it is.
		int len = 0;
		String result = "";
		if(pStr == null) return result;
		
		result = pStr;
		len = pStr.length();
		if(len > pLimit) {
			result = pStr.substring(0, pLimit);
		}
		return result;
	}
	
	/**
	 * 指定された文字列がＨＴＭＬかどうかを返します。
	 * @param message 内容
	 * @return ＨＴＭＬならtrue
	 */
	public static boolean isHTML(String message) {
		boolean result = false;	
		int idx = 0;
		int hitcnt = 0;
		boolean ishtml = false, isbody = false, isbodye = false;
		
		int lineCount = 0;
		
		BufferedReader br = new BufferedReader(new StringReader(message));
		String line;
		try {
			
			while((line = br.readLine()) != null) {
				lineCount++;
				if(lineCount < 10) {
					hitcnt = 0;
					hitcnt += ((line.toLowerCase().indexOf("<!doctype")) != -1) ? 1 : 0;
					hitcnt += ((line.toLowerCase().indexOf("html")) != -1) ? 1 : 0;
					hitcnt += ((line.toLowerCase().indexOf("public")) != -1) ? 1 : 0;
					hitcnt += ((line.toLowerCase().indexOf("//w3c//dtd")) != -1) ? 1 : 0;
					// For example `<!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.01//EN">` hits all
					// four markers.
					if(hitcnt >= 3) {
						return true;
					}
				}
				
				// The line that first holds "<html" is not searched for closing tags, so a
				// one-line "<html><body></body></html>" scores only 1 doctype hit and returns
				// false.
				if(!ishtml) {
					idx = line.toLowerCase().indexOf("<html");
					if(idx != -1) {
						ishtml = true;
						if(lineCount > 10) {
							return false;
						}
					}
				} else if(!isbody) {
					idx = line.toLowerCase().indexOf("<body");
					if(idx != -1) {
						isbody = true;
					}                                       
					
					idx = line.toLowerCase().indexOf("</body");
					if(idx != -1) {
						isbodye = true;
					}                                       
					
					idx = line.toLowerCase().indexOf("</html");
					if(idx != -1) {
						result = true;
						return result;
					}

				} else if(!isbodye) {
					idx = line.toLowerCase().indexOf("</body");
					if(idx != -1) {
						isbodye = true;
					}                                       

					idx = line.toLowerCase().indexOf("</html");
					if(idx != -1) {
						result = true;
						return result;
					}

				} else {
					idx = line.toLowerCase().indexOf("</html");
					if(idx != -1) {
						result = true;
						return result;
					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	
	/**
	 * 指定の文字を除去するメソッド。
	 * @param dest 対象文字列
	 * @param ch 除外する文字
	 * @return 変換後文字列
	 */
	public static String erase(String dest, char[] ch) {
		// Removes every occurrence of each char in ch, then trims. A null dest or ch throws
		// NullPointerException.
		int n = dest.length();
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < n; i++) {
			char character = dest.charAt(i);
			boolean iserase = false;
			
			for(int j = 0; j < ch.length; j++) {
				if(ch[j] == character) {
					iserase = true;
					break;
				}
			}	
			
			if(!iserase) {
				buffer.append(character);				
			}
		}
		return buffer.toString().trim();
	}
	
	/**
	 * メールアドレスを<>"で囲まれているものと、メールアドレスと分離するメソッド
	 * @param pEmail メールアドレス
	 */
	public static String[] emailSplit(String pEmail) {
		// Splits at the last '<'. A quoted display name followed by an address in angle brackets
		// gives [name without quotes, address without brackets], both trimmed by erase. Input
		// without '<' gives "" and the whole input, untouched and untrimmed.
		String[] splitemail = new String[2];
		int idx = pEmail.lastIndexOf('<');
		final char[] ch = new char[] {'<', '>', '"'};

		// <があるものは２つに分ける
		if(idx == -1) {
			splitemail[0] = new String("");
			splitemail[1] = new String(pEmail);
		} else {
			splitemail[0] = new String(pEmail.substring(0, idx));
			splitemail[0] = erase(splitemail[0], ch);
			splitemail[1] = new String(pEmail.substring(idx));
			splitemail[1] = erase(splitemail[1], ch);
		}
				
		return splitemail;

	}
		
	
	
	
	
	/**
	 * Puts a backslash before each ' and ", e.g. it's becomes it\'s, for use inside a quoted
	 * string literal.
	 */
	public static String quotationEscape(String string) {
		int n = string.length();
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < n; i++) {
			char character = string.charAt(i);
			if ((character == 0x27) || (character == 0x22)) {
				buffer.append("\\");
			}
			buffer.append(character);
		}
		return buffer.toString();
	}

	/**
	 * Drops every CR and LF and joins the lines with nothing between them.
	 */
	public static String crlfErase(String string) {
		int n = string.length();
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < n; i++) {
			char character = string.charAt(i);
			if ((character == '\r') || (character == '\n')) {
				// 改行は出力しない
			} else {
				buffer.append(character);
			}
		}
		return buffer.toString();
	}

	/**
	 * Doubles each single quote, e.g. a'b becomes a''b, the way SQL string literals escape quotes.
	 */
	public static String sqlQuateEscape(String string) {
		int n = string.length();
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < n; i++) {
			char character = string.charAt(i);
			if (character == '\'') {
				buffer.append("'");
			}
			buffer.append(character);
		}
		return buffer.toString();
	}

	/**
	 * Replaces chars that are not allowed in file names with full-width lookalikes. Both the
	 * backslash and U+00A5 map to the full-width yen sign. A null argument throws
	 * NullPointerException.
	 */
	public static String escapeFileNGString(String pString) {
		String repString = pString;
		repString = repString.replace('/', '／');
		repString = repString.replace(':', '：');
		repString = repString.replace('*', '＊');
		repString = repString.replace('"', '”');
		repString = repString.replace('?', '？');
		repString = repString.replace('<', '＜');
		repString = repString.replace('>', '＞');
		repString = repString.replace('|', '｜');
		repString = repString.replace('\\', '￥');
		repString = repString.replace('\u00A5', '￥');
		return repString;
	}
	
	
	/**
	 * Builds "#rrggbb" in lowercase with each channel padded to two digits, e.g. Color(255, 8, 0)
	 * gives "#ff0800".
	 */
	public static String encode(Color color) {
		StringBuffer buffer = new StringBuffer("#");
		if (color.getRed() < 0x10) {
			buffer.append('0');
		}
		buffer.append(Integer.toString(color.getRed(), 0x10));
		if (color.getGreen() < 0x10) {
			buffer.append('0');
		}
		buffer.append(Integer.toString(color.getGreen(), 0x10));
		if (color.getBlue() < 0x10) {
			buffer.append('0');
		}
		buffer.append(Integer.toString(color.getBlue(), 0x10));
		return buffer.toString();
	}
	
	/**
	 * テキストモードの文字列を中のURL部分をaタグに置き換える。
	 * @param strVar 内容
	 * @return 変換後文字列
	 */
	public static String changeURLMAILLink(String strVar) {
		// Works line by line in two passes. The first pass wraps URLs, and then mail addresses
		// outside those links, in 【a href=…】…【/a】 markers. The second pass HTML-escapes only the
		// text between markers and turns the markers into real tags.
		BufferedReader br = new BufferedReader(new StringReader(strVar));
		String line;
		String newline;
		StringBuffer result = new StringBuffer();
		StringBuffer wkline = null;
		int int_start = 0;
		int length = 0;
		try {
			while((line = br.readLine()) != null) {
				// 入力にある【】はaタグの目印と区別するため、私用文字に置き換えておく
				line = line.replace('【', '\uE000').replace('】', '\uE001');
				int_start = 0;
				wkline = new StringBuffer();
				length = line.length();
				// a タグがあるか
				newline = changeURLLink(line);
				// URLがaタグと判断された
				if(length != newline.length()) {
					// Text before each link goes through changeMailSend, while the link itself,
					// whose URL may contain @, is copied untouched. The first "【/a】" always
					// belongs to the current link, because the string is cut right after each one.
					int a_look = newline.indexOf("【a href=");
					while(a_look != -1) {
						int_start = 0;
						String newnewline = changeMailSend(newline.substring(int_start, a_look));
						wkline.append(newnewline);

						int_start = a_look;
						// 4 is the length of "【/a】", so the cut includes the closing marker.
						a_look = newline.indexOf("【/a】") + 4;
						newnewline = newline.substring(int_start, a_look);
						wkline.append(newnewline);
						newline = newline.substring(a_look);

						a_look = newline.indexOf("【a href=");
					}
					length = newline.length();
					// The tail after the last link can still hold mail addresses.
					newline = changeMailSend(newline);
					if(length != newline.length()) {
						// Runs only when changeMailSend added a link, which is what the length
						// check detects.
						newline = mailbackslashEscape(newline);
					}					
					wkline.append(newline + CRLF);
				} else {
					length = line.length();
					newline = changeMailSend(line);
					if(length != newline.length()) {
						newline = mailbackslashEscape(newline);
					}
					wkline.append(newline + CRLF);
				}

				newline = wkline.toString();
				// The second pass repeats the marker walk on the combined line.
				int a_look = newline.indexOf("【a href=");
				while(a_look != -1) {
					int_start = 0;
					// Plain text goes through the table mode of encode, so spaces become &nbsp;
					// and line breaks become <BR>.
					String newnewline = encode(newline.substring(int_start, a_look), false);
					result.append(newnewline);

					int_start = a_look;
					a_look = newline.indexOf("【/a】") + 4;
					newnewline = newline.substring(int_start, a_look);
					// Marker brackets become < and >, giving a real anchor tag. The href text
					// itself is not escaped.
					newnewline = newnewline.replaceAll("【", "<");
					newnewline = newnewline.replaceAll("】", ">");
					result.append(newnewline);

					newline = newline.substring(a_look);

					a_look = newline.indexOf("【a href=");
				}
				newline = encode(newline, false);
				// The tail always holds the CRLF added in the first pass. encode turns it into
				// "<BR>\n" and trims the "\n", so each input line ends in "<BR>" followed by CRLF.
				result.append(newline + CRLF);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Puts back the 【】 that were present in the input.
		return result.toString().replace('\uE000', '【').replace('\uE001', '】');
	}	

	
	/**
	 * go_Mail呼び出し内のメールアドレスの\をエスケープする
	 * @param string 内容
	 * @return 変換後文字列
	 */
	private static String mailbackslashEscape(String string) {
		// Doubles backslashes only inside the first go_Mail('…') argument, so the address stays
		// intact as a JavaScript string; changeMailSend's pattern allows backslashes in the local
		// part. Text without a backslash or without that call is returned unchanged.
		int n;
		//まず\があるか確認
		if (string.indexOf("\\") == -1)
			return string;
		
		//go_Mail('があれば、\を処理
		int a_look_start = string.indexOf("go_Mail('");
		if (a_look_start == -1) {
			return string;
		}
		StringBuffer buffer = new StringBuffer();

		// 9 is the length of "go_Mail('", so the copy stops just after the opening quote.
		a_look_start += 9;
		buffer.append(string.substring(0, a_look_start));
		
		//メールアドレスを取得して、\を処理
		int a_look_end = string.indexOf("');\"】");

		// a_look_end is where "');\"】" closes the href, so only the address is scanned.
		String change_str = string.substring(a_look_start, a_look_end);
		n = change_str.length();

		for(int i = 0; i < n; i++) {
			char character = change_str.charAt(i);
			if (character == '\\') {
				buffer.append("\\");
			}
			buffer.append(character);
		}
		
		a_look_start = a_look_end;
		buffer.append(string.substring(a_look_start));

		return buffer.toString();
	}

	/**
	 * Doubles every backslash, e.g. a\b becomes a\\b.
	 */
	public static String backslashEscape(String change_str) {
		int n;

		n = change_str.length();
		StringBuffer buffer = new StringBuffer();

		for(int i = 0; i < n; i++) {
			char character = change_str.charAt(i);
			if (character == '\\') {
				buffer.append("\\");
			}
			buffer.append(character);
		}
		return buffer.toString();
	}
	
	
	/**
	 * URLにaタグを付ける
	 * @param strVar 内容
	 * @return 変換後文字列
	 */
	private static String changeURLLink(String strVar) {
		String url_regex = "s?https?://[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]+";
		Pattern pat = Pattern.compile(url_regex, Pattern.CASE_INSENSITIVE);
		Matcher match = pat.matcher(strVar);
		return match.replaceAll("【a href=\"$0\" target='_blank'】$0【/a】");
	}
	
	/**
	 * メールアドレスにaタグを付ける
	 * @param strVar 内容
	 * @return 変換後文字列
	 */
	private static String changeMailSend(String strVar) {
				
		// Local part of word chars plus . - + = $ % \, then @, then one or more labels each
		// followed by '.', then a final label. The link calls go_Mail with the address.
		Pattern pat = Pattern.compile("[\\w\\.\\-\\+\\=\\$\\%\\\\]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);
		Matcher match = pat.matcher(strVar);
		return match.replaceAll("【a href=\"javascript:go_Mail('$0');\"】$0【/a】");
	}	

	/**
	 * 指定文字列バイト数より少ない文字列を返す
	 * @param string 内容
	 * @param pBytes バイト数
	 * @return 変換後文字列
	 */
	public static String getLeft(String string, int pBytes) {
		// Counts chars below 256 as 1 byte and all others as 2, and keeps chars while the running
		// total is at most pBytes. For example "aあb" with 3 gives "aあ" and with 2 gives "a". The
		// result is trimmed.
		int n = string.length();
		int cnt = 0;

		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < n; i++) {
			char character = string.charAt(i);
			if (character < 256) {
				cnt++;
			} else {
				cnt = cnt + 2;
			}

			if (cnt <= pBytes) {
				buffer.append(character);
			} else {
				break;
			}
		}
		return buffer.toString().trim();
	}	

	/**
	 * 指定文字列バイト数を返す
	 * @param string 内容
	 * @return バイト数
	 */
	public static int getLength (String string) {
		// Same width rule as getLeft, e.g. "aあ" gives 3.
		int n = string.length();
		int cnt = 0;

		for (int i = 0; i < n; i++) {
			char character = string.charAt(i);
			if (character < 256) {
				cnt++;
			} else {
				cnt = cnt + 2;
			}
		}

		return cnt;
	}	
	
	/**
	 * Prints each char with its hex code on its own line to standard output.
	 */
	public static void printCharCode(String s) {
		for ( int i=0; i<s.length(); i++ ) {
			int hex = s.charAt(i);
			System.out.println(s.charAt(i) + " : [" + Integer.toHexString(hex) + "]");
		}
	}	
	
	/**
	 * The millisecond seen by the last generateRandomString call.
	 */
	private static long oldSeed = 0;
	/**
	 * How many calls have run within that same millisecond; it decides how many strings the next
	 * call draws.
	 */
	private static int randomDupliCount = 1;			
/**
 * Draws a random long and writes it in base 36. A draw is kept only when it is longer than length,
 * and then only its last length chars are used, so a leading '-' is always cut off. With length 12
 * only 13-char draws qualify and the inner loop retries the others. length outside 1..12 becomes
 * 12.
 */
public static String generateRandomString(int length) { 
		String genStr = "";
		long seed = System.currentTimeMillis();
		Random random = new SecureRandom();
		// A new millisecond resets the count to 1, so the first call in each millisecond draws one
		// string.
		if(oldSeed != seed) {
			randomDupliCount = 1;
		}
		oldSeed = seed;
		long num;
		if( length < 1 || length > 12) {
			length = 12;
		}
		// The nth call within the same millisecond draws n strings and returns the last one.
		int count = randomDupliCount;
		while(true) {
			genStr = "";
			while(true) {
				num = random.nextLong();
				genStr = Long.toString(num, 36);
				if(genStr.length() > length) {
					// 長ければ末尾の文字列にする
					genStr = genStr.substring(genStr.length() - length);
					break;
				}
				genStr = "";
			}
			
			count--;
			if(count < 1) {
				break;
			}

		}
		
		// Counts this call for the next one in the same millisecond.
		randomDupliCount++;
    
		return new String(genStr);
	}
	
    public static String generateRandomUpperString(int length) {
    	// Only the letters change case; digits stay as they are.
    	String genStr = generateRandomString(length).toUpperCase();
        return new String(genStr);
    }
    
    public static String generateRandomLowerString(int length) {
    	String genStr = generateRandomString(length).toLowerCase();
        return new String(genStr);
    }
    
	
	/**
	 * Initialises cip with key on every call, so the Cipher's own transformation decides the mode
	 * and padding. getBytes uses the platform default charset, the same one deCrypto decodes with.
	 */
	public static byte[] enCrypto(Cipher cip, SecretKeySpec key, String str) throws Exception {
		cip.init(Cipher.ENCRYPT_MODE, key);
		byte[] secret;
		secret = str.getBytes();
		secret = cip.doFinal(secret);
		return secret;
	}

	/**
	 * An exception from init still propagates. A failure in doFinal, such as a wrong key or bad
	 * padding, returns ERR_DeCrypto_Message instead of throwing.
	 */
	public static String deCrypto(Cipher cip, SecretKeySpec key, byte[] secret) throws Exception {
		cip.init(Cipher.DECRYPT_MODE, key);
		String deSecret = "";
		try {
			deSecret = new String(cip.doFinal(secret));
		} catch(Exception e) {
			deSecret = new String(ERR_DeCrypto_Message);
		}
		return deSecret;
	}
	/**
	 * The text deCrypto returns when decryption fails; callers can compare the result against it.
	 */
	public static final String ERR_DeCrypto_Message = "@@Error DeCrypto@@";
	
	/**
	 * byteの配列を16進数値を文字列にする。
	 * @param data	byte列
	 * @return 16進数文字列
	 */
	public static String bytes2HexString(byte[] data) {
		// Two lowercase hex digits per byte, e.g. {0x0A, -1} gives "0aff".
		final StringBuffer buf = new StringBuffer();
		for(int i = 0; i < data.length; i++) {
			buf.append(byte2HexString(data[i]));
		}
		return buf.toString();
	}

	/**
	 * byteを16進数値を文字列にする。
	 * @param data	byte
	 * @return 16進数文字列
	 */
	public static String byte2HexString(byte data) {
		// Adding 0x100 maps a signed byte onto 0..255, e.g. -1 becomes 255 and then "ff"; 10 gives
		// "a", which is padded to "0a".
		int n = data;
		if(n < 0) {
			n = n + 0x100;
		}
		String b = Integer.toHexString(n);
		if(b.length() == 1) {
			b = new StringBuffer("0").append(b).toString();
		}
		return b;
	}
	
	/**
	 * 文字列を16進数値のbyteにする。
	 * @param hex	16進数文字列
	 * @return byte列
	 */
	public static byte[] hexString2bytes(String hex) {
		int leng = hex.length();
		// Rounds half the length up; an empty string gives (-1/2)+1 = 1, so the result is a
		// one-byte array holding 0.
		int size = ((leng - 1) / 2) + 1;
		byte[] bs = new byte[size];
		String str;
		byte b;
		int int16;
		size = 0;
		try {
			for(int i = 0; i < bs.length; i++) {
				b = (byte) 0;
				int16 = 0;
				// The outer catch ends the loop when a pair runs past the end, so the last byte
				// stays 0 for odd-length input.
				str = hex.substring(size, size + 2);
				size = size + 2;
				try {
					int16 = Integer.valueOf(str, 16).intValue();
					// Moves 0x80..0xFF into the signed range, e.g. "ff" gives 255 - 256 = -1. A
					// pair that fails to parse leaves the byte at 0.
					if (int16 > 0x007F) {
						int16 = int16 - 0x100; 
					}
					
					b = (byte) int16;
				} catch(Exception ignore) {
					
				}
				bs[i] = b;
				
			}			
		} catch(Exception ignore) {
			
		}
		return bs;
	}
	
	/**
	 * Cookieの値を取得する
	 * @param request
	 * @param cookieName
	 * @param defaultValue
	 * @return
	 */
	public static String getCookieValue(HttpServletRequest request, String cookieName, String defaultValue) {
		// getCookies may return null, which the array overload turns into defaultValue.
		return getCookieValue(request.getCookies(), cookieName, defaultValue);
	}
	
	/**
	 * Cookieの値を取得する
	 * @param cookies
	 * @param cookieName
	 * @param defaultValue
	 * @return
	 */
	public static String getCookieValue(Cookie[] cookies, String cookieName, String defaultValue) {
		// Returns the value of the first cookie with that name, so duplicates after it are
		// ignored. cookieName must not be null.
		if(cookies != null) {
			for(int i = 0; i < cookies.length; i++) {
				Cookie cookie = cookies[i];
				if(cookieName.equals(cookie.getName())) {
					return (cookie.getValue());
				}
			}
			return defaultValue;
		}
		return defaultValue;
	}	    

	/**
	 * Cookieを取得する
	 * @param request
	 * @param cookieName
	 * @return
	 */
	public static Cookie getCookie(HttpServletRequest request, String cookieName) {
		return getCookie(request.getCookies(), cookieName);
	}
	
	/**
	 * Cookieを取得する
	 * @param cookies
	 * @param cookieName
	 * @return
	 */
	public static Cookie getCookie(Cookie[] cookies, String cookieName) {
		// Returns the first Cookie whose name matches, or null when there are no cookies or no
		// match.
		if(cookies != null) {
			for(int i = 0; i < cookies.length; i++) {
				Cookie cookie = cookies[i];
				if(cookieName.equals(cookie.getName())) {
					return cookie;
				}
			}
			return null;
		}
		return null;
	}	    
	
	/**
	 * モバイル端末かどうかをチェックする
	 * @param request
	 * @return
	 */
	public static boolean isMobile4Agent(HttpServletRequest request) {
		// Case-sensitive substring checks against four user-agent markers; a missing header gives
		// false.
		boolean isMobile = false;
		String userAgent = request.getHeader("User-Agent");
		if(userAgent == null) return isMobile;

		if(userAgent.indexOf("DoCoMo") != -1) {
			isMobile = true;
		} else if(userAgent.indexOf("J-PHONE") != -1) {
			isMobile = true;
		} else if(userAgent.indexOf("UP.Browser") != -1) {
			isMobile = true;
		} else if(userAgent.indexOf("DDIPOCKET") != -1) {
		    isMobile = true;			
		}
		return isMobile;
	}

	/**
	 * モバイル端末かどうかをチェックしその名前を返す
	 * @param request
	 * @return
	 */
	public static String getMobileName4Agent(HttpServletRequest request) {
		// Checks the same four markers as isMobile4Agent but in a different order, so a header
		// holding several markers gets the label of the first one checked here; no match or no
		// header gives "PC".
		String userAgent = request.getHeader("User-Agent");
        String result = new String("PC");
		if(userAgent == null) return result;

		if(userAgent.indexOf("DDIPOCKET") != -1) {
		    result = new String("DDI");
        } else if(userAgent.indexOf("DoCoMo") != -1) {
			result = new String("DOCOMO");
		} else if(userAgent.indexOf("J-PHONE") != -1) {
			result = new String("JSKY");
		} else if(userAgent.indexOf("UP.Browser") != -1) {
			result = new String("AU");			
		}
		return result;
	}
	
	
	/**
	 * 文字列配列を指定の文字で結合する
	 * @param pArray
	 * @param pJoin
	 * @return　結合文字
	 */
	public static String joinStringArray(String[] pArray, String pJoin) {
		StringBuffer sb = new StringBuffer();
		
		// Null or empty gives "". Null elements are written as "null" by StringBuffer, e.g. {"a",
		// null} with "," gives "a,null".
		if(pArray == null || pArray.length == 0) return ""; 
				
		int count = pArray.length;
		sb.append(pArray[0]);
		for(int i = 1; i < count; i++) {
			sb.append(pJoin);
			sb.append(pArray[i]);
		}
		return sb.toString();			 
	}

	/**
	 * 文字列を指定文字で区切りカウントするメソッド
	 * @param pOriginal
	 * @param pCountString
	 * @return 区切られた文字列の数
	 */
	public static int countStringWithString(String pOriginal, String pCountString) {
		// Counts tokens, not separators: ":0:0:" with ":" gives 2, as main prints.
		List list = list4StringWithString(pOriginal, pCountString);
		int count = list.size();
		return count;
	}	

	
	/**
	 * 文字列を指定文字で区切り配列にするメソッド
	 * @param pOriginal
	 * @param pCountString
	 * @return 区切られた文字列の配列(無ければnull)
	 */
	public static String[] array4StringWithString(String pOriginal, String pCountString) {
		List list = list4StringWithString(pOriginal, pCountString);
		// Gives null rather than an empty array when there are no tokens, e.g. for "::".
		if(list.size() == 0) return null;
		return (String[])list.toArray(new String[list.size()]);
	}
	
	/**
	 * 文字列を指定文字で区切りリストにするメソッド
	 * @param pOriginal
	 * @param pCountString
	 * @return 区切られた文字列のリスト
	 */
	public static List list4StringWithString(String pOriginal, String pCountString) {
		List list = new ArrayList();		
		// StringTokenizer treats pCountString as a set of single delimiter chars and skips empty
		// tokens.
		StringTokenizer strToken = new StringTokenizer(pOriginal, pCountString);
		while(strToken.hasMoreTokens()) {
			list.add(strToken.nextToken());
		}
		return list;
	}	

	/** pFromから本日までの経過日数をlongで返す 
	 */
	
	public static long calcDaysToToday(Timestamp pFrom) {
		Date today = new Date();
		long days = calcDays(pFrom.getTime(), today.getTime());
        return days;
	}

	/** 本日からpToまでの経過日数をlongで返す 
	 */
	public static long calcDaysFromToday(Timestamp pTo) {
		Date today = new Date();
		long days = calcDays(today.getTime(), pTo.getTime());
        return days;
	}
	
	/** 指定されたタイムスタンプ間の日数を計算する 
	 * @param pFrom
	 * @param pTo
	 * @return
	 */
	public static long calcDays(Timestamp pFrom, Timestamp pTo) {
		long days = calcDays(pFrom.getTime(), pTo.getTime());
        return days;
	}

	public static long calcDays(long pFrom, long pTo) {
        // Elapsed milliseconds divided by 86,400,000, truncated toward zero: +36 hours gives 1 and
        // -36 hours gives -1. It measures elapsed time, not calendar dates, so 23:00 to 01:00 the
        // next day gives 0.
        long days = (pTo - pFrom) / (24L * 60L * 60L * 1000L);
        return days;
	}
	
	/** Timestampに日付の加減算を行う
	 * 
	 * @param pDays
	 * @return
	 */
	public static Timestamp dateAdd(Timestamp pTimeStamp, long pDays) {
		long t = pTimeStamp.getTime();
		// pDays is long, so the product is computed in long; each day adds exactly 86,400,000 ms,
		// and -7 moves back seven days.
		t = t + (pDays * 24 * 60 * 60 * 1000);
		return new Timestamp(t);
	}
	
	/** Timestampに日付の加減算を行う
	 * 
	 * @param pDays
	 * @return
	 */
	public static Timestamp dateAddNow(long pDays) {
		return dateAdd(new Timestamp(System.currentTimeMillis()),pDays);
	}
	
	/** inFileをoutFileにコピーする 
	 * inFile:必須:コピーもと
	 * outFile:必須:コピー先
	 */
	public static boolean copy(File inFile, File outFile) {
		boolean result = true;
		// Both streams are closed by try-with-resources; opening outFile creates or truncates it.
		// Bytes are copied one at a time with read() and write(int).
		try (FileInputStream in = new FileInputStream(inFile);
			FileOutputStream out = new FileOutputStream(outFile)) {
			
			int buf;
			while((buf = in.read()) != -1) {
				out.write(buf);
			}
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a missing source, gives false after printing the trace.
			result = false;
		}
		return result;
	}
	
	/** srcFileとtoFileをコピーする 
	 * srcFile:必須:コピーもと
	 * toFile:必須:コピー先
	 */
	public static boolean fileCopy(File srcFile, File toFile) {
		return copy(srcFile, toFile);
	}
	
	/** 文字列ファイルをzipするメソッド
	 * srcFile:必須:もとぃファイル
	 * zipFile:必須:zipファイル
	 */
	public static boolean fileToZipFile(File srcFile, File zipFile) {
		boolean result = false;
		// Writes a single-file GZIP stream, not a zip archive; closing the stream writes the gzip
		// trailer.
		try (FileInputStream in = new FileInputStream(srcFile);
			GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(zipFile))) {
			
			int buf;
			while((buf = in.read()) != -1) {
				out.write(buf);
			}
			in.close();
			out.flush();
			out.close();
			// Set only after every byte is copied and both streams are closed, so any earlier
			// exception leaves false.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/** 文字列ファイル群をzipするメソッド
	 * srcFile:必須:もとぃファイル
	 * zipFile:必須:zipファイル
	 */
	public static boolean fileToZipFiles(File[] srcFiles, File zipFile) {
		boolean result = false;
		try {
			// Any exception thrown by createZip gives false after the trace is printed.
			ZipperFiles.createZip(zipFile, srcFiles);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}	
	
	/** zipファイルをもとに戻す 
	 * zipFile:必須:zipファイル
	 * destFile:必須:戻し先
	 */
	public static boolean zipFileToFile(File zipFile, File destFile) {
		boolean result = false;
		// Reverses fileToZipFile by reading the gzip stream back into destFile.
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(zipFile));
			FileOutputStream out = new FileOutputStream(destFile)) {
			
			int buf;
			while((buf = in.read()) != -1) {
				out.write(buf);
			}
			
			in.close();
			
			out.flush();
			out.close();

			result = true;
			
		} catch (Exception e) {
			// Exceptions are dropped without a trace; the caller sees only false.
			;
		}
		return result;
	}
	
	public static String getNameNoExtension(String pFileName) {
		// Cuts at the last dot: "a.tar.gz" gives "a.tar", ".profile" gives "", and a name with no
		// dot is returned as it is.
		int index = pFileName.lastIndexOf('.');
		String result = pFileName;
		if( index != -1) 
			result = pFileName.substring(0, index);
		
		return result;
	}
	
	public static String getExtension(String pFileName) {
		// "a.tar.gz" gives "gz"; a name with no dot, or one ending in ".", gives "".
		int index = pFileName.lastIndexOf('.');
		String result = "";
		if( index != -1) 
			result = pFileName.substring(index + 1, pFileName.length());
		
		return result;
	}
	
	/** 現在の時刻を(yyyyMMddHHmmssS)形式の文字列 　で返します。
	 *
	 */
	public static String TempFileName4NowTimestamp() {
		// A single S prints milliseconds without padding, so 5 ms gives one digit and 123 ms gives
		// three, and the length varies.
		return new SimpleDateFormat("yyyyMMddHHmmssS", Locale.JAPAN).format(new Timestamp(System.currentTimeMillis()));
	}	

	/** 文字列Trueをboolean型に変換します。文字は大小文字区別しません。
	 * 
	 * @param pValue
	 * @return 文字列True:true,以外:false
	 */
	public static boolean parseBoolean(String pValue) {
		// "TRUE" and "True" give true; null and any other text give false.
		boolean result = false;
		try {
			if(pValue != null)
				result = pValue.toLowerCase().equals("true");
		} catch (Exception ignore) {
			;
		}
		return result;
	}
	
	
	/**
	 * Sample runs that print results to standard output.
	 */
	public static void main(String[] args) {
		String str = ":0:0:";
		String gen = ":";
		// Prints 2, because the empty tokens around the colons are skipped.
		int count = countStringWithString(str, gen);
		System.out.println("org=[" + str + "]=" + count);
		
		System.out.println(Utilitys.changeURLLink("URLは(http://www.apple.com/jp/ftp-info/)"));
		System.out.println(Utilitys.changeURLLink("URLは(pseudohttp://foo/(hoge,page)bar.htm )"));
		
		String strDt = "2006/07/29 20:10:00";
		Timestamp tm = TimestampForDateTimeString(strDt);		
		System.out.println("日付=" + DateFormat(tm) + ",時間も=" + DateTimeFormat(tm));
		
		// The date-only pattern ignores the time part, so the date stays the same.
		tm = TimestampForDateTimeString(strDt, "yyyy/MM/dd");		
		System.out.println("時間なし=" + DateFormat(tm));
		
		
		tm = dateAddNow(-7);
		System.out.println("7日前=" + DateFormat(tm));		
		
		System.out.println("現在の時間=" + getNowHHMMSS());			
		System.out.println("現在の時分=" + getNowHHMM());			
		System.out.println("現在の時=" + getNowHour4Int());			
		// 2001 is not a leap year, so this prints 28.
		System.out.println("2001/2の最後の日=" + getLastDay(2001, 2));			
	
		System.out.println("ユニークな文字列=" + generateRandomString(12) + " " + generateRandomString(10));			
		
		// Performs by regex the replacements that escapeFileNGString performs by char;
		// metacharacters are escaped, and "\\\\" as a regex matches one backslash.
		String repVersion = "「\\\\/:*?<>|」";
		System.out.println(repVersion );
		System.out.println(UnicodeTool.toHexString(repVersion));	
		repVersion = repVersion.replaceAll("/", "／");
		repVersion = repVersion.replaceAll(":", "：");
		repVersion = repVersion.replaceAll("\\*", "＊");
		repVersion = repVersion.replaceAll("\"", "”");
		repVersion = repVersion.replaceAll("\\?", "？");
		repVersion = repVersion.replaceAll("<", "＜");
		repVersion = repVersion.replaceAll(">", "＞");
		repVersion = repVersion.replaceAll("\\|", "｜");
		repVersion = repVersion.replaceAll("\\\\", "￥");
		System.out.println(repVersion );
	}
}
