/*
 * Packs files into a zip archive. createZip opens the target file and pairs each file with its own
 * name, then hands both lists to createZip4File. createZip4File streams each file's bytes into an
 * entry named by the matching list position. Entries follow array order, and the inner method
 * finishes the archive but leaves its stream open for the caller.
 */
package com.galnetra.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 複数ファイルのzip圧縮
 */
public class ZipperFiles {

	/**
	 * files をそれぞれのファイル名でzipファイル zip に圧縮する。
	 */
	public static void createZip(File zip, File[] files) throws IOException {
		List names = new ArrayList(files.length);
		List list = new ArrayList(files.length);
		for (int i = 0; i < files.length; i++) {
			names.add(files[i].getName());
			list.add(files[i]);
		}
		OutputStream out = new FileOutputStream(zip);
		try {
			createZip4File(out, names, list);
		} finally {
			out.close();
		}
	}

	/**
	 * out にzipを書き出す。i 番目のエントリは names(i) の名前で files(i) の内容を持つ。
	 * out は閉じない。
	 */
	public static void createZip4File(OutputStream out, List names, List files) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(out);
		byte[] buf = new byte[8192];
		for (int i = 0; i < files.size(); i++) {
			// Two files with the same name make putNextEntry throw a ZipException for the
			// duplicate entry.
			zos.putNextEntry(new ZipEntry((String) names.get(i)));
			FileInputStream in = new FileInputStream((File) files.get(i));
			try {
				int len;
				// Copying in 8192-byte chunks keeps memory use fixed whatever the file size; read
				// returns -1 at end of file.
				while ((len = in.read(buf)) > 0) {
					zos.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			zos.closeEntry();
		}
		// finish writes the zip's central directory, which readers need to list the entries, but
		// it does not close out.
		zos.finish();
	}
}
