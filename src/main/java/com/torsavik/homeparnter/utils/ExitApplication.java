/*
 * Keeps one process-wide list of registered screens so they can be finished in one call, either
 * all of them or all but MainActivity. Screens register through addActivity, and finish walks the
 * list, removing each entry it handles.
 */
package com.torsavik.homeparnter.utils;

import android.app.Activity;

import com.torsavik.homeparnter.main.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开的界面，用于一次关闭多个界面
 */
public class ExitApplication {

	private static ExitApplication instance;
	// 弱引用：已关闭的界面不会因登记而留在内存里
	private List<WeakReference<Activity>> activityList = new ArrayList<>();

	/**
	 * Created on first use; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(new WeakReference<>(activity));
	}

	/**
	 * 关闭所有登记的界面
	 */
	public void removeAllActivity() {
		finish(true);
	}

	/**
	 * 关闭除首页以外的所有界面
	 */
	public void removeActivityElseMain() {
		finish(false);
	}

	private void finish(boolean withMain) {
		Iterator<WeakReference<Activity>> iterator = activityList.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next().get();
			// With withMain false, a live MainActivity is skipped and keeps its entry. Collected
			// references and screens already finishing are dropped without a second finish call.
			if (activity != null && !withMain && activity instanceof MainActivity) {
				continue;
			}
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
			iterator.remove();
		}
	}
}
