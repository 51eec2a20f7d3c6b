/*
 * Runs the sign-up screen, where the user picks member, makers or store registration, enters a
 * phone number, an optional referrer and an SMS code, then moves on to PasswordActivity. Text
 * watchers and the agree checkbox turn the code and next buttons on or off as the inputs change.
 * Network calls run on plain threads and report back through the handler's numbered messages,
 * which do all UI changes on the main thread. The status field, set by the radio group, picks
 * which code check onClick runs. A 60-second TimeCount, started after a code is sent, blocks
 * resending until it ends.
 */
package com.garlanix.taozhubao.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.app.InitApplication;
import com.garlanix.taozhubao.net.RegisterNet;
import com.garlanix.taozhubao.ui.view.MyClearEditText;
import com.garlanix.taozhubao.util.zPhoneNumberUtils;
import com.garlanix.taozhubao.util.zToast;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private ImageView back;
	private MyClearEditText phone, et_authcode,refere_et;
	private RadioGroup register_rg;
	private RadioButton memberRegister, makersRegister, storeRegister;
	private TextView tip, agreement;
	private Button authcode_bt, next;
	/**
	 * Milliseconds left on the resend countdown, written by TimeCount; it is 0 when no countdown
	 * is running, and the phone watcher reads it to decide whether the code button may be
	 * re-enabled.
	 */
	private long miTime;
	/**
	 * Runs for 60 s and ticks each second; it is started only by message 3, after a code has been
	 * sent.
	 */
	private TimeCount time = new TimeCount(60000, 1000);
	/**
	 * Set only in onCheckedChanged; a value of 3 sends next through the store code check, and any
	 * other value uses the member check.
	 */
	private int status;// 1: member, 2: makers, 3: store
	private CheckBox agree;
	private LinearLayout ll_refere;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				authcode_bt
						.setBackgroundResource(R.drawable.btn_gray_normal);
				authcode_bt.setEnabled(false);
				// With miTime at 59000 the label reads "(59) 秒后可重发", the integer seconds left.
				authcode_bt.setText("(" + miTime / 1000 + ") 秒后可重发");
			} else if (msg.what == 2) {
				authcode_bt.setText("获取验证码");
				authcode_bt.setEnabled(true);
				authcode_bt
						.setBackgroundResource(R.drawable.btn_autho_green);
			} else if (msg.what == 3) {
				// The countdown starts here on the main thread, only after the background send
				// reports success.
				time.start();
				zToast.showLong(RegisterActivity.this, "发送成功", true);
			} else if (msg.what == 4) {
				zToast.showLong(RegisterActivity.this, "发送失败", true);
			} else if (msg.what == 5) {
				zToast.showLong(RegisterActivity.this, "电话号码已注册", true);
			} else if(msg.what== 6){
				zToast.showLong(RegisterActivity.this, "推荐人号码不存在", true);
			}else if(msg.what==7){
				zToast.showLong(RegisterActivity.this, "验证码错误", true);
			}else if(msg.what==8){
				zToast.showLong(RegisterActivity.this, "网络异常", true);
			}else if (msg.what == 9) {
				// The bundle fields were filled by the next button before validation, so the
				// password screen gets the same phone, referrer and status that were checked.
				String phoneNum = msg.getData().getString("phoneNum");
				String refere = msg.getData().getString("refere");
				int status = msg.getData().getInt("status");
				Intent intent = new Intent(RegisterActivity.this,
						PasswordActivity.class);
				intent.putExtra("phoneNum", phoneNum);
				intent.putExtra("refere", refere);
				intent.putExtra("status", status);
				startActivity(intent);
			} else if (msg.what == 16) {
				authcode_bt
						.setBackgroundResource(R.drawable.btn_gray_normal);
				authcode_bt.setEnabled(false);
				authcode_bt.setText("获取验证码");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.houtui);
		phone = (MyClearEditText) findViewById(R.id.phone_et);
		register_rg = (RadioGroup) findViewById(R.id.register_rg);
		memberRegister = (RadioButton) findViewById(R.id.memberRegister_rb);
		makersRegister = (RadioButton) findViewById(R.id.makersRegister_rb);
		storeRegister = (RadioButton) findViewById(R.id.storeRegister_rb);
		tip = (TextView) findViewById(R.id.tip);
		et_authcode = (MyClearEditText) findViewById(R.id.et_authcode);
		next = (Button) findViewById(R.id.next);
		authcode_bt = (Button) findViewById(R.id.authcode_bt);
		ll_refere = (LinearLayout) findViewById(R.id.ll_refere);
		refere_et = (MyClearEditText) findViewById(R.id.refere_et);
		agreement = (TextView) findViewById(R.id.agreement);
		agree = (CheckBox) findViewById(R.id.agree);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.register_account));

		// Selected before the change listener is attached, so onCheckedChanged does not run for
		// this first selection.
		register_rg.check(R.id.memberRegister_rb);
		back.setOnClickListener(this);
		makersRegister.setOnClickListener(this);
		storeRegister.setOnClickListener(this);
		authcode_bt.setOnClickListener(this);
		register_rg.setOnCheckedChangeListener(this);
		next.setOnClickListener(this);
		
		// Only length is checked here; the number format is checked later by zPhoneNumberUtils
		// when a button is pressed.
		phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.toString().length()==11){
					// Keeps the code button disabled while a resend countdown is still running,
					// even after the number is retyped.
					if(miTime<=0){
						authcode_bt.setEnabled(true);
						authcode_bt.setBackgroundResource(R.drawable.btn_autho_green);
					}
					// Next needs three things: an 11-character phone, a non-empty code and the
					// agree box checked. This watcher and the two below each recheck the inputs
					// they can see.
					if(!et_authcode.getText().toString().equals("") && agree.isChecked()){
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		et_authcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This check only requires the phone to be non-empty; the 11-character rule is
				// applied by the phone watcher.
				if(!s.toString().equals("") && !phone.getText().toString().equals("") && agree.isChecked()){
					next.setBackgroundResource(R.drawable.btn_red_selected);
					next.setEnabled(true);
				}else{
					next.setBackgroundResource(R.drawable.btn_gray_normal);
					next.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!et_authcode.getText().toString().equals("") && !phone.getText().toString().equals("") && isChecked){
					next.setBackgroundResource(R.drawable.btn_red_selected);
					next.setEnabled(true);
				}else{
					next.setBackgroundResource(R.drawable.btn_gray_normal);
					next.setEnabled(false);
				}
			}
		});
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
		case R.id.authcode_bt:
			// The format check runs on the main thread before any thread is started, so a bad
			// number only shows a toast.
			if (zPhoneNumberUtils.telNumMatch(phone.getText().toString())) {
				Runnable send = new Runnable() {
					@Override
					public void run() {
						String phoneNum = phone.getText().toString();
						String recommandPhone = refere_et.getText().toString();
						// The recommandPhone value is the text read from refere_et just above; if
						// it is empty, an empty string is sent.
						if(recommandPhone==null){
							recommandPhone = "";
						}
						// A code is sent only when this check returns false; when it returns true
						// nothing is posted from this thread.
						boolean isExitNum = RegisterNet.isExitNum(RegisterActivity.this, phoneNum,recommandPhone, handler);
						
						if (!isExitNum) {
							boolean isSend = RegisterNet.sendCode(
									RegisterActivity.this, phoneNum);
							if (isSend) {
								handler.sendEmptyMessage(3);
							} else {
								handler.sendEmptyMessage(4);
							}
						}
					}
				};
				new Thread(send).start();

			} else {
				zToast.showLong(RegisterActivity.this, "手机号码格式不对!", true);
			}

			break;
		case R.id.next:
			final String phoneNum = phone.getText().toString();
			final String authoCode = et_authcode.getText().toString();
			final String refere = refere_et.getText().toString();
			Bundle bundle = new Bundle();
			bundle.putString("phoneNum", phoneNum);
			bundle.putString("refere", refere);
			bundle.putInt("status", status);
			// The message is built up front so both check threads can post it unchanged once the
			// code is accepted.
			final Message msg = Message.obtain();
			msg.setData(bundle);
			msg.what = 9;
			if (!zPhoneNumberUtils.telNumMatch(phone.getText().toString())) {
				zToast.showLong(RegisterActivity.this, "手机号码格式不对!", true);
				break;
			}
			// Store registration uses a separate code check; member and makers share the member
			// check.
			if (status != 3) {
				Runnable judge = new Runnable() {
					@Override
					public void run() {					
						boolean isCode = RegisterNet.isMemberCode(RegisterActivity.this, phoneNum,
								authoCode, handler);
						if (isCode) {
							handler.sendMessage(msg);
						}
					}
				};
				new Thread(judge).start();
			} else {
				Runnable judge = new Runnable() {
					@Override
					public void run() {
						boolean isCode = RegisterNet.isStoreCode(RegisterActivity.this, phoneNum,
								authoCode, handler);
						if (isCode) {
							handler.sendMessage(msg);
						}
					}
				};
				new Thread(judge).start();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clearing the fields fires the text watchers, which disable the code and next buttons
		// before the new mode is set up.
		phone.setText("");
		refere_et.setText("");
		et_authcode.setText("");
		switch (checkedId) {
		case R.id.memberRegister_rb:
			tip.setText(getResources().getString(R.string.memberTip));
			ll_refere.setVisibility(View.VISIBLE);
			// The referrer row is made visible first, then fades in from 30% to full opacity over
			// 500 ms.
			ObjectAnimator show = ObjectAnimator.ofFloat(ll_refere, "alpha",
					0.3f, 1.0f).setDuration(500);
			show.start();

			authcode_bt.setBackgroundResource(R.drawable.btn_autho_normal);
			agreement.setText(getResources().getString(R.string.agreement_member));
			authcode_bt.setEnabled(false);
			status = 1;
			break;
		case R.id.makersRegister_rb:

			tip.setText(getResources().getString(R.string.makersTip));
			final ObjectAnimator gone = ObjectAnimator.ofFloat(ll_refere,
					"alpha", 1f, 0.f).setDuration(500);
			gone.start();
			// The row is set to GONE only when the fade ends, so it stays in the layout while it
			// fades. Adding the listener after start still works because the animation runs later
			// on the main thread.
			gone.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					ll_refere.setVisibility(View.GONE);
				}
			});

			authcode_bt.setBackgroundResource(R.drawable.btn_autho_normal);
			agreement.setText(getResources().getString(R.string.agreement_makers));
			authcode_bt.setEnabled(false);
			status = 2;
			break;
		case R.id.storeRegister_rb:
			tip.setText(getResources().getString(R.string.storeTip));
			// Skips the fade when the row is already hidden, for example after switching from
			// makers.
			if (ll_refere.getVisibility() == View.VISIBLE) {
				final ObjectAnimator gone2 = ObjectAnimator.ofFloat(
						ll_refere, "alpha", 1f, 0f).setDuration(500);
				gone2.start();
				gone2.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						ll_refere.setVisibility(View.GONE);
					}
				});

			}
			
			authcode_bt.setBackgroundResource(R.drawable.btn_autho_normal);
			agreement.setText(getResources().getString(R.string.agreement_store));
			authcode_bt.setEnabled(false);
			status = 3;
			break;
		}
	}

	/**
	 * Ticks are routed through the handler so the button label and miTime stay in step on the main
	 * thread.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			miTime = millisUntilFinished;
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onFinish() {
			miTime = 0;
			// Re-enables the code button only if the phone field holds exactly 11 characters when
			// the countdown ends.
			if(!phone.getText().toString().equals("") && phone.getText().toString().length()==11){
				handler.sendEmptyMessage(2);
			}else{
				handler.sendEmptyMessage(16);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from posting to the handler after the views are gone.
		time.cancel();
		super.onDestroy();
		InitApplication.getInstance().finishActivity(this);
	}
}
