/*
 * Drives registration and password reset against the test server from ServerTestBase, using
 * waitToast, started and prefs from SignInTest. codeChecked takes RegisterActivity through picking
 * an account type, requesting an SMS code, reading it back from the server and pressing next.
 * passwords then builds PasswordActivity from the resulting intent, whose status extra selects the
 * flow: 0 member, 2 maker, 3 store and 4 reset, as asserted here. The tests cover success, refused
 * server calls, the 60-second resend countdown and input checks.
 */
package com.garlanix.taozhubao;

import static com.garlanix.taozhubao.SignInTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garlanix.taozhubao.activity.*;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registration (member, maker, store) and a password reset, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServerTestBase {
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Advances the paused main looper by this many seconds, which is what drives the resend
	 * countdown.
	 */
	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Picks the account type, asks for a code and enters it: returns what "next" starts. */
	static Intent codeChecked(RegisterActivity a, int type, String phone, String refere) throws Exception {
		// Clearing toasts first means the toast awaited below comes from this attempt.
		ShadowToast.reset();
		click(a, type);
		type(a, R.id.phone_et, phone);
		type(a, R.id.refere_et, refere);
		click(a, R.id.authcode_bt);
		waitToast("发送成功");
		// The code is read from the server's record of what it sent to this phone.
		type(a, R.id.et_authcode, server.smsCode(phone));
		click(a, R.id.next);
		return started(a);
	}

	static PasswordActivity passwords(Intent i, String password, String confirm) {
		PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class, i).setup().get();
		type(p, R.id.password_et, password);
		type(p, R.id.comfirm_password_et, confirm);
		return p;
	}

	@Test
	public void memberAndMakerEndSignedIn() throws Exception {
		server.addUser("13900000000", "abc123", "1");
		for (int type : new int[] { R.id.memberRegister_rb, R.id.makersRegister_rb }) {
			String phone = "1390000001" + type % 2;
			boolean member = type == R.id.memberRegister_rb;
			RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
			// The member uses an existing account as referrer; the maker gives none.
			Intent next = codeChecked(a, type, phone, member ? "13900000000" : "");
			assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(member ? 0 : 2, next.getIntExtra("status", -1));
			PasswordActivity p = passwords(next, "abc123", "abc123");
			click(p, R.id.finish_register);
			assertEquals(MainActivity.class.getName(), started(p).getComponent().getClassName());
			assertFalse(prefs("user").getString("userId", "").equals(""));
			assertNotEquals("", server.login(phone, "abc123"));
			// Clearing the session lets the next pass start signed out.
			prefs("user").edit().clear().commit();
		}
	}

	static PasswordActivity memberPasswords(String phone) throws Exception {
		return passwords(codeChecked(Robolectric.setupActivity(RegisterActivity.class), R.id.memberRegister_rb, phone, ""),
				"abc123", "abc123");
	}

	/** After the code check: a failed registration signs in as no earlier one, a failed profile is told. */
	@Test
	public void failuresAfterTheCodeCheckAreTold() throws Exception {
		PasswordActivity p = memberPasswords("13900000020");
		click(p, R.id.finish_register);
		// The first registration succeeds; its session is then cleared so the failures below can
		// show they leave no session.
		started(p);
		prefs("user").edit().clear().commit();
		p = memberPasswords("13900000021");
		// From here on the server refuses this endpoint, so registering fails with a toast and no
		// hash is stored.
		server.refuse("Member/insertM");
		click(p, R.id.finish_register);
		waitToast("注册失败");
		assertEquals("", prefs("user").getString("hash", ""));
		p = memberPasswords("13900000022");
		// Registration goes through but the profile fetch is refused, so the login toast shows and
		// nothing starts.
		server.refuse("userCenter/myDefault");
		click(p, R.id.finish_register);
		waitToast("登录失败");
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void codeButtonCountdownAndChecks() throws Exception {
		server.addUser("13900000003", "abc123", "1");
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		TextView code = a.findViewById(R.id.authcode_bt);
		type(a, R.id.phone_et, "1390000000");
		// Ten digits keep the code button disabled; eleven enable it even when the format is
		// wrong, which is checked only on tap.
		assertFalse(code.isEnabled());
		type(a, R.id.phone_et, "12345678901");
		assertTrue(code.isEnabled());
		click(a, R.id.authcode_bt);
		assertEquals("手机号码格式不对!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.phone_et, "13900000003");
		click(a, R.id.authcode_bt);
		waitToast("电话号码已注册");
		type(a, R.id.phone_et, "13900000004");
		type(a, R.id.refere_et, "13900000009");
		click(a, R.id.authcode_bt);
		waitToast("推荐人号码不存在");
		type(a, R.id.refere_et, "");
		click(a, R.id.authcode_bt);
		waitToast("发送成功");
		assertEquals("(60) 秒后可重发", code.getText().toString());
		assertFalse(code.isEnabled());
		// 61 seconds of looper time lets the countdown pass zero and restore the label and button.
		idle(61);
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isEnabled());
		// Picks a code that always differs from the one sent.
		type(a, R.id.et_authcode, server.smsCode("13900000004").equals("000000") ? "111111" : "000000");
		click(a, R.id.next);
		waitToast("验证码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void passwordChecks() throws Exception {
		// Built without a code check, so only the local password rules are exercised first.
		Intent i = new Intent().putExtra("phoneNum", "13900000005").putExtra("status", 1);
		click(passwords(i, "_abc123", "_abc123"), R.id.finish_register);
		// A password starting with an underscore breaks the start rule.
		assertEquals("密码长度在6~18位,以字母数字开头,只能包含字母数字下划线",
				ShadowToast.getTextOfLatestToast());
		click(passwords(i, "abc123", "abc124"), R.id.finish_register);
		assertEquals("密码和确认密码不相同", ShadowToast.getTextOfLatestToast());
		// putExtra changes the same intent, switching it to the reset flow.
		click(passwords(i.putExtra("status", 4), "abc123", "abc123"), R.id.finish_register);
		waitToast("修改失败"); // no checked code for this phone
	}

	@Test
	public void storeRegistersOnceByName() throws Exception {
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		Intent next = codeChecked(a, R.id.storeRegister_rb, "13900000006", "");
		// Store registration shows the store-name field and requires it before submitting.
		assertEquals(3, next.getIntExtra("status", 0));
		PasswordActivity p = passwords(next, "abc123", "abc123");
		assertEquals(View.VISIBLE, p.findViewById(R.id.store_ll).getVisibility());
		click(p, R.id.finish_register);
		assertEquals("请输入店铺名", ShadowToast.getTextOfLatestToast());
		type(p, R.id.storename_et, "金店");
		click(p, R.id.finish_register);
		Intent launch = started(p);
		assertEquals(Welcome.class.getName(), launch.getComponent().getClassName());
		// A store registration restarts at the splash with the task cleared, not at the main
		// screen.
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Reusing the intent with a new phone skips a second code check.
		next.putExtra("phoneNum", "13900000007");
		// A refused save is also reported as a taken name, and nothing starts.
		server.refuse("shop/AppSaveShop"); // a failed call is no success
		p = passwords(next, "abc123", "abc123");
		type(p, R.id.storename_et, "银店");
		click(p, R.id.finish_register);
		waitToast("店铺名已被注册");
		assertNull(shadowOf(p).getNextStartedActivity());
		ShadowToast.reset();
		p = passwords(next, "abc123", "abc123");
		// The name the first store registered is rejected as well.
		type(p, R.id.storename_et, "金店");
		click(p, R.id.finish_register);
		waitToast("店铺名已被注册");
	}

	@Test
	public void forgotPasswordSetsANewPassword() throws Exception {
		server.addUser("13900000008", "abc123", "1");
		Login2Activity login = Robolectric.setupActivity(Login2Activity.class);
		click(login, R.id.forgetPassword);
		ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class, started(login)).setup().get();
		TextView code = a.findViewById(R.id.authcode_bt);
		type(a, R.id.phone_et, "12345678901");
		click(a, R.id.authcode_bt);
		assertEquals("手机号码格式不对!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.phone_et, "13900000008");
		click(a, R.id.authcode_bt);
		waitToast("发送成功");
		assertEquals("(60) 秒后可重发", code.getText().toString());
		assertFalse(code.isEnabled());
		idle(61);
		// The reset screen restores a different label from the registration screen.
		assertEquals("重新获取验证码", code.getText().toString());
		assertTrue(code.isEnabled());
		String sms = server.smsCode("13900000008");
		// Picks a code that always differs from the one sent, so the first check fails.
		type(a, R.id.authcode_et, sms.equals("000000") ? "111111" : "000000");
		click(a, R.id.next);
		waitToast("验证码错误");
		type(a, R.id.authcode_et, sms);
		click(a, R.id.next);
		Intent next = started(a);
		assertEquals(4, next.getIntExtra("status", 0));
		PasswordActivity p = passwords(next, "new456", "new456");
		click(p, R.id.finish_register);
		assertEquals(MainActivity.class.getName(), started(p).getComponent().getClassName());

		// Signed out, the old password must now fail and the new one open the main screen.
		prefs("user").edit().clear().commit();
		login = Robolectric.setupActivity(Login2Activity.class);
		type(login, R.id.loginName, "13900000008");
		type(login, R.id.loginPassword, "abc123");
		click(login, R.id.login);
		waitToast("用户名或密码错误");
		type(login, R.id.loginPassword, "new456");
		click(login, R.id.login);
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
	}
}
