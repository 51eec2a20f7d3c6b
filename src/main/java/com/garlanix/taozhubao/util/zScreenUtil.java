/*
 * Reads the current display size in pixels from the context's resources; width and height follow
 * the current orientation.
 */
package com.garlanix.taozhubao.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class zScreenUtil {
	/** 返回 {宽, 高}，单位像素 */
	public static int[] getScreenDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
