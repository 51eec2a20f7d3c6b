/*
 * Robolectric tests that drive the address list and the edit form end to end through their views,
 * with DBAddress storage shared between them. The list helper lays the ListView out at a fixed
 * 720x1280 so that its rows exist as children. form opens the edit screen from the intent the list
 * recorded. confirm clicks a save or delete button, accepts the dialog, idles the main looper, and
 * passes the form's result back to the list. The tests cover adding an address with the city
 * picker, editing then deleting a tapped row, and rejecting an empty phone number before any
 * dialog appears.
 */
package com.garlanix.taozhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlanix.taozhubao.activity.AddorUpdateAddressActivity;
import com.garlanix.taozhubao.activity.AddressActivity;
import com.garlanix.taozhubao.db.DBAddress;
import com.garlanix.taozhubao.entity.AddressEntity;
import com.garlanix.taozhubao.ui.view.CityPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.address_lv);
		// The list must be measured and laid out, because getChildAt returns rows only after
		// layout.
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 1280);
		return lv;
	}

	/** Opens the form that the list started, confirms the dialog, and hands the result back. */
	private static AddorUpdateAddressActivity form(AddressActivity list) {
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(AddorUpdateAddressActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the form through create, start and resume with the same intent the list
		// sent, so any extras the list put on it reach the form.
		return Robolectric.buildActivity(AddorUpdateAddressActivity.class, intent).setup().get();
	}

	private static void confirm(AddressActivity list, AddorUpdateAddressActivity form, int button) {
		form.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the main-thread work queued by the dialog's click before the form is checked
		// for finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
		// Delivers the form's result code and intent to the list the way onActivityResult would,
		// so the list can react before it is inspected.
		shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	@Test
	public void addsAnAddressWithTheCityPicker() {
		AddressActivity a = Robolectric.setupActivity(AddressActivity.class);
		assertEquals(0, list(a).getCount());
		a.findViewById(R.id.add_btn).performClick();
		AddorUpdateAddressActivity f = form(a);
		((EditText) f.findViewById(R.id.name_et)).setText("张三");
		((EditText) f.findViewById(R.id.phone_et)).setText("13800001111");
		f.findViewById(R.id.address_et).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		CityPicker picker = (CityPicker) pop.getContentView().findViewById(R.id.citypicker);
		NumberPicker province = (NumberPicker) picker.findViewById(R.id.province);
		// setValue does not fire the listener, so onValueChange is called directly to refill the
		// city and county pickers and rebuild the picked text.
		province.setValue(1);
		picker.onValueChange(province, 0, 1);
		// The expected text is the first city and first county of the second province in
		// city.json, copied into the form's address field.
		assertEquals("广东省广州市天河区", text(f.getWindow().getDecorView(), R.id.address_et));
		((EditText) f.findViewById(R.id.address_detail_et)).setText("体育西路1号");
		((CheckBox) f.findViewById(R.id.isdefault_cb)).setChecked(true);
		confirm(a, f, R.id.save);

		ListView lv = list(a);
		assertEquals(1, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("张三", text(row, R.id.name));
		assertEquals("13800001111", text(row, R.id.phone));
		// The list row joins the picked region and the detail address with a space.
		assertEquals("广东省广州市天河区 体育西路1号", text(row, R.id.address_tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.isdefault_tv).getVisibility());
	}

	@Test
	public void tappedAddressIsUpdatedNotAddedThenDeleted() {
		DBAddress db = new DBAddress(RuntimeEnvironment.getApplication());
		// Two addresses are seeded straight into the database, and only the first is tagged as
		// default (tag 1).
		for (String name : new String[] { "甲", "乙" }) {
			AddressEntity ad = new AddressEntity();
			ad.setName(name);
			ad.setPhone("13800002222");
			ad.setAddress("浙江省杭州市西湖区 文三路");
			ad.setTag(name.equals("甲") ? 1 : 0);
			db.insert(ad);
		}
		db.close();
		AddressActivity a = Robolectric.setupActivity(AddressActivity.class);
		ListView lv = list(a);
		// The second row is not the default, so its default label is hidden.
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.isdefault_tv).getVisibility());
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		AddorUpdateAddressActivity f = form(a);
		assertEquals("乙", text(f.getWindow().getDecorView(), R.id.name_et));
		// The stored address is split at the space into the region field and the detail field.
		assertEquals("浙江省杭州市西湖区", text(f.getWindow().getDecorView(), R.id.address_et));
		assertEquals("文三路", text(f.getWindow().getDecorView(), R.id.address_detail_et));
		((EditText) f.findViewById(R.id.name_et)).setText("丙");
		((CheckBox) f.findViewById(R.id.isdefault_cb)).setChecked(true);
		confirm(a, f, R.id.save);

		lv = list(a);
		assertEquals(2, lv.getCount());
		assertEquals("丙", text(lv.getChildAt(1), R.id.name));
		// A count still at 2 shows the save updated the row instead of inserting one. Making it
		// the default clears the label on the other row.
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.isdefault_tv).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.isdefault_tv).getVisibility());

		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		// Row 0 is the remaining original entry; deleting it leaves only the edited one.
		confirm(a, form(a), R.id.delete);
		lv = list(a);
		assertEquals(1, lv.getCount());
		assertEquals("丙", text(lv.getChildAt(0), R.id.name));
	}

	@Test
	public void emptyPhoneIsRefusedBeforeTheDialog() {
		AddorUpdateAddressActivity f = Robolectric.setupActivity(AddorUpdateAddressActivity.class);
		((EditText) f.findViewById(R.id.name_et)).setText("张三");
		f.findViewById(R.id.save).performClick();
		// Validation stops with a toast, so no confirmation dialog appears and nothing is written
		// to the database.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		DBAddress db = new DBAddress(f);
		assertEquals(0, db.getAddressList().size());
		db.close();
	}
}
