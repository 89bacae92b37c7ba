/*
 * Encodes text lines as ISO-2022-JP MIME encoded-words with base64. mimeenc gets a line's JIS
 * bytes and closes a trailing two-byte run with ESC(B. It copies each ASCII run as is and
 * base64-encodes each run from ESC$B through the next ESC( shift, wrapped in
 * =?ISO-2022-JP?B?...?=. appendSpc separates neighbouring pieces with spaces, and checkLength
 * splits words over 75 chars.
 */
package com.galnetra.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MimeEnc {
	static final String base64="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static final String mimehead="=?ISO-2022-JP?B?";
	static final byte[] SI={0x1b,0x24,0x42};	// Shift in ESC$B
	static final byte[] SO={0x1b,0x28,0x42};	// Shift out ESC(B
	static final byte[] SO2={0x1b,0x28};

	public MimeEnc() {}

	public MimeEnc(String infile,String outfile) {
		String line;
		try (BufferedReader br = new BufferedReader(new FileReader(infile));
			BufferedWriter bw = new BufferedWriter(new FileWriter(outfile))) {
			while ((line=br.readLine()) != null) {
				bw.write(mimeenc(line));
				bw.newLine();
			}
			bw.close();
			br.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}	

	public String mimeenc(String line) {
		StringBuffer sbuf = new StringBuffer(100);
		byte[] jis=null;

		try {
			jis = line.getBytes("JIS");
		}catch(UnsupportedEncodingException e) {}

		// An ESC$B after the last ESC( leaves the line in two-byte mode.
		if (lastIndexOf(jis,SI)>lastIndexOf(jis,SO2)) {
			// SOを付加
			int i,j;
			byte[] jis2=new byte[jis.length+3];
			for (i=0;i<jis.length;i++) jis2[i]=jis[i];
			for (j=0;j<SO.length;j++) jis2[i++]=SO[j];
			jis=jis2;
		}

		// True when the bytes end in two ESC( shifts back to back.
		if (jis.length>=6 && lastIndexOf(jis,SO2)==jis.length-3 &&
			matchBytes(jis,jis.length-6,SO2)==SO2.length) {
			// 文末の \0x1b\0x28B\0x1b\0x28B を削除
			byte[] jis2=new byte[jis.length-3];
			for (int i=0;i<jis2.length;i++) jis2[i]=jis[i];
			jis=jis2;
		}

		boolean last=false;
		int start,stop=0;
		while(true) {
			// No shift-in is left: the rest is ASCII and is copied before the loop ends.
			if ((start=indexOf(jis,stop,SI))<0) {
				last=true;
				start=jis.length; // 末尾処理
			}
			appendSpc(sbuf,jis,stop);
			append(sbuf,jis,stop,start);
			if (last) break;
			// stop ends just past the closing three-byte shift; with none found it runs three past
			// the end, and encode64 fills those bytes from SO.
			if ((stop=indexOf(jis,start+3,SO2))<0) stop=jis.length+3;
			else stop=stop+3;
			String out64=encode64(jis,start,stop);
			appendSpc(sbuf,jis,start);
			sbuf.append(checkLength(mimehead+out64+"?="));
		}
		return sbuf.toString();
	}

	private String checkLength(String mimei) {
	/*
         *	The fields above are placed between "=?" and "?=",
         *	and separated by "?".  As a whole, it must be no more
         *	than 75 characters long, so it is a limit of the encoded
         *	words that appear within these fields.  If it is longer than
         *	75 characters, make it into two or more encoded words.
         */
		if (mimei.length()>75) {
			// 前半は ESC(B で閉じ、後半は ESC$B から始まる encoded word にする
			String mime1 = mimei.substring(0,68)+"GyhC?= ";
			String mime2 = "=?ISO-2022-JP?B?GyRC"+mimei.substring(68);
			return mime1+checkLength(mime2);
		}
		else return mimei;
	}

	private String encode64(byte[] jis, int start, int stop) {
		int ilen=stop-start;
		// Rounds up to a multiple of 3; spare slots stay 0 and encode as zero bits.
		int[] cs=new int[(ilen+2)/3 *3];
		int j=start;
		for (int i=0;i<ilen;i++) {
			try { cs[i]=jis[j++]&0xff;}
			catch (IndexOutOfBoundsException e) {
				// j was already incremented, so the first index past the end maps to SO[0].
				cs[i]=SO[j-jis.length-1];	// \ESC(Bの1バイトずつ
			}
		}

		char[] c4=new char[4];
		StringBuffer sbuf=new StringBuffer(100);
		for (int i=0;i<ilen;i+=3) {
			c4[0]=base64.charAt(cs[i]>>2);
			c4[1]=base64.charAt((cs[i]<<4 | cs[i+1]>>4) & 0x3f);
			c4[2]=base64.charAt((cs[i+1]<<2 | cs[i+2]>>6) & 0x3f);
			c4[3]=base64.charAt(cs[i+2] & 0x3f);
			// Padding for a short last group: ilen 4 ends "==", ilen 5 ends "=".
			if (ilen<=i+2) {
				if (ilen<i+2) c4[2]='=';
				c4[3]='=';
			}
			sbuf.append(c4);
		}
		return sbuf.toString();
	}

	private int indexOf(byte[] src, int start, byte[] match) {
		/* 一致したindexあるいは-1を返す */
		int imax=src.length-match.length;
		for (int i=start; i<=imax; i++) {
			if (matchBytes(src,i,match)==match.length) return i;
		}
		return -1;	
	}

	private int lastIndexOf(byte[] src, byte[] match) {
		/* 一致したindexあるいは-1を返す */
		int imax=src.length-match.length;
		for (int i=imax; i>=0; i--) {
			if (matchBytes(src,i,match)==match.length) return i;
		}
		return -1;	
	}

	private int matchBytes(byte[] src, int start, byte[] match) {
		/* 先頭から一致したbyte数を返す(srcの末尾を越えた場合はその数-1) */
		int i=0,j=start;
		try {
			// The i-1 on overrun keeps a match cut off by the end of src below match.length.
			for (;i<match.length && src[j++]==match[i];i++);
			return i;
		}
		catch (IndexOutOfBoundsException e) {
			return i-1;
		}
	}

	private void append(StringBuffer sb, byte[] bs, int start, int stop) {
		for (int i=start;i<stop;i++) sb.append((char) (bs[i]&0xff));
	}

	/**
	 * A space goes between two pieces when the bytes on both sides are above 0x20 (or the right
	 * one is ESC); at either end of the array the index throws and none is added.
	 */
	private void appendSpc(StringBuffer sbuf, byte[] jis, int start) {
		try {
			int c1=jis[start-1]&0xff,c2=jis[start]&0xff;
			if (c1>0x20 && (c2>0x20 || c2==0x1b)) sbuf.append(" ");
		} catch (IndexOutOfBoundsException e) {}
	}

	public static void debug(String str) {
		System.out.println(str);
	}

	public static void debug(byte[] word) {
		int ci;
		for (int i=0;i<word.length;i++) {
			// Bit 8 forces three hex digits so substring(1) keeps two: 0x1b gives "11b", printed
			// as "1b".
			ci=(word[i]&0xff)|0x100;
			System.out.print(" "+Integer.toString(ci,16).substring(1));
		}
		System.out.println("");
	}

	public static void main(String args[]) {
		if (args.length!=2) {
			System.out.println("Usage: java MimeEnc inputfile outputfile");
		}
		else new MimeEnc(args[0],args[1]);
	}
}
