/*
 * Shows a web page in a WebView and links it to native code through JSBridge, whose messages reach
 * mHandler to pick a photo, share, wait for a payment result, or log out. A picked photo comes
 * back through onActivityResult, is size-checked, and is uploaded on a worker thread. The worker
 * stores the response in result and signals uHandler, which calls the page's fileUpload function
 * with the response JSON and the data string saved earlier. The error flag and the error_html
 * overlay swap with the swipe layout on load failure and reconnect. The swipe spinner follows page
 * load progress.
 */
package com.garlanix.taozhubao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.app.InitApplication;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.entity.ResponseResult;
import com.garlanix.taozhubao.jsbridge.JSBridge;
import com.garlanix.taozhubao.jsbridge.JSBridgeCallback;
import com.garlanix.taozhubao.jsbridge.JSBridgeHandler;
import com.garlanix.taozhubao.util.ClickUtil;
import com.garlanix.taozhubao.util.zNetUtils;
import com.garlanix.taozhubao.util.zShare;
import com.garlanix.taozhubao.util.zToast;
import com.garlanix.taozhubao.util.zUploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class WebActivity extends BaseActivity {
	private WebView web;
	private SwipeRefreshLayout swipeLayout;
	private LinearLayout error_html;
	private Button bt_reconnect;
	/**
	 * Share fields start as empty strings and are overwritten from the MESSAGE_SHAREINFO bundle
	 * just before showShare reads them.
	 */
	private String shopImg = "", title = "", shopDesc = "", url = "";
	private ProgressDialog progress;
	/**
	 * Set by the upload message and later appended unquoted as the second argument of fileUpload,
	 * so it must already be a valid JavaScript expression.
	 */
	private String data;
	private File file;
	/**
	 * Set true by onReceivedError and cleared only in reload, so onPageFinished keeps the error
	 * overlay up until a reconnect actually issues a load.
	 */
	private boolean error = false;
	private JSBridge jsBridge;
	// 立即支付
	private String orderNo;
	/**
	 * Non-null exactly while a "pay" receiver is registered; the receiver nulls it after its one
	 * broadcast so a later order can register again.
	 */
	private PayReceiver receiver;
	// 上传图片
	public final static int MESSAGE_UPLOADIMG = 7;
	public final static int MESSAGE_OUT = 8;
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Opens PhotoActivity with request code 1; onActivityResult does not check the request
			// code, so any OK result carrying "path" is treated as a photo.
			if (msg.what == MESSAGE_UPLOADIMG) {
				if (msg.getData() != null) {
					data = msg.getData().getString("data");
				}
				Intent intent = new Intent(WebActivity.this, PhotoActivity.class);
				startActivityForResult(intent, 1);
			} else if (msg.what == MainActivity.MESSAGE_SHAREINFO) {
				shopImg = msg.getData().getString("shopImg");
				shopDesc = msg.getData().getString("shopDesc");
				title = msg.getData().getString("title");
				url = msg.getData().getString("url");
				showShare();
			} else if (msg.what == MainActivity.MESSAGE_ORDERNO) {
				orderNo = msg.getData().getString("orderNo");
				// Registers at most one receiver, but orderNo is still overwritten, so the payment
				// page loaded later uses the latest order number.
				if (receiver == null) {
					receiver = new PayReceiver();
					IntentFilter payFilter = new IntentFilter("pay");
					registerReceiver(receiver, payFilter);
				}
			} else if (msg.what == MESSAGE_OUT) {
				clearData();
				jumpToLogin(WebActivity.this);
			}
		}
	};
	private String quotedJson;
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web); 
		initView();
		// Requires an extras bundle holding "url"; without extras getExtras() returns null and the
		// activity fails here.
		String url = getIntent().getExtras().getString("url");
		jsBridge = new JSBridge(getApplicationContext(), web, this, mHandler);
		// This handler sends each bridge call's data straight back to the page's callback
		// unchanged.
		jsBridge.init(this, new JSBridgeHandler() {
			@Override
			public void hanlder(JSONObject data, JSBridgeCallback responseCallback) {
				JSBridge.callEventCallback(responseCallback, data);
			}
		});
		jsBridge.loadHTML(url);
	}


    private void initView() {
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		web = (WebView) findViewById(R.id.webview);
		error_html = (LinearLayout) findViewById(R.id.error_html);
		ImageView houtui = (ImageView) ((RelativeLayout) findViewById(R.id.head)).findViewById(R.id.houtui);
		houtui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_reconnect = (Button) findViewById(R.id.bt_reconnect);
		swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);
		// 绑定监听器
		web.setWebChromeClient(new WebChrome());
		web.setWebViewClient(new MyWebViewClient());
		web.setOnKeyListener(new WebOnKeyListener());
		web.setOnLongClickListener(new WebOnLongClickListener());
		swipeLayout.setOnRefreshListener(new SwipeOnRefreshListener());
		bt_reconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
    }

    
    
    
	private class MyWebViewClient extends WebViewClient {

		/**
		 * 网页加载完成后调用
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Restores the page only if no error occurred during this load and the overlay is
			// currently shown.
			if (!error && error_html.getVisibility() == View.VISIBLE) {
				error_html.setVisibility(View.GONE);
				swipeLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 网页加载开始时调用
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 显示处理证书错误
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		/**
		 * 网页加载错误时调用
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			error_html.setVisibility(View.VISIBLE);
			swipeLayout.setVisibility(View.GONE);
			error = true;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView instead of being handed to another app.
			web.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	
	private void reload() {
		// Reloads only when getNetWorkType is not 0, the current URL passes checkURL, and
		// ClickUtil does not report a fast repeat click; otherwise the error state stays as it is.
		if (zNetUtils.getNetWorkType(WebActivity.this) != 0) {
			if (zNetUtils.checkURL(web.getUrl()) && !ClickUtil.isFastClick()) {
				web.loadUrl(web.getUrl());
				error = false;
			}
		}
	}

	/**
	 * 进度条
	 */
	private class WebChrome extends WebChromeClient {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			AlertDialog.Builder b2 = new AlertDialog.Builder(WebActivity.this).setTitle("温馨提示").
					setMessage(message)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});

			b2.setCancelable(false);
			b2.create();
			b2.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// At 100 the spinner stops. Pull-to-refresh is disabled on URLs containing "site",
			// "userIntro" or "salesReturn". Reaching a URL with "storeIndex" closes this activity
			// with result code -2.
			if (newProgress == 100) {
				swipeLayout.setRefreshing(false);
				if (web != null && web.getUrl() != null && (web.getUrl().contains("site") || web.getUrl().contains("userIntro")
						|| web.getUrl().contains("salesReturn"))) {
					swipeLayout.setEnabled(false);
				} else {
					swipeLayout.setEnabled(true);
				}
				if (web != null && web.getUrl() != null && web.getUrl().contains("storeIndex")) {
					WebActivity.this.setResult(-2);
					WebActivity.this.finish();
				}
			} else {
				// Any progress below 100, e.g. 40, shows the spinner, which starts only if it is
				// not already running.
				if (!swipeLayout.isRefreshing()) {
					swipeLayout.setRefreshing(true);
				}
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	private class SwipeOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {

			web.loadUrl(web.getUrl());
		}
	}

	private void showShare() {
		zShare.showShare(WebActivity.this, title, url, shopDesc, shopImg);
	}

	private class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			// "2" loads the success page and "3" the failure page, both with the stored orderNo.
			// Any other value only unregisters. A missing "result" extra would make result null
			// here.
			if (result.equals("2")) {
				web.loadUrl(FinalData.url + "mobile/paySucceed.html?orderNo=" + orderNo);
			} else if (result.equals("3")) {
				web.loadUrl(
						FinalData.url + "mobile/payFail.html?orderNo=" + orderNo);
			}
			// One-shot receiver: unregistering and nulling the field lets the next MESSAGE_ORDERNO
			// register a fresh one.
			context.unregisterReceiver(this);
			receiver = null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result, such as the user backing out of PhotoActivity, does nothing. An OK
		// result must carry a non-null "path", and an empty path is ignored.
		if (resultCode == RESULT_OK) {
			String path = data.getStringExtra("path");
			if (!path.equals("")) {
				file = new File(path);
				if (file == null) {
					zToast.showLong(WebActivity.this, "图片解析失败，请选择另一张图片");
					return;
				} else {
					try (FileInputStream fis = new FileInputStream(file)) {
						// available() serves as the file size. The limit is 300 * 1024 = 307200
						// bytes, so a 400 KB image gets the too-large toast. A zero-length file is
						// skipped without a message.
						if (fis.available() > 300 * 1024) {
							zToast.showLong(WebActivity.this, "图片过大");
						} else if (fis.available() > 0) {
							uploadImg();
						} else {
							return;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Written by the upload thread and read by uHandler after that thread's message arrives.
	 */
	private ResponseResult result;
	@SuppressLint("HandlerLeak")
	Handler uHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {

			// A null exception means the upload succeeded. IOException is reported as a network
			// problem and any other exception as a generic failure.
			if (result.getE() == null) {
				// quote turns the response into an escaped JavaScript string literal, e.g. {"a":1}
				// becomes "{\"a\":1}", so it can be embedded in the javascript: URL.
				quotedJson = JSONObject.quote(result.getJson());
				jsBridge.loadHTML("javascript:fileUpload(" + quotedJson + "," + data + ")");
				zToast.showLong(WebActivity.this, "上传成功");
			} else if (result.getE() instanceof IOException) {
				zToast.showLong(WebActivity.this, "当前网络不给力,请稍候重试");
			} else {
				zToast.showLong(WebActivity.this, "上传失败");
			}
			file = null;
		}
	};

	private void uploadImg() {
		progress = ProgressDialog.show(WebActivity.this, "", "图片上传中...");
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		// If uploadFile throws, no message is sent, so uHandler never runs and file is not
		// cleared; the finally block still dismisses the dialog.
		new Thread() {
			public void run() {
				try {
					result = zUploadUtil.uploadFile(file, FinalData.url + "utils/uploadfile");
					uHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progress.dismiss();
				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		// The pay receiver is registered lazily, so it is unregistered only if a payment is still
		// pending.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (myDialog != null) {
			myDialog.dismiss();
		}
		if (web != null) {
			web.clearCache(true);
			web.clearHistory();
		}
		if (file != null) {
			file = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while uploading only hides the dialog and shows a cancel toast; the upload
			// thread keeps running and uHandler still fires when it finishes.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				zToast.showLong(WebActivity.this, "取消上传");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private ProgressDialog myDialog;

	private class WebOnKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Back on the WebView skips page history and closes the activity through
			// InitApplication. Returning true consumes the key so onKeyDown never sees it.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				if (myDialog != null)
					myDialog.dismiss();
				InitApplication.getInstance().finishActivity(WebActivity.this);
				return true;
			}
			return false;
		}

	}

	private class WebOnLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Consuming every long press suppresses the WebView's default text-selection and
			// context menu.
			return true;
		}

	}


	@Override
	public void onUpdate(Intent intent) {

	}
}
