/*
 * Defines storage paths, computed once at class load from the external storage directory. Each
 * path ends in a slash, so a file name can be appended directly.
 */
package com.garlanix.taozhubao.util;

import android.os.Environment;

/**
 * APP路径。根目录为外部存储下的 taozhubao/，其下有缓存目录 cache/（图片缓存 cache/images/）、
 * 下载目录 download/ 和日志目录 log/；拍照使用系统相册目录 DCIM/Camera/
 */

public class zPathUtil {

	public final static String ROOT = Environment.getExternalStorageDirectory().getPath() + "/taozhubao/";
	public static final String CAMERA = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
	public static final String CACHE = ROOT + "cache/";
	public static final String DOWNLOAD = ROOT + "download/";
	public static final String CACHE_IMG = CACHE + "images/";
	/**
	 * Unlike the other paths, this one is not final and can be reassigned.
	 */
	public static String APP_LOG_PATH = ROOT + "log/";

}
