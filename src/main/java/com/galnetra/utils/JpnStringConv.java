/*
 * Converts Japanese text one char at a time into a new string. Halfwidth and fullwidth katakana go
 * through one shared lookup table, read in either direction, while ASCII forms and kana are
 * shifted by a fixed offset inside a code range. The two-argument katakana methods run the
 * matching ASCII-form pass on the katakana result. Chars outside each method's range are copied,
 * apart from a few punctuation cases in latinZen2Han.
 */
package com.galnetra.utils;

public class JpnStringConv{	
	
	/**
	 * Halfwidth and fullwidth pairs, searched from the top with the first match winning. The
	 * two-char voiced entries must stay ahead of the single ones, or "ｶﾞ" would match "ｶ" and
	 * leave the mark unconverted. The final empty pair is skipped by the length checks.
	 */
	private static final String kanaHanZenTbl[][] =
	{
		{"ｶﾞ","ガ"},{"ｷﾞ","ギ"},{"ｸﾞ","グ"},{"ｹﾞ","ゲ"},{"ｺﾞ","ゴ"},
		{"ｻﾞ","ザ"},{"ｼﾞ","ジ"},{"ｽﾞ","ズ"},{"ｾﾞ","ゼ"},{"ｿﾞ","ゾ"},
		{"ﾀﾞ","ダ"},{"ﾁﾞ","ヂ"},{"ﾂﾞ","ヅ"},{"ﾃﾞ","デ"},{"ﾄﾞ","ド"},
		{"ﾊﾞ","バ"},{"ﾋﾞ","ビ"},{"ﾌﾞ","ブ"},{"ﾍﾞ","ベ"},{"ﾎﾞ","ボ"},
		{"ﾊﾟ","パ"},{"ﾋﾟ","ピ"},{"ﾌﾟ","プ"},{"ﾍﾟ","ペ"},{"ﾎﾟ","ポ"},
		{"ｳﾞ","ヴ"},
		{"ｱ","ア"},{"ｲ","イ"},{"ｳ","ウ"},{"ｴ","エ"},{"ｵ","オ"},
		{"ｶ","カ"},{"ｷ","キ"},{"ｸ","ク"},{"ｹ","ケ"},{"ｺ","コ"},
		{"ｻ","サ"},{"ｼ","シ"},{"ｽ","ス"},{"ｾ","セ"},{"ｿ","ソ"},
		{"ﾀ","タ"},{"ﾁ","チ"},{"ﾂ","ツ"},{"ﾃ","テ"},{"ﾄ","ト"},
		{"ﾅ","ナ"},{"ﾆ","ニ"},{"ﾇ","ヌ"},{"ﾈ","ネ"},{"ﾉ","ノ"},
		{"ﾊ","ハ"},{"ﾋ","ヒ"},{"ﾌ","フ"},{"ﾍ","ヘ"},{"ﾎ","ホ"},
		{"ﾏ","マ"},{"ﾐ","ミ"},{"ﾑ","ム"},{"ﾒ","メ"},{"ﾓ","モ"},
		{"ﾔ","ヤ"},{"ﾕ","ユ"},{"ﾖ","ヨ"},
		{"ﾗ","ラ"},{"ﾘ","リ"},{"ﾙ","ル"},{"ﾚ","レ"},{"ﾛ","ロ"},
		{"ﾜ","ワ"},
		{"ｦ","ヲ"},{"ﾝ","ン"},
		{"ｧ","ァ"},{"ｨ","ィ"},{"ｩ","ゥ"},{"ｪ","ェ"},{"ｫ","ォ"},
		{"ｬ","ャ"},{"ｭ","ュ"},{"ｮ","ョ"},{"ｯ","ッ"},
		{"｡","。"},{"｢","「"},{"｣","」"},{"､","、"},{"･","・"},{"ｰ","ー"},{"[","【"},{"]","】"},{"","",}
	};
	
	/**
	 * 半角カタカナを全角カタカナに変換
	 */
	public static String kataKanaHan2Zen(String text) {

		StringBuffer out = new StringBuffer();
		Character c;
		for (int i = 0; i < text.length(); i++) {
			c = new Character(text.substring(i, i + 1).charAt(0));
			// Only U+FF61 to U+FF9F, the halfwidth katakana block, goes to the table.
			if (c.compareTo(new Character('｡')) >= 0 && c.compareTo(new Character('ﾟ')) <= 0) {
				int j;
				for (j=0; j<kanaHanZenTbl.length; j++) {
					// Matching against the rest of the text lets an entry take a following sound
					// mark: for "ｶﾞｷ" at i=0, "ｶﾞ" matches and "ガ" is appended.
					if (kanaHanZenTbl[j][0].length() > 0 && text.substring(i).startsWith(kanaHanZenTbl[j][0])) {
						out.append(kanaHanZenTbl[j][1]);
						// Steps past the extra chars of the entry; the loop's i++ does the last
						// step.
						i += kanaHanZenTbl[j][0].length() - 1;
						break;
					}
				}
				// No entry matched, so the char is kept.
				if (j >= kanaHanZenTbl.length) {
					out.append(text.substring(i, i + 1));
				}
			} else {
				out.append(text.substring(i, i + 1));
			}
		}
		return out.toString();
	}
	
	/**
	 * 半角カタカナを全角カタカナに変換
	 * @param isWithlatin trueなら半角英数字記号も全角に変換
	 */
	public static String kataKanaHan2Zen(String text, boolean isWithlatin) {
		String result = kataKanaHan2Zen(text);
		if(isWithlatin)result = latinHan2Zen(result);
		return result;
	}
	
	/**
	 * 全角カタカナを半角カタカナに変換
	 */
	public static String kataKanaZen2Han(String text) {

		StringBuffer out = new StringBuffer();
		Character c;
		for (int i = 0; i < text.length(); i++) {
			c = new Character(text.substring(i, i + 1).charAt(0));
			if (c.compareTo(new Character('ァ')) >= 0 && c.compareTo(new Character('ー')) <= 0) {
				int j;
				for (j=0; j<kanaHanZenTbl.length; j++) {
					// Fullwidth entries are single chars, so i needs no extra step, but one may
					// yield two chars, as "ガ" gives "ｶﾞ".
					if (kanaHanZenTbl[j][1].length() > 0 && text.substring(i).startsWith(kanaHanZenTbl[j][1])) {
						out.append(kanaHanZenTbl[j][0]);
						break;
					}
				}
				if (j >= kanaHanZenTbl.length) {
					out.append(text.substring(i, i + 1));
				}
			} else {
				out.append(text.substring(i, i + 1));
			}
		}
		return out.toString();
	}

	/**
	 * 全角カタカナを半角カタカナに変換
	 * @param isWithlatin trueなら全角英数字記号も半角に変換
	 */
	public static String kataKanaZen2Han(String text, boolean isWithlatin) {
		String result = kataKanaZen2Han(text);
		if(isWithlatin)result = latinZen2Han(result);
		return result;
	}
	
	/**
	 * 半角英数字記号を全角英数字記号に変換
	 */
	public static String latinHan2Zen(String text) {
		StringBuffer out = new StringBuffer();
		Character c;
		for (int i = 0; i < text.length(); i++) {
			c = new Character(text.substring(i, i + 1).charAt(0));
			if (c.compareTo(new Character('!')) >= 0 && c.compareTo(new Character('~')) <= 0) {
				// 0xfee0 is the gap from '!' U+0021 to '！' U+FF01, so printable ASCII maps onto
				// the fullwidth forms block; the space is outside the range and stays.
				Character x = new Character((char)(c.charValue() + 0xfee0));
				out.append(x.toString());
			} else {
				out.append(text.substring(i, i + 1));
			}
		}
		return out.toString();
	}
	
	/**
	 * 全角英数字記号を半角英数字記号に変換
	 */
	public static String latinZen2Han(String text) {
		StringBuffer out = new StringBuffer();
		Character c;
		for (int i = 0; i < text.length(); i++) {
			c = new Character(text.substring(i, i + 1).charAt(0));
			if (c.compareTo(new Character('！')) >= 0 && c.compareTo(new Character('～')) <= 0) {
				Character x = new Character((char)(c.charValue() - 0xfee0));
				out.append(x.toString());
			} else {
				String check = c.toString();
				// Outside that block, the ideographic comma, the corner brackets and the
				// ideographic space get halfwidth forms one by one.
				if (check.equals("、") ) {
					out.append(",");
				} else if (check.equals("「") ) {
					out.append("｢");
				} else if (check.equals("」") ) {
					out.append("｣");
				} else if (check.equals("　") ) {
					out.append(" ");
				} else {
					out.append(text.substring(i, i + 1));
				}
			}
		}
		return out.toString();
	}
	
	/**
	 * 全角カタカナを全角ひらがなに変換
	 */
	public static String zenKataKana2Kana(String text) {
		StringBuffer out = new StringBuffer();
		Character c;
		for (int i = 0; i < text.length(); i++) {
			c = new Character(text.substring(i, i + 1).charAt(0));
			if (c.compareTo(new Character('ァ')) >= 0 && c.compareTo(new Character('ン')) <= 0) {
				// 0x60 is the distance between the blocks: 'ア' U+30A2 becomes 'あ' U+3042.
				Character x = new Character((char)(c.charValue() - 0x60));
				out.append(x.toString());
			} else {
				out.append(text.substring(i, i + 1));
			}
		}
		return out.toString();
	}
	
	/**
	 * 全角ひらがなを全角カタカナに変換
	 */
	public static String zenKana2KataKana(String text) {
		StringBuffer out = new StringBuffer();
		Character c;
		for (int i = 0; i < text.length(); i++) {
			c = new Character(text.substring(i, i + 1).charAt(0));
			if (c.compareTo(new Character('ぁ')) >= 0 && c.compareTo(new Character('ん')) <= 0) {
				// Reverse of the 0x60 shift above, for 'ぁ' through 'ん'.
				Character x = new Character((char)(c.charValue() + 0x60));
				out.append(x.toString());
			} else {
				out.append(text.substring(i, i + 1));
			}
		}
		return out.toString();
	}
	
	/**
	 * Demo: converts a mixed sample with the ASCII pass and prints input and output, then both as
	 * UnicodeTool.toHexString renders them.
	 */
	public static void main(String args[]) {
		String test = "＜　＞！・【ア】「ア」？";
		String change = kataKanaZen2Han(test, true);
		System.out.println(test+"->"+change);
		test = UnicodeTool.toHexString(test);
		change =  UnicodeTool.toHexString(change);
		System.out.println(test+"->"+change);
	}
}
