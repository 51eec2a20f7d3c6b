/*
 * Follows push messages end to end for a user "u1" seeded before each test. A payload broadcast to
 * the push receiver is stored in DBPushMsg, raised as a notification and reflected on the main
 * screen's message tab. The second test seeds the database directly, then follows the tab's
 * per-type list into PushMsgActivity and from there into BlankWebActivity. Along the way it checks
 * grouping by type, filtering by user and that opening a type marks it read.
 */
package com.garlanix.taozhubao;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanix.taozhubao.activity.BlankWebActivity;
import com.garlanix.taozhubao.activity.MainActivity;
import com.garlanix.taozhubao.activity.PushMsgActivity;
import com.garlanix.taozhubao.db.DBPushMsg;
import com.garlanix.taozhubao.entity.PushMsgEntity;
import com.igexin.sdk.PushManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and the message centre, signed in as "u1" */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends ServerTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by openMessageTab; tests read views from it after broadcasts change the tab.
	 */
	private MainActivity main;

	@Before
	public void signIn() {
		// userId u1 is the key messages are stored and filtered under.
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "u1").putString("hash", "h1")
				.putString("userName", "13800000000").putString("userType", "1").commit();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen on its message tab */
	private ListView openMessageTab() {
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ll_message).performClick();
		idle();
		return (ListView) main.findViewById(R.id.newslist);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next started activity and fails unless it is of the expected class; the intent is
	 * returned so its extras can be checked.
	 */
	private Intent next(Class<?> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void aPushMessageIsStoredNotifiedAndLightsTheRedDot() {
		ListView list = openMessageTab();
		// With no messages, the blank view shows and the list is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.news_blank).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		// setClassName targets the push receiver explicitly; the payload JSON carries type, title,
		// content and url.
		Intent push = new Intent(PushManager.ACTION_MESSAGE).setClassName(app, PushManager.RECEIVER)
				.putExtra("payload", "{\"type\":3,\"title\":\"发货通知\",\"content\":\"您的订单已发货\",\"url\":\"http://127.0.0.1/o/1\"}");
		app.sendBroadcast(push);
		idle();

		List<PushMsgEntity> stored = new DBPushMsg(app).getPushMsgList("u1");
		assertEquals(1, stored.size());
		assertEquals("http://127.0.0.1/o/1", stored.get(0).getUrl());
		// The notification is looked up by id 2 and its title must be the payload's.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		assertEquals("发货通知", shown.extras.getString(Notification.EXTRA_TITLE));
		// One stored message lights the red dot, hides the blank view and fills the list.
		assertEquals(View.VISIBLE, main.findViewById(R.id.redcircle).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.news_blank).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void theMessageCentreListsTypesAndOpensEachMessage() {
		DBPushMsg db = new DBPushMsg(app);
		// Three u1 messages in two types plus one for u2, whose row must not appear.
		db.insert(new PushMsgEntity(1, "活动一", "旧", "http://127.0.0.1/a/1", "2026-01-01 09:00", 0, "u1"));
		db.insert(new PushMsgEntity(2, "系统", "公告", "http://127.0.0.1/s/1", "2026-01-02 09:00", 0, "u1"));
		db.insert(new PushMsgEntity(1, "活动二", "新", "http://127.0.0.1/a/2", "2026-01-03 09:00", 0, "u1"));
		db.insert(new PushMsgEntity(2, "别人的", "", "", "2026-01-04 09:00", 0, "u2"));

		ListView list = openMessageTab();
		// One row per type for u1; the first is type 1, showing its latest message with a count of
		// 2.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("活动二", text(row, R.id.news_title));
		assertEquals("新", text(row, R.id.news_content));
		assertEquals("2", text(row, R.id.tv_count));
		row.performClick();
		Intent open = next(PushMsgActivity.class);
		assertEquals(1, open.getIntExtra("msgType", 0));
		assertEquals("u1", open.getStringExtra("userID"));
		assertEquals("活动二", open.getStringExtra("title"));

		// Built from the row's intent, the detail list shows both type-1 messages newest first;
		// opening it marks type 1 read, leaving only u1's type-2 message unread.
		PushMsgActivity msgs = Robolectric.buildActivity(PushMsgActivity.class, open).setup().get();
		idle();
		ListView msgList = (ListView) msgs.findViewById(R.id.newscontent_listview);
		assertEquals(2, msgList.getAdapter().getCount());
		assertEquals("活动二", text(msgList.getAdapter().getView(0, null, msgList), R.id.content_title));
		assertEquals(1, db.getUnReadCount("u1"));
		// Keeps the last "red" broadcast; its "red" extra must be false once the type is read.
		Intent red = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("red".equals(sent.getAction())) red = sent;
		}
		assertFalse(red.getBooleanExtra("red", true));

		// Position 1 is the older type-1 message, so its URL is forwarded.
		shadowOf(msgList).performItemClick(1);
		Intent web = next(BlankWebActivity.class);
		assertEquals("http://127.0.0.1/a/1", web.getStringExtra("url"));
		BlankWebActivity page = Robolectric.buildActivity(BlankWebActivity.class, web).setup().get();
		assertEquals("http://127.0.0.1/a/1", shadowOf((WebView) page.findViewById(R.id.msgweb)).getLastLoadedUrl());
		// The back button finishes the page.
		page.findViewById(R.id.houtui).performClick();
		assertTrue(page.isFinishing());
	}
}
