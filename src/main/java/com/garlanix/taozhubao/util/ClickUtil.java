/*
 * Throttles clicks app-wide: isFastClick returns true within 800 ms of the last accepted click.
 */
package com.garlanix.taozhubao.util;

public class ClickUtil {
	private static long lastClickTime;

	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 800) {
			return true;
		}
		// Only accepted clicks update this timestamp, so taps at 0, 500 and 900 ms return false,
		// true, false.
		lastClickTime = time;
		return false;

	}

}
