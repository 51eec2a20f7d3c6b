package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 分享SDK的替身：选定平台后、分享发出前调用，可改写该平台的分享内容。
 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
