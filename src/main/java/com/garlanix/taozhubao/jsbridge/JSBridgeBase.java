/*
 * Holds the context, WebView, Activity and Handler that JavaScript bridge subclasses share. The
 * three constructors fill progressively more of these protected fields, and any field a
 * constructor omits stays null, so activity and mHandler may be null.
 */
package com.garlanix.taozhubao.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

public class JSBridgeBase {
	protected Context webViewContext;
	protected WebView webView;
	protected Handler mHandler;
	protected Activity activity;
	public JSBridgeBase(Context context,WebView webView) {
		this.webViewContext=context;
		this.webView=webView;
	}
	public JSBridgeBase(Context context,WebView webView,Activity activity) {
		this.webViewContext=context;
		this.webView=webView;
		this.activity=activity;
	}
	public JSBridgeBase(Context context,WebView webView,Activity activity,Handler handler) {
		this.webViewContext=context;
		this.webView=webView;
		this.activity=activity;
		this.mHandler=handler;
	}
}
