/*
 * Holds two independent checks: a mainland mobile-number format test on a string, and a query of
 * the current network connection through the system connectivity service.
 */
package smc.ng.fristvideo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号格式与网络连接检查
 */
public class PayChecker {
	/** 大陆手机号：1开头，第二位3-9，共11位 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public PayChecker(Context context) {
	}

	/**
	 * @param phone 手机号
	 * @return 是否为合法的手机号
	 */
	public boolean check(String phone) {
		// Null or empty input returns false before the regex runs. matches() must cover the whole
		// string, so an 11-digit number starting 13 passes, while one starting 12, or a 12-digit
		// one, fails.
		return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
	}

	/**
	 * @return 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service counts as offline, and so does an active network that is not
		// connected.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
