/*
 * Checks for a newer app version. checkUpdate fetches appUpdate from FinalData.url on a new thread
 * and stores the whole JSON reply in the "appInfo" preferences. Then, on the main thread, it
 * compares the stored version with the installed versionCode. If the stored one is newer, it shows
 * a dialog whose confirm button starts UpdateService with the stored url.
 */
package com.garlanix.taozhubao.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.net.HHttp;
import com.garlanix.taozhubao.service.UpdateService;
import com.garlanix.taozhubao.util.zLog;
import com.garlanix.taozhubao.util.zShareFileUtils;

import org.json.JSONObject;

/**
 * 版本更新：向服务器取最新版本，存入 "appInfo"（version、url），有新版本时提示更新
 */
public class UpdateManager {
	private Context mContext;
	private zShareFileUtils appInfoUtils = new zShareFileUtils();
	/**
	 * Bound to the main looper so the dialog is built on the UI thread even though the check runs
	 * elsewhere.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
		appInfoUtils.initSharePre(context, "appInfo", Context.MODE_PRIVATE);
	}

	/** 后台取版本信息，有新版本时在界面上弹出更新对话框 */
	public void checkUpdate() {
		new Thread() {
			public void run() {
				try {
					String result = new HHttp().doGet(FinalData.url + "utils/appUpdate?name=apk");
					zLog.i("update", result);
					// Stored before the comparison, so isUpdate reads the values just fetched; a
					// reply that is not JSON ends in the catch and nothing is shown.
					appInfoUtils.put(new JSONObject(result));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (isUpdate()) {
								showNoticeDialog();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 存的 version 大于已安装的 versionCode 时为真 */
	private boolean isUpdate() {
		try {
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// For example, a stored "12" against an installed 11 gives true; a missing version
			// reads as 0 and is never newer, and text that is not a number is caught and gives
			// false.
			return Integer.valueOf(appInfoUtils.getString("version", "0")) > versionCode;
		} catch (PackageManager.NameNotFoundException | NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showNoticeDialog() {
		// The reply can arrive after the screen has closed, when showing a dialog would fail, so
		// it is skipped.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 启动下载服务
				Intent it = new Intent(mContext, UpdateService.class);
				// The url is empty when the reply had none.
				it.putExtra("url", appInfoUtils.getString("url", ""));
				mContext.startService(it);
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, null);
		builder.create().show();
	}
}
