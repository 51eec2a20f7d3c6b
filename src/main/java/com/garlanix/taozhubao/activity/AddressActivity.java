/*
 * Lists the saved addresses from DBAddress. Tapping a row, or the add button, opens
 * AddorUpdateAddressActivity for a result. When the editor returns RESULT_OK, the list is refilled
 * from the database and the adapter is notified.
 */
package com.garlanix.taozhubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.adapter.AddressAdapter;
import com.garlanix.taozhubao.db.DBAddress;
import com.garlanix.taozhubao.entity.AddressEntity;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
	private ListView address_lv;
	private Button addAddress;
	/**
	 * The adapter holds this same list object, so it is refilled in place rather than replaced; a
	 * new list would leave the adapter showing the old rows.
	 */
	private List<AddressEntity> addresss = new ArrayList<AddressEntity>();
	private AddressAdapter adapter;
	private List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
	/**
	 * A single request code covers both add and edit, and onActivityResult does not check it.
	 */
	private final int ADD_ADDRESS_MSG = 1;
	private DBAddress dbAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		initView();
		initData();
	}

	private void initView() {
		ImageView houtui = (ImageView) findViewById(R.id.houtui);
		TextView title = (TextView) findViewById(R.id.title);
		address_lv = (ListView) findViewById(R.id.address_lv);
		addAddress = (Button) findViewById(R.id.add_btn);
		houtui.setOnClickListener(this);
		addAddress.setOnClickListener(this);
		title.setText(getResources().getString(R.string.address));
	}

	private void initData() {
		// 列表来自DBAddress
		dbAddress = new DBAddress(this);
		addresss.addAll(dbAddress.getAddressList());
		adapter = new AddressAdapter(this, addresss);
		address_lv.setAdapter(adapter);
		address_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击地址进入修改
				Intent intent = new Intent(AddressActivity.this, AddorUpdateAddressActivity.class);
				// The editor receives the entity through getSerializableExtra. This list is
				// refreshed from the database on return, not from the edited object.
				intent.putExtra("address", addresss.get(position));
				startActivityForResult(intent, ADD_ADDRESS_MSG);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			Intent intent = new Intent(this, AddorUpdateAddressActivity.class);
			startActivityForResult(intent, ADD_ADDRESS_MSG);
			break;
		case R.id.houtui:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the editor with back gives a result other than RESULT_OK, so the list is not
		// reloaded.
		if (resultCode == RESULT_OK) {
			addresss.clear();
			addresss.addAll(dbAddress.getAddressList());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onUpdate(Intent intent) {
	}
}
