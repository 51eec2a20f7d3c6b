/*
 * Connectivity helpers over ConnectivityManager and URLUtil.
 */
package com.garlanix.taozhubao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

/**
 * 网络工具
 */
public class zNetUtils {
	/** 当前网络类型：0 无网络，否则为 ConnectivityManager 的类型加1 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Adding 1 keeps every real type apart from 0, e.g. TYPE_MOBILE (0) becomes 1 and
		// TYPE_WIFI (1) becomes 2.
		return info.getType() + 1;
	}

	/** 是否为可加载的 http(s) 地址 */
	public static boolean checkURL(String url) {
		return url != null && URLUtil.isNetworkUrl(url);
	}
}
