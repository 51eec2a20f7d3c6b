/*
 * Checks DBPushMsg's counting and read-marking rules on fixed rows: three unread for u1 across
 * types 1 and 2, one unread type-1 row for u2, and one read type-3 row for u1.
 */
package com.garlanix.taozhubao;

import com.garlanix.taozhubao.db.DBPushMsg;
import com.garlanix.taozhubao.entity.PushMsgEntity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** Unread counts per user and per type, and marking a type read */
@RunWith(RobolectricTestRunner.class)
public class PushMsgRulesTest {

	@Test
	public void countsAndMarkingRead() {
		DBPushMsg db = new DBPushMsg(RuntimeEnvironment.getApplication());
		db.insert(new PushMsgEntity(1, "a1", "", "", "t1", 0, "u1"));
		db.insert(new PushMsgEntity(2, "b1", "", "", "t2", 0, "u1"));
		db.insert(new PushMsgEntity(1, "a2", "", "", "t3", 0, "u1"));
		db.insert(new PushMsgEntity(1, "x1", "", "", "t4", 0, "u2"));
		db.insert(new PushMsgEntity(3, "old", "", "", "t0", 1, "u1"));

		assertEquals(3, db.getUnReadCount("u1"));
		assertEquals(1, db.getUnReadCount("u2"));
		// An empty user id matches no rows and counts 0.
		assertEquals(0, db.getUnReadCount(""));
		// Counting by type ignores the user: u1's two type-1 rows plus u2's one; the read type-3
		// row counts 0.
		assertEquals(3, db.getUnReadCountByType(1));
		assertEquals(0, db.getUnReadCountByType(3));
		// Order follows each type's last inserted row: type 3 last, then type 1 (a2), then type 2.
		assertEquals("newest type first", Arrays.asList(3, 1, 2), db.getDistinctType("u1"));
		assertEquals("a2", db.getPushMsgListByType(1, "u1").get(0).getTitle());
		assertEquals(2, db.getPushMsgListByType(1, "u1").size());

		// Marking is limited to u1, so u2's type-1 row stays unread.
		db.updateStatusByTyep(1, "u1");
		assertEquals(1, db.getUnReadCount("u1"));
		assertEquals("the other user's stay unread", 1, db.getUnReadCountByType(1));
		assertEquals(1, db.getUnReadCount("u2"));
		assertEquals(1, db.getPushMsgListByType(1, "u1").get(0).getStatus());
		db.closeDB();
	}
}
