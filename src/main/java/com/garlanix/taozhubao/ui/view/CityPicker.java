/*
 * Three chained NumberPickers for province, city and county, backed by one JSONArray loaded from
 * assets in the constructor. Changing the province refills the cities, and refilling the cities
 * refills the counties. Each refill resets the pickers below it to index 0. Every path ends in
 * update, which rebuilds city_string by concatenating the three displayed names. After any user
 * change, the listener receives selected(true).
 */
package com.garlanix.taozhubao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.garlanix.taozhubao.R;

import org.json.JSONArray;

import java.io.InputStream;

/**
 * 省市县选择器：数据来自assets/city.json，[{"name":省,"city":[{"name":市,"area":[县...]}]}]
 */
public class CityPicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
	private NumberPicker provincePicker, cityPicker, counyPicker;
	private JSONArray provinces;
	private OnSelectingListener onSelectingListener;
	private String city_string = "";

	public interface OnSelectingListener {
		void selected(boolean selected);
	}

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.city_picker, this);
		provincePicker = (NumberPicker) findViewById(R.id.province);
		cityPicker = (NumberPicker) findViewById(R.id.city);
		counyPicker = (NumberPicker) findViewById(R.id.couny);
		// The asset is read in one go; any read or parse failure becomes a RuntimeException, so
		// the view cannot be constructed without valid data.
		try {
			InputStream in = context.getAssets().open("city.json");
			byte[] buf = new byte[in.available()];
			in.read(buf);
			in.close();
			provinces = new JSONArray(new String(buf, "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		String[] names = new String[provinces.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinces.optJSONObject(i).optString("name");
		}
		fill(provincePicker, names);
		// fillCity reads provincePicker's current value, so the province picker must be filled
		// first.
		fillCity();
		provincePicker.setOnValueChangedListener(this);
		cityPicker.setOnValueChangedListener(this);
		counyPicker.setOnValueChangedListener(this);
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	public String getCity_string() {
		return city_string;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == provincePicker) {
			fillCity();
		} else if (picker == cityPicker) {
			fillCouny();
		} else {
			update();
		}
		if (onSelectingListener != null) {
			onSelectingListener.selected(true);
		}
	}

	private JSONArray cities() {
		// The picker value is used directly as the JSON array index; this works because fill
		// always sets the minimum value to 0.
		return provinces.optJSONObject(provincePicker.getValue()).optJSONArray("city");
	}

	private void fillCity() {
		JSONArray cities = cities();
		String[] names = new String[cities.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.optJSONObject(i).optString("name");
		}
		fill(cityPicker, names);
		fillCouny();
	}

	private void fillCouny() {
		JSONArray cities = cities();
		JSONArray areas = cities.optJSONObject(cityPicker.getValue()).optJSONArray("area");
		String[] names = new String[areas.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = areas.optString(i);
		}
		fill(counyPicker, names);
		update();
	}

	private void update() {
		city_string = text(provincePicker) + text(cityPicker) + text(counyPicker);
	}

	private static String text(NumberPicker p) {
		// Returns the displayed name at the selected index, e.g. value 1 with names {"A","B"}
		// gives "B".
		return p.getDisplayedValues()[p.getValue()];
	}

	private static void fill(NumberPicker p, String[] names) {
		// Displayed values are cleared before the range changes and set again afterwards, so a new
		// list longer than the previous one is accepted.
		p.setDisplayedValues(null);
		p.setMinValue(0);
		p.setMaxValue(names.length - 1);
		p.setValue(0);
		p.setDisplayedValues(names);
		p.setWrapSelectorWheel(false);
	}
}
