package com.garlanix.taozhubao.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.stub.ShopServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RegisterNet's calls against the server stand-in: the codes it compares and the bodies it sends. */
@RunWith(RobolectricTestRunner.class)
public class RegisterNetServerTest {
	private ShopServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Integer> sent = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper(), m -> sent.add(m.what));

	@Before
	public void start() {
		server = ShopServer.start();
		FinalData.url = server.url();
	}

	@After
	public void stop() {
		server.stop();
	}

	private List<Integer> messages() {
		shadowOf(Looper.getMainLooper()).idle();
		return sent;
	}

	@Test
	public void memberRegistersAfterTheServerChecksThenSignsIn() throws Exception {
		String phone = "13800000001", referrer = "13900000000";
		server.addUser(referrer, "abc123", "7");
		assertTrue(RegisterNet.isExitNum(context, phone, "13700000000", handler)); // unknown referrer
		assertEquals(List.of(6), messages());
		assertFalse(RegisterNet.isExitNum(context, phone, referrer, handler));
		assertTrue(RegisterNet.sendCode(context, phone));
		assertFalse(RegisterNet.isMemberCode(context, phone, "000000".equals(server.smsCode(phone)) ? "111111" : "000000", handler));
		assertEquals(List.of(6, 7), messages());
		assertEquals("", RegisterNet.getFinishRegisterResult(phone, referrer, "abc123")); // code not yet verified
		assertTrue(RegisterNet.isMemberCode(context, phone, server.smsCode(phone), handler));
		String hash = RegisterNet.getFinishRegisterResult(phone, referrer, "abc123");
		assertNotEquals("", hash);

		JSONObject profile = new JSONObject(new JSONObject(new HHttp().doGet(server.url() + "userCenter/myDefault/" + hash)).getString("data"));
		assertEquals(phone, profile.getString("userName"));
		assertTrue(RegisterNet.isExitNum(context, phone, "", handler)); // now a member
		assertEquals(List.of(6, 7, 5), messages());

		Map<String, String> form = new HashMap<>();
		form.put("id", phone);
		form.put("name", "abc123");
		form.put("deviceId", "d1");
		assertNotEquals("", new JSONObject(new HHttp().doPost(server.url() + "user/Loginselect", form)).getString("hash"));
		form.put("name", "wrong1");
		assertEquals("", new JSONObject(new HHttp().doPost(server.url() + "user/Loginselect", form)).getString("hash"));
	}

	@Test
	public void storeCodeIsCheckedAndAShopNameIsTakenOnce() throws Exception {
		String phone = "13800000002";
		assertTrue(RegisterNet.sendCode(context, phone));
		assertFalse(RegisterNet.isStoreCode(context, phone, "x" + server.smsCode(phone), handler));
		assertEquals(List.of(7), messages());
		assertTrue(RegisterNet.isStoreCode(context, phone, server.smsCode(phone), handler));
		assertEquals("1", RegisterNet.getFinishStoreResult("小店", phone, "abc123"));
		assertEquals("5", new JSONObject(new JSONObject(new HHttp().doGet(server.url() + "userCenter/myDefault/"
				+ server.login(phone, "abc123"))).getString("data")).getString("userType"));

		String other = "13800000003";
		RegisterNet.sendCode(context, other);
		assertTrue(RegisterNet.isStoreCode(context, other, server.smsCode(other), handler));
		assertNotEquals("1", RegisterNet.getFinishStoreResult("小店", other, "abc123"));
	}
}
