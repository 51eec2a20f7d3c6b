/*
 * Keeps the most recently shown Toast in a static field so that hideToast can cancel it. Every
 * toast is built on the application context, so it does not hold an Activity. The replace
 * overloads call hideToast before showing.
 */
package com.garlanix.taozhubao.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具：同一时间只显示一个提示
 */
public class zToast {
	/**
	 * Holds only the latest toast; each show overwrites it.
	 */
	private static Toast toast;

	public static void showShort(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	/** replace为真时先收起正在显示的提示 */
	public static void showShort(Context context, String msg, boolean replace) {
		if (replace) {
			hideToast();
		}
		showShort(context, msg);
	}

	public static void showLong(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	/** replace为真时先收起正在显示的提示 */
	public static void showLong(Context context, String msg, boolean replace) {
		if (replace) {
			hideToast();
		}
		showLong(context, msg);
	}

	public static void hideToast() {
		if (toast != null) {
			toast.cancel();
			// Cleared so that a second hideToast call does nothing.
			toast = null;
		}
	}

	private static void show(Context context, String msg, int duration) {
		toast = Toast.makeText(context.getApplicationContext(), msg, duration);
		toast.show();
	}
}
