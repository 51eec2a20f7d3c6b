/*
 * Final step of sign-up: takes a password (and, for store accounts, a store name), checks it, and
 * sends it to the server from a background thread chosen by the launch status. Worker threads
 * report back only through the handler. Its code 1 path calls getData, which stores the returned
 * hash, fetches the user profile on a second thread and, on success, opens MainActivity. The
 * password must pass zPasswordUtils.passwordMatch and equal the confirmation before any network
 * call is made.
 */
package com.garlanix.taozhubao.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.app.InitApplication;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.net.HHttp;
import com.garlanix.taozhubao.net.RegisterNet;
import com.garlanix.taozhubao.ui.view.MyClearEditText;
import com.garlanix.taozhubao.util.zPasswordUtils;
import com.garlanix.taozhubao.util.zToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成注册
 *
 */

public class PasswordActivity extends BaseActivity implements TextWatcher,View.OnClickListener{
	/**
	 * Both come from the launching intent and are passed unchanged to RegisterNet; refere is used
	 * only on the plain registration call.
	 */
	private String phoneNum,refere;
	private MyClearEditText password,comfirm_password,storeName;
	private Button finish;
	private ImageView iv;
	/**
	 * Created in getData; onKeyDown checks it so Back can cancel the dialog while the profile is
	 * loading.
	 */
	private ProgressDialog progress;
	private int status;
	private LinearLayout store_ll;
	/**
	 * Runs on the main thread and receives worker results by code: 1 carries the returned hash
	 * under "result", 2 means registration (or the reset) returned an empty string, 3 means the
	 * store was registered, 4 means the store call returned anything other than "1", and 5 means
	 * the hash was stored but the profile could not be fetched.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			if(msg.what==1){
				String result=msg.getData().getString("result");
				getData(result);
			}else if(msg.what==2){
				zToast.showLong(PasswordActivity.this, status == 4 ? "修改失败" : "注册失败", true);
			}else if(msg.what==3){
				// Store success restarts the app from its launcher entry, with CLEAR_TASK added to
				// the launcher intent.
				Intent intent = PasswordActivity.this.getPackageManager().getLaunchIntentForPackage(PasswordActivity.this.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}else if(msg.what==4){
				zToast.showLong(PasswordActivity.this, "店铺名已被注册", true);
			}else if(msg.what==5){
				zToast.showLong(PasswordActivity.this, "登录失败", true);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		phoneNum=getIntent().getStringExtra("phoneNum");
		refere=getIntent().getStringExtra("refere");
		// Status 3 selects store registration: it shows the store-name field and calls
		// getFinishStoreResult. Status 4 (forgot password) sets a new password for the phone. Any
		// other value, including the default 0, registers a user with the referrer.
		status=getIntent().getIntExtra("status", 0);
		InitApplication.getInstance().addActivity(this);
		initView();
	}
	private void initView() {
		iv=(ImageView) findViewById(R.id.houtui);
		store_ll=(LinearLayout) findViewById(R.id.store_ll);
		storeName=(MyClearEditText) findViewById(R.id.storename_et);
		password=(MyClearEditText) findViewById(R.id.password_et);
		comfirm_password=(MyClearEditText) findViewById(R.id.comfirm_password_et);
		finish=(Button) findViewById(R.id.finish_register);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.finish_register));
		if(status!=3){
			store_ll.setVisibility(View.GONE);
		}else{
			store_ll.setVisibility(View.VISIBLE);
		}
		// Only the confirmation field is watched, so the button state is refreshed when the
		// confirmation is edited, not when the first password changes.
		comfirm_password.addTextChangedListener(this);
		finish.setOnClickListener(this);
		iv.setOnClickListener(this);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Enables the button once the password has at least 6 characters and the confirmation is
		// non-empty. For example, "abc12" keeps it disabled, while "abc123" plus any confirmation
		// enables it; equality is checked later in onClick.
		if(password.getText().toString().length()<6||s.toString().equals("")){
			finish.setEnabled(false);
			finish.setBackgroundResource(R.drawable.btn_gray_normal);
		}else{
			finish.setEnabled(true);
			finish.setBackgroundResource(R.drawable.btn_red_selected);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.finish_register:
			final String sPassword=password.getText().toString();
			String sComfirm=comfirm_password.getText().toString();
			final String sName=storeName.getText().toString();
			// The checks run in a fixed order: format first, then the confirmation match, then a
			// non-empty store name for status 3.
			if(!zPasswordUtils.passwordMatch(sPassword)){
				zToast.showLong(this, "密码长度在6~18位,以字母数字开头,只能包含字母数字下划线", true);
			}else{
				if(isTheSame(sPassword,sComfirm) ){
					if(status!=3){
						new Thread(new Runnable() {
							@Override
							public void run() {
								// An empty reply becomes message 2. Any other reply is treated as
								// the login hash and handed to getData through message 1.
								String result=status==4?RegisterNet.getResetPasswordResult(phoneNum,sPassword)
										:RegisterNet.getFinishRegisterResult(phoneNum,refere,sPassword);
								if(!result.equals("")){
									Message msg=new Message();
									msg.what=1;
									Bundle b=new Bundle();
									b.putString("result", result);
									msg.setData(b);
									handler.sendMessage(msg);
								}else{
									handler.sendEmptyMessage(2);
								}
							}
						}).start();
					}else{
						if(!sName.equals("")){
							new Thread(new Runnable() {
								@Override
								public void run() {
									String result=RegisterNet.getFinishStoreResult(sName, phoneNum, sPassword);
									// Only the exact reply "1" counts as success; anything else,
									// including an empty string, shows the store-name-taken toast
									// through message 4.
									if(result.equals("1")){
										handler.sendEmptyMessage(3);
									}else{
										handler.sendEmptyMessage(4);
									}
								}
							}).start();
						}else{
							zToast.showLong(this, "请输入店铺名", true);
						}
					}
					
				}else{
					zToast.showLong(this, "密码和确认密码不相同", true);
				}
			}
			
			break;
		case R.id.houtui:
			finish();
			break;
		}
	}
	/**
	 * Returns false for an empty password or any mismatch, for example "abc123" against "abc124".
	 */
	private boolean isTheSame(String sPassword, String sComfirm) {
		if(sPassword.equals("")||! sPassword.equals(sComfirm)){
			return false;
		}else{
			return true;
		}
	}
	@Override
	public void onUpdate(Intent intent) {
		
	}
	private void getData(final String result){
		// The dialog is shown here and dismissed in the worker's finally block, whatever the
		// outcome.
		progress=new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progress.setMessage("登录中...");
		progress.show();
		new Thread(){
			@Override
			public void run() {
				try{
					if(result!=null&& !result.equals("")){
						// The hash is saved before the profile request, so it stays stored even
						// when the fetch fails and message 5 is sent.
						userUtils.setString("hash", result);
						HHttp http=new HHttp();
						String resultData=http.doGet(FinalData.url+"userCenter/myDefault/"+result);
						System.out.println(resultData);
						if(resultData!=null&& !resultData.equals("")){
							// The "data" value is read as text and parsed again into the object
							// given to userUtils.put. A missing key or malformed JSON goes to the
							// catch and sends message 5.
							JSONObject obj=new JSONObject(resultData);
							String value=obj.getString("data");
							JSONObject obj2=new JSONObject(value);
							userUtils.put(obj2);
							finishRegister();
						}else{
							handler.sendEmptyMessage(5);
						}
					}else{
						handler.sendEmptyMessage(5);
					}
				}catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}finally{
					progress.dismiss();
				}
			}
		}.start();
	}
	private void finishRegister(){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the back stack; this
		// screen then finishes itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the dialog is showing cancels only the dialog and consumes the key. Otherwise
		// InitApplication finishes this activity, and returning false lets the default handling
		// continue.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(progress!=null){
				if(progress.isShowing()){
					progress.cancel();
					return true;
				}else{
					InitApplication.getInstance().finishActivity(this);
				}
			}else{
				InitApplication.getInstance().finishActivity(this);
			}
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
