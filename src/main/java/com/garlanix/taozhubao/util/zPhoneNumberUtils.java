/*
 * Validates mainland mobile numbers with a regular expression.
 */
package com.garlanix.taozhubao.util;

/**
 * 手机号码工具
 */
public class zPhoneNumberUtils {

	/** 11位大陆手机号码：1开头，第二位3~9 */
	public static boolean telNumMatch(String str) {
		// matches requires the whole string to fit, so spaces or a "+86" prefix fail.
		return str != null && str.matches("^1[3-9][0-9]{9}$");
	}
}
