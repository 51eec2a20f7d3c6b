/*
 * Started service that creates the app's working directories on the main thread and then stops
 * itself at once, without waiting for any later work.
 */
package com.garlanix.taozhubao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garlanix.taozhubao.util.zPathUtil;

import java.io.File;

/**
 * 启动时建好应用的目录（图片缓存、下载、日志、相册），然后结束自己
 */
public class InitialDataService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String[] dirs = { zPathUtil.CACHE_IMG, zPathUtil.DOWNLOAD, zPathUtil.APP_LOG_PATH, zPathUtil.CAMERA };
		for (String dir : dirs) {
			// mkdirs also creates missing parents; its result is ignored, so an already existing
			// directory is not treated as an error.
			new File(dir).mkdirs();
		}
		stopSelf(startId);
		// START_NOT_STICKY: if the process is killed, the system does not restart the service.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
