/*
 * Thin blocking HTTP client over HttpURLConnection that returns the whole response body as a UTF-8
 * string. Every GET and POST overload ends in request, which writes a UTF-8 body and its content
 * type when one is given and then reads the input stream to the end. The map-based overloads share
 * encode to build their query or form string. Calls block the calling thread, so they must not run
 * on the main thread.
 */
package com.garlanix.taozhubao.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：返回服务器的应答内容，网络出错时抛出异常
 */
public class HHttp {
	/**
	 * Used as both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	public String doGet(String url) throws IOException {
		return request(url, "GET", null, null);
	}

	/** 参数拼在地址后面 */
	public String doGet(String url, Map<String, String> params) throws IOException {
		String query = encode(params);
		// An empty or null map gives an empty query, so the url is used unchanged; otherwise "&"
		// is used when the url already has a query, e.g. "a?x=1" with {y=2} becomes "a?x=1&y=2".
		return doGet(query.equals("") ? url : url + (url.contains("?") ? "&" : "?") + query);
	}

	/** 表单提交 */
	public String doPost(String url, Map<String, String> params) throws IOException {
		return request(url, "POST", encode(params), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/** 原样提交（JSON） */
	public String doPost(String url, String body) throws IOException {
		return request(url, "POST", body, "application/json; charset=UTF-8");
	}

	/**
	 * Joins entries as key=value separated by "&", URL-encoding both sides in UTF-8, in the map's
	 * iteration order; a null map gives "" and a null value gives "key=".
	 */
	private String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private String request(String url, String method, String body, String type) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Only the POST overloads pass a body; setDoOutput must be set before getOutputStream,
			// and the stream is closed before the response is read.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
