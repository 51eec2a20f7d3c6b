/*
 * Shows the account home screen inside a host activity that implements OnSelectionListener. Users
 * of type "5" get a shop-management layout and all other types get a shopper layout; the views of
 * the other layout are never bound. A menu list is built from paired title and icon arrays into
 * one shared list that backs a SimpleAdapter, and list positions decide which page a tap opens.
 * Each resume, or each time the fragment is shown again, fetches the profile on a worker thread,
 * stores it through userUtils, then posts runnable to the main handler to refresh the counts and
 * the avatar or logo. Taps open pages built on FinalData.url; a BACK_HOME result of -2 asks the
 * host to select tab 0.
 */
package com.garlanix.taozhubao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.activity.AccountSetActivity;
import com.garlanix.taozhubao.activity.CaptureActivity;
import com.garlanix.taozhubao.activity.GoodsManageActivity;
import com.garlanix.taozhubao.activity.OrderActivity;
import com.garlanix.taozhubao.activity.WebActivity;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.event.OnSelectionListener;
import com.garlanix.taozhubao.net.HHttp;
import com.garlanix.taozhubao.util.push.AsyncBitmapLoader;
import com.garlanix.taozhubao.util.zLog;
import com.garlanix.taozhubao.util.zNetUtils;
import com.garlanix.taozhubao.util.zShare;
import com.garlanix.taozhubao.util.zToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainFragment extends BaseFragment implements View.OnClickListener {
	// 返回功能
	private static final int BACK_HOME = 0;
	/**
	 * Looked up in the host activity's layout, not this fragment's. It is shown only while the
	 * stored cart quantity is above zero.
	 */
	private TextView tv_count;
	/**
	 * Belongs to the host activity. onResume makes it visible again if another screen hid it.
	 */
	private LinearLayout layout_menu;
	private TextView tv_obligation;
	private TextView tv_receive;
	private TextView tv_refund;
	private TextView tv_ship;
	private SimpleAdapter adapter;
	private ListView lv_manage;
	private ListView lv_shop;
	private Context context;
	private TextView userName;
	private ImageView circleimge, shoplogo;
	private TextView shopname;
	private RadioButton rb_chuangke;
	private RadioGroup radioGroup;
	private Bitmap pngBM;
	private TextView scan;
	private TextView qty_tosend;
	private TextView qty_toSumDay;
	private TextView qty_toCountDay;
	// 扫描二维码返回
	private static final int SCANNING_REQUEST_CODE = 1;
	private OnSelectionListener mListener;
	/**
	 * Bound to the looper of the thread that builds the fragment. The refresh thread posts
	 * runnable through it so view updates run there and not on the worker.
	 */
	Handler mHandler = new Handler();
	/**
	 * "1" means the member menu (names1) and "2" means the creator or advisor menu (names). It
	 * gates the order tiles in onClick and picks the position mapping in ShopOnItemClickListener.
	 */
	private String status = "1";
	/**
	 * Rewritten by the refresh thread in onResume and read on the main thread by the click
	 * listeners.
	 */
	private volatile String userType, isOpen;
	/**
	 * Last image URL handed to AsyncBitmapLoader. runnable reloads the image only when the stored
	 * URL differs from it, or when it is still empty.
	 */
	private String picUrl = "";

	/**
	 * The single list behind every adapter built here. getMenuList appends to it, so callers clear
	 * it first.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Each title array pairs index by index with the pics array of the same suffix, with 6, 5, 6
	 * and 5 entries in turn. The click listeners switch on these positions, so reordering an entry
	 * means changing the listeners too.
	 */
	private int[] names = new int[] {R.string.dealdingdan, R.string.dealqianbao,R.string.wode,R.string.dealfuwu,R.string.dealyijian,R.string.messagecenter};
	private int[] names1 = new int[] {R.string.dealdingdan1,R.string.dealqianbao,R.string.wanzhuan,R.string.dealzhanghu,R.string.messagecenter};
	private int[] names2 = new int[] {R.string.staffmanage,R.string.settingcenter,R.string.shopdecoration,R.string.dealfuwu,R.string.ordermanage,R.string.dealqianbao};
	private int[] names3 = new int[] {R.string.staffmanage,R.string.settingcenter,R.string.shopdecoration,R.string.ordermanage,R.string.dealqianbao};

	private int[] pics = new int[] {R.drawable.icon_dealdingdan,R.drawable.icon_dealqianbao,R.drawable.icon_wode,R.drawable.icon_dealfuwu,R.drawable.icon_dealyijian,R.drawable.icon_messagecenter};
	private int[] pics1 = new int[] {R.drawable.icon_dealdingdan,R.drawable.icon_dealqianbao,R.drawable.icon_wanzhuan,R.drawable.icon_dealzhanghu,R.drawable.icon_messagecenter};
	private int[] pics2 = new int[] {R.drawable.icon_staffmanage,R.drawable.icon_settingcenter,R.drawable.icon_dealyijian,R.drawable.icon_dealfuwu,R.drawable.icon_dealdingdan,R.drawable.icon_dealqianbao};
	private int[] pics3 = new int[] {R.drawable.icon_staffmanage,R.drawable.icon_settingcenter,R.drawable.icon_dealyijian,R.drawable.icon_dealdingdan,R.drawable.icon_dealqianbao};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building intents in onClick.
		context = activity;
		try {
			mListener = (OnSelectionListener) activity;// 所在的Activity必须实现此接口
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implementOnArticleSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These are the values stored by the last profile refresh. With the "" default, a user
		// with no stored type gets the shopper layout.
		userType = userUtils.getString("userType", "");
		isOpen = userUtils.getString("isOpen", "");
		View view;
		// User type "5" gets the management layout and every other type gets the shopper layout.
		// initView and initData repeat this split.
		if (userType.equals("5")) {
			view = inflater.inflate(R.layout.fragment_managecenter, container,
					false);

		} else {
			view = inflater.inflate(R.layout.fragment_main, container, false);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView must run first because initData sets adapters on the lists it binds and uses
		// radioGroup.
		initView(view);
		initData();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Binds only the views of the layout picked in onCreateView. The other branch's fields stay
	 * null, so every later use of them must branch on the layout bound here (lv_manage set or not),
	 * since a refreshed profile may bring another userType.
	 */
	private void initView(View view) {
		if (userType.equals("5")) {
			lv_manage = (ListView) view.findViewById(R.id.lv_manage);
			shoplogo = (ImageView) view.findViewById(R.id.shoplogo);
			shopname = (TextView) view.findViewById(R.id.shopname);
			TextView shareshop = (TextView) view.findViewById(R.id.shareshop);
			scan = (TextView) view.findViewById(R.id.scan);
			qty_tosend = (TextView) view.findViewById(R.id.qty_tosend);
			qty_toSumDay = (TextView) view.findViewById(R.id.qty_toSumDay);
			qty_toCountDay = (TextView) view.findViewById(R.id.qty_toCountDay);
			lv_manage.setOnItemClickListener(new ManageOnItemClickListener());
			shareshop.setOnClickListener(this);
			scan.setOnClickListener(this);
		} else {
			lv_shop = (ListView) view.findViewById(R.id.lv_main);
			LinearLayout l_obligation = (LinearLayout) view
					.findViewById(R.id.l_obligation);
			tv_obligation = (TextView) view.findViewById(R.id.tv_obligation);
			LinearLayout l_receive = (LinearLayout) view
					.findViewById(R.id.l_receive);
			tv_receive = (TextView) view.findViewById(R.id.tv_receive);
			LinearLayout l_refund = (LinearLayout) view
					.findViewById(R.id.l_refund);
			tv_refund = (TextView) view.findViewById(R.id.tv_refund);
			LinearLayout l_ship = (LinearLayout) view.findViewById(R.id.l_ship);
			tv_ship = (TextView) view.findViewById(R.id.tv_ship);
			userName = (TextView) view.findViewById(R.id.userName);
			circleimge = (ImageView) view.findViewById(R.id.circleimge);
			LinearLayout ll_user = (LinearLayout) view.findViewById(R.id.ll_user);
			radioGroup = (RadioGroup) view.findViewById(R.id.rg_change);
			rb_chuangke = (RadioButton) view.findViewById(R.id.rb_chuangke);
			radioGroup
					.setOnCheckedChangeListener(new TypeCheckedChangeListener());
			lv_shop.setOnItemClickListener(new ShopOnItemClickListener());
			l_obligation.setOnClickListener(this);
			l_receive.setOnClickListener(this);
			l_refund.setOnClickListener(this);
			l_ship.setOnClickListener(this);
			ll_user.setOnClickListener(this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onResume dereferences layout_menu, so it relies on this lookup having run before it.
		tv_count = (TextView) getActivity().findViewById(R.id.tv_count);
		layout_menu = (LinearLayout) getActivity().findViewById(
				R.id.layout_menu);
	}

	/**
	 * Example: type "5" with isOpen "1" gets the six-item names2 menu, and with any other isOpen
	 * it gets the five-item names3. Types "7" and "8" get names with status "2". Every other type
	 * gets names1 with status "1" and a hidden radio group.
	 */
	private void initData() {
		list.clear();
		if (userType.equals("5")) {
			if (isOpen.equals("1")) {
				adapter = new SimpleAdapter(this.getActivity(),
						getMenuList(names2, pics2), R.layout.listview_item_main,
						new String[] { "iv_icon", "tv_title" }, new int[] {
								R.id.iv_icon, R.id.tv_title });
			} else {
				adapter = new SimpleAdapter(this.getActivity(),
						getMenuList(names3, pics3), R.layout.listview_item_main,
						new String[] { "iv_icon", "tv_title" }, new int[] {
								R.id.iv_icon, R.id.tv_title });
			}

			lv_manage.setAdapter(adapter);
		} else {
			if (userType.equals("7") || userType.equals("8")) {
				adapter = new SimpleAdapter(this.getActivity(),
						getMenuList(names, pics), R.layout.listview_item_main,
						new String[] { "iv_icon", "tv_title" }, new int[] {
								R.id.iv_icon, R.id.tv_title });
				status = "2";
				if (userType.equals("7")) {
					rb_chuangke.setText("我是创客");
				} else if (userType.equals("8")) {
					rb_chuangke.setText("我是顾问");
				}
				radioGroup.setVisibility(View.VISIBLE);
				// If this changes the checked button, TypeCheckedChangeListener runs, clears the
				// list and rebuilds the same creator menu.
				radioGroup.check(R.id.rb_chuangke);
			} else {
				adapter = new SimpleAdapter(this.getActivity(),
						getMenuList(names1, pics1), R.layout.listview_item_main,
						new String[] { "iv_icon", "tv_title" }, new int[] {
								R.id.iv_icon, R.id.tv_title });
				status = "1";
				radioGroup.setVisibility(View.GONE);
			}
			lv_shop.setAdapter(adapter);
		}
	}

	/**
	 * Appends to the field list and returns that same object, so adapters and notifyDataSetChanged
	 * all see one list. Each entry maps "iv_icon" to a drawable id and "tv_title" to the resolved
	 * string. The adapter binds these keys to R.id.iv_icon and R.id.tv_title. pics needs at least
	 * names.length entries or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private List<Map<String, Object>> getMenuList(int[] names, int[] pics) {
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("iv_icon", pics[i]);
			map.put("tv_title", getResources().getString(names[i]));
			list.add(map);
		}

		return list;
	}

	private void showShare() {
		String title = userUtils.getString("shortName", "");
		// Example: stored shopID "12" and userId "34" give FinalData.url +
		// "mobile/weixin/storeIndex.jsp?shopID=12&userID=34". The values are inserted as stored.
		String url = FinalData.url
				+ "mobile/weixin/storeIndex.jsp?shopID="
				+ userUtils.getString("shopID", "") + "&userID="
				+ userUtils.getString("userId", "");
		String desc = userUtils.getString("shopDesc", "");
		String imgUrl = userUtils.getString("shopLogo", "");
		zShare.showShare(MainFragment.this.getActivity(), title, url, desc,
				imgUrl);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing the fragment again reruns onResume directly, which repeats the network refresh.
		// Hiding it drops any runnable still waiting in the queue.
		if (!hidden) {
			onResume();
		} else {
			mHandler.removeCallbacks(runnable);
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Runs on mHandler's thread after a refresh attempt. It branches on which list was bound, not
	 * on userType, because a refresh may change userType while the inflated layout stays the same.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (lv_manage != null) {
				// The name and image are reapplied only when the image URL has changed. The count
				// fields below are refreshed every time.
				if (picUrl.equals("")
						|| !picUrl.equals(userUtils.getString("shopLogo", ""))) {
					picUrl = userUtils.getString("shopLogo", "");
					shopname.setText(userUtils.getString("shortName", ""));
					AsyncBitmapLoader task = new AsyncBitmapLoader(shoplogo);
					task.execute(new String[] { picUrl });
				}
				qty_tosend.setText(userUtils.getString("qty_toSend", ""));
				qty_toSumDay.setText(userUtils.getString("qty_toSumDay", ""));
				qty_toCountDay
						.setText(userUtils.getString("qty_toCountDay", ""));

			} else {
				if (picUrl.equals("")
						|| !picUrl.equals(userUtils.getString("userImg", ""))) {
					picUrl = userUtils.getString("userImg", "");
					userName.setText(userUtils.getString("userName", ""));
					AsyncBitmapLoader task = new AsyncBitmapLoader(circleimge);
					task.execute(new String[] { picUrl });
				}
				tv_obligation.setText(userUtils.getString("qty_toPay", ""));
				tv_receive.setText(userUtils.getString("qty_toAccept", ""));
				tv_refund.setText(userUtils.getString("qty_toBack", ""));
				tv_ship.setText(userUtils.getString("qty_toSend", ""));
				String count = userUtils.getString("qty_toCart", "");
				// Example: "3" shows the badge, while "0" or "" hides it. A non-numeric value
				// makes Integer.valueOf throw NumberFormatException.
				if (count != null && !count.equals("")
						&& Integer.valueOf(count) > 0) {
					tv_count.setVisibility(View.VISIBLE);
				} else {
					tv_count.setVisibility(View.GONE);
				}
			}

		}
	};

	@Override
	public void onResume() {
		if (layout_menu.getVisibility() == View.GONE) {
			layout_menu.setVisibility(View.VISIBLE);
		}
		// Shows the cached name right away, before the network refresh below finishes.
		if (userType != null
				&& !userUtils.getString("userName", "").equals("")) {
			if (lv_manage == null) {
				userName.setText(userUtils.getString("userName", ""));
			} else {
				shopname.setText(userUtils.getString("shortName", ""));
			}
		}
		// The refresh thread starts only when zNetUtils reports a network type other than 0.
		// Without it, runnable is not posted from here.
		if (zNetUtils.getNetWorkType(MainFragment.this.getActivity()) != 0) {
			new Thread() {
				public void run() {
					String hash = userUtils.getString("hash", "");
					// A missing or "0" hash ends the thread before posting runnable, so the views
					// keep their current values.
					if (hash == null || hash.equals("0")) {
						return;
					}
					try {
						String json = new HHttp().doGet(FinalData.url
								+ "userCenter/myDefault/" + hash);
						zLog.i("json", json);
						if (json == null || json.trim().isEmpty()) {
							return;
						}
						JSONObject obj = new JSONObject(json);
						// The "data" member is read as a string and parsed again as its own JSON
						// object, then stored whole through userUtils.put.
						JSONObject object = new JSONObject(obj.getString("data"));
						userUtils.put(object);
						// Updates the values the click listeners read. The layout and menu already
						// built are not rebuilt.
						userType = userUtils.getString("userType", "");
						isOpen = userUtils.getString("isOpen", "");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Reached even after a request or parse exception, so runnable then shows
					// whatever values were stored before.
					mHandler.post(runnable);
				}

			}.start();
		}
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case BACK_HOME:
			// A page started with BACK_HOME that returns -2 makes the host switch to selection 0.
			if (resultCode == -2) {
				mListener.setSelection(0);
			}
			break;
		case SCANNING_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// This path expects data to carry a "result" extra; a null intent or extra would
				// throw here.
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				// A scan result starting with http:// or https:// is opened with a VIEW intent.
				// Anything else is only shown as text in a dialog.
				if (scanResult.startsWith("http://")
						|| scanResult.startsWith("https://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(scanResult));
					startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							this.getActivity());
					builder.setMessage(scanResult);
					builder.setPositiveButton("确认", null);
					builder.show();

				}
			}

			break;

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops a pending UI refresh so it does not run while the fragment is stopped.
		mHandler.removeCallbacks(runnable);
	}

	@Override
	public void onDestroy() {
		if (pngBM != null && !pngBM.isRecycled()) {
			pngBM.recycle();
			pngBM = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the tiles and menus launched with startActivityForResult and BACK_HOME can trigger
		// the -2 tab switch. ll_user uses startActivity and cannot.
		switch (v.getId()) {
		case R.id.ll_user:
			String url = FinalData.url + "mobile/userIntro.html";
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.l_obligation:
			// The four order tiles open pages only in member mode, status "1". In creator mode
			// they show a toast asking the user to switch.
			if (status.equals("1")) {
				url = FinalData.url + "mobile/my_order.html?code=1";
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, BACK_HOME);
			} else {
				zToast.showLong(getActivity(), "请切换到会员");
			}
			break;
		case R.id.l_ship:
			if (status.equals("1")) {
				url = FinalData.url + "mobile/my_order.html?code=2";
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, BACK_HOME);
			} else {
				zToast.showLong(getActivity(), "请切换到会员");
			}
			break;
		case R.id.l_receive:
			if (status.equals("1")) {
				url = FinalData.url + "mobile/my_order.html?code=3";
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, BACK_HOME);
			} else {
				zToast.showLong(getActivity(), "请切换到会员");
			}
			break;
		case R.id.l_refund:
			if (status.equals("1")) {
				url = FinalData.url + "mobile/my_orderReturn.html?code=4";
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, BACK_HOME);
			} else {
				zToast.showLong(getActivity(), "请切换到会员");
			}
			break;

		case R.id.shareshop:
			String businessmanType = userUtils.getString("businessmanType", "");
			// businessmanType "0" may not share the shop
			if (businessmanType != null && businessmanType.equals("0")) {

			} else {
				showShare();
			}
			break;
		case R.id.scan:
			Intent intent2 = new Intent(context, CaptureActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing CaptureActivity instance
			// rather than stacking a second one.
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent2, SCANNING_REQUEST_CODE);
			break;
		default:

			break;

		}
	}

	/**
	 * Positions follow names while status is "2" and names1 while it is "1". Example: position 3
	 * opens the inventory screen in creator mode when isOpen is "1", and the account settings
	 * screen in member mode.
	 */
	private class ShopOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String url = "";
			Intent i = new Intent();
			i.setClass(MainFragment.this.getActivity(), WebActivity.class);
			if (status.equals("2")) {
				switch (position) {
				case 0:
					url = FinalData.url + "mobile/dealList.html";
					break;
				case 1:
					url = FinalData.url + "mobile/fortuneCenter.html";
					break;
				case 2:
					url = FinalData.url + "mobile/user/myVip.html";
					break;
				case 3:
					// Without isOpen "1" this shows a toast and leaves url empty, so the check at
					// the end launches nothing.
					if (isOpen.equals("1")) {
						url = FinalData.url + "mobile/inventoryList.html";
						i.setClass(MainFragment.this.getActivity(),
								GoodsManageActivity.class);
					} else {
						zToast.showLong(getActivity(), "权限不足");
					}
					break;
				case 4:
					url = FinalData.url + "mobile/shop/storeManage.html?userType=" + userType;
					break;
				case 5:
					url = FinalData.url + "mobile/newsCenter.html";
					break;
				}

			} else if (status.equals("1")) {
				switch (position) {
				case 0:
					url = FinalData.url + "mobile/my_order.html";
					break;
				case 1:
					url = FinalData.url + "mobile/fortuneCenter.html";
					break;
				case 2:
					url = FinalData.url + "mobile/user/myAttention.html";
					break;
				case 3:
					url = FinalData.url + "mobile/accountSet.html";
					i.setClass(MainFragment.this.getActivity(),
							AccountSetActivity.class);
					break;
				case 4:
					url = FinalData.url + "mobile/newsCenter.html";
					break;
				}
			}
			// An empty url means no branch matched or access was refused, so nothing is started.
			// Otherwise the page opens in WebActivity unless a branch chose another class.
			if (!url.equals("")) {
				i.putExtra("url", url);
				MainFragment.this.startActivityForResult(i, BACK_HOME);
			}
		}

	}

	/**
	 * Positions follow names2 when isOpen is "1" and names3 otherwise. names3 has no service
	 * entry, so items from 3 on shift by one. Example: position 3 opens inventory with isOpen "1"
	 * and orders without it. Position 4 opens orders with isOpen "1" and the wallet page without
	 * it.
	 */
	private class ManageOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String url = "";
			Intent i = new Intent();

			i.setClass(MainFragment.this.getActivity(), WebActivity.class);
			switch (position) {
			case 0:
				url = FinalData.url + "mobile/shopSurvey.html";
				break;
				
			case 1:
				url = FinalData.url + "mobile/accountSet.html?userType="+userType;
				i.setClass(MainFragment.this.getActivity(),
						AccountSetActivity.class);				
				break;
			case 2:
				url = FinalData.url + "mobile/shop/storeManage.html?userType="+userType;
				break;
			case 3:
				if (isOpen.equals("1")) {
					url = FinalData.url + "mobile/inventoryList.html";
					i.setClass(MainFragment.this.getActivity(),
							GoodsManageActivity.class);
				} else {
					url = FinalData.url + "mobile/dealList.html";
					i.setClass(MainFragment.this.getActivity(),
							OrderActivity.class);
				}
				break;
			case 4:
				if (isOpen.equals("1")) {
					url = FinalData.url + "mobile/dealList.html";
					i.setClass(MainFragment.this.getActivity(), OrderActivity.class);

				} else {
					url = FinalData.url + "mobile/fortuneCenter.html";
				}

				break;
			// Only the six-item names2 menu has a position 5.
			case 5:
				url = FinalData.url + "mobile/fortuneCenter.html";
				break;
			}
			if (!url.equals("")) {
				i.putExtra("url", url);
				MainFragment.this.startActivityForResult(i, BACK_HOME);
			}
		}

	}

	private class TypeCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Empties the shared list before getMenuList refills it. Otherwise the new menu would
			// be appended after the old entries.
			list.clear();
			switch (checkedId) {
			// Switching to member mode loads names1 and sets status "1". The label reset keeps the
			// creator button's text tied to the current userType.
			case R.id.rb_huiyuan:
				getMenuList(names1, pics1);
				status = "1";
				if (userType.equals("7")) {
					rb_chuangke.setText("我是创客");
				} else if (userType.equals("8")) {
					rb_chuangke.setText("我是顾问");
				}
				break;
			case R.id.rb_chuangke:
				getMenuList(names, pics);
				status = "2";
				break;
			}
			// The adapter already wraps list, so notifying refreshes the rows. Setting the adapter
			// again also rebinds the ListView to the rebuilt list.
			adapter.notifyDataSetChanged();
			lv_shop.setAdapter(adapter);
		}

	}
}
