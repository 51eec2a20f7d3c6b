/*
 * Uploads one file as a multipart POST and returns the outcome in a ResponseResult instead of
 * throwing. The body is a single part: the opening boundary and part headers, the raw file bytes,
 * then the closing boundary. The response body is read only when the status is 200.
 */
package com.garlanix.taozhubao.util;

import com.garlanix.taozhubao.entity.ResponseResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件上传：multipart/form-data 的 POST，文件放在字段 "file" 中
 */
public class zUploadUtil {
	/**
	 * Computed once when the class loads, so every upload in the process uses the same boundary.
	 */
	private static final String BOUNDARY = "----taozhubao" + System.currentTimeMillis();
	private static final String LINE_END = "\r\n";

	/**
	 * 成功时 getJson() 为服务器的回复、getE() 为 null；网络出错时 getE() 为 IOException，
	 * 服务器回复错误码时为其它异常
	 */
	public static ResponseResult uploadFile(File file, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// The part headers end with a blank line (two CRLFs), and the file bytes start right
			// after it.
			out.write(("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The closing delimiter is the boundary followed by "--", after a CRLF that ends the
			// file data.
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			// Reading the status completes the request; a non-200 code returns without reading the
			// body.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return new ResponseResult(null, new Exception("上传失败，服务器返回 " + code));
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			is.close();
			return new ResponseResult(body.toString("UTF-8"), null);
		} catch (IOException e) {
			e.printStackTrace();
			return new ResponseResult(null, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
