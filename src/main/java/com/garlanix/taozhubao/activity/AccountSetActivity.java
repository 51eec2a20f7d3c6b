/*
 * Account settings menu. Three rows open WebActivity with a page under the server base URL, and
 * another opens AboutWeActivity. Logout clears the session through BaseActivity.clearData and
 * returns to the login screen. The stored user type and merchant type decide which rows are
 * visible, and the stored server version decides whether the new-version badge is shown.
 */
package com.garlanix.taozhubao.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.crop.FinalData;

public class AccountSetActivity extends BaseActivity implements View.OnClickListener {
	private TextView title, quit;
	private LinearLayout userInfo, userSafety, qrCode, about_we;
	private ImageView houtui;
	private String userType;
	private TextView tv_qc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_set);
		// Read before initView, which hides the user-info row for type "5"; onClick also appends
		// this value to the safety page URL.
		userType = userUtils.getString("userType", "");
		initView();
	}

	private void initView() {
		userInfo = (LinearLayout) findViewById(R.id.userIntro);
		userSafety = (LinearLayout) findViewById(R.id.userSafety);
		qrCode = (LinearLayout) findViewById(R.id.qrcode);
		quit = (TextView) findViewById(R.id.tuichu);
		houtui = (ImageView) findViewById(R.id.houtui);
		about_we = (LinearLayout) findViewById(R.id.about_we);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.dealzhanghu));
		TextView newversion_tv = (TextView) findViewById(R.id.newversion_tv);

		// 判断商家类型，类型为0时隐藏二维码
		String businessmanType = userUtils.getString("businessmanType", "");
		// A merchant type of "0" hides the QR-code row; any other value, including the empty
		// default, shows it.
		if (businessmanType != null && businessmanType.equals("0")) {
			qrCode.setVisibility(View.GONE);
		} else {
			qrCode.setVisibility(View.VISIBLE);
		}

		try {
			int sy_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// Uses the same comparison as AboutWeActivity but only toggles the badge. For example,
			// installed code 12 and stored "13" show it.
			int new_code = Integer.valueOf(appInfoUtils.getString("version", "0"));
			if (new_code > sy_code) {
				newversion_tv.setVisibility(View.VISIBLE);
			} else {
				newversion_tv.setVisibility(View.GONE);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		userInfo.setOnClickListener(this);
		userSafety.setOnClickListener(this);
		qrCode.setOnClickListener(this);
		quit.setOnClickListener(this);
		houtui.setOnClickListener(this);
		about_we.setOnClickListener(this);
		if (userType.equals("5")) {
			userInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// One Intent is reused, and each case sets its own target class.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.userIntro: // 用户信息
			intent.setClass(this, WebActivity.class);
			String url = FinalData.url + "mobile/userIntro.html";
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.userSafety: // 用户安全
			intent.setClass(this, WebActivity.class);
			// For example, user type "2" gives base URL + "mobile/userSafety.html?type=2".
			url = FinalData.url + "mobile/userSafety.html?type=" + userType;
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.qrcode: // 二维码
			intent.setClass(this, WebActivity.class);
			url = FinalData.url + "mobile/qrCode.html";
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.about_we:
			Intent i = new Intent(AccountSetActivity.this, AboutWeActivity.class);
			startActivity(i);
			break;

		case R.id.tuichu: // 退出
			// clearData reads the hash and userId before wiping the user preferences. jumpToLogin
			// then clears the task, and finish ends this screen.
			clearData();
			jumpToLogin(this);
			finish();
			break;
		case R.id.houtui:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onUpdate(Intent intent) {
	}
}
