package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

/**
 * 分享SDK“一键分享”的替身：show 弹出平台列表，用户选一个平台后运行定制回调，
 * 再把得到的标题、文本和链接交给系统自带的分享（ACTION_SEND 选择器）。
 * 只保存应用设置的内容；SSO、静默和对话框模式的设置在这里没有作用。
 */
public class OnekeyShare {
	/** 平台名称（分享SDK的命名）及显示的文字 */
	static final String[] PLATFORMS = { "Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo", "TencentWeibo" };
	static final String[] LABELS = { "微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博", "腾讯微博" };

	private String title, text, url, imageUrl;
	private ShareContentCustomizeCallback callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Empty, like setComment, setSite and setSiteUrl below: all four are dropped here, while
	 * OnekeyShare passes them on to the platforms that use them.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	/** 弹出平台列表 */
	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(context, new Platform(PLATFORMS[which]));
					}
				}).setNegativeButton("取消", null).show();
	}

	private void share(Context context, Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.title = title;
		params.text = text;
		params.url = url;
		// Only text goes out, so the image link never reaches the share; OnekeyShare sends the
		// picture too.
		params.imageUrl = imageUrl;
		if (callback != null) {
			callback.onShare(platform, params);
		}
		String body = params.text == null ? "" : params.text;
		if (params.url != null && !body.contains(params.url)) {
			body = body.isEmpty() ? params.url : body + "\n" + params.url;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, params.title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
