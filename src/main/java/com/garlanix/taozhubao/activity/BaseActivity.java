/*
 * Base for the app's screens. onCreate opens four preference files, registers receivers for
 * connectivity, "red" and "out" broadcasts, and enables StrictMode logging. A "red" broadcast is
 * passed to each subclass's onUpdate. An "out" broadcast posts a message to the handler, which
 * shows a modal dialog offering to exit or log in again. Both choices first run clearData, which
 * ends the server session on a background thread, unbinds the push alias and wipes the user
 * preferences. onDestroy unregisters the three receivers, so subclasses must call through to super
 * in onCreate and onDestroy.
 */
package com.garlanix.taozhubao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;

import com.igexin.sdk.PushManager;
import com.garlanix.taozhubao.Manifest;
import com.garlanix.taozhubao.app.InitApplication;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.net.HHttp;
import com.garlanix.taozhubao.receiver.ConnectionChangeReceiver;
import com.garlanix.taozhubao.util.zLog;
import com.garlanix.taozhubao.util.zShareFileUtils;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Wrappers over the "user", "set", "appInfo" and "client" preference files. They are null
	 * until super.onCreate runs.
	 */
	protected zShareFileUtils userUtils, setUtils, appInfoUtils, clientUtils;
	private ConnectionChangeReceiver connectionReceiver;// 网络状态监听器
	private DbUpdateReceiver dbUpdateReceiver;
	private LogoutReceiver logoutReceiver;
	/**
	 * Always true here, so StrictMode is enabled whenever the SDK check passes.
	 */
	private boolean DEVELOPER_MODE = true;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Created once per activity and never reset, so later "out" broadcasts do not stack more
		// dialogs.
		private Dialog dialog;

		@Override
		public void handleMessage(Message msg) {
			// LogoutReceiver sends a new Message, whose what is 0 by default, so it reaches this
			// case.
			switch (msg.what) {
			case 0:

				if (dialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
					// The dialog cannot be dismissed without choosing exit or re-login.
					builder.setCancelable(false);
					builder.setTitle(msg.getData().getString("title"));
					builder.setMessage(msg.getData().getString("content"));
					builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearData();
							InitApplication.getInstance().finishActivity();
							dialog.cancel();
						}
					});
					builder.setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearData();
							dialog.cancel();
							jumpToLogin(BaseActivity.this);
						}
					});
					dialog = builder.create();
					dialog.show();
				}
				break;
			}
		};
	};

	/**
	 * 跳到登录界面
	 */
	public void jumpToLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TASK with NEW_TASK removes the existing activities, so back cannot return to
		// logged-in screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化数据
		userUtils = new zShareFileUtils();
		setUtils = new zShareFileUtils();
		appInfoUtils = new zShareFileUtils();
		clientUtils = new zShareFileUtils();

		userUtils.initSharePre(this, "user", Context.MODE_PRIVATE);
		appInfoUtils.initSharePre(this, "appInfo", Context.MODE_PRIVATE);
		setUtils.initSharePre(this, "set", Context.MODE_PRIVATE);
		clientUtils.initSharePre(this, "client", Context.MODE_PRIVATE);
		// 注册网络状态监听
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		connectionReceiver = new ConnectionChangeReceiver();
		registerReceiver(connectionReceiver, intentFilter);

		// 注册数据库更新监听
		IntentFilter dbfilter = new IntentFilter("red");
		dbUpdateReceiver = new DbUpdateReceiver();
		// Only senders holding this permission can deliver "red" and "out" to these receivers.
		registerReceiver(dbUpdateReceiver, dbfilter, Manifest.permission.taozhubao, null);
		
		//注册登出监听
		logoutReceiver = new LogoutReceiver();
		IntentFilter filter = new IntentFilter("out");
		registerReceiver(logoutReceiver, filter, Manifest.permission.taozhubao, null);

		// StrictMode是一个开发者工具，可以检测出程序中潜在的问题。
		if (Build.VERSION.SDK_INT > 9 && DEVELOPER_MODE) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
					.detectNetwork().penaltyLog().build());
		}
	}
	
	/**
	 * 清除数据
	 */
	protected void clearData() {
		// 调用退出的接口
		final String hash = userUtils.getString("hash", "");
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					HHttp http = new HHttp();
					String logoutUlr = FinalData.url + "user/deleteSysSession/" + hash;
					String s = http.doGet(logoutUlr);
					zLog.i("Logout", s);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		NotificationManager nou = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification posted with id 2.
		nou.cancel(2);
		// For example, userId "ab-cd" gives alias "ab_cd".
		String alias = userUtils.getString("userId", "").replaceAll("-", "_");
		// The push alias is the stored userId with "-" as "_", as the login screens bind it. The
		// unbind result is only logged.
		boolean bd = PushManager.getInstance().unBindAlias(this, alias);
		zLog.i("login", "bind result===" + bd);
		// Runs last, after the hash and userId have been read.
		userUtils.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered only if onCreate got as far as creating it.
		if (connectionReceiver != null)
			unregisterReceiver(connectionReceiver);
		if (logoutReceiver != null)
			unregisterReceiver(logoutReceiver);
		if (dbUpdateReceiver != null)
			unregisterReceiver(dbUpdateReceiver);
	}

	// 数据更新接口方法，通过发广播实现数据库更改的通知
	public abstract void onUpdate(Intent intent);

	// 内部类：数据库更新监听接收器
	private class DbUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each "red" broadcast is forwarded to the subclass.
			BaseActivity.this.onUpdate(intent);
		}
	}

	// 内部类：登出监听接收器
	private class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//接收登出广播
		
			Message m = new Message();
			Bundle data = new Bundle();
			// The "out" broadcast must carry "title" and "content" extras, which become the
			// dialog's title and message.
			data.putString("title", intent.getExtras().getString("title"));
			data.putString("content", intent.getExtras().getString("content"));
			m.setData(data);
			// The handler was created on the main thread, so the dialog is built there rather than
			// in the receiver.
			handler.sendMessage(m);
		}
	}
}
