/*
 * Shows the messages of one type, one row each in msgList order, with title, time and content.
 */
package com.garlanix.taozhubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.db.DBPushMsg;
import com.garlanix.taozhubao.entity.PushMsgEntity;

import java.util.List;

/**
 * 某一类型的推送消息，每条一行
 */
public class PushMsgAdapter extends BaseAdapter {
	private Context context;
	private List<PushMsgEntity> msgList;
	private DBPushMsg dbmsg;

	public PushMsgAdapter(Context context, List<PushMsgEntity> msgList, DBPushMsg dbmsg) {
		this.context = context;
		this.msgList = msgList;
		this.dbmsg = dbmsg;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public PushMsgEntity getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, since the entity carries no database id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and reused, but the three text views are still looked up on every
		// bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.newscontent_listview, parent, false);
		}
		// Indexes msgList directly; the list must not shrink without notifyDataSetChanged, or
		// getCount and this lookup disagree.
		PushMsgEntity msg = msgList.get(position);
		((TextView) convertView.findViewById(R.id.content_title)).setText(msg.getTitle());
		((TextView) convertView.findViewById(R.id.content_time)).setText(msg.getTime());
		((TextView) convertView.findViewById(R.id.content)).setText(msg.getContent());
		return convertView;
	}
}
