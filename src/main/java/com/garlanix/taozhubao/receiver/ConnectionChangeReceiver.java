/*
 * Reacts to connectivity-change broadcasts: when a network is connected it sends "reconnect", and
 * when none is connected it shows a short disconnection toast.
 */
package com.garlanix.taozhubao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlanix.taozhubao.util.zNetUtils;
import com.garlanix.taozhubao.util.zToast;

/**
 * 网络状态监听：网络恢复时发 "reconnect" 广播（Welcome 据此继续），断开时提示用户
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 注册时收到的当前状态不算变化
		if (isInitialStickyBroadcast()) {
			return;
		}
		// getNetWorkType returns 0 only when no network is connected.
		if (zNetUtils.getNetWorkType(context) != 0) {
			context.sendBroadcast(new Intent("reconnect"));
		} else {
			zToast.showShort(context, "网络连接已断开，请检查网络设置");
		}
	}
}
