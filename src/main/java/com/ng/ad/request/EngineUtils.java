/*
 * Static Android helpers for tracking packages: one registers an InstallReceiver for package
 * broadcasts about a given package name, the other checks whether a non-system app is installed.
 */
package com.ng.ad.request;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ng.ad.sdk.InstallReceiver;
import com.ng.ad.utils.TtggLog;

import java.util.List;

public final class EngineUtils {
	
	private static final String	TAG		=	"Ttgg";

	/**
	 * 监听是否有应用被安装。
	 * @param context
	 * @param targetAppPackageName 目标APK包名
	 */
	public static void registerInstallReceiver(Context context, String targetAppPackageName) {
		try {
			TtggLog.logDebug(TAG, "[MyEngineUtils]registInstallBoardCast()enter !");
			// Added, removed, changed and replaced broadcasts all go to one receiver; the package
			// data scheme is needed because these broadcasts carry package URIs, and a filter
			// without it would not match them.
			IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			installFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			installFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			installFilter.addDataScheme("package");

			InstallReceiver installReceiver = new InstallReceiver();
			// The target name is set before registration so the receiver has it from the first
			// broadcast; failures are logged and swallowed.
			installReceiver.filterPackageName = targetAppPackageName;
			context.registerReceiver(installReceiver, installFilter);
		} catch (Exception e) {
			e.printStackTrace();
			TtggLog.logError(TAG, "[MyEngineUtils]registInstallBoardCast() failed: " + e);
		}
	}

	/**
	 * 判断第三方(非系统)APK是否安装。
	 * @param context
	 * @param packageName 待检测的APK包名
	 * @return true 安装，false未安装
	 */
	public static boolean isUserAppInstalled(Context context, String packageName) {
		boolean installed = false;
		PackageManager pm = context.getPackageManager();
        final List<PackageInfo> packages = pm.getInstalledPackages(0);
        
        for (PackageInfo pInfo : packages) {
        	// System apps are skipped, so a preinstalled package with the given name reports
        	// false; the scan stops at the first match.
        	if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                continue;
        	if (pInfo.packageName.equals(packageName)) {
        		installed = true;
        		break;
        	}
        }
        return installed;
	}
}
