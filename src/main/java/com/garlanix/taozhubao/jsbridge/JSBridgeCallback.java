/*
 * Receives the JSON result that a bridge handler produces for a request.
 */
package com.garlanix.taozhubao.jsbridge;

import org.json.JSONObject;

public interface JSBridgeCallback {
	/**
	 * js回调
	 * @param data 回调数据
	 */
	void callBack(JSONObject data);	
}
