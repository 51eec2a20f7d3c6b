/*
 * Drives the account settings, about, login, main and capture screens against a ShopServer. Each
 * test checks what the screens show, which screens and services they start, and what they keep in
 * the "user" and "appInfo" preferences. Work on background threads is awaited with waitFor, which
 * idles the main looper between polls so that posted results land; idle alone runs only what is
 * already queued. The about and login tests both end on the update dialog, which
 * assertUpdateButtonStartsDownload checks.
 */
package com.garlanix.taozhubao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.garlanix.taozhubao.activity.AboutWeActivity;
import com.garlanix.taozhubao.activity.AccountSetActivity;
import com.garlanix.taozhubao.activity.CaptureActivity;
import com.garlanix.taozhubao.activity.LoginActivity;
import com.garlanix.taozhubao.activity.MainActivity;
import com.garlanix.taozhubao.activity.WebActivity;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.service.UpdateService;
import com.garlanix.taozhubao.ui.view.CallDialog;
import com.garlanix.taozhubao.util.zPathUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Account settings, about, the app update and the QR scan, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestBase {
	Application app;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Opens one of the app's preference files in private mode; tests write "user" and "appInfo"
	 * here to set the state the screens read.
	 */
	SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls the condition, sleeping 20 ms and idling the main looper between tries so background
	 * threads can post back; after 300 failed tries, about 6 s of sleep, it fails with "timed
	 * out".
	 */
	static void waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		for (int i = 0; !c.call(); i++) {
			assertTrue("timed out", i < 300);
			Thread.sleep(20);
			idle();
		}
	}

	/** The update button of the soft_update dialog starts UpdateService with the stored url. */
	void assertUpdateButtonStartsDownload(Activity a) {
		// Checking the title first makes sure the latest dialog is the update prompt and not some
		// other dialog.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.soft_update_title), shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent it = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), it.getComponent().getClassName());
		assertEquals(prefs("appInfo").getString("url", null), it.getStringExtra("url"));
	}

	@Test
	public void accountSettingsOpenPagesAndHideEntriesByType() {
		// With userType "5", businessmanType "0" and no stored version, the user intro, QR code
		// and new-version marker are all hidden.
		prefs("user").edit().putString("userType", "5").putString("businessmanType", "0").commit();
		AccountSetActivity a = Robolectric.buildActivity(AccountSetActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.userIntro).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.qrcode).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.newversion_tv).getVisibility());
		a.findViewById(R.id.userSafety).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The userType value reaches the page as its type parameter.
		assertEquals(server.url() + "mobile/userSafety.html?type=5", web.getStringExtra("url"));
		a.findViewById(R.id.about_we).performClick();
		assertEquals(AboutWeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// userType "1" with businessmanType "1" shows the intro and QR code, and stored version
		// "2", above the installed 1, shows the new-version marker; a new activity is built so it
		// reads the changed preferences.
		prefs("user").edit().putString("userType", "1").putString("businessmanType", "1").commit();
		prefs("appInfo").edit().putString("version", "2").commit();
		a = Robolectric.buildActivity(AccountSetActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.userIntro).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.qrcode).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.newversion_tv).getVisibility());
		a.findViewById(R.id.qrcode).performClick();
		assertEquals(server.url() + "mobile/qrCode.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void aboutShowsVersionAndOffersUpdateOnlyWhenStoredVersionIsNewer() {
		// installed versionCode is 1: an equal version is not an update
		prefs("appInfo").edit().putString("version", "1").putString("url", server.url() + "download/taozhubao.apk").commit();
		AboutWeActivity a = Robolectric.buildActivity(AboutWeActivity.class).setup().get();
		// While FinalData.url is the server's address, the version text carries that address on a
		// second line; once it points elsewhere, the test expects the version alone.
		assertEquals("珠宝商城:1.0\n" + server.url(), ((TextView) a.findViewById(R.id.app_version)).getText().toString());
		a.findViewById(R.id.check_ll).performClick();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		prefs("appInfo").edit().putString("version", "2").commit();
		// Nothing restores the old value, because the next test's startServer sets FinalData.url
		// again.
		FinalData.url = "http://shop.vendor.example/";
		a = Robolectric.buildActivity(AboutWeActivity.class).setup().get();
		assertEquals("珠宝商城:1.0", ((TextView) a.findViewById(R.id.app_version)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.newversion_tv).getVisibility());
		// Stored version "2" is above the installed 1, so the check opens the update dialog
		// instead of the up-to-date toast.
		a.findViewById(R.id.check_ll).performClick();
		assertUpdateButtonStartsDownload(a);
	}

	@Test
	public void clearCacheReportsTheSizeFreed() throws Exception {
		ImageLoader.getInstance().clearDiskCache(); // pictures of earlier tests
		// 2048 bytes go into the image loader's disk cache and 1024 into a subfolder of CACHE_IMG,
		// so the toast's 3.00KB is (2048 + 1024) / 1024 and shows that both places, the nested
		// file included, are counted.
		ImageLoader.getInstance().getDiskCache().save("http://img/1.png", new ByteArrayInputStream(new byte[2048]), null);
		File sub = new File(zPathUtil.CACHE_IMG, "sub");
		sub.mkdirs();
		new FileOutputStream(new File(sub, "b")).write(new byte[1024]);
		AboutWeActivity a = Robolectric.buildActivity(AboutWeActivity.class).setup().get();
		a.findViewById(R.id.clearcache).performClick();
		assertEquals("成功清理缓存 :3.00KB", ShadowToast.getTextOfLatestToast());
		// After clearing, CACHE_IMG holds nothing, not even the emptied subfolder.
		assertEquals(0, new File(zPathUtil.CACHE_IMG).list().length);
		assertFalse(ImageLoader.getInstance().getDiskCache().get("http://img/1.png").exists());
	}

	@Test
	public void phoneOpensCallDialogOnlyWithCallPermission() {
		AboutWeActivity a = Robolectric.buildActivity(AboutWeActivity.class).setup().get();
		String phone = ((TextView) a.findViewById(R.id.tv_phone)).getText().toString();
		a.findViewById(R.id.tv_phone).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CallDialog);
		d.findViewById(R.id.bt_call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone, call.getDataString());

		// the app holds no permission now
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		a.findViewById(R.id.tv_phone).performClick();
		assertEquals("拨号权限未打开", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateServiceDownloadsIntoDownloadAndStartsInstaller() throws Exception {
		String url = server.url() + "download/taozhubao.apk";
		ServiceController<UpdateService> c = Robolectric.buildService(UpdateService.class,
				new Intent(app, UpdateService.class).putExtra("url", url)).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is posted while the download runs, and it is gone once the download
		// finishes.
		assertNotNull(shadowOf(nm).getNotification(1));
		// The service stops itself when it is done, which marks the end of the background
		// download.
		waitFor(() -> shadowOf(c.get()).isStoppedBySelf());
		// The downloaded bytes land in zPathUtil.DOWNLOAD as taozhubao.apk, the same name as the
		// url's last segment.
		File file = new File(zPathUtil.DOWNLOAD, "taozhubao.apk");
		assertEquals("taozhubao 2\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void loginScreenStoresUpdateReplyAndPromptsWhenNewer() throws Exception {
		// The server will report version "3", above the installed 1, so the login screen's startup
		// check stores the reply and shows the update dialog.
		server.setAppVersion("3");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("3", prefs("appInfo").getString("version", null));
		assertEquals(server.url() + "download/taozhubao.apk", prefs("appInfo").getString("url", null));
		assertUpdateButtonStartsDownload(a);
	}

	@Test
	public void captureDecodesAPreviewFrameHoldingAQrCode() throws Exception {
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// surfaceCreated is sent by hand to every registered callback; this is what opens the
		// camera and starts the preview that the next assertions check.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		Camera camera = ReflectionHelpers.getField(a, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// a frame without a code gives no result
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		// The decode runs off the main thread; 200 ms plus an idle give it time to post a result,
		// and an activity that is still running shows that none came.
		Thread.sleep(200);
		idle();
		assertFalse(a.isFinishing());

		// A square QR code as tall as the preview is drawn into the luminance plane: 0 (black) on
		// set modules and 255 (white) elsewhere, with the columns right of the square left white.
		BitMatrix m = new QRCodeWriter().encode("http://127.0.0.1/goods?id=7", BarcodeFormat.QR_CODE, size.height, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (x < m.getWidth() && m.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(frame);
		// A found code finishes the activity with RESULT_OK and the decoded text in the result
		// extra.
		waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("http://127.0.0.1/goods?id=7", shadowOf(a).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void mainScreenStoresUpdateReplyAndScanResultOpensHttpOrShowsText() throws Exception {
		// the scan button is on the managing center of userType "5", its first tab
		prefs("user").edit().putString("userType", "5").commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the main screen keeps the update reply in "appInfo", not in the session's "user"
		waitFor(() -> prefs("appInfo").contains("version"));
		assertFalse(prefs("user").contains("version"));
		a.findViewById(R.id.scan).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		// A web-address result opens as a VIEW intent on that address.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "https://127.0.0.1/s/1"));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://127.0.0.1/s/1", view.getDataString());

		a.findViewById(R.id.scan).performClick();
		// Text that is not a web address starts nothing and is shown in an AlertDialog instead.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", "店铺编号 123"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("店铺编号 123", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
