/*
 * Singleton of the device fields sent with requests. getInstance takes its context from
 * TtggConfig, so a call made before init builds a profile with only the Build fields and
 * screenWidth 0. The phone ids and the location are each read inside their own try block, so a
 * missing permission leaves them at their defaults.
 */
package com.ng.ad.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息（请求参数用），首次使用时从应用上下文读取。
 */
public class MyDeviceProfile {
	private static MyDeviceProfile instance = null;

	public String imei = "";
	public String imsi = "";
	public String model = Build.MODEL;
	public String manafacturer = Build.MANUFACTURER;
	public String sysVer = Build.VERSION.RELEASE;
	public Location location;
	public int screenWidth;
	public int screenHeight;

	private MyDeviceProfile(Context context) {
		if (context == null) {
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// String.valueOf turns a null id into the text "null", not an empty string.
			imei = String.valueOf(tm.getDeviceId());
			imsi = String.valueOf(tm.getSubscriberId());
		} catch (Exception e) {
			// 无READ_PHONE_STATE权限
		}
		try {
			location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			// 无定位权限
		}
	}

	public static synchronized MyDeviceProfile getInstance() {
		Context context = TtggConfig.getInstance().getAppContext();
		// The instance is rebuilt while screenWidth is still 0 and a context now exists. For
		// example, a profile made before init is replaced on the first call after it.
		if (instance == null || (instance.screenWidth == 0 && context != null)) {
			instance = new MyDeviceProfile(context);
		}
		return instance;
	}

	/**
	 * @return 0 灭屏或锁屏，1 亮屏，-1 未知
	 */
	public static int getScreenState(Context context) {
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// The screen counts as on only when the device is interactive and not behind the
			// keyguard; any exception, such as a null context, gives -1.
			return pm.isInteractive() && !km.isKeyguardLocked() ? 1 : 0;
		} catch (Exception e) {
			return -1;
		}
	}
}
