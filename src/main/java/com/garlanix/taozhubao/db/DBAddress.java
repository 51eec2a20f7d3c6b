/*
 * Stores shipping addresses in the "address" table of address.db and keeps at most one default.
 * When the incoming address is the default, insert and update first clear every tag of 1, then
 * write. insert also stamps addtime with the current time in milliseconds. getAddressList reads
 * rows in id order, which is also the order they were added.
 */
package com.garlanix.taozhubao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlanix.taozhubao.entity.AddressEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址数据库：列表、添加、修改、删除。默认地址(tag为1)只有一个。
 */
public class DBAddress extends SQLiteOpenHelper {
	private static final String TABLE = "address";

	public DBAddress(Context context) {
		super(context, "address.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids are never reused, so the id of a deleted address is not given out
		// again.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, tag INTEGER, addtime TEXT, address TEXT, name TEXT, phone TEXT)");
	}

	/**
	 * The version is 1 and nothing migrates; raising it would leave the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<AddressEntity> getAddressList() {
		List<AddressEntity> list = new ArrayList<AddressEntity>();
		// The column indices below follow this SELECT order.
		Cursor c = getReadableDatabase().rawQuery("SELECT id, tag, addtime, address, name, phone FROM " + TABLE + " ORDER BY id", null);
		while (c.moveToNext()) {
			AddressEntity ad = new AddressEntity();
			ad.setId(c.getInt(0));
			ad.setTag(c.getInt(1));
			ad.setAddtime(c.getString(2));
			ad.setAddress(c.getString(3));
			ad.setName(c.getString(4));
			ad.setPhone(c.getString(5));
			list.add(ad);
		}
		c.close();
		return list;
	}

	/** 添加地址，返回新地址的id */
	public long insert(AddressEntity ad) {
		clearDefault(ad);
		ContentValues cv = values(ad);
		cv.put("addtime", String.valueOf(System.currentTimeMillis()));
		// Returns -1 when the insert fails.
		return getWritableDatabase().insert(TABLE, null, cv);
	}

	public void update(AddressEntity ad) {
		// The clear runs before the write, so the row being saved ends up as the only tag-1 row;
		// the two are separate statements, not one transaction.
		clearDefault(ad);
		getWritableDatabase().update(TABLE, values(ad), "id = ?", new String[] { String.valueOf(ad.getId()) });
	}

	public void delete(int id) {
		getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
	}

	// 新的默认地址取代旧的
	private void clearDefault(AddressEntity ad) {
		if (ad.getTag() == 1) {
			getWritableDatabase().execSQL("UPDATE " + TABLE + " SET tag = 0 WHERE tag = ?", new Object[] { 1 });
		}
	}

	/**
	 * addtime and id are left out, so update keeps the original time and id.
	 */
	private ContentValues values(AddressEntity ad) {
		ContentValues cv = new ContentValues();
		cv.put("tag", ad.getTag());
		cv.put("address", ad.getAddress());
		cv.put("name", ad.getName());
		cv.put("phone", ad.getPhone());
		return cv;
	}
}
