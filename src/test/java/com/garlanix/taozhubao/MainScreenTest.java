/*
 * Exercises the main activity's tab host against the HTTP server from ServerTestBase. signIn
 * creates an account there, logs in and copies the returned profile into the "user" preferences
 * the activity reads. Helpers build the activity, drain the main looper, poll for background work
 * with waitFor, and observe a tap through the last URL a WebView loaded or the next activity
 * started. The tests cover fragment reuse across tab switches and recreation, role-dependent tabs
 * and menus driven by userType, isOpen and businessmanType, the shop page's JavaScript bridge, and
 * the double back press that exits.
 */
package com.garlanix.taozhubao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlanix.taozhubao.activity.MainActivity;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.jsbridge.JSBridge;
import com.garlanix.taozhubao.net.HHttp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs, the "me" tab and the shop and cart tabs, signed in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTestBase {
	/**
	 * Only the action and key code are set; the tests pass it straight to onKeyDown.
	 */
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * Polls every 20 ms and drains the main looper between tries so results posted from background
	 * threads get delivered; it fails after 300 tries, about six seconds of sleeping.
	 */
	static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; !c.call(); i++) {
			assertTrue("timed out", i < 300);
			Thread.sleep(20);
			idle();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in as the login screens do: the hash and the profile in "user". */
	void signIn(String phone, String userType) throws Exception {
		// The server issues a hash for the fixed password; the profile is then fetched with that
		// hash.
		server.addUser(phone, "abc123", userType);
		String hash = server.login(phone, "abc123");
		// The response's "data" field is itself a JSON string, so it is parsed a second time.
		JSONObject data = new JSONObject(new JSONObject(new HHttp().doGet(server.url() + "userCenter/myDefault/" + hash)).getString("data"));
		SharedPreferences.Editor e = user().edit().putString("hash", hash);
		// Only these keys are copied; any one missing from the profile makes getString throw and
		// fails the sign-in.
		for (String k : new String[] { "userId", "userName", "userType", "shopID", "shortName", "isOpen", "businessmanType", "qty_toCart" })
			e.putString(k, data.getString(k));
		e.commit();
	}

	static MainActivity main() {
		// Idling after setup lets posted work such as fragment transactions finish before the test
		// asserts.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return a;
	}

	static void click(MainActivity a, int id) {
		a.findViewById(id).performClick();
	}

	static String loaded(MainActivity a, int web) {
		// Returns null when the view has loaded nothing yet.
		return shadowOf((WebView) a.findViewById(web)).getLastLoadedUrl();
	}

	@Test
	public void tabsBuildEachFragmentOnceAndBackTwiceExits() throws Exception {
		signIn("13800000001", "1");
		// The cart quantity is overridden to 3 before the activity is built, which is what makes
		// the count badge visible.
		user().edit().putString("qty_toCart", "3").commit();
		MainActivity a = main();
		assertTrue(a.findViewById(R.id.ll_buy).isSelected());
		// A userType 1 account starts on the buy tab, whose web view loads the store index for the
		// stored shop id.
		assertTrue(loaded(a, R.id.home_webview).endsWith("mobile/storeIndex.html?shopID=" + user().getString("shopID", "")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_count).getVisibility());
		click(a, R.id.ll_car);
		click(a, R.id.ll_buy);
		// Car, buy, car again must leave only two fragments: returning to a tab shows its existing
		// fragment instead of adding another.
		click(a, R.id.ll_car);
		idle();
		assertEquals(2, a.getSupportFragmentManager().getFragments().size());
		assertTrue(loaded(a, R.id.shop_webview).endsWith("mobile/shoppingCart.gd.html?ids=2"));
		click(a, R.id.ll_main);
		idle();
		// The main tab adds the third fragment.
		assertEquals(3, a.getSupportFragmentManager().getFragments().size());
		// The first back press is consumed and only shows the toast; the second one finishes the
		// activity.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		idle();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void tabsWithoutASessionAndAfterRecreation() throws Exception {
		// No session is seeded, so the tabs must work with empty preferences.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get(), R.id.ll_car);
		click(c.get(), R.id.ll_buy);
		click(c.get(), R.id.ll_car);
		idle();
		// recreate() destroys and rebuilds the activity; the restored one must keep two fragments,
		// show exactly one and keep the car tab selected.
		MainActivity a = c.recreate().get();
		idle();
		int shown = 0;
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			shown += f.isVisible() ? 1 : 0;
		assertEquals(2, a.getSupportFragmentManager().getFragments().size());
		assertEquals(1, shown);
		assertTrue(a.findViewById(R.id.ll_car).isSelected());
	}

	@Test
	public void supplierStartsOnFourthTabWithItsLabels() throws Exception {
		// userType 5 starts on the fourth tab and relabels the car and main tabs, the car icon
		// included.
		signIn("13800000002", "5");
		MainActivity a = main();
		assertTrue(a.findViewById(R.id.ll_main).isSelected());
		assertEquals("在线采购", ((TextView) a.findViewById(R.id.tv_car)).getText().toString());
		assertEquals("管理中心", ((TextView) a.findViewById(R.id.tv_main)).getText().toString());
		assertEquals(R.drawable.selector_icon_gys, shadowOf(((ImageView) a.findViewById(R.id.iv_car)).getDrawable()).getCreatedFromResId());
		click(a, R.id.ll_car);
		idle();
		assertTrue(loaded(a, R.id.shop_webview).endsWith("mobile/b2b/onlinePurchase.html"));
	}

	/** The page or screen the last tap opened: "WebActivity mobile/x.html", or null. */
	static String opened(MainActivity a) {
		// Pops the start queue, so each tap's result is read only once.
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null)
			return null;
		String url = i.getStringExtra("url");
		// The package is stripped from the class name and FinalData.url from the url extra, so
		// results read as a short class name plus a relative page.
		return i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + url.substring(FinalData.url.length());
	}

	/**
	 * Clicks every row in turn and records what each opened; a row that opens nothing records
	 * null, keeping positions aligned with the adapter.
	 */
	static List<String> menu(MainActivity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			lv.performItemClick(null, i, i);
			r.add(opened(a));
		}
		return r;
	}

	static MainActivity me(String userType, String isOpen, String businessmanType) {
		// The hash "none" gives the activity a session without the server, so menus depend only on
		// the three role fields.
		user().edit().putString("hash", "none").putString("userType", userType).putString("isOpen", isOpen)
				.putString("businessmanType", businessmanType).commit();
		MainActivity a = main();
		click(a, R.id.ll_main);
		idle();
		return a;
	}

	@Test
	public void meTabRefreshesTheProfileAndOpensEachEntry() throws Exception {
		signIn("13800000003", "1");
		// This stale name must be replaced by the server's once the tab refreshes.
		user().edit().putString("userName", "old").commit();
		MainActivity a = me("1", "1", "1");
		// me() overwrote the hash with "none", so a fresh login stores one the server accepts
		// before the tab is revisited.
		user().edit().putString("hash", server.login("13800000003", "abc123")).commit();
		click(a, R.id.ll_buy);
		// Leaving and re-entering the me tab triggers the profile refresh.
		click(a, R.id.ll_main);
		ImageView avatar = (ImageView) a.findViewById(R.id.circleimge);
		// Both the name and the avatar arrive asynchronously, hence the wait on both.
		waitFor(() -> ((TextView) a.findViewById(R.id.userName)).getText().toString().equals("13800000003") && avatar.getDrawable() != null);
		assertEquals(View.GONE, a.findViewById(R.id.rg_change).getVisibility());
		assertEquals(Arrays.asList("WebActivity mobile/my_order.html", "WebActivity mobile/fortuneCenter.html",
				"WebActivity mobile/user/myAttention.html", "AccountSetActivity mobile/accountSet.html",
				"WebActivity mobile/newsCenter.html"), menu(a, R.id.lv_main));
		// The four order tiles map by index to these pages; only the fourth goes to the return
		// list, with code 4.
		int[] tiles = { R.id.l_obligation, R.id.l_ship, R.id.l_receive, R.id.l_refund };
		String[] pages = { "my_order.html?code=1", "my_order.html?code=2", "my_order.html?code=3", "my_orderReturn.html?code=4" };
		for (int i = 0; i < 4; i++) {
			a.findViewById(tiles[i]).performClick();
			assertEquals("WebActivity mobile/" + pages[i], opened(a));
		}
		click(a, R.id.ll_user);
		assertEquals("WebActivity mobile/userIntro.html", opened(a));
	}

	@Test
	public void meTabKeepsItsLayoutWhenTheServerGivesAnotherRole() throws Exception {
		signIn("13800000005", "5");
		// The stored type is set to 1 while the server holds 5; the profile reload writes 5 back.
		user().edit().putString("userType", "1").commit();
		MainActivity a = main();
		click(a, R.id.ll_main);
		idle();
		ImageView avatar = (ImageView) a.findViewById(R.id.circleimge);
		waitFor(() -> avatar.getDrawable() != null);
		assertEquals("5", user().getString("userType", ""));
	}

	@Test
	public void makerSwitchesBetweenMakerAndMemberMenus() throws Exception {
		// As a maker with isOpen 0, the menu has six rows and the fourth opens nothing.
		MainActivity a = me("7", "0", "1");
		assertEquals("我是创客", ((TextView) a.findViewById(R.id.rb_chuangke)).getText().toString());
		assertEquals(Arrays.asList("WebActivity mobile/dealList.html", "WebActivity mobile/fortuneCenter.html",
				"WebActivity mobile/user/myVip.html", null, "WebActivity mobile/shop/storeManage.html?userType=7",
				"WebActivity mobile/newsCenter.html"), menu(a, R.id.lv_main));
		// On the maker menu the order tiles open nothing and only show a toast.
		click(a, R.id.l_obligation);
		assertNull(opened(a));
		assertEquals("请切换到会员", ShadowToast.getTextOfLatestToast());
		((RadioGroup) a.findViewById(R.id.rg_change)).check(R.id.rb_huiyuan);
		// Checking the member button swaps in the five-row member menu and enables the tiles.
		assertEquals(5, ((ListView) a.findViewById(R.id.lv_main)).getAdapter().getCount());
		click(a, R.id.l_obligation);
		assertEquals("WebActivity mobile/my_order.html?code=1", opened(a));
	}

	@Test
	public void managerMenusFollowIsOpenAndShareFollowsBusinessmanType() throws Exception {
		MainActivity a = me("5", "1", "1");
		// With isOpen 1 the manager menu has six rows, inventory among them; with isOpen 0 below
		// it drops to five.
		assertEquals(Arrays.asList("WebActivity mobile/shopSurvey.html", "AccountSetActivity mobile/accountSet.html?userType=5",
				"WebActivity mobile/shop/storeManage.html?userType=5", "GoodsManageActivity mobile/inventoryList.html",
				"OrderActivity mobile/dealList.html", "WebActivity mobile/fortuneCenter.html"), menu(a, R.id.lv_manage));
		click(a, R.id.shareshop);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 4 of the share dialog starts a chooser whose EXTRA_INTENT is a text ACTION_SEND;
		// shopID and userID are empty because me() stored neither.
		d.getListView().performItemClick(null, 4, 4);
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("mobile/weixin/storeIndex.jsp?shopID=&userID="));

		a = me("5", "0", "0");
		assertEquals(Arrays.asList("WebActivity mobile/shopSurvey.html", "AccountSetActivity mobile/accountSet.html?userType=5",
				"WebActivity mobile/shop/storeManage.html?userType=5", "OrderActivity mobile/dealList.html",
				"WebActivity mobile/fortuneCenter.html"), menu(a, R.id.lv_manage));
		// reset clears the last dialog, so the null check below shows that businessmanType 0 opens
		// none.
		ShadowAlertDialog.reset();
		click(a, R.id.shareshop);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shopHomeAndCartTabsTalkToTheirPages() throws Exception {
		signIn("13800000004", "1");
		MainActivity a = main();
		String shop = "shopID=" + user().getString("shopID", "");
		WebView web = (WebView) a.findViewById(R.id.home_webview);
		click(a, R.id.iv_classify);
		assertEquals(FinalData.url + "mobile/classify.html?" + shop, loaded(a, R.id.home_webview));
		// Focusing the search box, without typing, already loads the product list with type=5.
		a.findViewById(R.id.top_search).requestFocus();
		assertEquals(FinalData.url + "mobile/productList.html?" + shop + "&type=5", loaded(a, R.id.home_webview));
		click(a, R.id.iv_share);
		assertEquals("javascript:fenxiang()", loaded(a, R.id.home_webview));

		// Calling the client directly simulates navigation: a detail page hides the heading and
		// tab bar, and finishing the store index shows them again.
		shadowOf(web).getWebViewClient().onPageStarted(web, FinalData.url + "mobile/productDetails.html", null);
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.homeHeading).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_menu).getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, FinalData.url + "mobile/storeIndex.html?" + shop);
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.homeHeading).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_menu).getVisibility());

		// the page's bridge: 4 cart count, 5 order and its pay result, 3 share
		JSBridge page = (JSBridge) shadowOf(web).getJavascriptInterface("JSBridge");
		// The badge is forced visible first so the cart-count call has something to hide.
		a.findViewById(R.id.tv_count).setVisibility(View.VISIBLE);
		page.callAPI("UserCartObject", "");
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.tv_count).getVisibility());
		// Each pair is a pay result code and the page the home web view must load after a pay
		// broadcast carrying it.
		String[][] results = { { "2", "mobile/paySucceed.html?orderNo=N2" }, { "3", "mobile/payFail.html?orderNo=N3" } };
		for (String[] r : results) {
			page.callAPI("WXOrderInfo", "{\"orderNO\":\"N" + r[0] + "\"}");
			// The order call fails because no payment app is installed; the toast comes from off
			// the main thread, so it is polled for.
			waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
			// The pay broadcast alone drives the result page, whatever the order call did.
			a.sendBroadcast(new Intent("pay").putExtra("result", r[0]));
			idle();
			assertEquals(FinalData.url + r[1], loaded(a, R.id.home_webview));
		}
		Thread.sleep(800);
		page.callAPI("Share", "{\"shopImg\":\"\",\"title\":\"\",\"shopDesc\":\"\",\"url\":\"\"}");
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		click(a, R.id.ll_car);
		idle();
		WebView car = (WebView) a.findViewById(R.id.shop_webview);
		// The cart tab's web view gets its own bridge once the tab is shown.
		assertNotNull(shadowOf(car).getJavascriptInterface("JSBridge"));
		car.loadUrl(FinalData.url + "mobile/productDetails.html");
		// Progress 100 is when the cart tab checks the URL: a detail page hides the tab bar and
		// the cart page shows it.
		shadowOf(car).getWebChromeClient().onProgressChanged(car, 100);
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.layout_menu).getVisibility());
		car.loadUrl(FinalData.url + "mobile/shoppingCart.gd.html?ids=2");
		shadowOf(car).getWebChromeClient().onProgressChanged(car, 100);
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_menu).getVisibility());
	}
}
