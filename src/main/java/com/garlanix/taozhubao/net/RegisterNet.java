/*
 * Runs the registration, verification and password-reset requests against FinalData.url, each as a
 * blocking HHttp call whose JSON reply is read for a code field. Boolean checks store their
 * outcome in the shared static isExit and return it, and several also post a numbered empty
 * message to the caller's Handler to report which outcome occurred. String results go through the
 * shared resultData or a local variable. POST bodies are assembled by hand, with each value
 * escaped by JSONObject.quote.
 */
package com.garlanix.taozhubao.net;

import android.content.Context;
import android.os.Handler;

import com.garlanix.taozhubao.crop.FinalData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterNet {
	/**
	 * Every boolean method overwrites this on each path before returning, so it only reflects the
	 * most recent call.
	 */
	private static boolean isExit = true;
	/**
	 * Shared string result of the two finish methods.
	 */
	private static String resultData = "";

	/**
	 * 验证手机号是否已注册
	 * 
	 * @param phoneNum
	 *            手机号
	 * @return 是否注册
	 */
	public static boolean isExitNum(Context context, String phoneNum,
			String recommandPhone, Handler handler) {
		// Three-stage check: the member lookup, then user/checkUsr, then the referrer if one is
		// given. Returns true whenever a stage rejects or fails, and false only when the number
		// passes and the referrer, if any, passes too.
		String url = FinalData.url + "Member/verificationMetel";
		Map<String, String> map = new HashMap<String, String>();
		map.put("condition", phoneNum);
		try {
			String result = new HHttp().doGet(url, map);
			if (!result.equals("")) {// json数据有内容

				String code = new JSONObject(result).getString("code");
				// Code 102 ends the check at once with message 5 and true; any other code or an
				// empty body falls through to the next lookup.
				if (code.equals("102")) {

					isExit = true;
					handler.sendEmptyMessage(5);
					return isExit;
				}
			}
			// isExitUser rethrows network failures as RuntimeException, so they reach the catch
			// below and post message 8 instead of reading as an empty reply.
			String resultNew = isExitUser(phoneNum);
			// Only code 1 lets the flow continue; an empty body or any other code posts message 5
			// and returns true.
			if (!resultNew.equals("")
					&& new JSONObject(resultNew).getString("code").equals("1")) {
				// A null recommandPhone throws here, which the catch turns into message 8 and
				// true.
				if (recommandPhone.equals("")) {
					isExit = false;
				} else {// 推荐人手机号不空
					String resultRecommend = isExitRecommend(recommandPhone);
					// A referrer reply with code 102 posts message 6 and returns true; any other
					// reply, including the empty one a failed request gives, returns false.
					if (!resultRecommend.equals("")
							&& new JSONObject(resultRecommend).getString("code").equals("102")) {
						isExit = true;
						handler.sendEmptyMessage(6);
					} else {
						isExit = false;
					}
				}
			} else {
				isExit = true;
				handler.sendEmptyMessage(5);
			}
		} catch (Exception e) {
			// Any failure, including a reply without a code field, posts message 8 and returns
			// true.
			isExit = true;
			handler.sendEmptyMessage(8);
			e.printStackTrace();
		}
		return isExit;

	}

	/**
	 * 新api
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static String isExitUser(String phoneNum) {
		String url = FinalData.url + "user/checkUsr/" + phoneNum;
		String result = "";
		try {
			// Uses the parameterless doGet because the number travels in the path.
			result = new HHttp().doGet(url);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);// isExitNum 报网络异常
		}
		return result;
	}

	/**
	 * 发送验证码
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static boolean sendCode(Context context, String phoneNum) {
		String url = FinalData.url + "Member/getCode";
		Map<String, String> map = new HashMap<String, String>();
		map.put("toTel", phoneNum);
		try {
			String result = new HHttp().doGet(url, map);
			String code = new JSONObject(result).getString("code");
			// Only code 1 counts as sent; any other code, a missing code or a failed request gives
			// false.
			if (code.equals("1")) {
				isExit = true;
			} else {
				isExit = false;
			}
		} catch (Exception e) {
			isExit = false;
			e.printStackTrace();
		}
		return isExit;

	}

	/**
	 * 验证推荐人手机号是否存在
	 * 
	 * @param phoneNum
	 *            手机号
	 * @return 是否注册
	 */
	public static String isExitRecommend(String phoneNum) {
		String result = "";
		// An empty number skips the request; network errors also return an empty string and are
		// never rethrown.
		if (phoneNum.equals("")) {
			return result;
		}
		String url = FinalData.url + "Member/verificationMemberprofilf";
		Map<String, String> map = new HashMap<String, String>();
		map.put("condition", phoneNum);
		try {
			result = new HHttp().doGet(url, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 注册时验证收到的验证码是否正确
	 * 
	 * @param phoneNum
	 *            手机号
	 * @param authoCode
	 *            验证码
	 * @return 是否正确
	 */

	public static boolean isMemberCode(Context context, String phoneNum,
			String authoCode, Handler handler) {
		// Reset first, so empty input or an empty reply yields false without posting any message.
		isExit = false;
		if (!phoneNum.equals("") && !authoCode.equals("")) {
			String url = FinalData.url + "Member/verificationCode";
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", authoCode);
			map.put("condition", phoneNum);
			try {
				String result = new HHttp().doGet(url, map);
				if (!result.equals("")) {
					String code = new JSONObject(result).getString("code");
					// Code 104 posts message 7 and code 110 posts message 8, both returning false;
					// every other code is accepted as true.
					if (code.equals("104")) {
						handler.sendEmptyMessage(7);
						isExit = false;
					} else if (code.equals("110")) {
						handler.sendEmptyMessage(8);
						isExit = false;
					} else {
						isExit = true;
					}
				}
			} catch (Exception e) {
				isExit = false;
				handler.sendEmptyMessage(8);
				e.printStackTrace();
			}
		}
		return isExit;
	}

	/**
	 * 注册时如果是商家验证二维码后缀正确与否
	 * 
	 * @param shoCode
	 *            店铺号
	 * @param yzm
	 *            后缀
	 * @return 是否正确
	 */
	public static boolean isStoreCode(Context context, String shoCode,
			String yzm, Handler handler) {
		isExit = false;
		if (!shoCode.equals("") && !yzm.equals("")) {
			String url = FinalData.url + "shop/AddShopYZ";
			// Each value is escaped and quoted by JSONObject.quote before being spliced into the
			// JSON body.
			String params = "{\"id\":" + JSONObject.quote(yzm) + ",\"name\":"
					+ JSONObject.quote(shoCode) + "};";
			try {
				String result = new HHttp().doPost(url, params);
				if (!result.equals("")) {
					String code = new JSONObject(result).getString("code");
					// Any code but 1 posts message 7 and returns false; an empty reply returns
					// false without a message.
					if (!code.equals("1")) {
						handler.sendEmptyMessage(7);
						isExit = false;
					} else {
						isExit = true;
					}
				}
			} catch (Exception e) {
				isExit = false;
				handler.sendEmptyMessage(8);
				e.printStackTrace();
			}
		}
		return isExit;
	}

	/**
	 * 完成注册
	 * 
	 * @param phone
	 * @param recommend
	 * @param pwd
	 * @return
	 */
	public static String getFinishRegisterResult(String phone,
			String recommend, String pwd) {
		String url = FinalData.url + "Member/insertM";
		String params = "{\"metel\":" + JSONObject.quote(phone) + ",\"mereference\":"
				+ JSONObject.quote(recommend) + ",\"password\":" + JSONObject.quote(pwd) + "};";
		try {
			String result = new HHttp().doPost(url, params);
			// Parsing happens before the empty check, so an empty reply throws into the catch and
			// yields an empty string.
			String code = new JSONObject(result).getString("code");
			// Codes 110, 102, 103 and 104 return an empty string; any other code returns the hash
			// field, and a missing hash also ends in the catch with an empty string.
			if (!result.equals("")
					&& (code.equals("110") || code.equals("102")
							|| code.equals("103") || code.equals("104"))) {
				resultData = "";
			} else {
				resultData = new JSONObject(result).getString("hash");
			}
		} catch (Exception e) {
			resultData = "";
			e.printStackTrace();
		}
		return resultData;
	}

	/**
	 * 完成商家注册
	 * 
	 * @param pwd
	 * @return
	 */
	public static String getFinishStoreResult(String shopName, String tel,
			String pwd) {
		String url = FinalData.url + "shop/AppSaveShop";
		String params = "{\"shoName\":" + JSONObject.quote(shopName) + ",\"shoCode\":"
				+ JSONObject.quote(tel) + ",\"remark\":" + JSONObject.quote(pwd) + "};";
		try {
			String result = new HHttp().doPost(url, params);
			String code = new JSONObject(result).getString("code");
			// Returns the raw code for the caller to interpret, or an empty string on any failure.
			resultData = code;
		} catch (Exception e) {
			resultData = "";
			e.printStackTrace();
		}
		return resultData;
	}

	/**
	 * 忘记密码：验证码通过后设置新密码
	 * 
	 * @param phone
	 * @param pwd
	 * @return 登录的 hash，失败时为空
	 */
	public static String getResetPasswordResult(String phone, String pwd) {
		String url = FinalData.url + "Member/resetPassword";
		String params = "{\"metel\":" + JSONObject.quote(phone) + ",\"password\":"
				+ JSONObject.quote(pwd) + "};";
		// Kept local rather than in resultData, so this call never overwrites the shared field.
		String hash = "";
		try {
			String result = new HHttp().doPost(url, params);
			// An empty reply, a missing hash or a failed request all leave the empty string.
			if (!result.equals("")) {
				hash = new JSONObject(result).getString("hash");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}
}
