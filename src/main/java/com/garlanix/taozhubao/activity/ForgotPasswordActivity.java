/*
 * Runs password recovery by SMS code. Typing in the phone and code fields turns the send and next
 * buttons on or off. Background threads call RegisterNet, and every widget change comes back
 * through the handler's numbered messages on the main thread. The send button starts a 60-second
 * TimeCount only after the server confirms the code was sent, and the shared miTime field tells
 * the phone watcher whether a countdown is still running. A successful code check opens
 * PasswordActivity with status 4 and the phone number.
 */
package com.garlanix.taozhubao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.app.InitApplication;
import com.garlanix.taozhubao.net.RegisterNet;
import com.garlanix.taozhubao.ui.view.MyClearEditText;
import com.garlanix.taozhubao.util.zPhoneNumberUtils;
import com.garlanix.taozhubao.util.zToast;

/**
 * 忘记密码
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
	private Button authcode_bt;
	private MyClearEditText phone,authcode_et;
	private Button next;
	/**
	 * Sixty seconds in all, one tick per second; it is started by message 4 and cancelled in
	 * onDestroy so no tick reaches the handler after the activity ends.
	 */
	private TimeCount time = new TimeCount(60000, 1000);
	/**
	 * Milliseconds left on the countdown, written by TimeCount and read by the phone watcher; zero
	 * means the send button may be enabled again.
	 */
	private long miTime;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread, so worker threads and the timer post codes here instead of
		// touching views. Codes 7 and 8 are not posted anywhere in this class, though the handler
		// is passed to RegisterNet.isMemberCode.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				authcode_bt.setBackgroundResource(R.drawable.btn_gray_normal);
				authcode_bt.setEnabled(false);
				// Integer division drops the fraction, so a tick with 45300 ms left shows (45).
				authcode_bt.setText("("+miTime / 1000 + ") 秒后可重发");
			} else if (msg.what == 2) {
				authcode_bt.setText("重新获取验证码");
				authcode_bt.setEnabled(true);
				authcode_bt.setBackgroundResource(R.drawable.btn_autho_green);
			}else if (msg.what == 3) {
				authcode_bt.setBackgroundResource(R.drawable.btn_gray_normal);
				authcode_bt.setEnabled(false);
				authcode_bt.setText("获取验证码");
			} else if (msg.what == 4) {
				// The countdown and lockout begin only after RegisterNet.sendCode returned true,
				// so a failed send leaves the button usable at once.
				time.start();
				zToast.showLong(ForgotPasswordActivity.this, "发送成功", true);
			} else if (msg.what == 5) {
				zToast.showLong(ForgotPasswordActivity.this, "发送失败", true);
			} else if (msg.what == 7) {
				zToast.showLong(ForgotPasswordActivity.this, "验证码错误", true);
			} else if (msg.what == 8) {
				zToast.showLong(ForgotPasswordActivity.this, "网络异常", true);
			} else if (msg.what == 9) {
				// 状态 4：重设密码
				Intent intent = new Intent(ForgotPasswordActivity.this, PasswordActivity.class);
				// The number was put into the message bundle on the worker thread, so this is the
				// value the server checked, not what the field holds now.
				intent.putExtra("phoneNum", msg.getData().getString("phoneNum"));
				intent.putExtra("status", 4);
				startActivity(intent);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		InitApplication.getInstance().addActivity(this);
		initView();
	}
	
	private void initView() {
		ImageView houtui = (ImageView) findViewById(R.id.houtui);
		TextView title = (TextView) findViewById(R.id.title);
		authcode_bt = (Button) findViewById(R.id.authcode_bt);
		phone = (MyClearEditText) findViewById(R.id.phone_et);
		authcode_et = (MyClearEditText) findViewById(R.id.authcode_et);
		next = (Button) findViewById(R.id.next);
		
		houtui.setOnClickListener(this);
		title.setText(getResources().getString(R.string.forgot_password));
		authcode_bt.setOnClickListener(this);
		next.setOnClickListener(this);
		
		phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the length is checked here; the number's format is checked by
				// zPhoneNumberUtils when the send button is pressed.
				if (s.toString().length() == 11) {
					// During a countdown the button stays disabled even when the number becomes
					// valid again; TimeCount.onFinish enables it later.
					if (miTime <= 0) {
						authcode_bt.setEnabled(true);
						authcode_bt.setBackgroundResource(R.drawable.btn_autho_green);
					}
					if (!authcode_et.getText().toString().equals("")) {
						next.setEnabled(true);
						next.setBackgroundResource(R.drawable.btn_red_selected);
					}
				}else{
					authcode_bt.setBackgroundResource(R.drawable.btn_autho_normal);
					authcode_bt.setEnabled(false);
					next.setEnabled(false);
					next.setBackgroundResource(R.drawable.btn_gray_normal);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		authcode_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!s.toString().equals("")&&!phone.getText().toString().equals("")&&phone.getText().toString().length()==11) {
					next.setBackgroundResource(R.drawable.btn_red_selected);
					next.setEnabled(true);
				}else{
					next.setBackgroundResource(R.drawable.btn_gray_normal);
					next.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authcode_bt:
			if (!zPhoneNumberUtils.telNumMatch(phone.getText().toString())) {
				zToast.showLong(this, "手机号码格式不对!", true);
			} else {
				final String phoneNum = phone.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (RegisterNet.sendCode(ForgotPasswordActivity.this, phoneNum)) {
							handler.sendEmptyMessage(4);
						} else {
							handler.sendEmptyMessage(5);
						}
					}
				}).start();
			}
			break;
		case R.id.next:
			// Both values are read on the main thread before the worker starts, so edits made
			// during the request do not change what is sent.
			final String phoneNum = phone.getText().toString();
			final String authoCode = authcode_et.getText().toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// On a false result nothing is posted from here, so any feedback has to come
					// through the handler passed in.
					if (RegisterNet.isMemberCode(ForgotPasswordActivity.this, phoneNum, authoCode, handler)) {
						Message msg = handler.obtainMessage(9);
						msg.getData().putString("phoneNum", phoneNum);
						handler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case R.id.houtui:
			finish();
			break;
		}
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			miTime = millisUntilFinished;
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Reset before posting so the phone watcher treats the countdown as over.
			miTime = 0;
			// Picks the enabled green state (2) only for an 11-character number, otherwise the
			// disabled gray state (3).
			if (!phone.getText().toString().equals("")&&phone.getText().toString().length()==11) {
				handler.sendEmptyMessage(2);
			}else {
				handler.sendEmptyMessage(3);
			}
			
		}
	}
	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}
	@Override
	public void onUpdate(Intent intent) {
	}

}
