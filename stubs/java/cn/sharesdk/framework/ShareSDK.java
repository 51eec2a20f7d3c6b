package cn.sharesdk.framework;

import android.content.Context;

/**
 * 分享SDK的替身：应用只调用 initSDK。这里不连接任何分享平台，没有要初始化的东西；
 * 分享由 OnekeyShare 交给系统自带的分享（ACTION_SEND）。
 */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
