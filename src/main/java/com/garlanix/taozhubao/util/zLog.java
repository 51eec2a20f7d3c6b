/*
 * Wraps Log.i so that nothing is logged unless BuildConfig.DEBUG; a null message prints as "null".
 */
package com.garlanix.taozhubao.util;

import android.util.Log;

import com.garlanix.taozhubao.BuildConfig;

/**
 * 日志工具，只在调试版输出
 */
public class zLog {
	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
