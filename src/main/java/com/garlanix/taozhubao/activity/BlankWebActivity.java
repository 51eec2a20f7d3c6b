/*
 * Shows the single web page given in the "url" intent extra in a WebView under the
 * information-center title, with a back button that closes the screen; updates passed to onUpdate
 * are ignored.
 */
package com.garlanix.taozhubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garlanix.taozhubao.R;

/**
 * 推送消息的网页：显示 "url"，后退即关闭
 */
public class BlankWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		((TextView) findViewById(R.id.title)).setText(R.string.informationCenter);
		findViewById(R.id.houtui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.msgweb);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an outside browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onUpdate(Intent intent) {

	}
}
