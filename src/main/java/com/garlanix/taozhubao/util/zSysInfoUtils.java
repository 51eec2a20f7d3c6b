/*
 * Returns a device identifier string, preferring the SIM serial and falling back to ANDROID_ID.
 */
package com.garlanix.taozhubao.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class zSysInfoUtils {
	/**
	 * SIM卡序列号；读不到（无卡、无权限）时用设备的 ANDROID_ID
	 */
	public static String readTelephoneSerialNum(Context context) {
		String serial = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A failure such as a missing phone-state permission is only logged, and the
			// ANDROID_ID fallback below is used.
			serial = tm.getSimSerialNumber();
		} catch (Exception e) {
			zLog.i("zSysInfoUtils", "sim serial: " + e);
		}
		if (serial == null || serial.isEmpty()) {
			serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null; the result is "" only when both sources give nothing.
		return serial == null ? "" : serial;
	}
}
