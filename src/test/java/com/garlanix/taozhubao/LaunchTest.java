/*
 * Drives the launch flow under Robolectric: the splash activity is built, the paused main looper
 * is advanced past its delay, and the activity it starts is read back from the application's
 * shadow. The preference files "set", "user" and "client" decide which screen opens, so each test
 * seeds them before it launches. The first test also runs the service the splash starts and then
 * walks the guide to login. The offline test checks that nothing opens until a connectivity
 * broadcast reports a network again.
 */
package com.garlanix.taozhubao;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.garlanix.taozhubao.activity.FirstLoginActivity;
import com.garlanix.taozhubao.activity.LoginActivity;
import com.garlanix.taozhubao.activity.MainActivity;
import com.garlanix.taozhubao.activity.Welcome;
import com.garlanix.taozhubao.service.InitialDataService;
import com.garlanix.taozhubao.util.zPathUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launch: the splash waits for the push client id, then opens the main screen, the guide or login */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the named private preferences file; the tests seed and read "set", "user" and
	 * "client" through it.
	 */
	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Starts the splash, lets the looper run past its delay, returns the screen it opens (or null) */
	private String launch() {
		// setup() runs create, start, resume and visible, so the splash's delayed hand-off is
		// already posted when the looper is advanced.
		ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class).setup();
		// Three seconds of looper time runs every delayed message due within that span; a splash
		// delay longer than this would leave next null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(app).getNextStartedActivity();
		// A second queued start would mean the splash navigated twice, so the queue must be empty
		// after the first.
		assertNull("opened once", shadowOf(app).getNextStartedActivity());
		welcome.destroy();
		// Returns the fully qualified name to match the getName() values the tests compare
		// against, or null when nothing started.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstRunShowsGuideWhoseStartOpensLogin() {
		assertEquals(FirstLoginActivity.class.getName(), launch());
		// The splash has stored a non-empty client id by the time it navigates, which the offline
		// test shows it waits for.
		assertFalse(prefs("client").getString("clientId", "").isEmpty());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(InitialDataService.class.getName(), start.getComponent().getClassName());
		// startCommand(0, 1) delivers the start intent with flags 0 and start id 1; within that
		// call the service must create both folders and stop itself.
		InitialDataService service = Robolectric.buildService(InitialDataService.class, start).create().startCommand(0, 1).get();
		assertTrue(new File(zPathUtil.CACHE_IMG).isDirectory() && new File(zPathUtil.DOWNLOAD).isDirectory());
		assertTrue(shadowOf(service).isStoppedBySelf());

		FirstLoginActivity guide = Robolectric.setupActivity(FirstLoginActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePagers);
		assertEquals(4, pager.getAdapter().getCount());
		// The guide has four pages; moving to the last one (index 3) and idling lets the pager
		// settle before start is tapped.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.start_btn).performClick();
		// Start stores first=false, the same flag the next test seeds to skip the guide.
		assertFalse(prefs("set").getBoolean("first", true));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterRunOpensLoginAndStoredSessionOpensMain() {
		// commit() writes synchronously, so the splash launched next reads the flag.
		prefs("set").edit().putBoolean("first", false).commit();
		assertEquals(LoginActivity.class.getName(), launch());
		// A stored hash plus user name count as a session, so the same launch helper now reaches
		// the main screen.
		prefs("user").edit().putString("hash", "h1").putString("userName", "13800000000").commit();
		assertEquals(MainActivity.class.getName(), launch());
	}

	@Test
	public void withoutNetworkItWaitsUntilTheNetworkIsBack() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored for the reconnect half.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class).setup();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Ten seconds is far past the three a normal launch needs, so the splash does not time out
		// into navigation while offline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", prefs("client").getString("clientId", ""));
		assertEquals("网络连接已断开，请检查网络设置", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Counts every "reconnect" broadcast sent so far, including those sent before the network
		// came back.
		int reconnects = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("reconnect".equals(sent.getAction())) reconnects++;
		}
		assertEquals("from the network receiver and from the client id", 2, reconnects);
		// Navigation happens exactly once after the network returns, to the guide because no
		// "first" flag was stored.
		assertEquals(FirstLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		welcome.destroy();
	}
}
