/*
 * Exposes JSBAPI_ methods that a web page calls through the JS bridge base and turns each call
 * into work on the hosting activity: keeping the login hash in the "user" shared preferences,
 * fetching user data, sharing, uploads, phone calls, saving a QR image, and starting WX login and
 * payment. Network calls run on background threads. Each thread stores the response body in the
 * shared json field and posts a code to myHandler, which parses it on the handler's thread.
 * Results meant for the host screen go to the injected mHandler instead. Payment runs
 * JSBAPI_WXOrderInfo, then dealWX, genPayReq and sendPayReq, in that order.
 */
package com.garlanix.taozhubao.invoke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.garlanix.taozhubao.activity.LoginActivity;
import com.garlanix.taozhubao.activity.MainActivity;
import com.garlanix.taozhubao.activity.WebActivity;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.jsbridge.JSBridge;
import com.garlanix.taozhubao.jsbridge.JSBridgeBase;
import com.garlanix.taozhubao.net.HHttp;
import com.garlanix.taozhubao.ui.view.CallDialog;
import com.garlanix.taozhubao.util.MD5;
import com.garlanix.taozhubao.util.zLog;
import com.garlanix.taozhubao.util.zShareFileUtils;
import com.garlanix.taozhubao.util.zSysInfoUtils;
import com.garlanix.taozhubao.util.zToast;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsInvokeMethod extends JSBridgeBase {
	private zShareFileUtils shareUtils;
	private Activity activity;
	/**
	 * Last raw response body, written by worker threads and read by dealMessage or dealWX once the
	 * matching code arrives; a newer request overwrites an unread one.
	 */
	private String json;
	/**
	 * The "data" value from the last login call; "2" makes dealMessage notify the login screen
	 * instead of the shopping cart.
	 */
	private String out;
	private ProgressDialog myDialog;
	/**
	 * Built and signed by genPayReq, then sent by sendPayReq; payId below is its prepay id.
	 */
	private PayReq req;
	private String payId;
	/**
	 * Host handler; only the four-argument constructor sets it, so methods posting to it need that
	 * constructor.
	 */
	private Handler mHandler;
	/**
	 * Runs work posted by worker threads: 291 means user data is in json, 292 means the pay
	 * response is in json, and 294 means the request threw. 293 dismisses a still-showing dialog,
	 * drops any pending 292 and reports an invalid order.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
		if (msg.what == 291) {
				dealMessage();
			} else if (msg.what == 292) {
				dealWX();
			}else if (msg.what == 294) {
				zToast.showShort(activity, "网络异常");
			}else if (msg.what == 293) {
				if(myDialog != null && myDialog.isShowing()){
					myDialog.dismiss();
					myHandler.removeMessages(292);
					zToast.showShort(activity, "此订单无效");
				}
			}
		};
	};
	
	/**
	 * Leaves activity and mHandler null, so only methods that touch neither work with this
	 * constructor.
	 */
	public JsInvokeMethod(Context c, WebView view) {
		super(c, view);
		shareUtils = new zShareFileUtils();
		shareUtils.initSharePre(c, "user", Context.MODE_PRIVATE);
	}

	public JsInvokeMethod(Context c, WebView view, Activity a) {
		super(c, view, a);
		activity = a;
		shareUtils = new zShareFileUtils();
		shareUtils.initSharePre(activity, "user", Context.MODE_PRIVATE);
	}

	public JsInvokeMethod(Context c, WebView view, Activity a, Handler m) {
		super(c, view, a, m);
		activity = a;
		mHandler = m;
		shareUtils = new zShareFileUtils();
		shareUtils.initSharePre(activity, "user", Context.MODE_PRIVATE);
	}

	/**
	 * Saves the hash before fetching, because getInfo reads it back from preferences; a missing
	 * key logs the error and nothing is stored or fetched.
	 */
	public void JSBAPI_Login(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				String hash = jsonObject.getString("hash");
				out = jsonObject.getString("data");
				shareUtils.setString("hash", hash);
				getMessage();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the host activity only when "data" is "5" or "2"; other values are ignored.
	 */
	public void JSBAPI_BackView(JSONObject jsonObject) throws JSONException {
		zLog.i("hash", jsonObject.toString());
		if (jsonObject != null) {
			if (jsonObject.getString("data").equals("5")
					|| jsonObject.getString("data").equals("2")) {
				activity.finish();
			}
		}
	}

	public void JSBAPI_Logout() {
		shareUtils.clear();
	}

	public void JSBAPI_out() {
		mHandler.sendEmptyMessage(WebActivity.MESSAGE_OUT);
	}

	/**
	 * Calls getInfo on the calling thread rather than starting a worker like getMessage.
	 */
	public void JSBAPI_UserCartObject() {
		getInfo();
	}

	/**
	 * First hands the order number to the host, then adds deviceId to the page's object and wraps
	 * it with the stored hash, e.g. {"orderNO":"A1"} becomes
	 * {"hash":h,"params":{"orderNO":"A1","deviceId":id}}.
	 */
	public void JSBAPI_WXOrderInfo(JSONObject jdata) throws Exception {
		Message m = Message.obtain();
		m.what = MainActivity.MESSAGE_ORDERNO;
		Bundle b = new Bundle();
		b.putString("orderNo", jdata.getString("orderNO"));
		m.setData(b);
		mHandler.sendMessage(m);
		String deviceid = zSysInfoUtils.readTelephoneSerialNum(activity);
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("hash", shareUtils.getString("hash", ""));
		jdata.put("deviceId", deviceid);
		jsonObject.put("params", jdata);
		myDialog = ProgressDialog.show(activity, "提示", "请稍等...", true);
		new Thread() {
			public void run() {
				try {
					json = new HHttp().doPost(FinalData.url + "mobileOrder/WXPay",
							jsonObject.toString());
					Message msg = Message.obtain();
					msg.what = 292;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(294);
				} finally {
					// Runs whether the post succeeded or threw, so the dialog never stays up after
					// the request ends.
					myDialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * A missing key stops filling the bundle at that point, but the message is still sent with
	 * whatever was filled.
	 */
	public void JSBAPI_Share(JSONObject jsonObject) {
		Bundle b = new Bundle();
		try {
			b.putString("shopImg", jsonObject.get("shopImg").toString());
			b.putString("title", jsonObject.get("title").toString());
			b.putString("shopDesc", jsonObject.get("shopDesc").toString());
			b.putString("url", jsonObject.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message m = Message.obtain();
		m.what = MainActivity.MESSAGE_SHAREINFO;
		m.setData(b);
		mHandler.sendMessage(m);
	}

	/**
	 * Passes the page's "hash" to the host under the key "img".
	 */
	public void JSBAPI_toupload(JSONObject jsonObject) throws JSONException {
		zLog.i("toupload", jsonObject.toString());
		Message m = Message.obtain();
		Bundle b = new Bundle();
		if (jsonObject != null) {
			b.putString("data", jsonObject.getString("data"));
			b.putString("img", jsonObject.getString("hash"));
		}
		m.what = WebActivity.MESSAGE_UPLOADIMG;
		m.setData(b);
		mHandler.sendMessage(m);
	}

	/**
	 * Sends the same code with no data bundle.
	 */
	public void JSBAPI_toupload() throws JSONException {
		Message m = Message.obtain();
		m.what = WebActivity.MESSAGE_UPLOADIMG;
		mHandler.sendMessage(m);
	}

	/**
	 * Shows the confirmation dialog only when the phone string is non-empty and CALL_PHONE is
	 * granted; the call starts only after the user taps call.
	 */
	public void JSBAPI_call(JSONObject jsonObject) throws JSONException {
		final String phone = jsonObject.getString("phone");
		if (phone != null&&!phone.equals("")) {
			PackageManager pm = activity.getPackageManager();
			boolean permission = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission("android.permission.CALL_PHONE",
							activity.getPackageName()));
			if (permission) {
				final CallDialog callDialog = new CallDialog(activity);
				callDialog.setTitle(phone);
				// 取消控制类
				callDialog
						.setOnCancelClickListener(new CallDialog.CancelClickListener() {

							@Override
							public void onClick() {
								callDialog.dismiss();
							}
						});
				// 拨号控制类
				callDialog
						.setOnCallClickListener(new CallDialog.CallClickListener() {

							@Override
							public void onClick() {

								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + phone));
								activity.startActivity(intent);
								callDialog.dismiss();
							}
						});
				callDialog.show();
			} else {
				zToast.showShort(activity, "拨号权限未打开");
			}

		}
	}

	@SuppressLint("SimpleDateFormat")
	public void JSBAPI_saveWxImg(JSONObject json) {
		// The file name is IMG_ followed by this pattern, so it changes every second.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
		Date   d = new Date();  
		String time = dateFormat.format(d);
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "DCIM"
				+ File.separator
				+ "Camera"
				+ File.separator + "IMG_" + time+".jpg";
		// Downloads only when external storage is mounted; otherwise the user is asked to insert a
		// card.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File file = new File(path);
			try {
				String imgUrl = json.getString("saveqrCode");
				zLog.i("ss", imgUrl);
				URL url = new URL(imgUrl);
				// 尝试连接该URL资源
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// 获取连接的输入流
				InputStream is = conn.getInputStream();
				// 创建文件输出流
				DataOutputStream outstream = new DataOutputStream(new FileOutputStream(file)); 

				// Copies in 4096-byte chunks until read returns 0 or -1; the finally block closes
				// both streams and the connection even when the copy throws.
				byte[] buffer = new byte[4096];
				int count = 0;
				try {
					// 开始读取
					while ((count = is.read(buffer)) > 0) {
						outstream.write(buffer, 0, count);
					}
				} finally {
					// 关闭文件输出流
					outstream.close();
					// 关闭输入流
					is.close();
					// 断开连接
					conn.disconnect();
				}
				zToast.showLong(activity, "保存成功");
				// Asks the media scanner to index the new file so it shows up in the gallery.
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
			} catch (JSONException e) {
				zToast.showLong(activity, "保存失败");
				e.printStackTrace();
			} catch (IOException e) {
				zToast.showLong(activity, "保存失败");
				e.printStackTrace();
			}
		}else{
			zToast.showLong(activity, "请插入SD卡");
		}
	}
	
	/**
	 * Always reports code "1" to the page's callback and also returns the same object.
	 */
	public JSONObject JSBAPI_hasWX(JSONObject jsonObject) {
		JSONObject retObj = JSBridge.putKeyValue(null, "code",
				String.valueOf(1));
		JSBridge.callAPICallback(webView, jsonObject, retObj);
		return retObj;
	}

	/**
	 * Sets FinalData.isAutho to 1 before asking for user-info authorization; the request goes out
	 * only if the WX app is installed.
	 */
	public void JSBAPI_WXLogin(){
		
		FinalData.isAutho = 1;
		IWXAPI api;
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		 if(api.isWXAppInstalled())
    	    {
    		 	api.sendReq(req);
    		 	
    	    }else{
    	    	zToast.showLong(activity, "未安装微信");
    	    }
	}

	private void getMessage() {
		new Thread() {
			public void run() {
				try {
					getInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Skips the request only when the stored hash is "0"; with no hash stored the default "" still
	 * triggers it. Any exception is swallowed, so no 291 is posted.
	 */
	private void getInfo() {
		try {
			String hash = shareUtils.getString("hash", "");
			if (!hash.equals("0")) {
				json = new HHttp().doGet(FinalData.url + "userCenter/myDefault/"
						+ hash);
				zLog.i("json", json);
				Message msg = Message.obtain();
				msg.what = 291;
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "data" field holds a JSON object that is copied into preferences by shareUtils.put
	 * before the host is notified. A parse failure shows the network error toast.
	 */
	private  void dealMessage() {
		try {
			JSONObject data = new JSONObject(new JSONObject(json).getString("data"));
			if(data != null &&!data.equals("")){
				shareUtils.put(new JSONObject(new JSONObject(json).getString("data")));
				if (out != null && out.equals("2")) {
					mHandler.sendEmptyMessage(LoginActivity.MESSAGE_LOGIN);
				} else {
					mHandler.sendEmptyMessage(MainActivity.MESSAGE_SHOPPINGCAR);
				}
			}else{
				zToast.showLong(activity, "网络异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
			zToast.showLong(activity, "网络异常");
		}
	}

	/**
	 * The response's "data" field is the prepay id; without it the order is reported invalid and
	 * nothing is sent.
	 */
	private void dealWX() {
		try {
			payId = new JSONObject(json).getString("data");
			genPayReq();
			sendPayReq();
		} catch (JSONException e) {
			e.printStackTrace();
			zToast.showShort(activity, "此订单无效");
		}

	}

	/**
	 * MD5 of a random int from 0 to 9999 written in decimal, so at most 10000 distinct nonces
	 * exist.
	 */
	private String genNonceStr() {
		Random random = new Random();
		return MD5
				.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}

	/**
	 * Seconds since the epoch, the unit the pay request carries.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Joins name=value& pairs in list order, appends key=, then takes the uppercase MD5, e.g.
	 * "appid=A&noncestr=N&…&timestamp=T&key=K". Because list order is signed as given, callers
	 * must add parameters in the expected order.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WX_API_KEY");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}

	/**
	 * Fills every field first because the signature covers them. The pairs are added sorted by
	 * name, which genAppSign relies on.
	 */
	private void genPayReq() {
		req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = payId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = genAppSign(signParams);
	}

	/**
	 * Registers the app id before sending; without the WX app installed the request is dropped
	 * with a toast.
	 */
	private void sendPayReq() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		msgApi.registerApp("YOUR_WX_APP_ID");
		if(msgApi.isWXAppInstalled())
	    {
	    	msgApi.sendReq(req);
	    }else{
	    	zToast.showLong(activity, "未安装微信");
	    }
	}

}
