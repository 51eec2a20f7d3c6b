/*
 * Shop home screen: a WebView shows the shop's store page, driven through a JSBridge and a
 * Handler. The Handler acts on MainActivity message codes to hide or show the header and the
 * host's bottom menu, open the share dialog, update the cart badge, or wait for a payment result
 * on a "pay" broadcast. WebViewClient callbacks turn the share button and pull-to-refresh on and
 * off and swap in an error panel; the error flag is shared with the reconnect button. The host
 * activity must implement OnSelectionListener and contain tv_count and layout_menu, which are
 * looked up in onActivityCreated. The store page URL is always FinalData.url plus the shopID saved
 * in preferences.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.activity.MainActivity;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.event.OnSelectionListener;
import com.garlanix.taozhubao.jsbridge.JSBridge;
import com.garlanix.taozhubao.jsbridge.JSBridgeCallback;
import com.garlanix.taozhubao.jsbridge.JSBridgeHandler;
import com.garlanix.taozhubao.ui.view.PopWinShare;
import com.garlanix.taozhubao.util.ClickUtil;
import com.garlanix.taozhubao.util.zNetUtils;
import com.garlanix.taozhubao.util.zShare;

import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint("NewApi")
public class ShophomeFragment extends BaseFragment implements View.OnClickListener {
    private String shopType;//商铺类型
    private String orderNo;//订单号
    /**
     * Non-null only while a payment result is pending; it is created on MESSAGE_ORDERNO and
     * cleared by the receiver after its first broadcast.
     */
    private PayReceiver receiver;

    private WebView web;
    private JSBridge jsBridge;
    private OnSelectionListener mListener;
    private SwipeRefreshLayout homeLayout;
    private RelativeLayout homeHeading;
    private EditText search;
    private View view;
    private TextView tv_count;//商品数量
    private LinearLayout layout_menu;//底部导航栏
    private LinearLayout error_html;
    private ImageButton iv_share;//分享按钮

    /**
     * Filled from a MESSAGE_SHAREINFO bundle right before showShare passes them on to zShare.
     */
    private String shopImg = "";
    private String title = "";
    private String shopDesc = "";
    private String url = "";
    private boolean isHome = false;
    PopWinShare popWinShare = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shopType = userUtils.getString("shopType", "");
        view = inflater.inflate(R.layout.fragment_shophome, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView has to run first, because initData hands the WebView to JSBridge.
        initView(view);//初始化界面
        initData();//初始化数据
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a ClassCastException when the host activity does not implement
            // OnSelectionListener.
            mListener = (OnSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implementOnArticleSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These views sit in the activity's layout, not this fragment's, so they are looked up
        // once the activity exists; the Handler uses them later.
        tv_count = (TextView) getActivity().findViewById(R.id.tv_count);
        layout_menu = (LinearLayout) getActivity().findViewById(R.id.layout_menu);
    }

    /**
     * 初始化界面
     *
     * @param view
     */
    private void initView(View view) {
        homeHeading = (RelativeLayout) view.findViewById(R.id.homeHeading);//头标题
        web = (WebView) view.findViewById(R.id.home_webview);//商铺网页
        homeLayout = (SwipeRefreshLayout) view.findViewById(R.id.home_container);//刷新标签
        ImageView iv_classify = (ImageView) homeHeading.findViewById(R.id.iv_classify);//分类按钮
        iv_share = (ImageButton) homeHeading.findViewById(R.id.iv_share);//分享按钮
        search = (EditText) homeHeading.findViewById(R.id.top_search);//搜寻框
        error_html = (LinearLayout) view.findViewById(R.id.error_html);
        Button bt_reconnect = (Button) view.findViewById(R.id.bt_reconnect);//重新连接

        iv_classify.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        web.setWebChromeClient(new WebChrome());
        web.setWebViewClient(new MyWebViewClient());
        // Returning true consumes long presses, so the WebView's own long-press behaviour never
        // runs.
        web.setOnLongClickListener(new WebOnLongClickListener());
        web.setOnKeyListener(new WebOnKeyListener());
        web.setOnTouchListener(new WebOnTouchListener());
        homeLayout.setOnRefreshListener(new HomeOnRefreshListener());
        search.setOnFocusChangeListener(new FocusChangeListener());

        bt_reconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconnect does nothing when the network type is 0, when the current URL fails
                // checkURL, or on a fast repeat click.
                if (zNetUtils.getNetWorkType(getActivity()) == 0) return;
                if (!zNetUtils.checkURL(web.getUrl())) return;
                if (ClickUtil.isFastClick()) {
                    return;
                }
                web.loadUrl(web.getUrl());
                // Clearing the flag lets onPageFinished hide the error panel once the reload
                // succeeds.
                error = false;
            }
        });

        // setColorScheme is the deprecated form that the SuppressWarnings on onCreateView refers
        // to.
        homeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The bridge receives mHandler, the Handler whose messages drive the header, share, cart
        // and payment steps below.
        jsBridge = new JSBridge(getActivity().getApplicationContext(), web, getActivity(), mHandler);
        jsBridge.init(this, new JSBridgeHandler() {
            @Override
            public void hanlder(JSONObject data, JSBridgeCallback responseCallback) {
                // Every bridge call is answered by returning the received JSON unchanged through
                // its callback.
                JSBridge.callEventCallback(responseCallback, data);
            }
        });

        // Example: a saved shopID of "12" loads FinalData.url +
        // "mobile/storeIndex.html?shopID=12"; with no saved shopID the parameter is left empty.
        jsBridge.loadHTML(FinalData.url + "mobile/storeIndex.html?" + "shopID=" + userUtils.getString("shopID", ""));
    }

    /**
     * 共享
     */
    private void showShare() {
        // Drops repeated share requests that arrive in quick succession.
        if (ClickUtil.isFastClick()) {
            return;
        }
        zShare.showShare(getActivity(), title, url, shopDesc, shopImg);
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Entering any page other than the store index hides both bars; MESSAGE_SHOW brings
            // them back when the store index finishes loading.
            if (msg.what == MainActivity.MESSAGE_HIDE) {
                homeHeading.setVisibility(View.GONE);//首页头标隐藏
                layout_menu.setVisibility(View.GONE);//底部导航栏隐藏
            } else if (msg.what == MainActivity.MESSAGE_SHOW) {
                homeHeading.setVisibility(View.VISIBLE);
                layout_menu.setVisibility(View.VISIBLE);
            } else if (msg.what == MainActivity.MESSAGE_SHAREINFO) {
                // Stores the share details carried in the bundle and opens the share dialog at
                // once.
                shopImg = msg.getData().getString("shopImg");
                shopDesc = msg.getData().getString("shopDesc");
                title = msg.getData().getString("title");
                url = msg.getData().getString("url");
                showShare();
            } else if (msg.what == MainActivity.MESSAGE_SHOPPINGCAR) {
                // The badge depends on the stored cart count: "3" shows it, "0" hides it.
                String count = userUtils.getString("qty_toCart", "");//商品数量
                if (Integer.valueOf(count) > 0) {
                    tv_count.setVisibility(View.VISIBLE);
                } else {
                    tv_count.setVisibility(View.GONE);
                }
            } else if (msg.what == MainActivity.MESSAGE_ORDERNO) {
                orderNo = msg.getData().getString("orderNo");
                // The receiver is registered only once; a second order message before the result
                // just replaces orderNo.
                if (receiver == null) {
                    receiver = new PayReceiver();
                    IntentFilter filter = new IntentFilter("pay");
                    getActivity().registerReceiver(receiver, filter);
                }
            }
        }
    };

    private class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result "2" loads the success page and "3" the failure page, both for the saved
            // orderNo; any other result loads nothing, but the receiver still unregisters.
            String result = intent.getStringExtra("result");
            if (result.equals("2")) {//支付成功
                web.loadUrl(FinalData.url + "mobile/paySucceed.html?orderNo=" + orderNo);
            } else if (result.equals("3")) {//支付失败
                web.loadUrl(FinalData.url + "mobile/payFail.html?orderNo=" + orderNo);
            }
            // The receiver unregisters itself and clears the field, so the next MESSAGE_ORDERNO
            // registers a new one and onDestroy does not unregister it twice.
            context.unregisterReceiver(this);
            receiver = null;
        }
    }

    /**
     * Returns false on the store index so the back press is left to the caller. From a page whose
     * URL contains "pay" or "tradeAlert" it jumps back to the store index instead of walking the
     * history; on other pages it goes back one step.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (null != web) && (null != web.getUrl())) {

            if (web.getUrl().contains("mobile/storeIndex.html")) {
                return false;
            }

            if (web.getUrl().contains("pay") || web.getUrl().contains("tradeAlert")) {
                web.loadUrl(FinalData.url + "mobile/storeIndex.html?" + "shopID=" + userUtils.getString("shopID", ""));
            } else {
                web.goBack();
            }

            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the WebView's pause and resume in step with the fragment.
        web.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        web.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Each time the fragment is shown again, the WebView returns to the store index,
            // whatever page was open before.
            jsBridge.loadHTML(FinalData.url + "mobile/storeIndex.html?" + "shopID=" + userUtils.getString("shopID", ""));
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters a receiver that is still waiting for a payment result.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (web != null) {
            web.clearCache(true);
            web.clearHistory();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_classify:// 分类按钮
                web.loadUrl(FinalData.url + "mobile/classify.html?" + "shopID=" + userUtils.getString("shopID", ""));
                break;
            case R.id.iv_share:// 共享按钮
                String businessmanType = userUtils.getString("businessmanType", "");
                // Sharing runs for any businessmanType except "0", including the empty default; it
                // calls the page's fenxiang function through a javascript: URL.
                if (businessmanType == null || !businessmanType.equals("0")) {
                    jsBridge.loadHTML("javascript:fenxiang()");
                }
                break;
            default:
                break;
        }
    }

    private class WebOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets every touch reach the WebView.
            return false;
        }
    }

    private class WebOnLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    private class WebOnKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // A back press is consumed here only on key-down and only when the WebView has
            // history. Otherwise false is returned and the press goes to the activity.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (web.canGoBack()) {
                            onKeyDown(keyCode, event);
                            return true;
                        }
                    default:
                        break;
                }
            }
            return false;
        }
    }

    private class HomeOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Reloads the current page; WebChrome stops the spinner once progress reaches 100.
            web.loadUrl(web.getUrl());
        }
    }

    private class WebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The spinner stays on while progress is below 100 and is switched on only if it is
            // not already running.
            if (newProgress == 100) {
                homeLayout.setRefreshing(false);
            } else {
                if (!homeLayout.isRefreshing()) {
                    homeLayout.setRefreshing(true);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Sharing is switched off while a page loads and back on in onPageFinished, so it
            // never reads a half-loaded page.
            iv_share.setEnabled(false);
            // The store-index check here and in onPageFinished is what keeps the header and menu
            // visible only on the store page.
            if (!url.contains("storeIndex")) {
                mHandler.sendEmptyMessage(MainActivity.MESSAGE_HIDE);
            }

            // Pull-to-refresh is turned off on product detail pages and on any URL containing
            // "site".
            if (url.contains("productDetails.html") || url.contains("site")) {
                homeLayout.setEnabled(false);
            } else {
                homeLayout.setEnabled(true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            iv_share.setEnabled(true);
            if (url.contains("storeIndex")) {
                mHandler.sendEmptyMessage(MainActivity.MESSAGE_SHOW);
            }
            // The panel is hidden only when no error has been flagged; the flag is cleared only by
            // the reconnect button.
            if (!error && error_html.getVisibility() == View.VISIBLE) {
                error_html.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The super call keeps WebViewClient's default handling, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the page area with the error panel and sets the flag that onPageFinished
            // checks.
            error_html.setVisibility(View.VISIBLE);
            homeLayout.setVisibility(View.GONE);
            error = true;
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true stops the default
            // handling.
            web.loadUrl(url);
            return true;
        }

    }

    /**
     * Shared by onReceivedError, onPageFinished and the reconnect button.
     */
    private boolean error = false;

    private class FocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Focusing the search box opens the product list with type=5 for the saved shop,
                // instead of taking typed input.
                web.loadUrl(FinalData.url + "mobile/productList.html?" + "shopID=" + userUtils.getString("shopID", "") + "&type=5");
                // Moving focus to the WebView takes it away from the search box, so the next tap
                // on the box fires this again.
                web.requestFocus();
            }
        }
    }

}
