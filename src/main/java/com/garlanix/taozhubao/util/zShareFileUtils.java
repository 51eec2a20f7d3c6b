/*
 * Wraps one SharedPreferences file for reading and writing strings, ints and booleans, and for
 * copying a JSON object's top-level entries into it. initSharePre must run first; until then
 * mPreference is null and every other method throws NullPointerException. Every write commits
 * synchronously, so copying a JSON object with n keys performs n commits.
 */
package com.garlanix.taozhubao.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class zShareFileUtils {

	private SharedPreferences mPreference = null;

	public void initSharePre(Context mContext, String filename, int access) {
		mPreference = mContext.getSharedPreferences(filename, access);
	}

	public String getString(String key, String defValue) {
		return mPreference.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPreference.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreference.getBoolean(key, defValue);
	}

	public void setString(String key, String value) {
		mPreference.edit().putString(key, value).commit();
	}

	public void setInt(String key, int value) {
		mPreference.edit().putInt(key, value).commit();
	}

	public void setBoolean(String key, boolean value) {
		mPreference.edit().putBoolean(key, value).commit();
	}

	public void clear() {
		mPreference.edit().clear().commit();
	}

	/**
	 * Stores every value as its string form; an exception stops the loop and leaves the keys
	 * already written in place.
	 */
	public void put(JSONObject response) {
		try {
			Iterator<String> keys = response.keys();
			while (keys.hasNext()) {
				String tkey = keys.next().toString();
				setString(tkey, response.getString(tkey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the type only for String, Integer and Boolean values; others, such as a Double 2.5 or
	 * a nested object, are skipped.
	 */
	public void putObject(JSONObject response) {
		try {
			Iterator<String> keys = response.keys();
			while (keys.hasNext()) {
				String tkey = keys.next().toString();
				Object tKeyObject = response.get(tkey);

				if (tKeyObject instanceof String) {
					setString(tkey, String.valueOf(tKeyObject));
				} else if (tKeyObject instanceof Integer) {
					setInt(tkey, Integer.parseInt(tKeyObject.toString()));
				} else if (tKeyObject instanceof Boolean) {
					setBoolean(tkey, Boolean.parseBoolean(tKeyObject.toString()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
