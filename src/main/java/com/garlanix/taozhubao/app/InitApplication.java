/*
 * Sets up app-wide state at start: a static instance, a list of live activities and the image
 * loader. Lifecycle callbacks add each created activity and remove it when it is destroyed, so
 * finishActivity() can close every open screen at once.
 */
package com.garlanix.taozhubao.app;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Bundle;

import com.garlanix.taozhubao.util.zPathUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：记录打开的页面（可以一次全部关闭），初始化图片加载器
 */
public class InitApplication extends Application {
	/**
	 * Set in onCreate; null before the application has been created.
	 */
	private static InitApplication instance;
	/**
	 * The lifecycle callbacks update it on the main thread.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static InitApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 每个打开的页面都记下来，关闭后移除
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				// addActivity skips duplicates, so an activity that also registers itself is
				// listed only once.
				addActivity(a);
			}
			public void onActivityDestroyed(Activity a) {
				activities.remove(a);
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
		// 图片磁盘缓存放在 CACHE_IMG（关于页面清除缓存时清的就是它）
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(zPathUtil.CACHE_IMG))).build();
		ImageLoader.getInstance().init(config);
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** 关闭指定页面 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 关闭所有页面 */
	public void finishActivity() {
		// Loops over a copy so the list can change during the loop without breaking the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared at once, so the destroy callbacks that follow find nothing to remove.
		activities.clear();
	}

	/** RegularView 用的字体 */
	public Typeface getTf() {
		// Always the system default typeface.
		return Typeface.DEFAULT;
	}
}
