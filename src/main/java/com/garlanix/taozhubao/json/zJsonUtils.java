/*
 * Reads typed values out of JSON without throwing. Each type has one overload taking a parsed
 * JSONObject and one taking raw JSON text, and the text overload parses the string and then
 * delegates to the object overload. Every path falls back to the caller's default on a null
 * object, an empty key or text, a missing key, JSON null, unparsable text or a value of the wrong
 * type, and any JSONException has its stack trace printed. The text overloads parse on every call,
 * so reading several keys from one string is cheaper if the caller parses once and uses the object
 * overloads.
 */
package com.garlanix.taozhubao.json;

import com.garlanix.taozhubao.util.zStringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * JSON解析工具
 */
public class zJsonUtils {
	/**
	 * 获取long
	 * @param jobj json实例
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return long
	 */
	public static long getLong(JSONObject jobj,String key,long defaultVal){
		// A null object or an empty key returns the default before any lookup, so neither reaches
		// the JSONObject.
		if(jobj==null||zStringUtils.isEmpty(key)) return defaultVal;
		long data=defaultVal;
		try {
			// isNull is true both for a missing key and for an explicit JSON null, so {} and
			// {"k":null} both yield defaultVal without an exception.
			if(!jobj.isNull(key)){
				data=jobj.getLong(key);
			}			
		} catch (JSONException e) {			
			// A value that cannot be read as a long, such as {"k":"abc"}, lands here; data still
			// holds defaultVal, so the caller gets the default.
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取long
	 * @param json json字符串
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return long
	 */
	public static long getLong(String json,String key, long defaultVal){
		// Empty text returns the default without parsing; the key is checked only later, inside
		// the object overload.
		if(zStringUtils.isEmpty(json)) return defaultVal;
		long data=defaultVal;
		try {
			// Malformed text throws here and the default is returned; the parsed object is used
			// for this one lookup and then dropped.
			JSONObject jobj=new JSONObject(json);
			data=getLong(jobj,key,defaultVal);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取整形
	 * @param jobj json实例
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return int
	 */
	public static int getInt(JSONObject jobj,String key,int defaultVal){
		if(jobj==null||zStringUtils.isEmpty(key)) return defaultVal;
		int data=defaultVal;
		try {
			if(!jobj.isNull(key)){
				// Example: for the text {"n":5} and key n the result is 5, while for {} or
				// {"n":null} it is defaultVal.
				data=jobj.getInt(key);
			}			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取整形
	 * @param json json字符串
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return int
	 */
	public static int getInt(String json,String key, int defaultVal){
		if(zStringUtils.isEmpty(json)) return defaultVal;
		int data=defaultVal;
		try {
			JSONObject jobj=new JSONObject(json);
			data=getInt(jobj,key,defaultVal);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取字符串
	 * @param jobj json实例
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return String
	 */
	public static String getString(JSONObject jobj,String key,String defaultVal){
		if(jobj==null||zStringUtils.isEmpty(key)) return defaultVal;
		String data=defaultVal;
		try {
			if(!jobj.isNull(key)){
				// A null default passes straight through when the key is absent, so a caller
				// passing null must handle a null result.
				data=jobj.getString(key);
			}			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取字符串
	 * @param json json字符串
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return String
	 */
	public static String getString(String json,String key, String defaultVal){
		if(zStringUtils.isEmpty(json)) return defaultVal;
		String data=defaultVal;
		try {
			JSONObject jobj=new JSONObject(json);
			data=getString(jobj,key,defaultVal);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取double
	 * @param jobj json实例
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return double
	 */
	public static double getDouble(JSONObject jobj,String key,double defaultVal){
		if(jobj==null||zStringUtils.isEmpty(key)) return defaultVal;
		double data=defaultVal;
		try {
			if(!jobj.isNull(key)){
				data=jobj.getDouble(key);
			}			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取double
	 * @param json json字符串
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return double
	 */
	public static double getDouble(String json,String key, double defaultVal){
		if(zStringUtils.isEmpty(json)) return defaultVal;
		double data=defaultVal;
		try {
			JSONObject jobj=new JSONObject(json);
			data=getDouble(jobj,key,defaultVal);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取boolean
	 * @param jobj json实例
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return boolean
	 */
	public static boolean getBoolean(JSONObject jobj,String key,boolean defaultVal){
		if(jobj==null||zStringUtils.isEmpty(key)) return defaultVal;
		boolean data=defaultVal;
		try {
			if(!jobj.isNull(key)){
				// A value that is not a boolean, such as 5, throws and leaves defaultVal as the
				// result.
				data=jobj.getBoolean(key);
			}			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取boolean
	 * @param json json字符串
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return boolean
	 */
	public static boolean getBoolean(String json,String key, boolean defaultVal){
		if(zStringUtils.isEmpty(json)) return defaultVal;
		boolean data=defaultVal;
		try {
			JSONObject jobj=new JSONObject(json);
			data=getBoolean(jobj,key,defaultVal);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取JSONArray
	 * @param jobj json实例
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return JSONArray
	 */
	public static JSONArray getJSONArray(JSONObject jobj,String key,JSONArray defaultVal){
		if(jobj==null||zStringUtils.isEmpty(key)) return defaultVal;
		JSONArray data=defaultVal;
		try {
			if(!jobj.isNull(key)){
				// A key that holds something other than an array, such as a string, throws, and
				// the default array is returned instead.
				data=jobj.getJSONArray(key);
			}			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取JSONArray
	 * @param json json字符串
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return JSONArray
	 */
	public static JSONArray getJSONArray(String json,String key, JSONArray defaultVal){
		if(zStringUtils.isEmpty(json)) return defaultVal;
		JSONArray data=defaultVal;
		try {
			JSONObject jobj=new JSONObject(json);
			data=getJSONArray(jobj,key,defaultVal);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 获取JSONObject
	 * @param jobj json实例
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return JSONObject
	 */
	public static JSONObject getJSONObject(JSONObject jobj,String key,JSONObject defaultVal){
		if(jobj==null||zStringUtils.isEmpty(key)) return defaultVal;
		JSONObject data=defaultVal;
		try {
			if(!jobj.isNull(key)){
				// A non-object value also falls back to defaultVal; with a null default, a missing
				// key and a mistyped key both return null.
				data=jobj.getJSONObject(key);
			}			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取JSONObject
	 * @param json json字符串
	 * @param key key值
	 * @param defaultVal 默认返回值
	 * @return JSONObject
	 */
	public static JSONObject getJSONObject(String json,String key, JSONObject defaultVal){
		// Follows the same parse-then-delegate pattern, so the caller cannot tell a parse failure
		// from a missing key.
		if(zStringUtils.isEmpty(json)) return defaultVal;
		JSONObject data=defaultVal;
		try {
			JSONObject jobj=new JSONObject(json);
			data=getJSONObject(jobj,key,defaultVal);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return data;
	}
	
	
	
}
