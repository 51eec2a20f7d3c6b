/*
 * Lists the stored push messages of one type for one user, read from DBPushMsg, and opens a tapped
 * message's URL in BlankWebActivity. On creation it broadcasts "red" with false to clear the home
 * badge and updates the stored status of this message type for the user. The database helper is
 * kept for the activity's lifetime and closed in onDestroy.
 */
package com.garlanix.taozhubao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.adapter.PushMsgAdapter;
import com.garlanix.taozhubao.db.DBPushMsg;
import com.garlanix.taozhubao.entity.PushMsgEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推送消息二级界面
 * 
 *
 */
public class PushMsgActivity extends BaseActivity{

	private List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
	private View imageView;
	private ListView mListView;
	private PushMsgAdapter adapter;
	private TextView titlebar;
	private String title;
	/**
	 * setNewsList replaces this list with the database result, so item clicks index the same list
	 * the adapter was given.
	 */
	private List<PushMsgEntity> msgList = new ArrayList<PushMsgEntity>();
	private int msgType;
	private DBPushMsg dbmsg;
	private String userID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);
		msgType = this.getIntent().getIntExtra("msgType",0);
		title = this.getIntent().getStringExtra("title");
		userID = this.getIntent().getStringExtra("userID");
		dbmsg = new DBPushMsg(this);
		initialView();
		initialData();
		initialListener();
		//首页小红点消息
		Intent intent=new Intent("red");
		intent.putExtra("red", false);
		sendBroadcast(intent);
		//更改此类消息状态
		dbmsg.updateStatusByTyep(msgType, userID);
	}

	private void initialView(){
		mListView = (ListView)findViewById(R.id.newscontent_listview);
		imageView = findViewById(R.id.houtui);
		titlebar = (TextView)findViewById(R.id.title);
	}
	private void initialData(){
		// Each call re-reads the database and builds a new adapter, so initialData also serves as
		// a refresh.
		setNewsList();
		adapter = new PushMsgAdapter(this, msgList, dbmsg);
		// With no messages of this type, no adapter is attached and the list stays empty.
		if (msgList.size()>0){
			mListView.setAdapter(adapter);
		}
		titlebar.setText(title);
	}
	private void initialListener(){
		imageView.setOnClickListener(new ImageOnClickListener());
		mListView.setOnItemClickListener(new ListViewOnItemClickListener());
	}

	private class ImageOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			PushMsgActivity.this.finish();
		}

	}

	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(PushMsgActivity.this,BlankWebActivity.class);
			// The position indexes msgList directly, so msgList must stay in step with the
			// adapter's data.
			intent.putExtra("url",msgList.get(position).getUrl());
			PushMsgActivity.this.startActivity(intent);
		}

	}

	private void setNewsList(){
		msgList = dbmsg.getPushMsgListByType(msgType, userID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbmsg != null)
			dbmsg.closeDB();
	}

	private class AdapterReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			initialData();
		}

	}

	@Override
	public void onUpdate(Intent intent) {
		// Only a true "red" extra triggers a reload; other updates are ignored.
		if(intent.getBooleanExtra("red", false)){
			initialData();
		}
	}
	
}
