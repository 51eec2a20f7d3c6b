/*
 * Form for adding a delivery address or editing or deleting an existing one, stored through
 * DBAddress. An "address" extra switches the form to edit mode and pre-fills it. The region is
 * chosen only from a CityPicker popup and is stored together with the free-text detail as one
 * string joined by a space. Save and delete each go through a confirmation dialog, then finish
 * with RESULT_OK so the calling list reloads.
 */
package com.garlanix.taozhubao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.db.DBAddress;
import com.garlanix.taozhubao.entity.AddressEntity;
import com.garlanix.taozhubao.ui.view.CityPicker;
import com.garlanix.taozhubao.ui.view.MyClearEditText;
import com.garlanix.taozhubao.util.zToast;

public class AddorUpdateAddressActivity extends BaseActivity implements View.OnClickListener {
	private MyClearEditText address_detail, name, phone, address;
	private CheckBox isDefault;
	private Button save, delete;
	private int flag;
	private DBAddress dbAddress;
	private CityPicker cityPicker;
	private PopupWindow popupWindow;
	private String phone_str, name_str, address_str;
	/**
	 * Non-null only in edit mode; it is taken from the "address" extra.
	 */
	private AddressEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
		dbAddress = new DBAddress(this);
		initView();
	}

	private void initView() {
		ImageView houtui = (ImageView) findViewById(R.id.houtui);
		TextView title = (TextView) findViewById(R.id.title);
		name = (MyClearEditText) findViewById(R.id.name_et);
		phone = (MyClearEditText) findViewById(R.id.phone_et);
		address = (MyClearEditText) findViewById(R.id.address_et);
		 // With no input type the keyboard never types here, so the region is set only by the
		 // picker.
		 address.setInputType(InputType.TYPE_NULL);
		address_detail = (MyClearEditText) findViewById(R.id.address_detail_et);
		isDefault = (CheckBox) findViewById(R.id.isdefault_cb);
		save = (Button) findViewById(R.id.save);
		delete = (Button) findViewById(R.id.delete);
		houtui.setOnClickListener(this);
		address.setOnClickListener(this);
		save.setOnClickListener(this);
		delete.setOnClickListener(this);
		title.setText("添加收货地址");
		entity = (AddressEntity) getIntent().getSerializableExtra("address");
		if (entity != null) {
			// 修改：填入原地址，地区和详细地址以第一个空格分开
			String[] parts = entity.getAddress().split(" ", 2);
			name.setText(entity.getName());
			phone.setText(entity.getPhone());
			address.setText(parts[0]);
			address_detail.setText(parts.length > 1 ? parts[1] : "");
			isDefault.setChecked(entity.getTag() == 1);
		}
	}

	/**
	 * 显示地址选择弹窗
	 */
	private void showAddressPopWindow() {
		// The popup and its listener are built once and then reused on later taps.
		if (popupWindow == null) {
			View contentView = View.inflate(this, R.layout.popwindow_address, null);
			cityPicker = (CityPicker) contentView.findViewById(R.id.citypicker);
			popupWindow = new PopupWindow(this);
			popupWindow.setContentView(contentView);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			// PopupWindow height is in pixels, so 340 dp is converted for the screen's density.
			popupWindow.setHeight((int) (340 * getResources().getDisplayMetrics().density));
			// A non-null background lets the popup close on an outside touch.
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setAnimationStyle(R.style.AnimTools);
			cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
				@Override
				public void selected(boolean selected) {
					// The region field changes only when the picker reports a completed selection.
					if (selected) {
						address.setText(cityPicker.getCity_string());
					}
				}
			});
		}
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_et:
			// 隐藏输入法
			InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
			// Hides the keyboard from the tapped field before the popup opens. It runs only while
			// the input method is active.
			if (manager.isActive()) {
				// Hides the keyboard whether or not it is shown. It runs only while the input method
				// is active.
				manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			showAddressPopWindow();
			break;
		case R.id.houtui:
			finish();
			break;
		case R.id.save:
			showDialog("是否保存", 1);
			break;
		case R.id.delete:
			showDialog("是否删除", 2);
			break;
		default:
			break;
		}
	}

	private void showDialog(String s, final int flag) {
		// Phone, name and detail are snapshotted when the button is pressed; the region is read
		// later, at confirmation. An empty phone blocks both save and delete.
		phone_str = phone.getText().toString();
		name_str = name.getText().toString();
		address_str = address_detail.getText().toString();
		if (phone_str.equals("")) {
			zToast.showShort(this, "请输入手机号码");
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(s);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 保存(添加或修改)或删除，然后回到地址列表
				if (flag == 1) {
					// In edit mode the existing entity is updated in place so that it keeps the id
					// that update needs.
					AddressEntity ad = entity == null ? new AddressEntity() : entity;
					ad.setName(name_str);
					ad.setPhone(phone_str);
					// Rejoined with one space to match the split in initView. For example, region
					// "X" and detail "Y Z" give "X Y Z", which splits back into "X" and "Y Z".
					ad.setAddress(address.getText().toString() + " " + address_str);
					ad.setTag(isDefault.isChecked() ? 1 : 0);
					if (entity == null) {
						dbAddress.insert(ad);
					} else {
						dbAddress.update(ad);
					}
				} else if (entity != null) {
					dbAddress.delete(entity.getId());
				}
				// RESULT_OK makes AddressActivity reload its list from the database.
				setResult(RESULT_OK);
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@Override
	public void onUpdate(Intent intent) {
	}
}
