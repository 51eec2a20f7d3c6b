/*
 * Static helpers that compute recursive folder size, format byte counts as readable strings, and
 * empty a folder's contents.
 */
package com.garlanix.taozhubao.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具：文件夹大小、大小格式化、清空文件夹
 */
public class zFileUtils {

	/** 文件的大小；文件夹为其中所有文件之和；不存在为0 */
	public static Long getFileSize(File file) {
		long size = 0;
		// listFiles is null for plain files and missing paths, and that is what ends the
		// recursion.
		File[] files = file.listFiles();
		if (files == null) {
			return file.isFile() ? file.length() : 0L;
		}
		for (File f : files) {
			size += getFileSize(f);
		}
		return size;
	}

	/** 字节数转为 B、KB、MB、GB */
	public static String FormatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1048576) {
			// Each tier divides by its unit, e.g. 1536 gives "1.50KB", while 1023 stays "1023B".
			return df.format(fileS / 1024.0) + "KB";
		} else if (fileS < 1073741824) {
			return df.format(fileS / 1048576.0) + "MB";
		}
		return df.format(fileS / 1073741824.0) + "GB";
	}

	/** 删除文件夹里的所有文件和子文件夹，文件夹本身保留 */
	public static void deleteAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children are removed first because File.delete fails on a non-empty directory.
				deleteAllFile(f.getPath());
			}
			f.delete();
		}
	}
}
