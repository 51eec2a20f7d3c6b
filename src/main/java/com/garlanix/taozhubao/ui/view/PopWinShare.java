/*
 * Shows a popup menu whose rows come from the parallel name and img arrays, each row a white
 * centered label with an icon on its left. The caller supplies the click handler, which receives
 * the row position, and the width used for both the popup and every row. The popup height wraps
 * its content.
 */
package com.garlanix.taozhubao.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlanix.taozhubao.R;

public class PopWinShare extends PopupWindow {
	private View mainView;
	private TextView share;
	private ListView ls;
	private int width;
	/**
	 * name and img must stay the same length, because getCount uses name.length and getView reads
	 * img at the same position.
	 */
	private int[] name = { R.string.share};
	private Activity activity;
	private int[] img = { R.drawable.share};

	public PopWinShare(Activity context, AdapterView.OnItemClickListener itemClickListener,int width, int height) {
		super();
		this.width=width;
		this.activity =context;
		mainView = LayoutInflater.from(context).inflate(R.layout.popwindow,
				null);
		share = (TextView) mainView.findViewById(R.id.share);
		ls = (ListView) mainView.findViewById(R.id.lv_popwin);
		ls.setAdapter(new MyAdapter());
		ls.setOnItemClickListener(itemClickListener);
		setContentView(mainView);
		setAnimationStyle(R.style.AnimTools);
		// A non-null background drawable is set so that, on older Android versions, the popup can
		// be dismissed by touching outside it or pressing back.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(width);
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return name.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the string resource id, boxed as an Integer, not the text.
			return name[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = new TextView(activity);
			text.setWidth(width);
			text.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(img[position]),
					null, null, null);
			text.setCompoundDrawablePadding(10);
			text.setPadding(5, 5, 5, 5);
			text.setText(activity.getResources().getText(name[position]));
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			return text;
		}
	}
}
