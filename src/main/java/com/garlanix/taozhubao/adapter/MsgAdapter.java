/*
 * Builds the message center with one row per message type. types sets the row order. For each row,
 * the first message of that type in msgList supplies the title, content and time, and the unread
 * badge comes from a DBPushMsg count. Tapping a row opens PushMsgActivity with the type, that
 * message's title and the user id.
 */
package com.garlanix.taozhubao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.activity.PushMsgActivity;
import com.garlanix.taozhubao.db.DBPushMsg;
import com.garlanix.taozhubao.entity.PushMsgEntity;

import java.util.List;

/**
 * 消息中心列表：每个类型一行，显示该类型最新的一条消息和未读数；点击进入该类型的消息列表
 */
public class MsgAdapter extends BaseAdapter {
	private Context context;
	private List<PushMsgEntity> msgList;
	/**
	 * One entry per row; getCount follows this list, not msgList.
	 */
	private List<Integer> types;
	private DBPushMsg dbmsg;
	/**
	 * Only forwarded to PushMsgActivity.
	 */
	private String userID;

	public MsgAdapter(Context context, List<PushMsgEntity> msgList, List<Integer> types, DBPushMsg dbmsg, String userID) {
		this.context = context;
		this.msgList = msgList;
		this.types = types;
		this.dbmsg = dbmsg;
		this.userID = userID;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	/** 该类型最新的一条（msgList 按时间倒序） */
	@Override
	public PushMsgEntity getItem(int position) {
		// Linear scan; the first match is the newest only when msgList is newest-first, which is
		// how DBPushMsg.getPushMsgList returns it.
		for (PushMsgEntity msg : msgList) {
			if (msg.getType() == types.get(position)) {
				return msg;
			}
		}
		// Null when msgList holds no message of that type.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.newsconsult_listview, parent, false);
		}
		final int type = types.get(position);
		final PushMsgEntity msg = getItem(position);
		((TextView) convertView.findViewById(R.id.news_title)).setText(msg.getTitle());
		((TextView) convertView.findViewById(R.id.news_content)).setText(msg.getContent());
		((TextView) convertView.findViewById(R.id.news_time)).setText(msg.getTime());
		TextView count = (TextView) convertView.findViewById(R.id.tv_count);
		// Runs one database query for each row bound, on the calling thread.
		int unread = dbmsg.getUnReadCountByType(type);
		count.setText(String.valueOf(unread));
		count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		// A new listener is set on each bind, so a recycled row opens the type of its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PushMsgActivity.class);
				intent.putExtra("msgType", type);
				intent.putExtra("title", msg.getTitle());
				intent.putExtra("userID", userID);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
