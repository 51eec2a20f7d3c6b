package com.garlanix.taozhubao.crop;

/**
 * Values shared by the whole app.
 */
public class FinalData {
	// 服务器地址，以"/"结尾；系统属性 taozhubao.url 可指向别的服务器
	public static String url = System.getProperty("taozhubao.url", "http://shop.vendor.example/");
	// 微信授权开始时置为1
	public static int isAutho = 0;
}
