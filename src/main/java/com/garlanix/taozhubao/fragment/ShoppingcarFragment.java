/*
 * Shows a cart web page in a WebView inside a pull-to-refresh container, picking the start page
 * from the stored userType and loading it through JSBridge only when a stored "hash" exists. Page
 * progress drives the refresh spinner, whether swiping is enabled, and messages to mHandler, which
 * toggles the activity's menu and cart badge. JSBridge gets the same handler and can post an order
 * number, which registers a one-shot "pay" receiver. Load errors swap the web container for an
 * error panel until a later page finishes cleanly. onKeyDown is not a Fragment callback, so it
 * acts only when the host calls it.
 */
package com.garlanix.taozhubao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.activity.MainActivity;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.event.OnSelectionListener;
import com.garlanix.taozhubao.jsbridge.JSBridge;
import com.garlanix.taozhubao.jsbridge.JSBridgeCallback;
import com.garlanix.taozhubao.jsbridge.JSBridgeHandler;
import com.garlanix.taozhubao.util.ClickUtil;
import com.garlanix.taozhubao.util.zNetUtils;
import com.garlanix.taozhubao.util.zShareFileUtils;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShoppingcarFragment extends Fragment {
	
	/**
	 * Set by onReceivedError and cleared by the reconnect button; onPageFinished hides the error
	 * panel only while this is false, so a failed page that still finishes keeps the panel up.
	 */
	private boolean error = false;
	private JSBridge jsBridge;
	private String orderNo;
	private WebView web;
	private SwipeRefreshLayout carLayout;
	private OnSelectionListener mListener;
	private String userType;
	private TextView tv_count;
	private zShareFileUtils shareUtils;
	private LinearLayout layout_menu;
	private ViewTreeObserver vto;
	private Button bt_reconnect;
	private LinearLayout error_html;
	private long mExitTime = 0L;
	private PayReceiver receiver;
	/**
	 * The no-argument Handler runs messages on the Looper of the thread that built the fragment;
	 * JSBridge receives this handler, so its messages reach the views this way.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MainActivity.MESSAGE_HIDE) {
				layout_menu.setVisibility(View.GONE);
			} else if (msg.what == MainActivity.MESSAGE_SHOW) {
				layout_menu.setVisibility(View.VISIBLE);

			} else if (msg.what == MainActivity.MESSAGE_SHOPPINGCAR) {
				// The badge shows only when the stored count parses above zero, e.g. "3" shows it
				// and "0" hides it.
				String count =  shareUtils.getString("qty_toCart","");
				if (Integer.valueOf(count) > 0) {
					tv_count.setVisibility(View.VISIBLE);
				} else {
					tv_count.setVisibility(View.GONE);
				}

			} else if (msg.what == MainActivity.MESSAGE_ORDERNO) {
				// orderNo is kept for PayReceiver's result URL; a receiver is registered only
				// while none is pending, and PayReceiver clears the field after one broadcast so
				// the next order registers again.
				orderNo = msg.getData().getString("orderNo");
				if (receiver == null) {
					receiver = new PayReceiver();
					IntentFilter filter = new IntentFilter("pay");
					getActivity().registerReceiver(receiver, filter);
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Preferences are opened here, before the view exists, because initData, onKeyDown and the
		// web callbacks all read userType.
		shareUtils = new zShareFileUtils();
		shareUtils.initSharePre(getActivity(), "user",Context.MODE_PRIVATE);
       userType = shareUtils.getString("userType","");
		return inflater.inflate(R.layout.fragment_shoppingcar, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView must run first because JSBridge is built around the web field it assigns.
		initView(view);
		initData();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time if the host lacks OnSelectionListener, since storeIndex
			// handling calls mListener.setSelection.
			mListener = (OnSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implementOnArticleSelectedListener");
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initView(View view) {
		web = (WebView) view.findViewById(R.id.shop_webview);
		carLayout = (SwipeRefreshLayout) view.findViewById(R.id.car_container);
		error_html = (LinearLayout) view.findViewById(R.id.error_html);
		bt_reconnect = (Button) view.findViewById(R.id.bt_reconnect);
		carLayout.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		web.setWebChromeClient(new WebChrome());
		web.setWebViewClient(new MyWebViewClient());
		
		web.setOnLongClickListener(new WebOnLongClickListener());
		carLayout.setOnRefreshListener(new CarOnRefreshListener());
		bt_reconnect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A reconnect is ignored with no network (type 0), a URL that fails checkURL, or a
				// too-fast click; otherwise the same URL is reloaded and error reset so the next
				// finished page can hide the panel.
				if (zNetUtils.getNetWorkType(getActivity()) == 0 || !zNetUtils.checkURL(web.getUrl()) || ClickUtil.isFastClick()) {
					return;
				}
				web.loadUrl(web.getUrl());
				error = false;
				
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These views belong to the activity layout, so they are found only once the activity
		// exists; mHandler and onResume depend on them.
		tv_count = (TextView) getActivity().findViewById(R.id.tv_count);
		layout_menu = (LinearLayout) getActivity().findViewById(R.id.layout_menu);
	}
	
	
	
	
	private void initData() {
		// With no stored hash nothing loads and jsBridge stays null, which also makes
		// onHiddenChanged do nothing.
		if (!shareUtils.getString("hash","").equals("")) {
		jsBridge = new JSBridge(getActivity().getApplicationContext(), web,getActivity(),mHandler);
		jsBridge.init(this,new JSBridgeHandler() {

			@Override
			public void hanlder(JSONObject data,JSBridgeCallback responseCallback) {
				// Every call from the page is answered by sending its own data back to the page's
				// callback.
				JSBridge.callEventCallback(responseCallback, data);
				
			}
			
		});
		if (userType.equals("5")) {
			jsBridge.loadHTML(FinalData.url + "mobile/b2b/onlinePurchase.html");
		} else {
		jsBridge.loadHTML(FinalData.url + "mobile/shoppingCart.gd.html?ids=2");
		}
		}
	}

	/**
	 * Returns true when the key was consumed here and false to let the host handle it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(web==null){
				return false;
			}
			//判断用户类型 B2B用户不能退回首页
			if (userType.equals("5")) {
				// For userType "5", back walks history until the onlinePurchase page; there, or
				// with no history, it returns false.
				if (!web.getUrl().contains("onlinePurchase") && web.canGoBack()) {
					web.goBack();
				return true;
				} else if(web.getUrl().contains("onlinePurchase")) {
					return false;
				}
			} else {
				System.out.println(web.getUrl());
				// Back walks history except on shoppingCart, pay or tradeAlert pages; because this
				// check comes first, a storeIndex page with history goes back instead of switching
				// selection to 0.
				if (!web.getUrl().contains("shoppingCart") && !web.getUrl().contains("pay") && !web.getUrl().contains("tradeAlert") && web.canGoBack()) {
					web.goBack();
					return true;
				}
				if(web.getUrl().contains("storeIndex")){
					mListener.setSelection(0);
					return true;
				}
				if (web.getUrl().contains("shoppingCart")){
					return false;
				}
			}
			
		}
		return false;
	}
	
	@Override
	public void onResume() {
		// Restores the menu when returning to the cart page after it was hidden.
		if (web != null && web.getUrl() !=null && web.getUrl().contains("shoppingCart.gd.html") && layout_menu.getVisibility() == View.GONE) {
			layout_menu.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the fragment becomes visible the start page is reloaded, dropping any page the
		// user had navigated to.
		if (!hidden && jsBridge != null) {
			if (userType.equals("5")) {
				jsBridge.loadHTML(FinalData.url + "mobile/b2b/onlinePurchase.html");
			} else {
			jsBridge.loadHTML(FinalData.url + "mobile/shoppingCart.gd.html?ids=2");
			}
		}
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		if (web != null) {
			web.clearCache(true);
			web.clearHistory();
		}
		super.onDestroy();
	}
	
	private class WebOnLongClickListener  implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so the WebView's own long-press handling
			// never runs.
			return true;
		}
		
	}
	
	private class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			// Result "2" opens the success page and "3" the failure page for orderNo; any other
			// result navigates nowhere, yet the receiver still unregisters below.
			if (result.equals("2")) {
				web.loadUrl(FinalData.url + "mobile/paySucceed.html?orderNo="+orderNo);
			} else if (result.equals("3")) {
				web.loadUrl(FinalData.url + "mobile/payFail.html?orderNo="+orderNo);
			}
			context.unregisterReceiver(this);
			receiver = null;
		}
		
	}
	
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only a load completed with no error since the last reconnect swaps the web container
			// back in.
			if (!error &&error_html.getVisibility() == View.VISIBLE) {
				error_html.setVisibility(View.GONE);
				carLayout.setVisibility(View.VISIBLE);
			}

		}
		
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		      super.onReceivedSslError(view, handler, error);
		    }
		
		@Override
		public void onReceivedError(WebView view, int errorCode,	String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			error_html.setVisibility(View.VISIBLE);
			carLayout.setVisibility(View.GONE);
			error = true;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, so it stays in the history onKeyDown
			// walks.
			web.loadUrl(url);
			return true;
		}

	}
	
	
	/**
	 * 下拉刷新
	 */
	private class CarOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
		
		@Override
		public void onRefresh() {
			// Reloads the current URL; WebChrome turns the spinner off when progress reaches 100.
			web.loadUrl(web.getUrl());
		}
		
	}
	
	private class WebChrome extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 percent the spinner stops and, for users other than "5", the menu shows only
			// on shoppingCart.gd.html, swiping is disabled on productDetails.html or any URL
			// containing "site", and storeIndex.html switches selection to 0.
			if(newProgress == 100){
				carLayout.setRefreshing(false);
				if (!userType.equals("5")) {
							if (web != null && web.getUrl() !=null && web.getUrl().contains("shoppingCart.gd.html")) {
								mHandler.sendEmptyMessage(MainActivity.MESSAGE_SHOW);
							} else {
								mHandler.sendEmptyMessage(MainActivity.MESSAGE_HIDE);
							}
						if (web != null && web.getUrl() !=null && ( web.getUrl().contains("productDetails.html") || web.getUrl().contains("site") )){
							carLayout.setEnabled(false);					
						} else {
							carLayout.setEnabled(true);
						}
					if (web != null && web.getUrl() !=null && web.getUrl().contains("storeIndex.html")) {
						mListener.setSelection(0);
					}
				}
			}else{
				// Any progress below 100 turns the spinner on, so every load shows it, not only
				// pull-to-refresh.
				if(!carLayout.isRefreshing()){
					carLayout.setRefreshing(true);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
		
	}
}
