/*
 * Runs the first-launch guide. Four layouts are inflated into a ViewPager, one dot per page is
 * added to the bottom row, and the dot for the page on screen is drawn focused. The start button
 * on the last page writes "first" = false through setUtils, opens LoginActivity and closes this
 * screen. views and points share indices, so page i and dot i always match.
 */
package com.garlanix.taozhubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlanix.taozhubao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次进入的引导页：四页滑动，底部圆点指示，最后一页“开始”后不再显示并进入登录
 */
public class FirstLoginActivity extends BaseActivity {
	/**
	 * Array order is page order; adding or removing a layout also changes the number of dots.
	 */
	private static final int[] PAGES = { R.layout.viewpager01, R.layout.viewpager02, R.layout.viewpager03, R.layout.viewpager04 };
	private List<View> views = new ArrayList<View>();
	private List<ImageView> points = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpagers);
		ViewPager pager = (ViewPager) findViewById(R.id.guidePagers);
		LinearLayout viewPoints = (LinearLayout) findViewById(R.id.viewPoints);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int page : PAGES) {
			// The pager is passed only for layout params; attachToRoot is false because the
			// adapter adds each view itself.
			views.add(inflater.inflate(page, pager, false));
			ImageView point = new ImageView(this);
			point.setPadding(8, 0, 8, 0);
			viewPoints.addView(point);
			points.add(point);
		}
		// The start button is looked up only in the last page's view.
		views.get(PAGES.length - 1).findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUtils.setBoolean("first", false);
				startActivity(new Intent(FirstLoginActivity.this, LoginActivity.class));
				finish();
			}
		});
		pager.setAdapter(new GuideAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPoint(position);
			}
		});
		// The page-change listener fires only when the page changes, so the first dot has to be
		// lit by hand.
		setPoint(0);
	}

	private void setPoint(int position) {
		for (int i = 0; i < points.size(); i++) {
			// For example, position 2 lights dot 2 and greys dots 0, 1 and 3.
			points.get(i).setImageResource(i == position ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused);
		}
	}

	/**
	 * Serves the views inflated in advance; each page's key object is the view itself, which is
	 * why isViewFromObject compares identity.
	 */
	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance is added again when the pager rebuilds a page after
			// destroyItem has removed it.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onUpdate(Intent intent) {

	}
}
