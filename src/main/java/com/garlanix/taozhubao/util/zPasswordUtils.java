/*
 * Checks a password: 6 to 18 characters, starting with a letter or digit and followed only by
 * letters, digits or underscores; "abc_12" passes and "_abc12" fails.
 */
package com.garlanix.taozhubao.util;

public class zPasswordUtils {

	public static boolean passwordMatch(String str) {
		String regex = "^[0-9a-zA-Z][0-9a-zA-Z_]+$";
		if (str.length() < 6 || str.length() >18){
			return false;
		}
		if (str.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}
}
