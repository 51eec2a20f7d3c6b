/*
 * Opens the ShareSDK one-key share dialog for a page. showShare initializes the SDK on each call,
 * builds a new OnekeyShare with the title, link, description and image URL, and shows it. A
 * customize callback runs for the chosen platform and, for the two Weibo platforms, replaces the
 * text with the description followed by the link.
 */
package com.garlanix.taozhubao.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class zShare {
	/**
	 * 分享主入口
	 */
	public static void showShare(Context context, final String title, final String url, final String desc, final String imgUrl) {

		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();


		oks.setSilent(false);

		oks.setDialogMode();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(desc);
		oks.setImageUrl(imgUrl);// 网络图片url
		// url在微信、Facebook等平台中使用
		oks.setUrl(url);
		// comment是我对这条分享的评论，仅在人人网使用
		oks.setComment("一家好店");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(title);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 微博平台把链接附在文本后
				if ("SinaWeibo".equals(platform.getName())
						|| "TencentWeibo".equals(platform.getName())) {
					// No separator is added, so desc needs its own trailing space to set the link
					// apart.
					paramsToShare.setText(desc + url);
				}
			}
		});

		// 启动分享GUI
		oks.show(context);
	}
}
