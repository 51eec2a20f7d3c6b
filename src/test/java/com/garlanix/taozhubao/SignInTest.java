/*
 * Signs users in through the web login page's JSBridge and through the native login form, signs
 * them out from account settings, from a page and from a push notice, and checks the device
 * conflict, all against a ShopServer. signIn sets up the state a login leaves: a server session,
 * the "user" preferences and the push alias, with the static hash and user as the shared state.
 * assertSignedOut checks that each of these is gone. Server state is probed over HTTP with
 * conflict and sessionAlive, and the alias by reading PushManager's alias set.
 */
package com.garlanix.taozhubao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlanix.taozhubao.activity.*;
import com.garlanix.taozhubao.db.DBPushMsg;
import com.garlanix.taozhubao.jsbridge.JSBridge;
import com.garlanix.taozhubao.net.HHttp;
import com.igexin.sdk.PushManager;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, sign-out and the device conflict, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTestBase {
	/**
	 * Set by signIn and read by assertSignedOut; because the fields are static, each test's signIn
	 * overwrites the values of the one before.
	 */
	static String hash, user;

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	static void waitFor(Callable<Boolean> c) throws Exception {
		// Up to 500 tries 20 ms apart, about 10 s of sleep; the failure message carries the latest
		// toast to show what the app last said.
		for (int i = 0; !c.call(); i++) {
			assertTrue("timed out: " + ShadowToast.getTextOfLatestToast(), i < 500);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Intent started(Activity a) throws Exception {
		// A one-element array lets the lambda hand out the intent it took; getNextStartedActivity
		// removes that intent from the queue, so each call returns the next new start.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@SuppressWarnings("unchecked")
	static Set<String> aliases() throws Exception {
		// Reads the private aliases set of the PushManager instance by reflection to show which
		// aliases are bound.
		Field f = PushManager.class.getDeclaredField("aliases");
		f.setAccessible(true);
		return (Set<String>) f.get(PushManager.getInstance());
	}

	static boolean conflict(String userId, String device) throws Exception {
		// The reply's code is "1" when the user is logged in from a device other than the one
		// named: after a login from cid-web, "other" gives "1" and cid-web does not.
		String r = new HHttp().doGet(server.url() + "user/checkUserLoginApp?userID=" + userId + "&deviceID=" + device);
		return new JSONObject(r).optString("code").equals("1");
	}

	static boolean sessionAlive(String hash) {
		try {
			// A reply with "data" means the hash still opens a session; any failure, network or
			// JSON, counts as not alive.
			return new JSONObject(new HHttp().doGet(server.url() + "userCenter/myDefault/" + hash)).has("data");
		} catch (Exception e) {
			return false;
		}
	}

	/** A signed-in user: session in "user", alias bound as the login screens bind it. */
	static void signIn(String phone) throws Exception {
		user = server.addUser(phone, "abc123", "1");
		hash = server.login(phone, "abc123");
		prefs("user").edit().putString("hash", hash).putString("userId", user).commit();
		// The alias is the user id with each "-" turned into "_", the form the login tests wait
		// for.
		PushManager.getInstance().bindAlias(RuntimeEnvironment.getApplication(), user.replace("-", "_"));
	}

	/** The login screen opens in a new task that replaces the old one's screens. */
	static void assertSignedOut(Intent login) throws Exception {
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Masking keeps only these two bits, so both must be set, whatever other flags are
		// present.
		int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(clear, login.getFlags() & clear);
		assertTrue(prefs("user").getAll().isEmpty());
		assertFalse(aliases().contains(user.replace("-", "_")));
		waitFor(() -> !sessionAlive(hash));
	}

	static JSBridge bridge(Activity a) {
		// The object the WebView registered under the name JSBridge; calling callAPI on it does
		// what the page's script would do.
		return (JSBridge) shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("JSBridge");
	}

	@Test
	public void webLoginThroughTheBridge() throws Exception {
		String userId = server.addUser("13800000001", "abc123", "1");
		String hash = server.login("13800000001", "abc123");
		prefs("client").edit().putString("clientId", "cid-web").commit();
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(server.url() + "mobile/newLogin.html?deviceid=cid-web",
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		// The page hands over the hash of a server login; the app then opens MainActivity, stores
		// the user id and binds that id's alias.
		bridge(a).callAPI("Login", "{\"hash\":\"" + hash + "\",\"data\":\"2\"}");
		assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
		assertEquals(userId, prefs("user").getString("userId", ""));
		waitFor(() -> aliases().contains(userId.replace("-", "_")));
		assertTrue(conflict(userId, "other"));
		assertFalse(conflict(userId, "cid-web"));
	}

	@Test
	public void loginPageErrorLayoutAndBackTwice() throws Exception {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		WebView web = a.findViewById(R.id.webview);
		View error = a.findViewById(R.id.error_html);
		// Error code -2 makes the screen show the error layout and hide swipe_container;
		// reconnecting followed by a finished load brings the page back.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", web.getUrl());
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.swipe_container).getVisibility());
		a.findViewById(R.id.bt_reconnect).performClick();
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		assertEquals(View.GONE, error.getVisibility());
		// The first back press leaves the screen open, and the second finishes it.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void nativeLogin() throws Exception {
		String userId = server.addUser("13800000002", "abc123", "1");
		prefs("client").edit().putString("clientId", "cid-native").commit();
		Login2Activity a = Robolectric.setupActivity(Login2Activity.class);
		TextView name = a.findViewById(R.id.loginName), password = a.findViewById(R.id.loginPassword);
		name.setText("13800000002");
		// A password that starts with "_" fails the format rule shown in the toast; "abc124" then
		// fits the rule but is rejected as a wrong password.
		password.setText("_abc123");
		a.findViewById(R.id.login).performClick();
		waitToast("密码长度在6~18位,以字母数字开头,只能包含字母数字下划线");
		password.setText("abc124");
		a.findViewById(R.id.login).performClick();
		waitToast("用户名或密码错误");
		password.setText("abc123");
		a.findViewById(R.id.login).performClick();
		assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
		waitFor(() -> aliases().contains(userId.replace("-", "_")));
		assertTrue(conflict(userId, "other"));
		assertFalse(conflict(userId, "cid-native"));
		a.findViewById(R.id.wxLogin_iv).performClick();
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.register).performClick();
		// Each started() call takes only the intent that its own click caused.
		assertEquals(RegisterActivity.class.getName(), started(a).getComponent().getClassName());
		a.findViewById(R.id.forgetPassword).performClick();
		assertEquals(ForgotPasswordActivity.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void signOutFromAccountSettings() throws Exception {
		signIn("13800000003");
		AccountSetActivity a = Robolectric.setupActivity(AccountSetActivity.class);
		a.findViewById(R.id.tuichu).performClick();
		assertSignedOut(started(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void pageSignsOutThroughTheBridge() throws Exception {
		signIn("13800000004");
		WebActivity a = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("url", server.url() + "mobile/userSafety.html")).setup().get();
		bridge(a).callAPI("out", null);
		assertSignedOut(started(a));
	}

	static MainActivity main;

	/** Signs in on device "devB" with the account bound to boundDevice, opens the main screen. */
	static void openMain(String phone, String boundDevice) throws Exception {
		signIn(phone);
		// The server binds the account to boundDevice while this device calls itself devB: the
		// same name gives no conflict, and a different one (devA) makes the main screen show the
		// logout dialog.
		new HHttp().doGet(server.url() + "userDevice/bind?usrID=" + user + "&clientID=" + boundDevice);
		prefs("client").edit().putString("clientId", "devB").commit();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	static AlertDialog logoutDialog() throws Exception {
		// Waits for the dialog the main screen raises after its background check, then makes sure
		// it is on screen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void logoutNoticePushExitClosesEveryActivity() throws Exception {
		// Opened first, so the test can show that the exit also closes a screen other than the
		// main one.
		AccountSetActivity other = Robolectric.setupActivity(AccountSetActivity.class);
		openMain("13800000005", "devB");
		Context app = RuntimeEnvironment.getApplication();
		// A push message with "out": true shows its content in a dialog and is not added to the
		// user's stored push messages.
		app.sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).setClassName(app, PushManager.RECEIVER)
				.putExtra("payload", "{\"out\":true,\"title\":\"下线通知\",\"content\":\"已在别处登录\"}"));
		AlertDialog d = logoutDialog();
		assertEquals("已在别处登录", shadowOf(d).getMessage().toString());
		assertTrue(new DBPushMsg(app).getPushMsgList(user).isEmpty());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing() && main.isFinishing());
		assertTrue(prefs("user").getAll().isEmpty());
		assertFalse(aliases().contains(user.replace("-", "_")));
	}

	@Test
	public void deviceConflictLogsInAgain() throws Exception {
		openMain("13800000006", "devA");
		// On a device conflict, the negative button signs out and opens the login screen.
		logoutDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertSignedOut(started(main));
	}
}
