/*
 * Lets the user view and edit their profile: avatar, nickname, sex, birth date and address.
 * Nickname, sex and birth edits only change the on-screen text. A new avatar comes back from
 * PhotoActivity as a file path. It is size-checked, decoded at reduced resolution and uploaded on
 * a background thread. The handler then shows it and rewrites the stored userImg path. At start
 * the current avatar is loaded asynchronously from the stored userImg value.
 */
package com.garlanix.taozhubao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.entity.ResponseResult;
import com.garlanix.taozhubao.util.push.AsyncBitmapLoader;
import com.garlanix.taozhubao.util.zToast;
import com.garlanix.taozhubao.util.zUploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：编辑用户信息
 */
public class UserIntroActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv;
	private RelativeLayout icon_rl, nickname_rl, sex_rl, birth_rl, address_rl;
	private ImageView icon_iv;
	private TextView sex, nickname, birth, address;
	private TextView title;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				Bitmap bm = (Bitmap) msg.getData().getParcelable("bitmap");
				icon_iv.setImageBitmap(bm);
			} else if (msg.what == 2) {
				String result = msg.getData().getString("result");
				if (result.equals("")) {
					zToast.showLong(UserIntroActivity.this, "上传失败");
				} else {
					zToast.showLong(UserIntroActivity.this, "上传成功");
					UpdateSharePreference(result);
					// The same message, already carrying the bitmap, is relabelled as 1 and
					// handled directly, so the new avatar is shown only after a successful upload.
					msg.what = 1;
					handleMessage(msg);
				}
			}
		}

		// Takes fileName from the first element of the JSON array reply and swaps it in for the
		// last path segment of the stored userImg. For example, "/img/a.jpg" with fileName "b.jpg"
		// becomes "/img/b.jpg". If userImg is empty, the stored value becomes just the file name.
		// A malformed reply is logged and leaves the stored value unchanged.
		private void UpdateSharePreference(String result) {
			try {
				JSONArray jsonArray = new JSONArray(result);
				JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
				String fileName = jsonObject.getString("fileName");
				String userImg = userUtils.getString("userImg", "");
				String oldImg = userImg.substring(userImg.lastIndexOf("/") + 1);
				// String.replace changes every occurrence of the old segment in the path, not only
				// the last one.
				userImg = userImg.replace(oldImg, fileName);
				userUtils.setString("userImg", userImg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userintro);
		initView();
	}

	private void initView() {
		icon_rl = (RelativeLayout) findViewById(R.id.icon_rl);
		icon_iv = (ImageView) findViewById(R.id.icon_iv);
		sex_rl = (RelativeLayout) findViewById(R.id.sex_rl);
		sex = (TextView) findViewById(R.id.sex);
		nickname_rl = (RelativeLayout) findViewById(R.id.nickname_rl);
		nickname = (TextView) findViewById(R.id.nickname);
		birth_rl = (RelativeLayout) findViewById(R.id.birth_rl);
		birth = (TextView) findViewById(R.id.birth);
		address_rl = (RelativeLayout) findViewById(R.id.address_rl);
		address = (TextView) findViewById(R.id.address);
		iv = (ImageView) findViewById(R.id.houtui);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.gerenziliao));

		icon_rl.setOnClickListener(this);
		sex_rl.setOnClickListener(this);
		nickname_rl.setOnClickListener(this);
		birth_rl.setOnClickListener(this);
		address_rl.setOnClickListener(this);
		iv.setOnClickListener(this);

		AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(icon_iv);
		// Loads the avatar from the stored userImg value into icon_iv off the main thread; an
		// empty value is passed through unchanged.
		asyncBitmapLoader.execute(userUtils.getString("userImg", ""));
	}

	@Override
	public void onUpdate(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.houtui:
			finish();
			break;
		case R.id.icon_rl:
			Intent photo = new Intent(this, PhotoActivity.class);
			// The chosen image comes back in onActivityResult; its request code is not checked
			// there.
			startActivityForResult(photo, 1);
			break;
		case R.id.sex_rl:
			showSexDialog();
			break;
		case R.id.nickname_rl:
			showNicknameDialog();
			break;
		case R.id.birth_rl:
			showDateDialog();
			break;
		case R.id.address_rl:
			Intent addr = new Intent(this, AddressActivity.class);
			startActivity(addr);
			break;
		}
	}

	private void showDateDialog() {
		Calendar c = Calendar.getInstance();
		int defaultYear = c.get(Calendar.YEAR);
		int defaultMonth = c.get(Calendar.MONTH);
		int defaultDay = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months run from 0, so March arrives as 2 and is shown as
						// "3月".
						monthOfYear++;
						birth.setText(year + "年" + monthOfYear + "月"
								+ dayOfMonth + "日");
					}
				}, defaultYear, defaultMonth, defaultDay);
		dialog.show();
	}

	private void showSexDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("修改性别");
		String[] sexItems = new String[] { "男", "女" };
		dialog.setItems(sexItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
				case 0:
					sex.setText("男");
					break;
				case 1:
					sex.setText("女");
					break;
				}
			}
		});
		dialog.show();
	}

	private void showNicknameDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_edittext, null);
		final EditText ed = (EditText) view.findViewById(R.id.dialog_et);
		dialog.setView(view);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is applied only on confirm; cancel leaves the current nickname as it
				// is.
				nickname.setText(ed.getText().toString());
				dialog.cancel();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or any other result code leaves the avatar as it is.
		if (resultCode == RESULT_OK) {
			String path = data.getStringExtra("path");
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			// A sample size of 2 halves both width and height, so there are a quarter of the
			// pixels, and RGB_565 uses 2 bytes per pixel.
			opts.inSampleSize = 2;
			final Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			final File file = new File(path);

			try {
				FileInputStream inputStream = new FileInputStream(file);
				// The bytes still readable from a fresh stream give the file size; the limit is 5
				// × 1024 × 1024 = 5,242,880 bytes, and larger images are not uploaded.
				if (inputStream.available() > 5 * 1024 * 1024) {
					zToast.showLong(this, "图片过大");
				} else {
					upload(file, bitmap);
				}
				inputStream.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// 上传头像，回复和图片交给handler的消息2
	private void upload(final File file, final Bitmap bitmap) {
		new Thread() {
			public void run() {
				ResponseResult result = zUploadUtil.uploadFile(file, FinalData.url + "utils/uploadfile");
				Message msg = handler.obtainMessage(2);
				// A reply with an error object becomes an empty string, which the handler treats
				// as a failed upload.
				msg.getData().putString("result", result.getE() == null ? result.getJson() : "");
				msg.getData().putParcelable("bitmap", bitmap);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
