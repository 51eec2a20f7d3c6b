/*
 * Dispatches push SDK broadcasts by their action. For a message, the steps run in order: parse the
 * payload, store it, show the notification, then broadcast "red". A failure at any step lands in
 * the catch and skips the later steps, so the red dot is only lit after the message is stored.
 */
package com.garlanix.taozhubao.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlanix.taozhubao.Manifest;
import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.db.DBPushMsg;
import com.garlanix.taozhubao.entity.PushMsgEntity;
import com.garlanix.taozhubao.util.zLog;
import com.garlanix.taozhubao.util.zShareFileUtils;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送接收：clientid 存入 "client" 并发 "reconnect" 广播；
 * 下线通知（"out": true）转为 "out" 广播（title、content），由各页面弹出下线对话框；
 * 其它消息存入数据库（当前登录的 userId），通知栏提示（id 2），并发 "red" 广播点亮小红点
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_CLIENT_ID.equals(intent.getAction())) {
			zShareFileUtils clientUtils = new zShareFileUtils();
			clientUtils.initSharePre(context, "client", Context.MODE_PRIVATE);
			clientUtils.setString("clientId", intent.getStringExtra("clientid"));
			context.sendBroadcast(new Intent("reconnect"));
		} else if (PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
			try {
				// A missing or malformed payload throws here and is only logged, so nothing is
				// stored or broadcast.
				JSONObject json = new JSONObject(intent.getStringExtra("payload"));
				if (json.optBoolean("out")) {
					Intent out = new Intent("out");
					out.putExtra("title", json.optString("title"));
					out.putExtra("content", json.optString("content"));
					// Only receivers that hold this app permission get the broadcast.
					context.sendBroadcast(out, Manifest.permission.taozhubao);
					return;
				}
				zShareFileUtils userUtils = new zShareFileUtils();
				userUtils.initSharePre(context, "user", Context.MODE_PRIVATE);
				// The payload's own "time" is used when present; otherwise the current time is
				// formatted as yyyy-MM-dd HH:mm.
				String time = json.optString("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				PushMsgEntity msg = new PushMsgEntity(json.optInt("type"), json.optString("title"), json.optString("content"),
						json.optString("url"), time, 0, userUtils.getString("userId", ""));
				DBPushMsg dbmsg = new DBPushMsg(context);
				dbmsg.insert(msg);
				dbmsg.closeDB();
				notify(context, msg);
				Intent red = new Intent("red");
				red.putExtra("red", true);
				context.sendBroadcast(red, Manifest.permission.taozhubao);
			} catch (Exception e) {
				zLog.i("push", "bad payload: " + e);
			}
		}
	}

	/**
	 * Builds an auto-cancelling notification whose tap opens the app's launch activity. Reusing id
	 * 2 replaces the previous push notification instead of adding another, and FLAG_UPDATE_CURRENT
	 * refreshes the shared pending intent.
	 */
	private void notify(Context context, PushMsgEntity msg) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(msg.getTitle()).setContentText(msg.getContent())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
		nm.notify(2, builder.build());
	}
}
