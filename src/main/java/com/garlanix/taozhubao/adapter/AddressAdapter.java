/*
 * Binds saved addresses to list rows showing name, phone and address; the default marker is
 * visible only for the entry whose tag is 1. Rows are recycled through a ViewHolder kept in the
 * row's tag.
 */
package com.garlanix.taozhubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.entity.AddressEntity;

import java.util.List;

/**
 * 收货地址列表：姓名、电话、地址，默认地址显示默认标记
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so the caller's changes show up after notifyDataSetChanged.
	 */
	private List<AddressEntity> list;

	public AddressAdapter(Context context, List<AddressEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the database id, not the position.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_address_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.address = (TextView) convertView.findViewById(R.id.address_tv);
			holder.isDefault = (TextView) convertView.findViewById(R.id.isdefault_tv);
			// The holder caches the four lookups so recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressEntity ad = list.get(position);
		holder.name.setText(ad.getName());
		holder.phone.setText(ad.getPhone());
		holder.address.setText(ad.getAddress());
		// GONE rather than INVISIBLE, so rows that are not the default take no space for the
		// marker.
		holder.isDefault.setVisibility(ad.getTag() == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		TextView name, phone, address, isDefault;
	}
}
