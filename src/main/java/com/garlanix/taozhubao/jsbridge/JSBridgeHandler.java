/*
 * Takes a request's JSON data and reports its results through the given JSBridgeCallback.
 */
package com.garlanix.taozhubao.jsbridge;

import org.json.JSONObject;

public interface JSBridgeHandler {
	/**
	 * js桥接处理
	 * @param data 请求数据
	 * @param callback 回调
	 */
	void hanlder(JSONObject data, JSBridgeCallback callback);
}
