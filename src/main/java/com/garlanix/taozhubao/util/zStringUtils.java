package com.garlanix.taozhubao.util;

/**
 * 字符串工具
 */
public class zStringUtils {
	/** null、空串或只有空白时为真 */
	public static boolean isEmpty(String s) {
		// trim drops leading and trailing whitespace, so "   " counts as empty.
		return s == null || s.trim().length() == 0;
	}
}
