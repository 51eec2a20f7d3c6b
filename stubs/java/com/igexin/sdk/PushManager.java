/*
 * Stand-in for the push service's client library (com.igexin.sdk), which is not served.
 * initialize gives this device a client id (made once, kept in the stand-in's own preferences) and
 * hands it to the app by an explicit broadcast to the app's push receiver, as soon as the device is
 * online. A push message reaches the app as the same kind of broadcast:
 *   component  <package>/com.garlanix.taozhubao.receiver.PushReceiver
 *   action     ACTION_CLIENT_ID with the String extra "clientid", or
 *   action     ACTION_MESSAGE with the String extra "payload", a JSON object
 *              {"type": int, "title": "...", "content": "...", "url": "http...", "time": "optional"}
 *              (a logout notice: {"out": true, "title": "...", "content": "..."})
 * Aliases are only recorded; every call answers true.
 */
package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
	public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
	public static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";
	public static final String RECEIVER = "com.garlanix.taozhubao.receiver.PushReceiver";
	private static PushManager instance;
	private final Set<String> aliases = new HashSet<String>();
	private BroadcastReceiver waiting;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		final Context app = context.getApplicationContext();
		if (online(app)) {
			sendClientId(app);
		} else if (waiting == null) {
			// 无网络时等网络恢复再注册
			waiting = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					if (online(app)) {
						app.unregisterReceiver(this);
						waiting = null;
						sendClientId(app);
					}
				}
			};
			app.registerReceiver(waiting, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public synchronized boolean bindAlias(Context context, String alias) {
		aliases.add(alias);
		return true;
	}

	public synchronized boolean unBindAlias(Context context, String alias) {
		aliases.remove(alias);
		return true;
	}

	private static boolean online(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static void sendClientId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
		String cid = sp.getString("cid", "");
		if (cid.equals("")) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("cid", cid).commit();
		}
		Intent intent = new Intent(ACTION_CLIENT_ID);
		intent.setClassName(context.getPackageName(), RECEIVER);
		intent.putExtra("clientid", cid);
		context.sendBroadcast(intent);
	}
}
