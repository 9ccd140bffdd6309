/*
 * A process-wide singleton holding the application context and a public map of recorded package
 * ids. getInstalledIds merges the recorded values with the hashCode of every package the
 * PackageManager lists now, returning a new set each call.
 */
package com.ng.ad.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 已安装应用的记录：包名 -> 按包名hashCode记的标识。
 */
public class AppInstallMonitor {
	private static AppInstallMonitor instance = null;
	private final Context context;
	public Map<String, Integer> installedIds = new HashMap<String, Integer>();

	private AppInstallMonitor(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AppInstallMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new AppInstallMonitor(context);
		}
		return instance;
	}

	/** 已安装的用户应用（含记录过的），按包名hashCode。 */
	public Set<Integer> getInstalledIds() {
		// Duplicates collapse in the set, including distinct package names whose hash codes happen
		// to be equal.
		Set<Integer> ids = new HashSet<Integer>(installedIds.values());
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			ids.add(info.packageName.hashCode());
		}
		return ids;
	}
}
