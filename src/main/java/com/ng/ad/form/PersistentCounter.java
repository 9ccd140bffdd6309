package com.ng.ad.form;

import android.content.SharedPreferences;

import com.ng.ad.utils.TtggConfig;

/**
 * 持久化的递增序号（展示顺序，小的优先）。
 */
public final class PersistentCounter {

	public static synchronized int nextNumber() {
		SharedPreferences sp = TtggConfig.getInstance().getAppContext().getSharedPreferences("ttgg_counter", 0);
		int next = sp.getInt("number", 0) + 1;
		sp.edit().putInt("number", next).commit();
		return next;
	}
}
