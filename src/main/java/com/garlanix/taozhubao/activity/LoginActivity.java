/*
 * Hosts the login web page in a WebView inside a pull-to-refresh layout and reacts to what the
 * page reports. onCreate shows a loading dialog, wires JSBridge with mHandler and loads the login
 * page with the stored client id as deviceid. The WebView clients drive the refresh spinner, the
 * dialog and an error panel that stays up until reload clears the error flag. When mHandler gets
 * MESSAGE_LOGIN and a user hash is stored, a worker thread binds the device and push alias while
 * the activity moves on to MainActivity. The static result field carries a WeChat reply into the
 * page in onResume.
 */
package com.garlanix.taozhubao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.app.InitApplication;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.jsbridge.JSBridge;
import com.garlanix.taozhubao.jsbridge.JSBridgeCallback;
import com.garlanix.taozhubao.jsbridge.JSBridgeHandler;
import com.garlanix.taozhubao.manager.UpdateManager;
import com.garlanix.taozhubao.net.HHttp;
import com.garlanix.taozhubao.ui.view.LoadDialog;
import com.garlanix.taozhubao.util.ClickUtil;
import com.garlanix.taozhubao.util.zLog;
import com.garlanix.taozhubao.util.zNetUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private WebView web;
    private SwipeRefreshLayout swipeLayout;
    private LoadDialog dialog;
    private String deviceid;
    /**
     * Read in onResume: a non-empty value is handed to the page's getLogin function once and then
     * reset to an empty string.
     */
    public static String result;// 微信
    private JSBridge jsBridge;
    /**
     * Time of the last back press on a login page that showed the exit toast; starting at 0 means
     * the first press always shows it.
     */
    private long mExitTime = 0;
    private LinearLayout error_html;
    private Button bt_reconnect;
    /**
     * Set by onReceivedError and cleared only by reload; while true, onPageFinished leaves the
     * error panel on screen.
     */
    private boolean error = false;// 判断是否加载出错
    /**
     * The only Message.what values mHandler acts on; messages with any other value are ignored.
     */
    public static final int MESSAGE_LOGIN = 6;
    public static final int MESSAGE_OUT = 8;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        dialog = new LoadDialog(this);
        // Stays up until the first onPageStarted dismisses it.
        dialog.show();

        swipeLayout.setColorScheme(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
        jsBridge = new JSBridge(this.getApplicationContext(), web, this,
                mHandler);
        // This default handler echoes the incoming JSON straight back through the page's callback.
        jsBridge.init(this, new JSBridgeHandler() {
            @Override
            public void hanlder(JSONObject data,
                                JSBridgeCallback responseCallback) {
                JSBridge.callEventCallback(responseCallback, data);
            }
        });
        // An empty client id is still sent as deviceid=; WebChrome re-reads the preference on each
        // progress event until a value appears.
        deviceid = clientUtils.getString("clientId", "");
        jsBridge.loadHTML(FinalData.url
                + "mobile/newLogin.html?deviceid=" + deviceid);
        if (zNetUtils.getNetWorkType(LoginActivity.this) != 0)
            checkAppVersion();
    }

    private void initView() {
        web = (WebView) findViewById(R.id.webview);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        error_html = (LinearLayout) findViewById(R.id.error_html);
        ImageView houtui = (ImageView) ((RelativeLayout) findViewById(R.id.head)).findViewById(R.id.houtui);
        houtui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        bt_reconnect = (Button) findViewById(R.id.bt_reconnect);
        web.setWebChromeClient(new WebChrome());

        web.setWebViewClient(new MyWebViewClient());

        swipeLayout.setOnRefreshListener(new SwipeOnRefreshListener());
        bt_reconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    /**
     * Reloads the current URL only when getNetWorkType is nonzero, checkURL accepts the URL and
     * isFastClick returns false. Clearing error lets onPageFinished hide the error panel once the
     * page loads again. Both the header back icon and the reconnect button use this path.
     */
    private void reload() {
        if (zNetUtils.getNetWorkType(LoginActivity.this) != 0 && zNetUtils.checkURL(web.getUrl()) && !ClickUtil.isFastClick()) {
            web.loadUrl(web.getUrl());
            error = false;
        }
    }

    private void checkAppVersion() {
        UpdateManager manager = new UpdateManager(
                LoginActivity.this);
        manager.checkUpdate();
    }

    @Override
    public void onUpdate(Intent intent) {

    }

    private class WebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the spinner is stopped only once a device id is known, so without a client id
            // it keeps spinning after the page has finished.
            if (newProgress == 100) {
                // 网页加载完成
                if (!deviceid.equals("")) {
                    swipeLayout.setRefreshing(false);
                }
            } else {
                // 加载中
                if (!swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(true);
                }
            }

            // Re-read after the check above, so a client id that appears during this event stops
            // the spinner only on the next 100 event.
            if (deviceid == null || deviceid.equals("")) {
                deviceid = clientUtils.getString("clientId", "");

            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Any page start dismisses the dialog shown in onCreate; the null and isShowing checks
            // make later calls do nothing.
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only a load finishing while error is false restores the page; after onReceivedError
            // the panel stays until reload resets the flag.
            if (!error && error_html.getVisibility() == View.VISIBLE){
                error_html.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Swaps the page for the error panel, whose reconnect button calls reload.
            error_html.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
            error = true;

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            web.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    ;

    @Override
    protected void onResume() {
        super.onResume();
        // 微信
        if (result != null && !result.equals("")) {
            zLog.i("微信授权返回个人信息", result);
            jsBridge.loadHTML("javascript:getLogin(" + result.toString()
                    + ")");
            result = "";
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On pages whose URL lacks "Login", back goes to WebView history. On login pages, two
        // presses within 2000 ms exit: a press at 10000 ms stores the time, and one at 11500 ms
        // finishes. Back is always consumed; other keys get their default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (web != null && web.getUrl() != null && !web.getUrl().contains("Login")) {
                web.goBack();
            } else {
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class SwipeOnRefreshListener implements
            SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads the current URL directly, without the network, URL and
            // fast-click checks of reload, and does not clear error.
            web.loadUrl(web.getUrl());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InitApplication.getInstance().finishActivity(this);
        if (web != null) {
            web.clearCache(true);
            web.clearHistory();
            web.destroy();
        }
    }

    /**
     * Created while the activity is built, so messages run on that thread's looper; this instance
     * is handed to JSBridge in onCreate.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_LOGIN) {
                // With no stored hash the login message does nothing and the user stays on the
                // login page.
                if (!userUtils.getString("hash", "").equals("")) {// 判断用户是否已经登录
                        // The bind request runs on a separate thread, while MainActivity is
                        // started and this activity finished right away without waiting for it;
                        // any failure is only printed.
                        new Thread() {
                            public void run() {
                                try {
                                    String url = FinalData.url
                                            + "userDevice/bind?usrID="
                                            + userUtils.getString("userId", "")
                                            + "&clientID=" + deviceid;
                                    String result = new HHttp().doGet(url);
                                    zLog.i("login", result);
                                    // The push alias is the user id with each '-' turned into '_',
                                    // e.g. a-b-1 becomes a_b_1, while the "alias" preference
                                    // stores the id unchanged.
                                    String alias = userUtils.getString("userId", "")
                                            .replaceAll("-", "_");
                                    userUtils.setString("alias", userUtils.getString("userId", ""));
                                    boolean b = PushManager.getInstance()
                                            .bindAlias(
                                                    LoginActivity.this,
                                                    alias);
                                    zLog.i("login", "bind result===" + b);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            ;
                        }.start();

                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, MainActivity.class);
                        startActivity(intent);

                        LoginActivity.this.finish();
                }

            } else if (msg.what == MESSAGE_OUT) {
                clearData();
                jumpToLogin(LoginActivity.this);
            }
        }
    };


}
