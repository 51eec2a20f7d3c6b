/*
 * Keeps push messages in the pushmsg table of pushmsg.db, each with a type, a user id and a status
 * of 0 unread or 1 read. The public queries go through two helpers: count runs a COUNT(*) with one
 * argument, and list selects the seven columns under a where clause, newest first by _id.
 * getDistinctType and the list methods let a screen show one row per type with its latest message,
 * and updateStatusByTyep marks a whole type read.
 */
package com.garlanix.taozhubao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlanix.taozhubao.entity.PushMsgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息数据库：status 0 未读，1 已读；列表按收到的先后倒序
 */
public class DBPushMsg extends SQLiteOpenHelper {
	private static final String TABLE = "pushmsg";
	/**
	 * The order matches the PushMsgEntity constructor, which list relies on when it reads by
	 * index.
	 */
	private static final String COLUMNS = "type, title, content, url, time, status, userId";

	public DBPushMsg(Context context) {
		super(context, "pushmsg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// status defaults to 0, but insert always writes the entity's own status.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, title TEXT,"
				+ " content TEXT, url TEXT, time TEXT, status INTEGER DEFAULT 0, userId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存一条消息 */
	public long insert(PushMsgEntity msg) {
		ContentValues values = new ContentValues();
		values.put("type", msg.getType());
		values.put("title", msg.getTitle());
		values.put("content", msg.getContent());
		values.put("url", msg.getUrl());
		values.put("time", msg.getTime());
		values.put("status", msg.getStatus());
		values.put("userId", msg.getUserId());
		// Returns -1 on failure.
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/** 该用户的未读消息数 */
	public int getUnReadCount(String userId) {
		return count("SELECT COUNT(*) FROM " + TABLE + " WHERE status = 0 AND userId = ?", userId);
	}

	/** 该类型的未读消息数 */
	public int getUnReadCountByType(int type) {
		// Counts across all users, since only the type is matched.
		return count("SELECT COUNT(*) FROM " + TABLE + " WHERE status = 0 AND type = ?", String.valueOf(type));
	}

	/** 该用户有消息的类型，最新消息所在的类型在前 */
	public List<Integer> getDistinctType(String userId) {
		List<Integer> types = new ArrayList<Integer>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT type FROM " + TABLE + " WHERE userId = ? GROUP BY type ORDER BY MAX(_id) DESC", new String[] { userId });
		while (c.moveToNext()) {
			types.add(c.getInt(0));
		}
		c.close();
		return types;
	}

	public List<PushMsgEntity> getPushMsgList(String userId) {
		return list("userId = ?", userId);
	}

	public List<PushMsgEntity> getPushMsgListByType(int type, String userId) {
		return list("type = ? AND userId = ?", String.valueOf(type), userId);
	}

	/** 该用户该类型的消息置为已读 */
	public void updateStatusByTyep(int type, String userId) {
		ContentValues values = new ContentValues();
		values.put("status", 1);
		getWritableDatabase().update(TABLE, values, "type = ? AND userId = ?", new String[] { String.valueOf(type), userId });
	}

	public void closeDB() {
		close();
	}

	private int count(String sql, String arg) {
		Cursor c = getReadableDatabase().rawQuery(sql, new String[] { arg });
		// COUNT(*) always yields one row; the 0 fallback only covers an empty cursor.
		int n = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return n;
	}

	private List<PushMsgEntity> list(String where, String... args) {
		List<PushMsgEntity> msgs = new ArrayList<PushMsgEntity>();
		// _id grows with each insert, so DESC puts the latest received first; the where text is
		// joined in, while the values go through ? arguments.
		Cursor c = getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE " + where + " ORDER BY _id DESC", args);
		while (c.moveToNext()) {
			msgs.add(new PushMsgEntity(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5), c.getString(6)));
		}
		c.close();
		return msgs;
	}
}
