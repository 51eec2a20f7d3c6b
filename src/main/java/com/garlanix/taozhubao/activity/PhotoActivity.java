/*
 * Lets the user take a photo or pick an image, and returns a file path in "path". The camera app
 * writes a taken photo to a timestamped file under zPathUtil.CAMERA. A picked image is streamed
 * from its content URI into a new timestamped file under zPathUtil.CACHE. The planned photo path
 * is kept in the saved state, so it survives if this screen is recreated while the camera app is
 * open. An empty file, a missing URI or a failed copy shows a toast and leaves the screen open.
 */
package com.garlanix.taozhubao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.util.zPathUtil;
import com.garlanix.taozhubao.util.zToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照或从相册选一张图片：拍的照片存到 zPathUtil.CAMERA，选的图片复制到 zPathUtil.CACHE。
 * 结果 RESULT_OK，"path" 为图片文件的路径；取消时不返回结果。
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult which source is answering.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	/**
	 * Target file for the camera app; set when photograph is tapped and restored from the saved
	 * state.
	 */
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popwindow_photo);
		// Restores the target path after recreation; without it, a finished photo could not be
		// found.
		if (savedInstanceState != null && savedInstanceState.getString("photo") != null) {
			photo = new File(savedInstanceState.getString("photo"));
		}
		((Button) findViewById(R.id.bt_photograph)).setOnClickListener(this);
		((Button) findViewById(R.id.bt_local)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_photograph:
			// The file is only named here; the camera app creates it.
			photo = newImageFile(zPathUtil.CAMERA);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			// A failure to start, for example when no app handles the intent, ends in a toast
			// rather than a crash.
			start(camera, TAKE_PHOTO);
			break;
		case R.id.bt_local:
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick.setType("image/*");
			start(pick, PICK_PHOTO);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	private void start(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			zToast.showShort(this, "无法打开相机或相册");
		}
	}

	private File newImageFile(String dir) {
		new File(dir).mkdirs();
		// The pattern has second precision and gives fourteen digits after "IMG_".
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		return new File(dir, "IMG_" + time + ".jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		File image = null;
		// A zero length means the camera app wrote nothing even though it reported OK.
		if (requestCode == TAKE_PHOTO && photo != null && photo.length() > 0) {
			image = photo;
		} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			image = copy(data.getData());
		}
		if (image == null) {
			zToast.showShort(this, "图片解析失败，请选择另一张图片");
			return;
		}
		Intent result = new Intent();
		result.putExtra("path", image.getAbsolutePath());
		setResult(RESULT_OK, result);
		finish();
	}

	/** 把选中的图片复制成 zPathUtil.CACHE 下的文件 */
	private File copy(Uri uri) {
		File file = newImageFile(zPathUtil.CACHE);
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			// An empty copy counts as a failure, the same as an exception.
			return file.length() > 0 ? file : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the path is saved; the file itself is left to the camera app.
		if (photo != null) {
			outState.putString("photo", photo.getPath());
		}
	}

	@Override
	public void onUpdate(Intent intent) {
	}
}
