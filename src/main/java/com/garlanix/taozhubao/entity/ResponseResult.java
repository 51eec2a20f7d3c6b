/*
 * Carries the outcome of an upload: the server reply in json on success, or the exception in e on
 * failure, so e tells which case applies.
 */
package com.garlanix.taozhubao.entity;

/**
 * 上传的结果：成功时 json 为服务器的回复，e 为 null；失败时 e 为出错的异常
 */
public class ResponseResult {
	private String json;
	private Exception e;

	public ResponseResult(String json, Exception e) {
		this.json = json;
		this.e = e;
	}

	public String getJson() {
		return json;
	}

	public Exception getE() {
		return e;
	}
}
