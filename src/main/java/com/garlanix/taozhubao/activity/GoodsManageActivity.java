/*
 * Shows a goods-management menu: each of its two entries opens WebActivity on a mobile page under
 * FinalData.url, and the back icon closes the screen.
 */
package com.garlanix.taozhubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.crop.FinalData;

public class GoodsManageActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsmanage);
		initView();
	}

	
	private void initView() {
		LinearLayout inventoryList = (LinearLayout) findViewById(R.id.inventoryList);
		LinearLayout layout = (LinearLayout) findViewById(R.id.uploadgoods);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.dealfuwu));
		
		ImageView houtui = (ImageView) findViewById(R.id.houtui);
		houtui.setOnClickListener(this);
		
		inventoryList.setOnClickListener(this);
		layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, WebActivity.class);
		// Stays empty for the back icon, so the check below skips starting WebActivity after
		// finish().
		String url = "";
		switch (v.getId()) {
		case R.id.uploadgoods:
			url = FinalData.url+"mobile/product/product.html";
			break;
		case R.id.inventoryList:
			url = FinalData.url+"mobile/inventoryList.html";
			break;
		case R.id.houtui:
			finish();
			break;
		}
		
		// Only a non-empty URL opens the page, passed under the "url" extra.
		if (!url.equals("")) {
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}


	@Override
	public void onUpdate(Intent intent) {
	}
}
