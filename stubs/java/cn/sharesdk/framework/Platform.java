package cn.sharesdk.framework;

/**
 * 分享SDK的替身：用户在分享面板上选中的平台（名称如 "Wechat"、"SinaWeibo"）及其分享参数。
 */
public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** 一次分享的内容，定制回调可以改写 */
	public static class ShareParams {
		public String title, text, url, imageUrl;

		public void setText(String text) {
			this.text = text;
		}
	}
}
