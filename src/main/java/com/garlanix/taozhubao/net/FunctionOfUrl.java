/*
 * Central registry of the server endpoints the app calls. It holds fixed URL constants and an enum
 * naming each logical request, and getURL maps a Function value to the address that request is
 * sent to. Many functions share one endpoint, so the URL alone does not identify the request. Some
 * constants have no enum entry and are only usable by direct reference.
 */
package com.garlanix.taozhubao.net;

/**
 * 概述：所有的调用的接口放到这个类里
 * 
 */
public class FunctionOfUrl {

	/**
	 * Logical request kinds; each constant needs a case in getURL, and one without a case makes
	 * getURL return an empty string.
	 */
	public enum Function {
		REGISTER, // 注册
		PRODUCT_TYPE_SUBMIT,// 产品类别提交
		APP_UPDATE,// 软件更新
		ADD_PRODUCT,// 添加产品
		DELETE_PRODUCT,// 删除产品
		PERSON_ZONE_PRODUCT,// 个人空间产品列表
		PRODUCT_STATEMENT,// 产品声明
		SYSTEM_INFO_GET_LIST,// 获得系统消息列表
		SYSTEM_INFO_GET_DETAIL,// 获得消息详情
		AVAILABLE_BARCODE,// 获得条码
		SHAKE_ENCOURAGE,// 获得鼓励信息
		SHAKE_LIST_ENCOURAGE,// 获得鼓励列表
		SHAKE_PROJECT,// 获得赞助领域
		WEB_LOGIN,// web登陆接口
		GET_MENU,// 获取区域或行业顶层菜单接口
		GET_ALLCATEORY,// 获取子分类列表接口
		PUSH_MSG,// 推送列表接口
		DEL_MSG,// 删除推送请求接口
		GET_BOOK,// 获得电子读物的地址
		APP_COUNT,//app 计数
		PRINT_PHOTO,//获得冲印产品
		LAUGH_PHOTO,// 笑脸接口
		LAUGH_PHOTO_ID, // 笑脸ID接口
		GAME_CENTER,//游戏中心
		HOME_DATA
	}

	// 基本url地址
	public static final String BASEIPADDRESS="http://www.vendor.example/app/appinterface.ashx";

	/**
	 * Prefix for most constants below; changing it moves every URL built from it.
	 */
	public static final String BASE_HEAD = "http://www.vendor.example/";
	// 返回当前时间
	private static final String NOW_TIME = BASE_HEAD + "app/NowT.ashx";

	// 软件更新
	public static final String APP_UPDATE = BASE_HEAD + "version.ashx";

	// 获得app启动次数统计值
	public static final String APP_COUNT_URL = BASE_HEAD + "company/census/api/";
	// 下载App界面
	public static final String DOWN_APP_URL = BASE_HEAD + "download/?cid=";
	/**
	 * Shared by WEB_LOGIN, GET_MENU, GET_ALLCATEORY, PUSH_MSG and DEL_MSG.
	 */
	public static final String WEB_LOGIN_URL = "https://www.vendor.example/m/API/Default.aspx";

	public static final String NEWS_BASE = BASE_HEAD + "news/default.aspx"; // 产品防伪主接口

	public static final String BOOK_URL = BASE_HEAD + "api/?type=100"; // 电子读物接口

	public static final String PRINT_PHOTO_ACTION_URL = "http://wx.vendor.example/action.aspx";

	public static final String HOME_DATA_URL = BASE_HEAD+"m/phone/api/";
	public static final String GAME_CENTER_URL="http://game.vendor.example/api/";//游戏中心接口
	public static final String LAUGH_PHOTO_URL="http://www.vendor.example/AppInterface/Default.aspx";//笑脸接口
	/**
	 * Same value as LAUGH_PHOTO_URL; no Function maps to it.
	 */
	public static final String DRESS_URL="http://www.vendor.example/AppInterface/Default.aspx";
	public static final String LAUGH_PHOTO_ID_URL="http://www.vendor.example/AppInterface/GetZiXunInfo.aspx";

	/**
	 * Holds $m$, $wx$ and $cid$ tokens that must be substituted before the address can be
	 * requested.
	 */
	public static final String CAMERA_UP_TECH_URL="http://$m$.vendor.example/m/xy_detail.aspx?id=2093&wx=$wx$&cid=$cid$";
	public static final String SHAKE_BASE_URL = "http://phone.vendor.example/app/appinterface.ashx";

	/**
	 * Returns the endpoint through a switch covering every constant; a null argument throws
	 * NullPointerException when the switch evaluates it.
	 */
	public static String getURL(Function function) {
		String apiUrl = "";
		switch (function) {
		// Registration, product, system-message and barcode requests all resolve to BASEIPADDRESS.
		case REGISTER:
			apiUrl = BASEIPADDRESS;
			break;
		case PRODUCT_TYPE_SUBMIT:
			apiUrl = BASEIPADDRESS;
			break;
		case APP_UPDATE:
			// The case label names the enum constant, but the right-hand APP_UPDATE resolves to
			// this class's String field, BASE_HEAD plus version.ashx.
			apiUrl = APP_UPDATE;
			break;
		case ADD_PRODUCT:
			apiUrl = BASEIPADDRESS;
			break;
		case DELETE_PRODUCT:
			apiUrl = BASEIPADDRESS;
			break;
		case PERSON_ZONE_PRODUCT:
			apiUrl = BASEIPADDRESS;
			break;
		case PRODUCT_STATEMENT:
			apiUrl = BASEIPADDRESS;
			break;
		case SYSTEM_INFO_GET_LIST:
			apiUrl = BASEIPADDRESS;
			break;
		case SYSTEM_INFO_GET_DETAIL:
			apiUrl = BASEIPADDRESS;
			break;
		case AVAILABLE_BARCODE:
			apiUrl = BASEIPADDRESS;
			break;
		case SHAKE_ENCOURAGE:
			// The three SHAKE_ functions use their own host rather than BASE_HEAD.
			apiUrl = SHAKE_BASE_URL;
			break;
		case SHAKE_LIST_ENCOURAGE:
			apiUrl = SHAKE_BASE_URL;
			break;
		case SHAKE_PROJECT:
			apiUrl = SHAKE_BASE_URL;
			break;
		case WEB_LOGIN:
			apiUrl = WEB_LOGIN_URL;
			break;
		case GET_MENU:
			apiUrl = WEB_LOGIN_URL;
			break;
		case GET_ALLCATEORY:
			apiUrl = WEB_LOGIN_URL;
			break;
		case PUSH_MSG:
			apiUrl = WEB_LOGIN_URL;
			break;
		case DEL_MSG:
			apiUrl = WEB_LOGIN_URL;
			break;
		case GET_BOOK: {
			apiUrl = BOOK_URL;
			break;
		}
		case APP_COUNT: {
			apiUrl = APP_COUNT_URL;
			break;
		}
		case PRINT_PHOTO:{
			apiUrl=PRINT_PHOTO_ACTION_URL;
			break;
		}
		case LAUGH_PHOTO:{
			apiUrl=LAUGH_PHOTO_URL;
			break;
		}
		case LAUGH_PHOTO_ID:{
			apiUrl=LAUGH_PHOTO_ID_URL;
			break;
		}
		case GAME_CENTER:{
			apiUrl=GAME_CENTER_URL;
			break;
		}
		case HOME_DATA:{
			apiUrl=HOME_DATA_URL;
			break;
		}
		}
		// Stays empty only when a Function has no matching case.
		return apiUrl;
	}
}
