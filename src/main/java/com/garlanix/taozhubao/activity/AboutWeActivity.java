/*
 * Shows the app name and version, clears the image cache, offers an update and dials the support
 * number. onCreate binds the views, then initData writes the version text and calls
 * checkAppVersion. checkAppVersion compares the installed versionCode with the "version" value in
 * the appInfo preferences, stores the result in isNew and shows or hides the new-version badge.
 * onClick then handles each tapped view; the update row reads isNew, and confirming the update
 * dialog starts UpdateService with the "url" stored in the same preferences.
 */
package com.garlanix.taozhubao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.service.UpdateService;
import com.garlanix.taozhubao.ui.view.CallDialog;
import com.garlanix.taozhubao.util.zFileUtils;
import com.garlanix.taozhubao.util.zPathUtil;
import com.garlanix.taozhubao.util.zToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class AboutWeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView houtui;
	private TextView about, clearCache;
	private TextView app_version, check, newversion_tv;
	private RelativeLayout check_ll;
	/**
	 * Written only by checkAppVersion and read when the update row is tapped. It stays false if
	 * the package lookup fails.
	 */
	private boolean isNew = false;
	private TextView tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutwe);
		initView();
		initData();
	}

	private void initView() {
		houtui = (ImageView) findViewById(R.id.houtui);
		app_version = (TextView) findViewById(R.id.app_version);
		check = (TextView) findViewById(R.id.check_tv);
		newversion_tv = (TextView) findViewById(R.id.newversion_tv);
		check_ll = (RelativeLayout) findViewById(R.id.check_ll);
		about = (TextView) findViewById(R.id.about);
		TextView title = (TextView) findViewById(R.id.title);
		clearCache = (TextView) findViewById(R.id.clearcache);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		title.setText(getResources().getString(R.string.about_we));
		houtui.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		check_ll.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
	}

	private void initData() {
		try {
			app_version.setText(getResources().getString(R.string.app_name) + ":"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			// When the server base URL does not contain "shop", it is shown on a second line under
			// the version.
			if(!FinalData.url.contains("shop"))
				app_version.setText(app_version.getText()+"\n"+FinalData.url);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs after initView because it toggles newversion_tv.
		checkAppVersion();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_phone:
			PackageManager pm = getPackageManager();
			// Checks whether CALL_PHONE is granted to this package. If it is not, only a toast is
			// shown and no dialog opens.
			boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CALL_PHONE",
					getPackageName()));

			if (permission) {
				final String phone = tv_phone.getText().toString();
				final CallDialog callDialog = new CallDialog(this);
				callDialog.setTitle(phone);
				callDialog.setOnCancelClickListener(new CallDialog.CancelClickListener() {
	
					@Override
					public void onClick() {
						callDialog.dismiss();
					}
				});
				callDialog.setOnCallClickListener(new CallDialog.CallClickListener() {
	
					@Override
					public void onClick() {
						// ACTION_CALL starts the call directly. The number is whatever text
						// tv_phone currently shows.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						startActivity(intent);
						callDialog.dismiss();
					}
				});
				callDialog.show();
			}else {
				zToast.showShort(AboutWeActivity.this, "拨号权限未打开");
			}
			break;
		case R.id.clearcache:
			clearCache();
			break;
		case R.id.check_ll:
			if (isNew) {
				showNoticeDialog();
			} else {
				zToast.showLong(this, "已经是最新版本");
			}
			break;
		case R.id.houtui:
			finish();
			break;

		default:
			break;
		}
	}

	private void clearCache() {
		File file = new File(zPathUtil.CACHE_IMG);
		// The size is measured before anything is deleted, so the toast reports what was freed;
		// measuring afterwards would report the emptied folder.
		Long file_size = zFileUtils.getFileSize(file);
		String cache_size = zFileUtils.FormatFileSize(file_size);
		zFileUtils.deleteAllFile(zPathUtil.CACHE_IMG);
		// The image loader's own disk cache is also cleared, but the size in the toast covers only
		// the CACHE_IMG folder.
		ImageLoader.getInstance().clearDiskCache();
		zToast.showShort(this, "成功清理缓存 :" + cache_size);
	}

	private void checkAppVersion() {
		try {
			int sy_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// The server's latest version is kept as a string, with "0" as the default, so no
			// update is flagged until one has been stored. Only NameNotFoundException is caught,
			// so a non-numeric value would surface as a NumberFormatException.
			int new_code = Integer.valueOf(appInfoUtils.getString("version", "0"));
			// For example, installed code 12 and stored "13" set isNew and show the badge, while a
			// stored "12" hides it.
			if (new_code > sy_code) {
				isNew = true;
				newversion_tv.setVisibility(View.VISIBLE);
			} else {
				isNew = false;
				newversion_tv.setVisibility(View.GONE);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 启动下载服务
				Intent it = new Intent(AboutWeActivity.this, UpdateService.class);
				// The download URL comes from the appInfo preferences, with an empty string as the
				// default.
				it.putExtra("url", appInfoUtils.getString("url", ""));
				startService(it);
			}
		});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Required by BaseActivity; "red" broadcasts are ignored on this screen.
	 */
	@Override
	public void onUpdate(Intent intent) {
	}
}
