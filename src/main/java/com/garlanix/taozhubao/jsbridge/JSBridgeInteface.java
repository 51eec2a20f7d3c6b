/*
 * Page hooks with the same signatures as WebViewClient's callbacks, so a bridge can react to page
 * start and finish and decide on URL loads.
 */
package com.garlanix.taozhubao.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;

/*
 * APP与JS交互接口
 */
public interface JSBridgeInteface {
	abstract void onPageStarted(WebView view, String url, Bitmap favicon);
	abstract void onPageFinished(WebView view, String url);
	abstract boolean shouldOverrideUrlLoading(WebView view, String url);
}
