/*
 * Signs the user in with a name and password or through WeChat authorization, and checks for an
 * app update at start when a network is present. Both login paths post to the server on a worker
 * thread and pass the reply to getData. getData stores the returned hash, fetches the user profile
 * with it, saves the profile through userUtils and then posts message 1. The handler then binds
 * the push client ID and alias in the background and moves on to MainActivity. The WeChat result
 * arrives by broadcast into the result field and is used in onResume.
 */
package com.garlanix.taozhubao.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.manager.UpdateManager;
import com.garlanix.taozhubao.net.HHttp;
import com.garlanix.taozhubao.ui.view.MyClearEditText;
import com.garlanix.taozhubao.util.zLog;
import com.garlanix.taozhubao.util.zNetUtils;
import com.garlanix.taozhubao.util.zPasswordUtils;
import com.garlanix.taozhubao.util.zToast;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login2Activity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	private MyClearEditText name,password;
	private TextView forgetPassword,register;
	private Button login;
	private ImageView wxLogin;
	private ProgressDialog progress;
	private IWXAPI api;
	private SendAuth.Req req;
	private WxResultReceive receive;
	/**
	 * WeChat authorization text delivered by WxResultReceive; onResume starts wxLogin whenever it
	 * is non-empty.
	 */
	private String result;
	private String deviceid;//设备ID
	/**
	 * Time of the last back press that showed the exit hint; starting at zero means the first
	 * press always shows it.
	 */
	private long mExitTime = 0;//上次按下返回键的时刻
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Message 1 means the profile has been stored; message 2 carries toast text in obj from a
		// worker thread.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				new Thread() {
					public void run() {
						try {
							// Ties this device's push client ID to the stored user ID on the
							// server; the response is only logged.
							String url = FinalData.url+"userDevice/bind?usrID="+userUtils.getString("userId", "")+"&clientID="+deviceid;
							String result = new HHttp().doGet(url);
							zLog.i("login", result);
							//单推绑定
							String alias = userUtils.getString("userId", "").replaceAll("-", "_");
							userUtils.setString("alias", userUtils.getString("userId", ""));
							boolean bd = PushManager.getInstance().bindAlias(Login2Activity.this, alias);
							zLog.i("login", "bind result==="+bd);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				
				// Navigation does not wait for the bind thread: MainActivity starts and this
				// screen finishes at once.
				Intent intent = new Intent();
				intent.setClass(Login2Activity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else if (msg.what == 2) {
				zToast.showLong(Login2Activity.this, (String) msg.obj, true);
			}
		};
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Push client ID saved earlier under "clientId"; empty if none was stored.
		deviceid = clientUtils.getString("clientId", "");
		
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
	        
		initView();
		
		//检查更新版本
		if (zNetUtils.getNetWorkType(this)!=0) {
			checkAppVersion();
		}
	}

	private void checkAppVersion() {
		UpdateManager manager = new UpdateManager(this);
		manager.checkUpdate();
	}

	private void initView() {
		name = (MyClearEditText) findViewById(R.id.loginName);
		password = (MyClearEditText) findViewById(R.id.loginPassword);
		login = (Button) findViewById(R.id.login);
		forgetPassword = (TextView) findViewById(R.id.forgetPassword);
		register = (TextView) findViewById(R.id.register);
		wxLogin = (ImageView) findViewById(R.id.wxLogin_iv);
		
		forgetPassword.setOnClickListener(this);
		register.setOnClickListener(this);
		login.setOnClickListener(this);
		wxLogin.setOnClickListener(this);
		
		name.addTextChangedListener(this);
		password.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.register:
			Intent intent = new Intent(Login2Activity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.forgetPassword:
			Intent intent2 = new Intent(Login2Activity.this, ForgotPasswordActivity.class);
			startActivity(intent2);
			break;
			
		case R.id.wxLogin_iv:
			// Set before the install check, so it stays 1 even when the "not installed" toast is
			// shown.
			FinalData.isAutho = 1;
			if (api.isWXAppInstalled()) {
				// The receiver listens for the "wx_result" action and keeps its "result" extra;
				// sendReq then hands control to WeChat.
				receive = new WxResultReceive();
				IntentFilter filter = new IntentFilter();
		        filter.addAction("wx_result");
		        registerReceiver(receive, filter);
				api.sendReq(req);
			} else {
				zToast.showLong(this, "未安装微信");
			}
			break;
		default:
			break;
		}
	}
	
	private void login() {
		progress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progress.setMessage("登录中...");
		
		final String sname = name.getText().toString();
		final String spassword = password.getText().toString();
		final String deviceId = clientUtils.getString("clientId", "");
		
		// The button only checks a 6 to 18 length, so this fuller pattern check can still reject
		// the input and show the rules instead of logging in.
		if (!zPasswordUtils.passwordMatch(spassword)) {
			zToast.showLong(this, "密码长度在6~18位,以字母数字开头,只能包含字母数字下划线", true);
		}else {
			if (progress!=null) {
				progress.show();
			}
			
			new Thread() {
				@Override
				public void run() {
					try {
						String url = FinalData.url+"user/Loginselect";
						Map<String, String> map = new HashMap<String, String>();
						// Keys follow the server's form: the login name goes under "id" and the
						// password under "name".
						map.put("id", sname);
						map.put("name", spassword);
						map.put("deviceId", deviceId);
						try {
							String result = new HHttp().doPost(url, map);
							// A null or empty reply is reported as wrong credentials; anything
							// else goes to getData on this same worker thread.
							if (result != null&&!result.equals("")) {
								getData(result);
							}else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										zToast.showLong(Login2Activity.this, "用户名或密码错误", true);
									}
								});
							}
						} catch (Exception e) {
							// Only exceptions from doPost land here, because getData catches its
							// own.
							e.printStackTrace();
							handler.obtainMessage(2, "网络异常").sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// Runs after success or failure, so the dialog closes even when getData
						// has already posted message 1.
						if (progress!=null) {
							progress.cancel();
						}
					}
				}
			}.start();
		}
		
	}

	private void wxLogin(final String authResult) {
		progress = ProgressDialog.show(this, "", "登录中...");
		final String deviceId = clientUtils.getString("clientId", "");
		
		new Thread() {
			@Override
			public void run() {
				try {
					String url = FinalData.url+"weChatUser/appLogin";
					
					//处理字符串
					String wxResult = authResult.replace("\\\\\\", "").trim();
					wxResult = wxResult.replace("\\", "");
					wxResult = wxResult.substring(1, wxResult.length()-1);
					
					// The cleaned text is inserted unquoted as the params value, so it must
					// already be JSON, giving for example {"deviceId":"x","params":{"a":1}}.
					String params = "{\"deviceId\":\""+deviceId+"\",\"params\":"+wxResult+"}";
					try {
						String result = new HHttp().doPost(url, params);
						if (result != null&&!result.equals("")) {
							getData(result);
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									zToast.showLong(Login2Activity.this, "用户名或密码错误", true);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(2, "网络异常").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (progress!=null) {
						progress.dismiss();
					}
				}
			}
		}.start();
	}

	private void getData(String result) {
		try {
			// getString throws JSONException when "hash" is absent, so that case shows "登录失败"
			// rather than the wrong-credentials toast.
			String hash = new JSONObject(result).getString("hash");
			if (hash != null&&!hash.equals("")) {
				userUtils.setString("hash", hash);
				
				//获取用户信息
				String url = FinalData.url+"userCenter/myDefault/"+hash;
				String resultData = new HHttp().doGet(url);
				// An empty profile reply posts no message, so neither navigation nor a toast
				// follows.
				if (resultData != null&&!resultData.equals("")) {
					JSONObject json = new JSONObject(resultData);
					// The "data" value is read as text and parsed again, which works whether the
					// server sends it as an object or as a JSON string.
					JSONObject data = new JSONObject(json.getString("data"));
					userUtils.put(data);
					handler.sendEmptyMessage(1);
				}
			}else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						zToast.showLong(Login2Activity.this, "用户名或密码错误", true);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.obtainMessage(2, "登录失败").sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(2, "登录失败").sendToTarget();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the progress dialog shows, back only cancels it; otherwise closing takes two
		// presses within 2000 ms. Presses at 0 and 1500 ms close the screen, but at 0 and 2500 ms
		// the second press only shows the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progress!=null&&progress.isShowing()) {
				progress.cancel();
			}else {
				/**与上次按返回键时刻作差  
	             * 如果大于2000毫秒，则提示并将当前时刻赋给mExitTime 
	             * 否则,关闭当前页面
	             */
			    if (System.currentTimeMillis() - mExitTime > 2000) {
                    zToast.showShort(this, "再按一次退出程序");
			        mExitTime = System.currentTimeMillis();
			    } else {
			        finish();
			    }
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	class WxResultReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only stores the text; the login itself starts in onResume when the activity returns
			// to the foreground after WeChat.
			result = intent.getStringExtra("result");
		}
	}

	@Override
	public void onUpdate(Intent intent) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Enables login for a non-empty name and a password of 6 to 18 characters; a 5-character
		// password keeps the button gray.
		if (!name.getText().toString().equals("")&&!password.getText().toString().equals("")&&password.getText().toString().length()>=6&&password.getText().length()<=18) {
			login.setBackgroundResource(R.drawable.btn_red_selected);
			login.setEnabled(true);
		} else {
			login.setBackgroundResource(R.drawable.btn_gray_normal);
			login.setEnabled(false);
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {}
	

	@Override
	protected void onResume() {
		super.onResume();
		// result keeps its value after wxLogin starts, so every later resume repeats the call with
		// the same text.
		if (result != null&&!result.equals("")) {
			wxLogin(result);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when a WeChat attempt registered a receiver, since unregistering one
		// that was never registered throws.
		if (receive!=null) {
			unregisterReceiver(receive);
		}
		name.setText("");
		password.setText("");
		login.setBackgroundResource(R.drawable.btn_gray_normal);
		login.setEnabled(false);
		zToast.hideToast();
	}

}
