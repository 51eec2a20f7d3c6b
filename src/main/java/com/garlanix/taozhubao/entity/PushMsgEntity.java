/*
 * A value with no setters for one push message. DBPushMsg builds it when reading rows and takes it
 * in insert when saving; status 0 means unread and 1 read.
 */
package com.garlanix.taozhubao.entity;

/**
 * 推送消息：类型、标题、内容、链接、时间、已读状态（0未读 1已读）和所属用户
 */
public class PushMsgEntity {
	private int type;
	private String title;
	private String content;
	private String url;
	private String time;
	private int status;
	private String userId;

	/**
	 * The arguments come in the same order as the COLUMNS select in DBPushMsg.
	 */
	public PushMsgEntity(int type, String title, String content, String url, String time, int status, String userId) {
		this.type = type;
		this.title = title;
		this.content = content;
		this.url = url;
		this.time = time;
		this.status = status;
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	public String getUserId() {
		return userId;
	}
}
