/*
 * Opens mobile/my_order.html in WebActivity for a user signed in on a ShopServer and calls the
 * page's JSBridge directly. The tests check toasts, started intents and the javascript: urls the
 * app loads back into the WebView. user(), waitFor, idle and BACK come by static import from
 * MainScreenTest. upload runs the whole picture path: the page's request, PhotoActivity picking
 * from a registered content uri, and the result handed back to WebActivity.
 */
package com.garlanix.taozhubao;

import static com.garlanix.taozhubao.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanix.taozhubao.activity.GoodsManageActivity;
import com.garlanix.taozhubao.activity.OrderActivity;
import com.garlanix.taozhubao.activity.PhotoActivity;
import com.garlanix.taozhubao.activity.WebActivity;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.invoke.JsInvokeMethod;
import com.garlanix.taozhubao.jsbridge.JSBridge;
import com.garlanix.taozhubao.ui.view.PopWinShare;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A web page in WebActivity and the bridge's API calls, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends ServerTestBase {
	WebActivity a;
	WebView web;
	JSBridge page;

	@Before
	public void start() {
		server.addUser("13900000001", "abc123", "1");
		// The session hash of a real server login goes into "user" before the screen opens.
		user().edit().putString("hash", server.login("13900000001", "abc123")).commit();
		a = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", FinalData.url + "mobile/my_order.html"))
				.setup().get();
		web = (WebView) a.findViewById(R.id.webview);
		page = (JSBridge) shadowOf(web).getJavascriptInterface("JSBridge");
	}

	/**
	 * The last url loaded, which includes the javascript: calls the app makes to answer the page.
	 */
	String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// The reset means a later wait for the same text needs a new toast.
		ShadowToast.reset();
	}

	/** The page asks for a picture, PhotoActivity picks one of that many bytes, WebActivity gets its path. */
	void upload(int size) throws Exception {
		// The "7" in data comes back as the second argument of the page's fileUpload call.
		page.callAPI("toupload", "{\"data\":\"7\",\"hash\":\"h\"}");
		idle();
		Intent photo = shadowOf(a).getNextStartedActivity();
		PhotoActivity p = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
		p.findViewById(R.id.bt_local).performClick();
		// The uri ends in the size, so each upload uses its own registered stream of that many
		// zero bytes.
		Uri uri = Uri.parse("content://media/external/images/media/" + size);
		shadowOf(p.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[size]));
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(p.isFinishing());
		assertTrue(new File(shadowOf(p).getResultIntent().getStringExtra("path")).isFile());
		// PhotoActivity's result code and intent are forwarded as WebActivity's result for the
		// photo request.
		shadowOf(a).receiveResult(photo, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void uploadSendsThePictureToTheServerAndTheReplyToThePage() throws Exception {
		upload(2000);
		toast("上传成功");
		assertTrue(loaded(), loaded().matches("javascript:fileUpload\\(\"\\[\\{.*fileName.*\\}\\]\",7\\)"));
		// 300 * 1024 + 1 = 307201 bytes is one byte over 300 KB and is refused.
		upload(300 * 1024 + 1);
		toast("图片过大");
		// Pointing uploads at a path under none/ makes the upload fail; stopping the server gives
		// the network toast instead.
		FinalData.url = server.url() + "none/";
		upload(1000);
		toast("上传失败");
		server.stop();
		upload(1000);
		toast("当前网络不给力,请稍候重试");
		// Cancelling a PhotoActivity opened with no request finishes it without a result intent.
		PhotoActivity p = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		p.findViewById(R.id.btn_cancel).performClick();
		assertTrue(p.isFinishing());
		assertNull(shadowOf(p).getResultIntent());
	}

	@Test
	public void shareAndPayGoThroughTheirStandIns() throws Exception {
		page.callAPI("Share", "{\"shopImg\":\"\",\"title\":\"好店\",\"shopDesc\":\"珠宝\",\"url\":\"http://s/1\"}");
		idle();
		// Item 1 of the share dialog starts an intent whose wrapped EXTRA_INTENT carries the title
		// as its subject.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("好店", send.getStringExtra(Intent.EXTRA_SUBJECT));
		page.callAPI("WXOrderInfo", "{\"orderNO\":\"W1\"}");
		toast("未安装微信");
		// A "pay" broadcast with result "2", sent after the order call, loads the success page for
		// order W1.
		a.sendBroadcast(new Intent("pay").putExtra("result", "2"));
		idle();
		assertEquals(FinalData.url + "mobile/paySucceed.html?orderNo=W1", loaded());
	}

	@Test
	public void callShowsTheDialogOnlyWithThePermission() throws Exception {
		page.callAPI("call", "{\"phone\":\"4001234567\"}");
		assertEquals("4001234567", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_call).performClick();
		// bt_call dials the number the page passed.
		assertEquals(Uri.parse("tel:4001234567"), shadowOf(a).getNextStartedActivity().getData());
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).requestedPermissions = new String[0];
		page.callAPI("call", "{\"phone\":\"4001234567\"}");
		assertEquals("拨号权限未打开", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWxImgSavesThePictureUnderDcimCamera() throws Exception {
		// The test mounts external storage and creates DCIM/Camera first; one saved picture lands
		// there, and an image the server lacks gives the failure toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		page.callAPI("saveWxImg", "{\"saveqrCode\":\"" + server.url() + "uploads/shop.png\"}");
		toast("保存成功");
		assertEquals(1, camera.list().length);
		page.callAPI("saveWxImg", "{\"saveqrCode\":\"" + server.url() + "uploads/none.png\"}");
		toast("保存失败");
	}

	@Test
	public void pageCallbacksProfileAndClosing() throws Exception {
		page.callAPI("hasWX", "{\"callbackId\":\"c1\"}");
		// The callbackId is echoed into JSBridgeCallback together with the reply object.
		assertEquals("javascript:JSBridgeCallback(\"c1\",{\"code\":\"1\"})", loaded());
		page.callAPI("UserCartObject", "");
		// After idling, the signed-in phone number is stored as userName.
		idle();
		assertEquals("13900000001", user().getString("userName", ""));
		// BackView with data "1" keeps the screen open, and with "5" it finishes it.
		page.callAPI("BackView", "{\"data\":\"1\"}");
		assertFalse(a.isFinishing());
		page.callAPI("BackView", "{\"data\":\"5\"}");
		assertTrue(a.isFinishing());
		WebActivity b = Robolectric.buildActivity(WebActivity.class, a.getIntent()).setup().get();
		View v = b.findViewById(R.id.webview);
		// The WebView's key listener sits in View's private mListenerInfo, so reflection fetches
		// it to send a back key straight to it, which finishes the fresh screen.
		Field info = View.class.getDeclaredField("mListenerInfo");
		info.setAccessible(true);
		Field onKey = info.getType().getDeclaredField("mOnKeyListener");
		onKey.setAccessible(true);
		((View.OnKeyListener) onKey.get(info.get(v))).onKey(v, KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(b.isFinishing());
		// JSBAPI_Logout empties the stored hash.
		new JsInvokeMethod(a, web).JSBAPI_Logout();
		assertEquals("", user().getString("hash", ""));
	}

	@Test
	public void popWinShareShowsItsShareRow() {
		// Showing the popup below the WebView builds its list, whose first row reads "分享".
		PopWinShare pop = new PopWinShare(a, null, 300, 0);
		pop.showAsDropDown(web);
		ListView row = (ListView) pop.getContentView().findViewById(R.id.lv_popwin);
		assertEquals("分享", ((TextView) row.getAdapter().getView(0, null, row)).getText().toString());
		assertTrue(pop.isShowing());
	}

	@Test
	public void goodsAndOrderScreensOpenTheirPages() {
		// businessmanType "0" hides the my-order row, while the other rows still open their pages
		// by url.
		user().edit().putString("businessmanType", "0").commit();
		OrderActivity o = Robolectric.buildActivity(OrderActivity.class).setup().get();
		assertEquals(View.GONE, o.findViewById(R.id.ll_myorder).getVisibility());
		o.findViewById(R.id.ll_tobe).performClick();
		assertEquals(FinalData.url + "mobile/my_order.html?pageState=1", shadowOf(o).getNextStartedActivity().getStringExtra("url"));
		GoodsManageActivity g = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
		g.findViewById(R.id.uploadgoods).performClick();
		assertEquals(FinalData.url + "mobile/product/product.html", shadowOf(g).getNextStartedActivity().getStringExtra("url"));
	}
}
