/*
 * onStartCommand shows a 0% ongoing notification and starts a worker thread that runs download.
 * The worker streams the file and posts progress, completion and failure back through mHandler, so
 * notify, install and stopSelf always run on the main thread. manager is assigned before the
 * thread starts, so the posted runnables can rely on it.
 */
package com.garlanix.taozhubao.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.util.zPathUtil;
import com.garlanix.taozhubao.util.zToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：把 "url" 指向的安装包下载到 zPathUtil.DOWNLOAD，通知栏显示进度，下载完成后打开安装界面
 */
public class UpdateService extends Service {
	private static final int NOTIFY_ID = 1;
	private NotificationManager manager;
	/**
	 * Bound to the main looper, so code posted from the download thread runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("url");
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notify("0%", 0);
		new Thread() {
			public void run() {
				download(url);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void download(String url) {
		String name = Uri.parse(String.valueOf(url)).getLastPathSegment();
		// The file is named after the url's last path segment, and "taozhubao.apk" is used when
		// the url has none.
		final File file = new File(zPathUtil.DOWNLOAD, name == null ? "taozhubao.apk" : name);
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength is -1 when the server sends no length; percent then stays 0 until
			// the download completes.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int last = 0, len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				done += len;
				final int percent = total > 0 ? (int) (done * 100 / total) : 0;
				// Posts an update only when the whole percentage rises, so at most 100 updates are
				// posted however many 8 KB reads occur.
				if (percent > last) {
					last = percent;
					mHandler.post(new Runnable() {
						public void run() {
							UpdateService.this.notify(percent + "%", percent);
						}
					});
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			// On completion the progress notification is removed, the installer is opened and the
			// service stops.
			mHandler.post(new Runnable() {
				public void run() {
					manager.cancel(NOTIFY_ID);
					install(file);
					stopSelf();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download deletes the partial file, so it is never handed to the installer.
			file.delete();
			mHandler.post(new Runnable() {
				public void run() {
					manager.cancel(NOTIFY_ID);
					zToast.showShort(UpdateService.this, "下载失败");
					stopSelf();
				}
			});
		}
	}

	/** 通知栏显示下载进度 */
	private void notify(String text, int percent) {
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
				.setContentText(text).setProgress(100, percent, false).setOngoing(true);
		manager.notify(NOTIFY_ID, builder.build());
	}

	/** 打开安装界面 */
	private void install(File file) {
		// ACTION_VIEW with the package-archive MIME type opens the system installer;
		// FLAG_ACTIVITY_NEW_TASK is required because the activity starts from a Service context.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
