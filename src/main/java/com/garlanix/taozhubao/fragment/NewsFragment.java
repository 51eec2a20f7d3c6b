/*
 * Message-centre screen that lists a user's push messages grouped by type, read from the local
 * DBPushMsg database. onCreateView reads the user id from the "user" preferences, and
 * onViewCreated then finds the views and runs initialData. initialData opens the database once,
 * loads the messages, the distinct types and one unread count per type, and shows either the list
 * or an empty-state text. onHiddenChanged repeats the load and rebuilds the adapter, and onDestroy
 * closes the database.
 */
package com.garlanix.taozhubao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.adapter.MsgAdapter;
import com.garlanix.taozhubao.db.DBPushMsg;
import com.garlanix.taozhubao.entity.PushMsgEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息界面
 * 
 */
@SuppressLint("NewApi")
public class NewsFragment extends BaseFragment {

    /**
     * Read once in onCreateView; every database query on this screen is scoped by this value, and
     * it is empty when no user is stored.
     */
    private String userID;
    private TextView news_blank;
    private ListView mListView;
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private MsgAdapter adapter;
    private DBPushMsg dbmsg;
    private List<PushMsgEntity> msgList = new ArrayList<PushMsgEntity>();
    /**
     * The distinct message types decide whether the list or the empty text is shown; the adapter
     * gets one row source per type.
     */
    private List<Integer> typeList = new ArrayList<Integer>();
    /**
     * Holds one entry per type, in the same order as typeList, and is filled inside the loop in
     * initialData.
     */
    private List<Integer> unReadList = new ArrayList<Integer>();
    private Bitmap pngBM = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // userUtils is already set here because BaseFragment.onCreate runs before onCreateView.
        userID = userUtils.getString("userId", "");
        View view = inflater.inflate(R.layout.fragment_newconsult, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views must be found first, because initialData switches news_blank and mListView.
        initialView(view);
        initialListener();
        initialData();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initialView(View view) {
        mListView = (ListView) view.findViewById(R.id.newslist);
        news_blank = (TextView) view.findViewById(R.id.news_blank);
        ImageView houtui = (ImageView) view.findViewById(R.id.houtui);//后退按钮
        houtui.setVisibility(View.GONE);
        TextView title = (TextView) view.findViewById(R.id.title);//标题
        title.setText(getResources().getString(R.string.informationCenter));
    }

    public void initialData() {
        // A single database helper is created and then reused by onHiddenChanged, which has no
        // null check of its own.
        if (dbmsg == null) {
            dbmsg = new DBPushMsg(getActivity());
        }
        msgList = dbmsg.getPushMsgList(userID);
        typeList = dbmsg.getDistinctType(userID);
        // Example: types [1, 3] give two lookups, one for type 1 and one for type 3, so unReadList
        // gains two entries in that order.
        for (int i = 0; i < typeList.size(); i++) {
            unReadList.add(dbmsg.getUnReadCountByType(typeList.get(i)));
        }
        // With no types there is nothing to group, so only the empty-state text is shown and no
        // adapter is set.
        if (typeList.size() == 0) {
            news_blank.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            news_blank.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            adapter = new MsgAdapter(getActivity(), msgList, typeList, dbmsg, userID);
            mListView.setAdapter(adapter);
        }
    }

    private void initialListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on both hide and show and reloads straight from the database each time, so a fresh
        // adapter replaces the old one.
        msgList = dbmsg.getPushMsgList(userID);
        typeList = dbmsg.getDistinctType(userID);
        if (typeList.size() == 0) {
            news_blank.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            news_blank.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            adapter = new MsgAdapter(getActivity(), msgList, typeList, dbmsg, userID);
            mListView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        if (pngBM != null && !pngBM.isRecycled()) {
            pngBM.recycle();
        }
        // Closes the database helper that initialData opened; it stays null if the view was never
        // created.
        if (dbmsg != null) dbmsg.closeDB();
        pngBM = null;
        super.onDestroy();
    }
}
