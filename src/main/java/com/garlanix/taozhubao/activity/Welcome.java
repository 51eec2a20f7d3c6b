/*
 * Splash screen that fades in, starts the push SDK and InitialDataService, then routes the user
 * after 2 seconds or when a "reconnect" broadcast arrives. Saved hash and userName go straight to
 * MainActivity. Otherwise, once a clientId is stored, the "first" flag picks FirstLoginActivity or
 * LoginActivity. While clientId is still empty, the same runnable reposts itself as long as a
 * network is present, or stops and waits for "reconnect" when there is none.
 */
package com.garlanix.taozhubao.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.igexin.sdk.PushManager;
import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.app.InitApplication;
import com.garlanix.taozhubao.service.InitialDataService;
import com.garlanix.taozhubao.ui.view.LoadDialog;
import com.garlanix.taozhubao.util.zNetUtils;

public class Welcome extends BaseActivity{
	private reconnectNet net;
	private Handler handler = new Handler();
	private LoadDialog dialog;
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if (isFinishing()) return;// 已经跳转过（"reconnect" 与延时各会排一次）
			Intent mIntent = null;
			// The loading dialog is created once, on the first pass, and stays up across reposts
			// until a login route is chosen or onDestroy cancels it.
			if(dialog == null) {
				dialog = new LoadDialog(Welcome.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.show();
					}
				});
			}
			// Saved credentials take priority, and this route does not dismiss the loading dialog
			// here; onDestroy cancels it instead.
			if(!userUtils.getString("hash", "").equals("") && !userUtils.getString("userName", "").equals("")){
				mIntent = new Intent();
				mIntent.setClass(Welcome.this, MainActivity.class);
			} else if (setUtils.getBoolean("first", true)) {// 第一次进入
		        if(!clientUtils.getString("clientId", "").equals("")) {
		            if(dialog != null) {
		            	dialog.dismiss();
		            }
		            mIntent = new Intent();
			        mIntent.setClass(Welcome.this,
			                FirstLoginActivity.class);
		        } else {
		        	// Reposting with no delay polls clientId on every main-loop pass until it
		        	// appears. With no network, pending runs are removed and only the "reconnect"
		        	// broadcast restarts the check.
		        	if (zNetUtils.getNetWorkType(Welcome.this) != 0) {
		                handler.post(runnable);
		            } else {
		                handler.removeCallbacks(runnable);
		            }
		        }
		    } else {// 不是第一次登陆
		        if(!clientUtils.getString("clientId", "").equals("")) {
		            if(dialog != null) {
		            	dialog.dismiss();
		            }
		            mIntent = new Intent();
			        mIntent.setClass(Welcome.this,
			                LoginActivity.class);
		        } else {
		        	if (zNetUtils.getNetWorkType(Welcome.this) != 0) {
		                handler.post(runnable);
		            } else {
		                handler.removeCallbacks(runnable);
		            }
		        }
		    }
			// A null intent means the check was deferred, so the splash stays open.
			if (mIntent!= null) {
		        startActivity(mIntent);
		        finish();
		    }
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		//欢迎页渲染
		RelativeLayout rl_welcome = (RelativeLayout) findViewById(R.id.rl_welcome);
		ObjectAnimator oa = ObjectAnimator.ofFloat(rl_welcome, "alpha", 0.3f,1.0f).setDuration(1500);
		oa.start();
		PushManager.getInstance().initialize(this.getApplicationContext());
		net = new reconnectNet();
		IntentFilter netFilter = new IntentFilter("reconnect");
		this.registerReceiver(net, netFilter);
		Intent start = new Intent(this,InitialDataService.class);
		this.startService(start);
		// The first routing check runs after 2000 ms, roughly covering the 1500 ms fade-in.
		handler.postDelayed(runnable, 2000);
	}
	
	private class reconnectNet extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(handler != null && runnable != null) {
				handler.post(runnable);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the splash kills the whole process instead of just finishing, which also
			// ends the polling loop.
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Removing pending runs first stops a queued check from starting another activity while
		// this one is being torn down.
		handler.removeCallbacks(runnable);
		InitApplication.getInstance().finishActivity(this);
		if(net != null) {
			unregisterReceiver(net);
		}
		if(dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		super.onDestroy();
	}
	

	@Override
	public void onUpdate(Intent intent) {
		
	}

}
