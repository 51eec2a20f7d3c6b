/*
 * Background task that downloads an image at most once into a cache file named by the url's MD5,
 * decodes it, and sets it on the ImageView on the main thread. The url is the first argument to
 * execute. A null or empty url, a failed download or an undecodable file yields null and leaves
 * the view unchanged.
 */
package com.garlanix.taozhubao.util.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garlanix.taozhubao.util.MD5;
import com.garlanix.taozhubao.util.zPathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台加载网络图片并显示到 ImageView；图片缓存在 zPathUtil.CACHE_IMG，以地址的MD5为文件名，
 * 同一地址再次加载时直接读缓存
 */
public class AsyncBitmapLoader extends AsyncTask<String, Integer, Bitmap> {
	private ImageView imageView;

	public AsyncBitmapLoader(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		if (url == null || url.isEmpty()) {
			return null;
		}
		File cache = new File(zPathUtil.CACHE_IMG, MD5.getMessageDigest(url.getBytes()));
		try {
			if (!cache.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				InputStream is = conn.getInputStream();
				cache.getParentFile().mkdirs();
				// Writes to a ".tmp" file and renames it only after the full read. An interrupted
				// download therefore never sits under the cache name, which later loads would take
				// as complete.
				File part = new File(cache.getPath() + ".tmp");
				OutputStream os = new FileOutputStream(part);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.close();
				is.close();
				conn.disconnect();
				part.renameTo(cache);
			}
			// A cache hit is decoded straight from disk without any network access.
			return BitmapFactory.decodeFile(cache.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
