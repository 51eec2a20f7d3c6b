/*
 * Once init runs, exposes itself to page script as the "JSBridge" object. callAPI maps a name,
 * through reflection, to the JsInvokeMethod method named JSBAPI_ plus that name, passing a
 * JSONObject when json is not empty. send parses its data and hands it to the JSBridgeHandler
 * together with a callback. Answers go back by loading a javascript: URL that calls the page's
 * JSBridgeCallback with the callback id and the result. Calls from script arrive off the UI
 * thread, so every WebView touch goes through runOnUi.
 */
package com.garlanix.taozhubao.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garlanix.taozhubao.invoke.JsInvokeMethod;
import com.garlanix.taozhubao.util.zLog;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页与APP的桥：网页里的 JSBridge 对象有两个方法
 * callAPI(name, json)：执行 JsInvokeMethod.JSBAPI_name（json为空时调用无参的那个），
 *   json 里带 "callbackId" 时，结果由 JSBridgeCallback(callbackId, result) 回给网页；
 * send(data, callbackId)：把数据交给 JSBridgeHandler，它的回调结果同样交给网页的 JSBridgeCallback。
 */
public class JSBridge extends JSBridgeBase {
	/**
	 * Set in init; send uses it, so init must run before the page calls send.
	 */
	private JSBridgeHandler bridgeHandler;

	public JSBridge(Context context, WebView webView, Activity activity, Handler handler) {
		super(context, webView, activity, handler);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
	public void init(Object owner, JSBridgeHandler handler) {// owner：所在的Activity或Fragment
		this.bridgeHandler = handler;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "JSBridge");
	}

	/** 加载网页，也可以是 "javascript:..." */
	public void loadHTML(final String url) {
		runOnUi(webView, new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void callAPI(final String name, final String json) {
		runOnUi(webView, new Runnable() {
			public void run() {
				try {
					// A new JsInvokeMethod is made for each call, so no state carries over between
					// calls.
					JsInvokeMethod invoke = new JsInvokeMethod(webViewContext, webView, activity, mHandler);
					if (json == null || json.equals("")) {
						// For example, name "share" with empty json looks up JSBAPI_share(); with
						// json it looks up JSBAPI_share(JSONObject).
						Method m = JsInvokeMethod.class.getMethod("JSBAPI_" + name);
						m.invoke(invoke);
					} else {
						Method m = JsInvokeMethod.class.getMethod("JSBAPI_" + name, JSONObject.class);
						m.invoke(invoke, new JSONObject(json));
					}
				} catch (Exception e) {
					// A missing method or bad JSON is only logged; for a failure inside the
					// method, the cause is logged, because invoke wraps it in
					// InvocationTargetException.
					zLog.i("JSBridge", name + ": " + (e.getCause() != null ? e.getCause() : e));
				}
			}
		});
	}

	@JavascriptInterface
	public void send(final String data, final String callbackId) {
		runOnUi(webView, new Runnable() {
			public void run() {
				try {
					// Null or empty data becomes an empty object; JSON that will not parse is
					// logged and the handler is not called.
					JSONObject request = new JSONObject(data == null || data.equals("") ? "{}" : data);
					bridgeHandler.hanlder(request, new JSBridgeCallback() {
						@Override
						public void callBack(JSONObject result) {
							answer(webView, callbackId, result);
						}
					});
				} catch (JSONException e) {
					zLog.i("JSBridge", "send: " + e);
				}
			}
		});
	}

	public static void callEventCallback(JSBridgeCallback callback, JSONObject data) {
		if (callback != null) {
			callback.callBack(data);
		}
	}

	public static JSONObject putKeyValue(JSONObject object, String key, Object value) {
		if (object == null) {
			object = new JSONObject();
		}
		try {
			object.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/** 把结果回给发起请求的网页回调 */
	public static void callAPICallback(WebView webView, JSONObject request, JSONObject result) {
		if (request != null) {
			// Without a callbackId, answer drops the result.
			answer(webView, request.optString("callbackId", ""), result);
		}
	}

	private static void answer(final WebView webView, String callbackId, JSONObject result) {
		if (callbackId == null || callbackId.equals("")) {
			return;
		}
		// quote turns the id into an escaped JS string; for example, id cb1 with result {"ok":1}
		// loads javascript:JSBridgeCallback("cb1",{"ok":1}).
		final String js = "javascript:JSBridgeCallback(" + JSONObject.quote(callbackId) + ","
				+ (result == null ? "{}" : result.toString()) + ")";
		runOnUi(webView, new Runnable() {
			public void run() {
				webView.loadUrl(js);
			}
		});
	}

	private static void runOnUi(WebView webView, Runnable r) {
		// On the main thread the task runs at once; otherwise it is posted to the WebView's queue.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			webView.post(r);
		}
	}
}
