/*
 * Runs the main screen's four bottom tabs and switches their fragments, and starts a few
 * background checks when created. Each tab change, whether from a tap, setSelection or
 * setTabSelection, goes through onClick by way of performClick: it hides every existing fragment,
 * adds the chosen one under a tag or shows it, records index and updates the selected states.
 * onCreate picks the start tab from userType or a saved index and finds restored fragments by tag.
 * It also refreshes the unread dot from DBPushMsg and starts threads that check for a login on
 * another device and fetch update information.
 */
package com.garlanix.taozhubao.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.db.DBPushMsg;
import com.garlanix.taozhubao.event.OnSelectionListener;
import com.garlanix.taozhubao.fragment.MainFragment;
import com.garlanix.taozhubao.fragment.NewsFragment;
import com.garlanix.taozhubao.fragment.ShophomeFragment;
import com.garlanix.taozhubao.fragment.ShoppingcarFragment;
import com.garlanix.taozhubao.net.HHttp;
import com.garlanix.taozhubao.util.zLog;
import com.garlanix.taozhubao.util.zNetUtils;
import com.garlanix.taozhubao.util.zToast;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnSelectionListener, View.OnClickListener {
    private LinearLayout layout_menu;
    private LinearLayout ll_main;
    private LinearLayout ll_buy;
    private LinearLayout ll_message;
    private LinearLayout ll_car;
    private TextView tv_main;
    private TextView tv_buy;
    private TextView tv_message;
    private TextView tv_car;
    private TextView tv_count;
    private ImageView iv_car;

    private FragmentTransaction transaction;
    private MainFragment main;
    private ShophomeFragment home;
    private NewsFragment news;// 消息
    private ShoppingcarFragment shop;
    private TextView redcircle;
    public static final int MESSAGE_HIDE = 1;
    public static final int MESSAGE_SHOW = 2;
    public static final int MESSAGE_SHAREINFO = 3;
    public static final int MESSAGE_SHOPPINGCAR = 4;
    public static final int MESSAGE_ORDERNO = 5;
    private long mExitTime = 0;
    /**
     * A userType of "5" starts on tab 3 and relabels the car and main tabs; any other value starts
     * on tab 0 and shows the cart count badge.
     */
    private String userType;
    /**
     * Selected tab, 0 to 3 in the order buy, message, car, main; saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private int index = 0;
    /**
     * Shows the red dot only when DBPushMsg reports more than zero unread messages for the stored
     * userId: a count of 3 shows it, 0 hides it.
     */
    private Runnable run = new Runnable() {
        public void run() {
            DBPushMsg dbmsg = new DBPushMsg(MainActivity.this);
            int count = dbmsg.getUnReadCount(userUtils.getString("userId", ""));
            if (count > 0)
                redcircle.setVisibility(View.VISIBLE);
            else
                redcircle.setVisibility(View.GONE);
        }

    }

            ;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymain);
        // Starts before the views exist; its result reaches the UI only through a message sent to
        // handler.
        checkForSameDevice();
        userType = userUtils.getString("userType", "");
        if (userType.equals("5"))
            index = 3;
        else
            index = 0;
        // A restored "index" overrides the default chosen from userType, and the fragments that
        // the fragment manager restored are found again by their tags.
        if (savedInstanceState != null) {// 如果是杀掉后再进行恢复，要先从保存中得到当前fragment状态
            index = savedInstanceState.getInt("index");
            // Finding the restored fragments lets hideFragments hide them; left null, onClick
            // would add fresh instances on top of the ones the fragment manager brought back.
            home = (ShophomeFragment) getSupportFragmentManager().findFragmentByTag("home");
            news = (NewsFragment) getSupportFragmentManager().findFragmentByTag("news");
            shop = (ShoppingcarFragment) getSupportFragmentManager().findFragmentByTag("shop");
            main = (MainFragment) getSupportFragmentManager().findFragmentByTag("main");
        }
        // initView has to run first, because intialData reads the views and clicks the start tab.
        initView();
        intialData();
        handler.post(run);
        if (zNetUtils.getNetWorkType(
                MainActivity.this) != 0)
            checkAppVersion();

    }

    private void initView() {
        layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
        ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
        ll_message = (LinearLayout) findViewById(R.id.ll_message);
        ll_car = (LinearLayout) findViewById(R.id.ll_car);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_main = (TextView) findViewById(R.id.tv_main);
        iv_car = (ImageView) findViewById(R.id.iv_car);
        tv_count = (TextView) findViewById(R.id.tv_count);
        redcircle = (TextView) findViewById(R.id.redcircle);

        ll_buy.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        ll_car.setOnClickListener(this);
        ll_main.setOnClickListener(this);

    }

    private void intialData() {
        if (userType.equals("5")) {
            iv_car.setImageResource(R.drawable.selector_icon_gys);
            tv_car.setText(getResources().getText(
                    R.string.tab_menu_onlinepurchase));
            tv_main.setText(getResources().getText(
                    R.string.tab_menu_managecenter));

        } else {
            // Gives the car label a 5-pixel left margin and sets the cart badge: qty_toCart "2"
            // shows tv_count, while "", "0" or a negative number hide it.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5, 0, 0, 0);
            tv_car.setLayoutParams(lp);
            String count = userUtils.getString("qty_toCart", "");
            if (count == null || count.isEmpty()
                    || Integer.valueOf(count) <= 0)
                tv_count.setVisibility(View.GONE);
            else
                tv_count.setVisibility(View.VISIBLE);
        }
        // Goes through performClick, so the start tab is set up by the same onClick path as a tap.
        setTabSelection(index);
    }

    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction transaction) {
        if (home != null) {
            transaction.hide(home);
        }
        if (news != null) {
            transaction.hide(news);
        }
        if (shop != null) {
            transaction.hide(shop);
        }
        if (main != null) {
            transaction.hide(main);
        }
    }

    @Override
    public void setSelection(int index) {
        setTabSelection(index);
    }

    /**
     * An index outside 0 to 3 matches no case and changes nothing.
     */
    public void setTabSelection(int index) {
        switch (index) {
            case 0:
                ll_buy.performClick();
                break;
            case 1:
                ll_message.performClick();
                break;
            case 2:
                ll_car.performClick();
                break;
            case 3:
                ll_main.performClick();
                break;
        }
    }

    private void checkAppVersion() {
        isUpdate();
    }

    /**
     * Asks the server on a separate thread whether this user is logged in on another device. When
     * code is "1", the data field, itself JSON text, is parsed for title and text, which go to
     * handler in a Bundle as title and content. Any network or parse error is only printed.
     */
    private void checkForSameDevice() {
        new Thread() {
            public void run() {
                try {
                    String url = FinalData.url
                            + "user/checkUserLoginApp?userID="
                            + userUtils.getString("userId", "")
                            + "&deviceID="
                            + clientUtils.getString("clientId", "");
                    String result = new HHttp().doGet(url);
                    JSONObject json = new JSONObject(result);
                    if (json != null && json.getString("code").equals("1")) {// 说明有设备冲突
                        Message msg = handler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("title",
                                new JSONObject(json.getString("data"))
                                        .getString("title"));
                        data.putString("content",
                                new JSONObject(json.getString("data"))
                                        .getString("text"));
                        msg.setData(data);
                        msg.sendToTarget();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. A visible home or shop fragment gets the key first, and only if
        // it returns false does the exit logic run; news and main go straight to it, and with
        // nothing visible the press is swallowed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (home != null && home.isVisible()) {
                if (!home.onKeyDown(keyCode, event)) {
                    toastLeave();
                }
                return true;
            }
            if (shop != null && shop.isVisible()) {
                if (!shop.onKeyDown(keyCode, event)) {
                    toastLeave();
                }
                return true;
            }
            if ((news != null && news.isVisible() || (main != null && main
                    .isVisible()))) {
                toastLeave();
                return true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Two back presses within 2000 ms finish the activity: a press at 5000 ms shows the toast and
     * stores the time, and another at 6200 ms finishes. Because mExitTime starts at 0, the first
     * press always shows the toast.
     */
    private void toastLeave() {
        MainActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    zToast.showShort(MainActivity.this, "再按一次退出程序");
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * The whole update response JSON is stored through appInfoUtils.put. A null result stores
     * nothing, and parse errors are only printed.
     */
    private void isUpdate() {
        new Thread() {

            public void run() {
                try {
                    String url = FinalData.url + "utils/appUpdate?name=apk";
                    String result = new HHttp().doGet(url);
                    zLog.i("result", result);
                    if (result != null) {
                        JSONObject json2 = new JSONObject(result);
                        appInfoUtils.put(json2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            ;
        }.start();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated activity reopens the same tab.
        outState.putInt("index", index);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A new transaction is needed on each click, because a FragmentTransaction can be
        // committed only once.
        transaction = getSupportFragmentManager().beginTransaction();// 每次选中之后要去替换，因此要在onclick方法里面
        hideFragments(transaction);
        switch (v.getId()) {
            case R.id.ll_buy:
                // Each fragment is created on its first visit and tagged so onCreate can find it
                // after a restore; later visits only show it, so it keeps its state.
                if (home == null) {
                    home = new ShophomeFragment();
                    transaction.add(R.id.layout_root, home, "home");
                } else {
                    transaction.show(home);
                }
                index = 0;
                ll_buy.setSelected(true);
                ll_message.setSelected(false);
                ll_car.setSelected(false);
                ll_main.setSelected(false);
                break;
            case R.id.ll_message:
                // Opening the messages tab clears the red dot and cancels the notification posted
                // with id 2.
                if (redcircle != null)
                    redcircle.setVisibility(View.GONE);
                NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                m.cancel(2);
                if (news == null) {
                    news = new NewsFragment();
                    transaction.add(R.id.layout_root, news, "news");
                } else {
                    transaction.show(news);
                }
                index = 1;
                ll_message.setSelected(true);
                ll_buy.setSelected(false);
                ll_car.setSelected(false);
                ll_main.setSelected(false);
                break;
            case R.id.ll_car:
                if (shop == null) {
                    shop = new ShoppingcarFragment();
                    transaction.add(R.id.layout_root, shop, "shop");
                } else {
                    transaction.show(shop);
                }
                index = 2;
                ll_car.setSelected(true);
                ll_buy.setSelected(false);
                ll_message.setSelected(false);
                ll_main.setSelected(false);
                break;
            case R.id.ll_main:
                if (main == null) {
                    main = new MainFragment();
                    transaction.add(R.id.layout_root, main, "main");
                } else {
                    transaction.show(main);
                }
                index = 3;
                ll_main.setSelected(true);
                ll_buy.setSelected(false);
                ll_message.setSelected(false);
                ll_car.setSelected(false);
                break;
        }
        transaction.commit();
    }

    @Override
    public void onUpdate(Intent intent) {
        // A "red" extra of true shows the dot and reloads the news fragment's data if that
        // fragment exists; false or a missing extra hides the dot.
        boolean isRed = intent.getBooleanExtra("red", false);
        if (isRed) {
            redcircle.setVisibility(View.VISIBLE);
            if (news != null)
                news.initialData();
        } else
            redcircle.setVisibility(View.GONE);
    }

}
